/*
 * Close button for the reward video: a 15dp icon on a rounded translucent background. It is placed
 * at the parent's top-left with 15dp margins.
 */
package com.ak.torch.core.loader.view.reward;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ak.base.utils.DensityUtil;
import com.ak.torch.resource.RewardDrawables;

/**
 * 激励视频关闭按钮<br/>
 */

public final class RewardCloseView extends RelativeLayout {

    public RewardCloseView(Context context) {
        super(context);
        ImageView closeIV = new ImageView(getContext());
        closeIV.setScaleType(ImageView.ScaleType.FIT_XY);
        closeIV.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.dp2px(15.0F), DensityUtil.dp2px(15.0F)));
        closeIV.setImageDrawable(RewardDrawables.closeIcon);
        addView(closeIV);

        LayoutParams lp = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.setMargins(DensityUtil.dp2px(15.0F), DensityUtil.dp2px(15.0F), 0, 0);
        setLayoutParams(lp);
        // With 8dp of padding on every side around the 15dp icon, the button measures 31dp square.
        setPadding(DensityUtil.dp2px(8.0F), DensityUtil.dp2px(8.0F), DensityUtil.dp2px(8.0F), DensityUtil.dp2px(8.0F));
        GradientDrawable gd = new GradientDrawable();// 创建drawable
        gd.setColor(Color.parseColor("#B2000000"));// 设置背景颜色
        gd.setCornerRadius(100);
        setBackgroundDrawable(gd);// 设置背景
        // Starts GONE and takes no space until a caller makes it visible.
        setVisibility(GONE);
    }
}
