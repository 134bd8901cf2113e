/*
 * Declares what a web page host forwards to an in-app handler: URL override decisions, page start
 * and finish, downloads, URL loading, and pause, resume and destroy.
 */
package com.ak.torch.base.util;

import android.webkit.WebResourceRequest;

public interface InnerActionUtil {
    boolean shouldOverrideUrlLoading(String url, boolean changingContent);

    boolean shouldOverrideUrlLoading(WebResourceRequest request, boolean changingContent);

    void onPageFinished();

    void onPageStarted(String url);

    void onDownloadStart(String url, String userAgent, String contentDisposition);

    void loadUrl(String url);

    void onPause();

    void onResume();

    void onDestroy();
}
