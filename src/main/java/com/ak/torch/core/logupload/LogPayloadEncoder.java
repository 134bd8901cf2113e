/*
 * Turns an outgoing HTTP task into an encrypted, URL-safe Base64 string that LogReuploadTask later
 * decodes and resends. The plain text joins url, body, current time and a compressed flag with
 * "@@@@params@@@@".
 */
package com.ak.torch.core.logupload;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import com.ak.base.http.CompressedHttpTask;
import com.ak.base.http.HttpTask;
import com.ak.base.io.CryptoUtils;
import com.ak.base.utils.TimeUtils;

import java.io.IOException;

public final class LogPayloadEncoder {
    /**
     * 上报日志，内容处理
     */
    public static String encode(HttpTask task) {
        String url = task.getRequest().getUrl();
        byte[] body = task.getRequest().getBody();
        // A missing body becomes the empty string, so the body field is still present after
        // splitting.
        String str = body == null ? "" : new String(body);

        // An empty or non-matching url aborts encoding with an IOException thrown from a method
        // that declares no checked exceptions.
        if (!isValidUrl(url))
            throw sneakyThrow(new IOException("url不符合要求"));

        boolean compress = task instanceof CompressedHttpTask;

        StringBuilder sb = new StringBuilder();
        sb.append(url)
          .append("@@@@params@@@@")
          .append(str)
          .append("@@@@params@@@@")
          .append(TimeUtils.currentTimeMillis())
          .append("@@@@params@@@@")
          .append(compress);

        // 加密
        byte[] bytes = sb.toString().getBytes();
        // LogReuploadTask reverses this with Base64.decode using the same flags, then
        // CryptoUtils.decrypt.
        bytes = CryptoUtils.encrypt(bytes);

        return Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /**
     * 校验是否url元素
     */
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;

        return Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * 不声明受检异常直接抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked under erasure, so the original exception is thrown unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
