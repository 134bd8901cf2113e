package com.ak.torch.base.view;

import android.view.View;

/**
 * View-backed ad unit with visibility and sound control and an explicit release.
 */
public interface AdView {

    View getView();

    void show();

    void hide();

    void setVisible(boolean visible);

    boolean isReady();

    void release();

    void reset();

    boolean isMuted();

    void setMuted(boolean muted);

}
