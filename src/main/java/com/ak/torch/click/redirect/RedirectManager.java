/*
 * start runs on an AsyncExecutor worker and follows each url in order, keeping only the url the
 * last one ends at. deliver then posts that result to the main thread. An IOException anywhere
 * stops the chain and is reported as onFailed.
 */
package com.ak.torch.click.redirect;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.concurrent.executor.AsyncExecutor;
import com.ak.torch.base.bean.AdBase;
import com.ak.torch.base.config.GlobalConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Requests the click url chain of an ad off the main thread, following the HTTP redirects of each
 * url, and tells the callback on the main thread where the last one ends (with the ad's app
 * package), or that the chain failed.
 */
public final class RedirectManager {
    /**
     * Each url gets at most 10 requests; a chain that is still redirecting after the tenth fails.
     */
    private static final int MAX_HOPS = 10;

    private final AdBase ad;
    private final List<String> urls;
    /**
     * Read only when the result is posted on the main thread; if it is still null then, the result
     * is dropped.
     */
    private RedirectCallBack callBack;

    public interface RedirectCallBack {
        void onRedirected(String finalUrl, String packName);

        void onFailed();
    }

    public RedirectManager(AdBase ad, List<String> urls) {
        this.ad = ad;
        this.urls = urls;
    }

    public RedirectManager setCallBack(RedirectCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public void start() {
        AsyncExecutor.execute(new Callable<Object>() {
            @Override
            public Object call() {
                String finalUrl = null;
                try {
                    // The end url of each earlier entry is overwritten, and an empty list leaves
                    // finalUrl null, which is reported as onFailed.
                    for (String url : urls) {
                        finalUrl = follow(url);
                    }
                } catch (IOException e) {
                    ErrorLogger.warn(e);
                    finalUrl = null;
                }
                deliver(finalUrl);
                return null;
            }
        });
    }

    private void deliver(final String finalUrl) {
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                if (callBack == null) {
                    return;
                }
                if (finalUrl == null) {
                    callBack.onFailed();
                } else {
                    // The package name comes from the ad's app info, not from the url.
                    callBack.onRedirected(finalUrl, ad.getAdData().getAppInfo().packageName);
                }
            }
        });
    }

    /**
     * The url the redirects of url end at; a status of 400 or above fails.
     */
    private static String follow(String url) throws IOException {
        for (int hop = 0; hop < MAX_HOPS; hop++) {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Redirects are followed here so each Location can be resolved and counted against
                // MAX_HOPS.
                conn.setInstanceFollowRedirects(false);
                // The timeouts reuse the global load and show timeouts, in milliseconds.
                conn.setConnectTimeout(GlobalConfig.loadTimeout);
                conn.setReadTimeout(GlobalConfig.showTimeout);
                int code = conn.getResponseCode();
                String location = conn.getHeaderField("Location");
                // A 3xx response without a Location header is not followed, and because it is
                // below 400 its url counts as the end.
                if (code >= 300 && code < 400 && location != null) {
                    url = new URL(new URL(url), location).toString();
                    continue;
                }
                if (code >= 400) {
                    throw new IOException("http status " + code + " for " + url);
                }
                return url;
            } finally {
                // Runs on every path, including continue and throw, so no hop leaves its
                // connection open.
                conn.disconnect();
            }
        }
        throw new IOException("too many redirects: " + url);
    }
}
