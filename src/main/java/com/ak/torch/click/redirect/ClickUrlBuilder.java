/*
 * The chained setters collect the click urls, the view size and the touch points, then build
 * returns a new list with the macros filled in. Without setClickInfo, the size macros become 0 and
 * the point macros become -999.
 */
package com.ak.torch.click.redirect;

import android.graphics.Point;
import android.view.View;

import com.ak.torch.base.bean.AdBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the click url chain of an ad, filling the click macros: __WIDTH__ / __HEIGHT__ (size of
 * the clicked view) and __DOWN_X__, __DOWN_Y__, __UP_X__, __UP_Y__ (touch points, -999 when not
 * known).
 */
public final class ClickUrlBuilder {
    private List<String> urls = new ArrayList<>();
    private int width;
    private int height;
    private Point down;
    private Point up;

    public ClickUrlBuilder setUrls(List<String> urls) {
        this.urls = urls;
        return this;
    }

    public ClickUrlBuilder setClickInfo(AdBase ad, View view, Point down, Point up) {
        // A null view gives -999 for both size macros, the same value as an unknown touch point;
        // ad is not read.
        this.width = view == null ? -999 : view.getWidth();
        this.height = view == null ? -999 : view.getHeight();
        this.down = down;
        this.up = up;
        return this;
    }

    public List<String> build() {
        List<String> result = new ArrayList<>();
        for (String url : urls) {
            // Null urls are dropped, so the result can be shorter than the input.
            if (url == null) {
                continue;
            }
            // For example, with a 300x250 view and a down point of (12, 40),
            // "x=__DOWN_X__&w=__WIDTH__" becomes "x=12&w=300".
            result.add(url.replace("__WIDTH__", String.valueOf(width))
                    .replace("__HEIGHT__", String.valueOf(height))
                    .replace("__DOWN_X__", String.valueOf(down == null ? -999 : down.x))
                    .replace("__DOWN_Y__", String.valueOf(down == null ? -999 : down.y))
                    .replace("__UP_X__", String.valueOf(up == null ? -999 : up.x))
                    .replace("__UP_Y__", String.valueOf(up == null ? -999 : up.y)));
        }
        return result;
    }
}
