package com.ak.torch.base.ad;

import com.ak.torch.base.adapter.LinkedAdAdapter;

/**
 * An ad whose content may hold a linked image ("linkedimg"); it is linked when it has one.
 */
public interface LinkedImageAd extends LinkedAdAdapter {
    boolean hasLinkedImage();

    @Override
    default boolean isLinked() {
        return hasLinkedImage();
    }
}
