/*
 * Pill-shaped sound toggle anchored to the bottom-right of a RelativeLayout parent. It shows a
 * label with an icon to its right; setMuted swaps both, and the view starts in the muted state.
 */
package com.ak.torch.core.loader.view.reward;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.base.utils.DensityUtil;
import com.ak.torch.resource.RewardDrawables;

/**
 * 静音控制<br/>
 */

public final class MuteToggleView extends RelativeLayout {

    private TextView muteText;
    private ImageView muteIcon;

    public MuteToggleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        muteText = new TextView(getContext());
        // Ids come from hashCode so that RelativeLayout rules can refer to these views.
        muteText.setId(muteText.hashCode());
        muteText.setTextColor(Color.WHITE);
        // The 35dp right padding equals the placeholder's 5dp right padding plus the 15dp icon
        // plus the icon's 15dp right margin. This puts the icon inside the label's padded area.
        muteText.setPadding(DensityUtil.dp2px(15.0F), DensityUtil.dp2px(5.0F), DensityUtil.dp2px(35.0F), DensityUtil.dp2px(5.0F));
        muteText.setTextSize(15);
        muteText.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams lpt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        muteText.setLayoutParams(lpt);
        addView(muteText, lpt);

        TextView textSupport = new TextView(getContext());
        textSupport.setId(textSupport.hashCode());
        textSupport.setText("播放声音");
        textSupport.setPadding(DensityUtil.dp2px(15.0F), DensityUtil.dp2px(5.0F), DensityUtil.dp2px(5.0F), DensityUtil.dp2px(5.0F));
        textSupport.setTextSize(15);
        textSupport.setGravity(Gravity.CENTER);
        // This invisible copy of the label fixes the icon's position. Because the icon is laid out
        // RIGHT_OF the copy, changing muteText's text does not move the icon; both label strings
        // have four characters.
        textSupport.setVisibility(INVISIBLE);//文本占位
        addView(textSupport);

        muteIcon = new ImageView(getContext());
        muteIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams lp = new LayoutParams(DensityUtil.dp2px(15.0F), DensityUtil.dp2px(15.0F));
        lp.addRule(RelativeLayout.RIGHT_OF, textSupport.getId());
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.setMargins(0, 0, DensityUtil.dp2px(15.0F), 0);
        muteIcon.setLayoutParams(lp);
        addView(muteIcon);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // These rules take effect only when the parent is a RelativeLayout.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.setMargins(0, 0, DensityUtil.dp2px(8.0F), DensityUtil.dp2px(8.0F));
        setLayoutParams(layoutParams);
        GradientDrawable gd = new GradientDrawable();// 创建drawable
        gd.setColor(Color.parseColor("#B2000000"));// 设置背景颜色
        gd.setCornerRadius(50);
        setBackgroundDrawable(gd);// 设置背景
        // Runs last because setMuted needs muteText and muteIcon to exist already.
        setMuted(true);
    }

    public final void setMuted(boolean muteFlag) {
        if (muteFlag) {
            muteText.setText("播放声音");
            muteIcon.setImageDrawable(RewardDrawables.soundOffIcon);
        } else {
            muteText.setText("关闭声音");
            muteIcon.setImageDrawable(RewardDrawables.soundOnIcon);
        }
    }
}
