package com.ak.torch.base.adapter;

/**
 * An adapter that may carry a linked (brand) image.
 */
public interface LinkedAdAdapter {
    boolean isLinked();

    String getLinkedImage();
}
