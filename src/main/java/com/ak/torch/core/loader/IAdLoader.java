/*
 * Common contract for ad loaders: start a load, release the loader, and set the test ad number,
 * type and size.
 */
package com.ak.torch.core.loader;

import android.support.annotation.IntRange;

public interface IAdLoader {

    void loadAds();

    void destroy();

    void setTestAdNum(@IntRange(from = 1, to = 5) int num);

    void setTestAdType(int type);

    void setTestAdSize(String size);

}
