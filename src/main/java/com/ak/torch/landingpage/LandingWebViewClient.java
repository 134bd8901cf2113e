/*
 * Forwards WebView navigation events for one LandingPageView into that view's fields and into ad
 * tracking. onPageStarted records the previous and current URL, shows the progress bar and disarms
 * the one-shot report unless the load came from loadUrl. onPageFinished sends a per-page event,
 * hides the bar, zeroes the body margin and, if still armed, reports the finish once. The error
 * callbacks set status 4 and report an error once, and both shouldOverrideUrlLoading overloads
 * send a navigation event and let LandingUrlHandler decide whether the WebView loads the URL.
 */
package com.ak.torch.landingpage;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ak.base.log.ErrorLogger;
import com.ak.base.utils.CommonUtils;
import com.ak.torch.core.track.AdEventTracker;

final class LandingWebViewClient extends WebViewClient {
    /**
     * The view's package-visible fields state, currentUrl, previousUrl, pageTime and progressBar
     * are read and written directly from here.
     */
    private final LandingPageView landingView;

    LandingWebViewClient(LandingPageView landingPageView) {
        this.landingView = landingPageView;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        try {
            super.onPageFinished(webView, url);
            if (landingView.getAdBean() != null) {
                // Tracker code 130 is sent on every finished page, including redirects and later
                // navigations, unlike the one-shot report further down.
                new AdEventTracker(landingView.getAdBean().getInfo(), 130, 0, 0)
                        .withPageUrls(landingView.currentUrl, landingView.previousUrl).send();
            }
            if (landingView.progressBar != null) {
                landingView.progressBar.setVisibility(View.GONE);
            }

            // Runs a script in the loaded page that sets the body margin to 0.
            webView.loadUrl("javascript:document.body.style" +
                    ".margin=0");
            landingView.updateNavButtons();
            LandingPageView.PageState pageState = landingView.state;
            LandingPageView.PageCallback callback = new LandingPageView.PageCallback() {
                public void execute() {
                    // pageTime is set even without an ad bean; it is the start time later sent
                    // with show and pause events.
                    landingView.pageTime = System.currentTimeMillis();
                    if (landingView.getAdBean() == null) {
                        return;
                    }
                    new AdEventTracker(landingView.getAdBean().getInfo(), 93, 0, 0)
                            .send();
                    landingView.getAdBean().getAdData().onLoadFinish();
                }
            };
            // a finished load is reported only once and never after an error
            if (pageState.status != 4) {
                pageState.status = 3;
                if (pageState.ready) {
                    pageState.ready = false;
                    callback.execute();
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        try {
            super.onPageStarted(webView, url, bitmap);
            // The shift happens before the overwrite so previousUrl holds the page being left; on
            // the first page it is null.
            landingView.previousUrl = landingView.currentUrl;
            landingView.currentUrl = url;
            if (landingView.progressBar != null) {
                landingView.progressBar.setVisibility(View.VISIBLE);
            }

            landingView.updateNavButtons();
            LandingPageView.PageState pageState = landingView.state;
            // Status 2 from loadUrl is kept so that load can still report; any other start, such
            // as a link, a redirect or a refresh, becomes 6 and disarms the report.
            if (pageState.status != 2) {
                pageState.status = 6;
                pageState.ready = false;
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    @Override
    public final void onReceivedHttpError(WebView webView, WebResourceRequest
            webResourceRequest, WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        // Only the page itself failing counts; a failed image or script leaves it loaded.
        if (landingView.getAdBean() != null && webResourceRequest.isForMainFrame()) {
            LandingPageView.PageState pageState = landingView.state;
            LandingPageView.PageCallback callback = new LandingPageView.PageCallback() {
                public void execute() {
                    new AdEventTracker(landingView.getAdBean().getInfo(), 94, 0, 0)
                            .send();
                    landingView.getAdBean().getAdData().onLoadError();
                }
            };
            if (pageState.status != 4) {
                pageState.status = 4;
                if (pageState.ready) {
                    pageState.ready = false;
                    callback.execute();
                }
            }
        }
    }

    @Override
    @TargetApi(23)
    public final void onReceivedError(WebView webView, WebResourceRequest
            webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        // Uses the same main-frame filter as onReceivedHttpError.
        if (landingView.getAdBean() != null && webResourceRequest.isForMainFrame()) {
            LandingPageView.PageState pageState = landingView.state;
            LandingPageView.PageCallback callback = new LandingPageView.PageCallback() {
                public void execute() {
                    new AdEventTracker(landingView.getAdBean().getInfo(), 94, 0, 0)
                            .send();
                    landingView.getAdBean().getAdData().onLoadError();
                }
            };
            // The status 4 guard keeps the report single even if more than one error callback
            // fires for the same failure.
            if (pageState.status != 4) {
                pageState.status = 4;
                if (pageState.ready) {
                    pageState.ready = false;
                    callback.execute();
                }
            }
        }
    }

    @Override
    public final void onReceivedError(WebView webView, int i, String s, String s1) {
        super.onReceivedError(webView, i, s, s1);
        // This overload gets no request, so it has no main-frame filter and every error it
        // receives counts.
        if (landingView.getAdBean() != null) {
            LandingPageView.PageState pageState = landingView.state;
            LandingPageView.PageCallback callback = new LandingPageView.PageCallback() {
                public void execute() {
                    new AdEventTracker(landingView.getAdBean().getInfo(), 94, 0, 0)
                            .send();
                    landingView.getAdBean().getAdData().onLoadError();
                }
            };
            if (pageState.status != 4) {
                pageState.status = 4;
                if (pageState.ready) {
                    pageState.ready = false;
                    callback.execute();
                }
            }
        }
    }

    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        ErrorLogger.logInfo("shouldOverrideUrlLoading==> old");
        if (landingView.getAdBean() != null) {
            new AdEventTracker(landingView.getAdBean().getInfo(), 131, 0, 0)
                    .withNavigation(landingView.currentUrl, url, -1, -1).send();
        }
        // Returning true stops the WebView from loading the URL; false lets it load.
        return LandingUrlHandler.handleOverrideUrl(landingView.adKey, url);
    }

    @TargetApi(21)
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        ErrorLogger.logInfo("shouldOverrideUrlLoading==> new");
        String urlString = webResourceRequest.getUrl().toString();
        int hasGesture = webResourceRequest.hasGesture() ? 1 : 0;
        // Redirect status is only available from SDK 24, so -1 marks it as unknown, as both values
        // are in the older overload.
        int isRedirect = CommonUtils.getSdkVersion() >= 24 ? webResourceRequest.isRedirect() ? 1 : 0 : -1;
        if (landingView.getAdBean() != null) {
            new AdEventTracker(landingView.getAdBean().getInfo(), 131, 0, 0)
                    .withNavigation(landingView.currentUrl, urlString, hasGesture, isRedirect).send();
        }

        String url = webResourceRequest.getUrl().toString();
        return LandingUrlHandler.handleOverrideUrl(landingView.adKey, url);
    }
}
