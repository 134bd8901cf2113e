package com.ak.torch.core.dislike;

/**
 * Answers whether the user has disliked an ad (by ad, industry, download ads or all, see the
 * NativeAdBase DISLIKE_* kinds).
 */
public final class DislikeManager {
    private static final DislikeManager instance = new DislikeManager();

    private DislikeManager() {
    }

    public static DislikeManager getInstance() {
        return instance;
    }

    /**
     * Nothing in the SDK records a dislike, so no ad is disliked.
     */
    public boolean isDisliked(String contentText, int position, String torchSpaceId, int status) {
        return false;
    }
}
