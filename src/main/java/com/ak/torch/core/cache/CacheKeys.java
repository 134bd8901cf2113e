/*
 * Builds string keys whose first two characters hold the ad type, and turns cached JSON back into
 * an AdBase by reading that type from the key, so both methods depend on this two-digit prefix.
 */
package com.ak.torch.core.cache;

import android.text.TextUtils;

import com.ak.base.text.StringHelper;
import com.ak.torch.base.bean.AdBase;
import com.ak.torch.core.factory.AdFactory;

import java.util.Locale;

import org.json.JSONObject;

public final class CacheKeys {

    /**
     * 获取存储key，用于缓存AdBase
     *
     * @param adType 广告类型，占key的前两位
     */
    public static String buildKey(int adType, String source, int place) {
        // Example: adType 3 and place 0 give "03" + encoded source + "x"; any non-positive place
        // is written as "x".
        return new StringBuilder()
                .append(String.format(Locale.CHINA, "%02d", adType))
                .append(StringHelper.encode(source))
                .append(place > 0 ? String.valueOf(place) : "x")
                .toString();
    }

    public static AdBase parseCache(String key, JSONObject json) {
        AdBase object = null;
        try {
            if (TextUtils.isEmpty(key)) return null;
            // Any failure, including a key shorter than two characters or a non-numeric prefix, is
            // swallowed and yields null.
            int adType = Integer.parseInt(key.substring(0, 2));
            object = AdFactory.getInstance().create(adType, json);
        } catch (Throwable t) {
        }
        return object;
    }
}
