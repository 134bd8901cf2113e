/*
 * Fallback splash shown when there is no ad: a white screen with the app's launcher icon beside
 * its name and an optional subtitle, centred. The icon row is a horizontal LinearLayout holding
 * the 60 dp icon and a vertical column of texts. If the package manager cannot find the app's
 * icon, the constructor swallows the exception and the view stays white with no children.
 */
package com.ak.torch.core.loader.splash;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.base.app.AppContext;
import com.ak.base.utils.AppUtils;
import com.ak.base.utils.DensityUtil;

/**
 * 闪屏默认显示状态
 */
public final class SplashDefaultView extends RelativeLayout {

    public SplashDefaultView(Context context, String appName, String splashName) {
        super(context);
        try {
            setBackgroundColor(Color.parseColor("#ffffff"));
            setId(hashCode());

            //桌面icon
            LinearLayout llLOGO = new LinearLayout(AppContext.getContext());
            llLOGO.setOrientation(LinearLayout.HORIZONTAL);
            llLOGO.setGravity(Gravity.CENTER_VERTICAL);

            // Looks up this app's own icon; a NameNotFoundException here jumps to the catch before
            // any child is added.
            Drawable drawable = AppContext.getContext().getPackageManager().getApplicationIcon(AppContext.getContext().getPackageName());
            ImageView imgLOGO = new ImageView(AppContext.getContext());
            imgLOGO.setScaleType(ImageView.ScaleType.FIT_XY);
            imgLOGO.setImageDrawable(drawable);
            // A 60 dp square that FIT_XY fills whatever the icon's shape.
            LayoutParams rParamsPic = new LayoutParams(
                    DensityUtil.dip2px(60), DensityUtil.dip2px(60));
            llLOGO.addView(imgLOGO, rParamsPic);

            LinearLayout llTXT = new LinearLayout(AppContext.getContext());
            llTXT.setOrientation(LinearLayout.VERTICAL);
            llTXT.setGravity(Gravity.CENTER_HORIZONTAL);

            TextView tvTitle = new TextView(AppContext.getContext());
            // An empty appName falls back to the app's own name, looked up by package.
            if (TextUtils.isEmpty(appName)) {
                appName = AppUtils.getAppName(AppContext.getContext().getPackageName());
            }
            tvTitle.setText(appName);
            tvTitle.setTextColor(Color.parseColor("#333333"));
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            tvTitle.setMaxLines(1);
            tvTitle.setEllipsize(TextUtils.TruncateAt.END);
            llTXT.addView(tvTitle);

            // The column holds one line, or two when splashName is non-empty.
            if (!TextUtils.isEmpty(splashName)) {
                TextView tvmTitle = new TextView(AppContext.getContext());
                tvmTitle.setText(splashName);
                tvmTitle.setTextColor(Color.parseColor("#A8A8A8"));
                tvmTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                tvmTitle.setMaxLines(1);
                tvmTitle.setEllipsize(TextUtils.TruncateAt.END);
                llTXT.addView(tvmTitle);
            }

            RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = 20;
            llLOGO.addView(llTXT, params);

            LayoutParams rLayoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The icon row wraps its content and is centred in the screen, with 20 px side
            // margins.
            rLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rLayoutParams.setMargins(20, 0, 20, 0);
            addView(llLOGO, rLayoutParams);
        } catch (PackageManager.NameNotFoundException e) {
            // 找不到应用图标时保持空白视图
        }
    }
}
