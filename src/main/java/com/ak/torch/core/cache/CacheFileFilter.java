/*
 * Selects cache files whose lower-cased name ends in ".dat", the suffix ResponseCacheManager gives
 * precache files; isEmpty on the null prefix is true, so the suffix alone decides.
 */
package com.ak.torch.core.cache;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;

final class CacheFileFilter implements FileFilter {
    CacheFileFilter() {
    }

    @Override
    public final boolean accept(File pathname) {
        String name = pathname.getName().toLowerCase();
        return TextUtils.isEmpty((CharSequence)null)?name.endsWith(".dat"):name.endsWith(".dat") && name.startsWith((String)null);
    }
}
