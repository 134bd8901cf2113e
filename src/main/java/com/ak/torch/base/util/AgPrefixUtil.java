/*
 * Adds the "ag" prefix to an ad key once: "123" becomes "ag123", "ag1" stays as is, and null or
 * empty gives null.
 */
package com.ak.torch.base.util;

import android.text.TextUtils;

public final class AgPrefixUtil {
    /**
     * 添加ag前缀
     */
    public static String addAgPrefix(String adKey) {
        if (TextUtils.isEmpty(adKey)) {
            return null;
        }
        if (adKey.startsWith("ag")) {
            return adKey;
        }

        return "ag" + adKey;
    }
}
