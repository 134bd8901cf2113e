package com.ak.torch.core.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container the app places in its layout for an ad's video; the ad adds its player into it.
 */
public class TorchNativeMediaView extends FrameLayout {

    public TorchNativeMediaView(@NonNull Context context) {
        super(context);
    }

    public TorchNativeMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
