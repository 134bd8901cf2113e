/*
 * Orders cache files by last-modified time, oldest first, so loadCacheFiles walks them in age
 * order.
 */
package com.ak.torch.core.cache;

import java.io.File;
import java.util.Comparator;

final class CacheFileTimeComparator implements Comparator {
    /**
     * 按修改时间由早到晚排序
     */
    @Override
    public final int compare(Object f1, Object f2) {
        // The long difference is reduced to -1, 0 or 1 instead of cast to int, since a gap such as
        // 2^32 ms would lose its high bits in a cast.
        long lastModified = ((File) f1).lastModified() - ((File) f2).lastModified();

        if (lastModified > 0L)
            return 1;

        if (lastModified == 0L)
            return 0;

        return -1;
    }

    @Override
    public final boolean equals(Object obj) {
        return true;
    }
}
