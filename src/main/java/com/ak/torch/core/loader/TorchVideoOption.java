/*
 * Immutable video playback options (sound, autoplay, label text), built through a fluent Builder
 * whose values are copied into final fields when build is called.
 */
package com.ak.torch.core.loader;

public class TorchVideoOption {
    private final boolean mSound;
    private final boolean mAutoPlay;
    private final String mLabelText;

    private TorchVideoOption(Builder builder) {
        this.mSound = builder.mSound;
        this.mAutoPlay = builder.mAutoPlay;
        this.mLabelText = builder.mLabelText;
    }

    public boolean getSound() {
        return mSound;
    }

    public boolean isAutoPlay() {
        return mAutoPlay;
    }

    public String getLabel() {
        return mLabelText;
    }

    public static final class Builder {
        /**
         * Sound and autoplay default to off, and the label stays null unless it is set.
         */
        private boolean mSound = false;
        private boolean mAutoPlay = false;
        private String mLabelText;

        public final Builder setSound(boolean sound) {
            mSound = sound;
            return this;
        }

        public final Builder setAutoPlay(boolean autoPlay) {
            mAutoPlay = autoPlay;
            return this;
        }

        public final Builder setLabelText(String labelText) {
            mLabelText = labelText;
            return this;
        }

        /**
         * Each call returns a new instance, so setter calls made on the builder afterwards don't
         * change options that were already built.
         */
        public final TorchVideoOption build() {
            return new TorchVideoOption(this);
        }
    }

}
