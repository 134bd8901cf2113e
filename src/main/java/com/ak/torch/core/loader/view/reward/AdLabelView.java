/*
 * A white, single-line, 11-size ad label on a translucent grey rounded background. It sets its own
 * RelativeLayout parameters with 8 dp margins. The label's maximum width is the screen width minus
 * 30 dp minus the measured width of the given mute toggle, so the label stays clear of that
 * button. For example, a 1080 px screen with 30 dp equal to 90 px and a 120 px toggle leaves 870
 * px, and longer text is cut with an ellipsis.
 */
package com.ak.torch.core.loader.view.reward;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.base.utils.DensityUtil;

@SuppressLint("AppCompatCustomView")
public final class AdLabelView extends TextView {

    public AdLabelView(Context ctx, MuteToggleView sender) {
        super(ctx);
        setTextSize(11);
        setTextColor(Color.WHITE);
        setPadding(DensityUtil.dp2px(5), DensityUtil.dp2px(3), DensityUtil.dp2px(5), DensityUtil.dp2px(3));
        setGravity(Gravity.LEFT);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        int width = ctx.getResources().getDisplayMetrics().widthPixels;
        // Measuring with UNSPECIFIED specs gives the toggle's natural width before it has been
        // laid out.
        sender.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        setMaxWidth(width - (DensityUtil.dp2px(30) + sender.getMeasuredWidth()));
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.setMargins(DensityUtil.dp2px(8), DensityUtil.dp2px(8), DensityUtil.dp2px(8), DensityUtil.dp2px(8));
        setLayoutParams(rlp);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#66818181"));
        bg.setCornerRadius(10f);
        setBackgroundDrawable(bg);
    }
}
