package com.ak.torch.core.view;

import android.content.Context;
import android.view.View;

/**
 * Zero-size child that keeps the developer's click listener of an ad container.
 */
public final class DevClickView extends View {

    public DevClickView(Context context) {
        super(context);
    }
}
