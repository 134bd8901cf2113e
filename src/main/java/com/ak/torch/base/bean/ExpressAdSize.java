package com.ak.torch.base.bean;

import com.ak.base.utils.DensityUtil;

/**
 * Size of a template ad in dp; a height of 0 means wrap content.
 */
public final class ExpressAdSize {
    private final int widthDp;
    private final int heightDp;

    public ExpressAdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public int getHeightDp() {
        return heightDp;
    }

    public int getWidthPx() {
        return DensityUtil.dp2px(widthDp);
    }

    public int getHeightPx() {
        return DensityUtil.dp2px(heightDp);
    }
}
