/*
 * Text badge for reward tips, pinned to the parent's top-right with 15dp margins on a rounded
 * translucent background.
 */
package com.ak.torch.core.loader.view.reward;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.base.app.AppContext;
import com.ak.base.utils.DensityUtil;

/**
 * 奖励提示视图，位于右上角<br/>
 */

public final class RewardTipView extends TextView {

    public RewardTipView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setPadding(DensityUtil.dp2px(15.0F), DensityUtil.dp2px(5.0F), DensityUtil.dp2px(15.0F), DensityUtil.dp2px(5.0F));
        setTextSize(15);
        setGravity(Gravity.CENTER);
        // Width is fixed at 80dp while height follows the text, so a longer tip wraps onto more
        // lines instead of widening the badge.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtil.dp2px(80.0F), RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, DensityUtil.dp2px(15.0F), DensityUtil.dp2px(15.0F), 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setLayoutParams(lp);
        GradientDrawable gd = new GradientDrawable();// 创建drawable
        gd.setColor(Color.parseColor("#B2000000"));// 设置背景颜色
        gd.setCornerRadius(50);
        setBackgroundDrawable(gd);// 设置背景
    }

    public final void setTipText(final String text) {
        // Posts the text change to the UI thread, so callers on any thread can update the tip.
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setText(text);
            }
        });
    }
}
