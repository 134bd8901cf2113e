/*
 * Compares dotted numeric version strings segment by segment and returns the higher input
 * unchanged. It returns -1 when the versions are equal and -2 when a compared segment is not an
 * integer.
 */
package com.ak.torch.base.config;

public final class VersionUtils {

    /**
     * 比较版本，返回最大的版本
     * 如果相等，返回 -1
     * 异常返回：-2
     */
    public static String compareVersions(String v1, String v2) {
        String[] v1s = v1.split("\\.");
        String[] v2s = v2.split("\\.");
        int com = v1s.length < v2s.length ? v1s.length : v2s.length;
        try {
            for (int i = 0; i < com; i++) {
                if (Integer.valueOf(v1s[i]) > Integer.valueOf(v2s[i])) {
                    return v1;
                } else if (Integer.valueOf(v1s[i]) < Integer.valueOf(v2s[i])) {
                    return v2;
                }
            }
            // When the shared prefix is equal, extra segments count only if one is above zero. So
            // 1.2 and 1.2.0 compare as equal and give -1, while 1.2.1 beats 1.2.
            if (v1s.length == v2s.length) {
                return "-1";
            }
            if (v1s.length > v2s.length) {
                for (int i = com; i < v1s.length; i++) {
                    if (Integer.valueOf(v1s[i]) > 0) {
                        return v1;
                    }
                }
            } else {
                for (int i = com; i < v2s.length; i++) {
                    if (Integer.valueOf(v2s[i]) > 0) {
                        return v2;
                    }
                }
            }
            return "-1";
        } catch (NumberFormatException ne) {
            return "-2";
        }
    }
}
