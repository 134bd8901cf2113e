/*
 * Bottom card for a reward video ad. It shows an icon, a one-line title, a two-line description
 * and a call-to-action button over a translucent background. The adAction value picks the
 * arrangement: a compact row with the button on the right, or a stacked layout with the button
 * centered below the icon.
 */
package com.ak.torch.core.loader.view.reward;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.base.image.ImageLoader;
import com.ak.base.utils.DensityUtil;
import com.ak.torch.resource.RewardDrawables;

/**
 * 激励视频广告底部信息视图
 */

public final class RewardEndCardView extends RelativeLayout {

    private ImageView iconView;
    private TextView descView;
    private TextView titleView;
    private Button actionButton;
    /**
     * Holds the constructor's adAction; only isCompactLayout reads it.
     */
    private int layoutMode;

    public RewardEndCardView(Context context, int adAction, final String icon, String title, String desc, String ctaText) {
        super(context);
        this.layoutMode = adAction;

        iconView = new ImageView(getContext());
        iconView.setId(iconView.hashCode());
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtil.dp2px(60.0F), DensityUtil.dp2px(60.0F));
        iconView.setLayoutParams(lp);
        // Loading the icon is delegated to ImageLoader, using the icon URL exactly as passed in.
        ImageLoader.load(icon, iconView);
        addView(iconView);

        setPadding(DensityUtil.dp2px(15.0F), DensityUtil.dp2px(15.0F), DensityUtil.dp2px(15.0F), DensityUtil.dp2px(15.0F));
        setBackgroundColor(Color.parseColor("#B2000000"));


        actionButton = new Button(getContext());
        actionButton.setText(ctaText);
        actionButton.setBackgroundDrawable(RewardDrawables.buttonBackground);
        // Not clickable, so the button does not consume taps; they fall through to the card or to
        // whatever handles clicks around it.
        actionButton.setClickable(false);
        // The id is assigned here, before the title and description rules below refer to it with
        // LEFT_OF.
        actionButton.setId(actionButton.hashCode());

        RelativeLayout.LayoutParams lpb = new RelativeLayout.LayoutParams(DensityUtil.dp2px(240.0F), DensityUtil.dp2px(50.0F));
        actionButton.setTextColor(Color.WHITE);
        actionButton.setTextSize(22);
        // Compact mode right-aligns the button and centers it vertically beside the text.
        // Otherwise the button is 240 by 50dp, centered under the icon, with 30dp above and 15dp
        // below.
        if (isCompactLayout()) {
            lpb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lpb.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            lpb.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lpb.setMargins(0, DensityUtil.dp2px(30.0F), 0, DensityUtil.dp2px(15.0F));
            lpb.addRule(RelativeLayout.BELOW, iconView.getId());
        }
        actionButton.setLayoutParams(lpb);
        addView(actionButton);

        titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(22);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setId(titleView.hashCode());

        RelativeLayout.LayoutParams lpt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpt.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        // In compact mode the title is squeezed between the icon and the button. One line with an
        // end ellipsis truncates long titles so they do not run under the button.
        if (isCompactLayout()) {
            lpt.addRule(RelativeLayout.LEFT_OF, actionButton.getId());
        }
        lpt.setMargins(DensityUtil.dp2px(8.0F), 0, DensityUtil.dp2px(8.0F), 0);
        titleView.setLayoutParams(lpt);
        addView(titleView);

        descView = new TextView(getContext());
        descView.setText(desc);
        descView.setTextColor(Color.WHITE);
        descView.setTextSize(15);
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);

        RelativeLayout.LayoutParams lpd = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpd.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        // The description sits under the title and right of the icon. In compact mode it is also
        // bounded by the button.
        lpd.addRule(RelativeLayout.BELOW, titleView.getId());
        if (isCompactLayout()) {
            lpd.addRule(RelativeLayout.LEFT_OF, actionButton.getId());
        }
        lpd.setMargins(DensityUtil.dp2px(8.0F), DensityUtil.dp2px(2.0F), DensityUtil.dp2px(8.0F), 0);
        descView.setLayoutParams(lpd);
        addView(descView);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The card spans the full width and is pinned to the bottom of a RelativeLayout parent.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(layoutParams);
    }

    private boolean isCompactLayout() {
        // Example: adAction 0 or 11 gives the compact row; 1 gives the stacked layout.
        return layoutMode == 0 || layoutMode == 11;
    }
}
