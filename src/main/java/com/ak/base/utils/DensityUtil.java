package com.ak.base.utils;

import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

public final class DensityUtil {

    public static int dp2px(float dp) {
        return (int) (dp * ScreenUtils.getDensity() + 0.5f);
    }

    public static int dip2px(float dp) {
        return dp2px(dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    /**
     * Decodes Base64 image data (e.g. a PNG icon) and shows it in the view.
     */
    public static void setBase64Image(String base64, ImageView view) {
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        view.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
    }
}
