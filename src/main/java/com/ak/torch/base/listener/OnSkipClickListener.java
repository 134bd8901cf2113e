/*
 * A single no-argument callback, onSkipClick, for a skip click.
 */
package com.ak.torch.base.listener;

public interface OnSkipClickListener {
    void onSkipClick();
}
