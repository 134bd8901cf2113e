/*
 * Each drawable is loaded once, when the class is initialized, from a PNG resource resolved
 * relative to this class's package.
 */
package com.ak.torch.resource;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;

import java.io.InputStream;

/**
 * Images of the reward video screen, read from the PNG files shipped next to this class.
 */
public final class RewardDrawables {
    public static final Drawable closeIcon = load("close.png");
    public static final Drawable soundOnIcon = load("sound_on.png");
    public static final Drawable soundOffIcon = load("sound_off.png");
    public static final Drawable buttonBackground = load("button.png");

    /**
     * On any exception the error is logged and null is returned, so each field may be null and
     * users must allow for it; the stream is closed either way.
     */
    private static Drawable load(String name) {
        try (InputStream in = RewardDrawables.class.getResourceAsStream(name)) {
            return new BitmapDrawable(AppContext.getContext().getResources(), BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            ErrorLogger.error(e);
            return null;
        }
    }
}
