/*
 * Hosts an ad's landing page in a WebView, with a thin progress bar along the top and a back,
 * forward, refresh and close toolbar along the bottom. It also reports the page's lifecycle
 * through AdEventTracker and the ad's data object. The constructor builds the views and wires the
 * chrome client, web view client, key, download and click listeners. LandingWebViewClient and the
 * chrome client then update the shared PageState, currentUrl, previousUrl and pageTime fields
 * directly. PageState lets the load-finish or load-error report fire at most once until reset
 * re-arms it, and close tears everything down, broadcasts a close intent and finishes the hosting
 * Activity when one was given.
 */
package com.ak.torch.landingpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.base.utils.CommonUtils;
import com.ak.base.utils.DensityUtil;
import com.ak.base.utils.ScreenUtils;
import com.ak.torch.base.bean.AdBase;
import com.ak.torch.core.cache.ResponseCache;
import com.ak.torch.core.track.AdEventTracker;

import java.lang.ref.WeakReference;

public final class LandingPageView extends RelativeLayout {
    /**
     * Key used to look up the ad bean in ResponseCache; it is also put in the close broadcast and
     * passed to LandingUrlHandler.
     */
    String adKey;
    private LandingPageWebView webView;
    /**
     * Shared with the chrome client and LandingWebViewClient, which read and change it to decide
     * whether a finish or error report may still be sent.
     */
    PageState state;
    ProgressBar progressBar;
    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView refreshButton;
    private ImageView closeButton;
    /**
     * Set in onPageStarted: currentUrl becomes the starting page and previousUrl the page before
     * it; both are sent as page context with tracking events.
     */
    String currentUrl;
    String previousUrl;
    /**
     * A System.currentTimeMillis timestamp, not a duration; it is set when the finish report fires
     * and on each resume after the first, then sent with show and pause events.
     */
    long pageTime;
    /**
     * Filled lazily by getAdBean and left null while the cache has no entry for adKey.
     */
    private AdBase adBean;
    /**
     * Held weakly so this view does not keep the caller's context alive; it is only read in close,
     * to finish it if it is an Activity.
     */
    private WeakReference<Context> contextRef;
    /**
     * Lets onResumed skip its first call.
     */
    private boolean firstFocus = true;
    /**
     * Set at the start of close so that later onPaused calls send nothing.
     */
    private boolean closed;

    public LandingPageView(Context context, String adKey) {
        // The view tree is built on the application context, while the caller's context is kept
        // only through contextRef.
        super(context.getApplicationContext());
        this.contextRef = new WeakReference<Context>(context);
        this.adKey = adKey;
        this.state = new PageState();
        // Starts with status 1 and ready true, which arms the first finish or error report.
        this.state.reset();

        try {
            RelativeLayout relativeLayout1 = new RelativeLayout(this.getContext());
            this.progressBar = new ProgressBar(this.getContext(),
                    null,
                    android.R.attr.progressBarStyleHorizontal);
            // For example, a density of 3.0 gives a 15 px progress bar and 120 px toolbar buttons.
            double density = ScreenUtils.getDensity();
            RelativeLayout.LayoutParams progressParams =
                    new LayoutParams(LayoutParams.MATCH_PARENT,
                            (int) (density * 5));
            progressParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            int buttonSize = (int) (density * 40.0);
            this.webView = new LandingPageWebView(this.getContext());
            RelativeLayout.LayoutParams webParams =
                    new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT);
            // A bottom margin equal to the toolbar height keeps the page above the toolbar, which
            // is aligned to the bottom of the same parent.
            webParams.bottomMargin = buttonSize;
            webParams.addRule(RelativeLayout.BELOW, 1);
            relativeLayout1.addView(this.webView, webParams);
            // Added after the web view so the progress bar is drawn over the top edge of the page.
            relativeLayout1.addView(this.progressBar, progressParams);
            LinearLayout buttonLayout = new LinearLayout(this.getContext());
            RelativeLayout.LayoutParams buttonParams =
                    new LayoutParams(LayoutParams.MATCH_PARENT, buttonSize);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            buttonLayout.setBackgroundColor(Color.parseColor("#EAEAEC"));
            buttonLayout.setGravity(Gravity.CENTER_VERTICAL);
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.backButton = new ImageView(this.getContext());
            // The padding and margin values given to addNavButton are raw pixels and, unlike
            // buttonSize, are not scaled by density.
            addNavButton(buttonLayout, this.backButton, buttonSize, 40, 20, 40);
            this.forwardButton = new ImageView(this.getContext());
            addNavButton(buttonLayout, this.forwardButton, buttonSize, 20, 40, 0);
            View spaceView = new View(this.getContext());
            LinearLayout.LayoutParams spaceParams =
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.MATCH_PARENT);
            // The weighted spacer takes all leftover width, which pushes back and forward to the
            // left edge and refresh and close to the right.
            spaceParams.weight = 1.0F;
            buttonLayout.addView(spaceView, spaceParams);
            this.refreshButton = new ImageView(this.getContext());
            addNavButton(buttonLayout, this.refreshButton, buttonSize, 40, 20, 40);
            this.closeButton = new ImageView(this.getContext());
            addNavButton(buttonLayout, this.closeButton, buttonSize, 20, 40, 0);
            relativeLayout1.addView(buttonLayout, buttonParams);
            RelativeLayout.LayoutParams rootParams =
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.addView(relativeLayout1, rootParams);
            // Icons are set first; updateNavButtons then hides back and forward, because a new web
            // view has no history.
            updateResource();
            updateNavButtons();
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }

        try {
            // Wide viewport plus overview mode lays the page out at its declared viewport width
            // and zooms out to fit the screen.
            this.webView.getSettings().setUseWideViewPort(true);
            this.webView.getSettings().setLoadWithOverviewMode(true);
            this.webView.getSettings().setBuiltInZoomControls(false);
            this.webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public final void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    if (progressBar != null) {
                        // WebView reports progress from 0 to 100, which matches the default
                        // maximum of a horizontal ProgressBar.
                        progressBar.setProgress(newProgress);
                    }
                }

                @Override
                @Nullable
                public final Bitmap getDefaultVideoPoster() {
                    Bitmap defaultVideoPoster = super.getDefaultVideoPoster();
                    ErrorLogger.logDebug("getDefaultVideoPoster:" + defaultVideoPoster);
                    // Returns a blank 50x50 ARGB_8888 bitmap instead of null when the platform has
                    // no poster.
                    if (defaultVideoPoster == null) {
                        return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
                    }
                    return defaultVideoPoster;
                }

                @Override
                public final void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // The check ignores case, so a title such as "404 Error" becomes "404 error"
                    // and is treated as a load error.
                    if (!TextUtils.isEmpty(title) && title.toLowerCase().contains("error")) {
                        // Without an ad bean the title is ignored entirely and the status is left
                        // unchanged.
                        if (LandingPageView.this.getAdBean() != null) {
                            PageState pageState = LandingPageView.this.state;
                            // This sends the same report as LandingWebViewClient's error
                            // callbacks: tracker code 94 followed by onLoadError.
                            PageCallback callback = new PageCallback() {
                                public void execute() {
                                    new AdEventTracker(LandingPageView.this.getAdBean().getInfo(), 94, 0, 0).send();
                                    LandingPageView.this.getAdBean().getAdData().onLoadError();
                                }
                            };
                            // the error is reported only once per load
                            if (pageState.status != 4) {
                                pageState.status = 4;
                                // ready is already false after a finish report, a refresh or a
                                // navigation outside loadUrl, so in those cases only the status
                                // changes.
                                if (pageState.ready) {
                                    pageState.ready = false;
                                    callback.execute();
                                }
                            }
                        }
                    }
                }
            });

            this.webView.setWebViewClient(new LandingWebViewClient(this));
            this.webView.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    try {
                        // Only the down event of the back key acts here; returning true consumes
                        // it, and false lets the key continue.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode ==
                                KeyEvent.KEYCODE_BACK) {
                            if (LandingPageView.this.webView.canGoBack()) {
                                LandingPageView.this.webView.goBack();
                                // Refreshes back and forward visibility right after stepping back
                                // in history.
                                LandingPageView.this.updateNavButtons();
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        ErrorLogger.logError(e);
                    }
                    return false;
                }
            });

            this.webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String
                        contentDisposition, String mimetype, long contentLength) {
                    boolean flag = false;
                    // Only URLs that LandingUrlHandler.isApkDownload accepts are handed to
                    // handleApkClick with adKey; any other download is only logged.
                    if (!TextUtils.isEmpty(url) && LandingUrlHandler.isApkDownload(url,
                            contentDisposition, mimetype)) {
                        LandingUrlHandler.handleApkClick(LandingPageView.this.adKey, url);
                        flag = true;
                    }
                    ErrorLogger.logDebug("downloadStartUrlCheck:" + flag + "\nurl:" + url +
                            "\nuserAgent" + userAgent + "\ncontentDisposition" +
                            contentDisposition + "\nmimetype" + mimetype + "\ncontentLength" +
                            contentLength);
                }
            });
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }

        try {
            this.refreshButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (LandingPageView.this.webView != null) {
                        LandingPageView.this.webView.reload();
                        // Status 5 with ready false means the reload's onPageStarted moves it to
                        // 6, so the reloaded page's finish is not reported again.
                        LandingPageView.this.state.status = 5;
                        LandingPageView.this.state.ready = false;
                    }
                }
            });

            this.closeButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // close is only called while webView is set.
                    if (LandingPageView.this.webView != null) {
                        LandingPageView.this.close();
                    }
                }
            });
            this.backButton.setOnClickListener(new View.OnClickListener() {

                // With no history to go back to, the back button closes the page, as goBackOrClose
                // does.
                public void onClick(View v) {
                    if (LandingPageView.this.webView != null
                            && LandingPageView.this.webView.canGoBack()) {
                        LandingPageView.this.webView.goBack();
                    } else {
                        LandingPageView.this.close();
                    }
                }
            });
            this.forwardButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (LandingPageView.this.webView != null && LandingPageView
                            .this.webView.canGoForward()) {
                        LandingPageView.this.webView.goForward();
                    }
                }
            });
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * 添加导航按钮到布局中，并且设置按钮，边距等信息
     */
    private static void addNavButton(LinearLayout parent, ImageView imageView, int
            buttonSize, int paddingLeft, int paddingRight, int marginRight) {
        // Equal minimum and maximum sizes fix the icon box at buttonSize, and FIT_CENTER scales
        // the icon inside a fixed 20 px top and bottom padding.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setMinimumWidth(buttonSize);
        imageView.setMinimumHeight(buttonSize);
        imageView.setMaxWidth(buttonSize);
        imageView.setMaxHeight(buttonSize);
        imageView.setPadding(paddingLeft, 20, paddingRight, 20);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams
                (LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        buttonParams.rightMargin = marginRight;
        // For example, back gets 40 px left padding, 20 px right padding and a 40 px right margin,
        // while forward gets 20, 40 and 0.
        parent.addView(imageView, buttonParams);
    }

    /**
     * 根据webview的返回前进设置按钮状态
     */
    final void updateNavButtons() {
        try {
            // The null checks cover a constructor that failed before these views were created.
            if (this.webView != null && this.backButton != null &&
                    this.forwardButton != null) {
                boolean forward = this.webView.canGoForward();
                // INVISIBLE rather than GONE keeps each button's slot, so the toolbar layout does
                // not shift; disabling the button as well stops hidden buttons from taking clicks.
                this.forwardButton.setVisibility(forward ? View.VISIBLE : View
                        .INVISIBLE);
                this.forwardButton.setEnabled(forward);
                boolean goBack = this.webView.canGoBack();
                this.backButton.setVisibility(goBack ? View.VISIBLE : View.INVISIBLE);
                this.backButton.setEnabled(goBack);
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    public final void loadUrl(String url) {
        try {
            this.webView.loadUrl(url);
            // Status 2 tells the next onPageStarted to keep ready, so this load's finish or error
            // can still be reported; if loadUrl throws, the status stays as it was.
            this.state.status = 2;
            if (getAdBean() == null) {
                return;
            }
            // Tracker code 92 and onLoadStart are sent only when an ad bean is found.
            new AdEventTracker(getAdBean().getInfo(), 92, 0, 0).send();
            getAdBean().getAdData().onLoadStart();
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * Called by dispatchKeyEvent on back key up; with no history to go back to, it closes the
     * whole page.
     */
    public final void goBackOrClose() {
        try {
            if (this.webView == null) {
                return;
            }
            if (this.webView.canGoBack()) {
                this.webView.goBack();
                return;
            }
            this.close();
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled once, on key up, and consumed, like the page's bridge does.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                goBackOrClose();
            }
            // Both down and up events of back are consumed here and not passed to super.
            return true;
        }

        // Keys other than back go through normal dispatch.
        return super.dispatchKeyEvent(event);
    }

    public final void close() {
        this.closed = true;
        try {
            CommonUtils.releaseWebView(this.webView);
            // Loads a blank page so the ad content stops running before the view is taken apart.
            this.webView.loadUrl("about:blank");
            ViewParent parent = this.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this);
            }
            // Detaching this view and removing its children takes the web view out of the view
            // tree before destroy is called further down, which WebView requires.
            this.removeAllViews();
            Intent intent = new Intent("torch.intent.action.INNER_CLOSED");
            // An empty or null adKey is sent as an empty string, so the extra is never null.
            intent.putExtra("key_adbean", TextUtils.isEmpty(this.adKey) ? ("") : (this
                    .adKey));
            intent.putExtra("key_package_name", AppContext.getContext().getPackageName());
            AppContext.getContext().sendBroadcast(intent);
            this.webView.destroy();

            // The Activity is finished only if the constructor was given one and it can still be
            // reached through the weak reference.
            if (this.contextRef != null && this.contextRef.get() != null && this
                    .contextRef.get() instanceof Activity) {
                Activity activity = (Activity) this.contextRef.get();
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            // Any exception skips the remaining steps, but closed stays true.
            ErrorLogger.logError(e);
        }
    }

    public final AdBase getAdBean() {
        // The result is cached once found; while it is still null, each call repeats the cache
        // lookup.
        if (adBean == null && !TextUtils.isEmpty(adKey)) {
            adBean = ResponseCache.get(adKey);
        }
        return adBean;
    }

    private void updateResource() {
        try {
            DensityUtil.setBase64Image(backIconData, backButton);
            DensityUtil.setBase64Image(forwardIconData, forwardButton);
            DensityUtil.setBase64Image(refreshIconData, refreshButton);
            DensityUtil.setBase64Image(closeIconData, closeButton);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    interface PageCallback {

        void execute();
    }

    public final void reportShow() {
        // After reset the status is 1, so a page that starts without a new loadUrl moves it to 6
        // and disarms the one-shot report.
        this.state.reset();
        if (getAdBean() != null) {
            // Tracker code 134 carries the current URL and the pageTime timestamp.
            new AdEventTracker(getAdBean().getInfo(), 134, 0, 0)
                    .withPageTime(this.currentUrl, this.pageTime).send();
        }
    }

    public final void onResumed() {
        // The first call is skipped; each later resume restarts pageTime and sends tracker code
        // 133 with -1 in place of a time.
        if (!this.firstFocus) {
            this.pageTime = System.currentTimeMillis();
            if (getAdBean() != null) {
                new AdEventTracker(getAdBean().getInfo(), 133, 0, 0).withPageTime(this
                        .currentUrl, -1L).send();
            }
        }
        this.firstFocus = false;
    }

    public final void onPaused() {
        if (!this.closed && getAdBean() != null) {
            // For example, if the finish report set pageTime to 1000, a pause sends currentUrl
            // with 1000, the start time rather than an elapsed time.
            new AdEventTracker(getAdBean().getInfo(), 132, 0, 0)
                    .withPageTime(this.currentUrl, this.pageTime).send();
        }
    }

    /**
     * Trace of a normal load: reset gives (1, true), loadUrl gives (2, true), and onPageStarted
     * keeps it; onPageFinished then gives (3, false) and reports once. A later link click gives
     * (6, false) on start and (3, false) on finish, with no second report.
     */
    final class PageState {
        /**
         *     1，初始状态  2，页面开始加载的状态  3，页面加载完成的状态，用于埋点上报 4，页面加载错误的状态  5，刷新页面的状态
         * 6，点击跳转的状态
         */
        int status = 1;
        /**
         * A one-shot latch, cleared by whichever report fires first, by refresh, or by
         * onPageStarted outside loadUrl; only reset sets it again.
         */
        boolean ready = true;

        public final void reset() {
            this.status = 1;
            this.ready = true;
        }
    }

    /**
     * Base64 image data that updateResource passes to DensityUtil.setBase64Image for the back
     * button.
     */
    private static String backIconData = "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyhpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDIxIDc5LjE1NTc3MiwgMjAxNC8wMS8xMy0xOTo0NDowMCAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIDIwMTQgKE1hY2ludG9zaCkiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6ODA1RUY0MjI4NDM1MTFFNTgwNkJDNDk0MzBBMTEwMUYiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6M0E1MDBEQkU4NDYxMTFFNTgwNkJDNDk0MzBBMTEwMUYiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo4MDVFRjQyMDg0MzUxMUU1ODA2QkM0OTQzMEExMTAxRiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo4MDVFRjQyMTg0MzUxMUU1ODA2QkM0OTQzMEExMTAxRiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PjuPE6QAAAIaSURBVHjazJi9S5tRFIcTyShubiLu4h+gVKuSaKNYoyLoUoVqsndzEdxcO0YH66IoYqLEUtuqUEVt96J0KTjrZhX8Sp9LT8vry70UNXrugR8H3pO8PDmXnI8bLRaLEZ+tLOK5eQ8Ye+gLMpmMcePoNWpGP+/y/Ww2++gZTKMJVI2+ohpvjpjsjZokBB5VSgar1AGBG8FNWUIb6FwVELhh3LQltIDi6EQNELgh3IwltIQGVMsMcK9w7yyhHOpXrYPADeJmLaFV1KtaqIEzRzfngOtW7SQCN28JFSiyjwr3X0Dg+h1wH4DrUu3FwPXhFi2hdeCSqsMCcCkpG2H7BNwL1WkGuG4pG2FbAa5NddwC7iUu7zjWlMa4Ff07UQPXgVtzfO47ukIVT8j2i6TUxQQuHZpKwlarPVEPeThMnwYBW9BnzwDL/438nPUFLsFRm1mu1fLh9+itTM3RJwK8vPUnCfyTNyWjQTtC7fyQQ8dOcm+7807CF0wGt0KPTeYOgOnxYu0UyC+W0LJ0Gf29GMjnDsicdBv9xV0gty2hPJCdXtwsANnkgCxI99G/+hDIHUvItMakOqBANuL2HTUyrg4okPW4Pduc6CjwKov7M7TruFFoUQckizcC+c0SNl0ooZ1BA2n6Y70D8qN0Hj3AQCZtkJPoWB0wANmAfsijN2gMnZUKMFaCd1xH/tysNjt26NLsJL6a95fovwUYAGiaotGME5WGAAAAAElFTkSuQmCC";

    /**
     * Image data for the forward button, set the same way in updateResource.
     */
    private static String forwardIconData = "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyhpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDIxIDc5LjE1NTc3MiwgMjAxNC8wMS8xMy0xOTo0NDowMCAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIDIwMTQgKE1hY2ludG9zaCkiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6ODA1RUY0MUU4NDM1MTFFNTgwNkJDNDk0MzBBMTEwMUYiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6ODA1RUY0MUY4NDM1MTFFNTgwNkJDNDk0MzBBMTEwMUYiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo4MDVFRjQxQzg0MzUxMUU1ODA2QkM0OTQzMEExMTAxRiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo4MDVFRjQxRDg0MzUxMUU1ODA2QkM0OTQzMEExMTAxRiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PqiiMaUAAAIKSURBVHja7Jg5S0NBFIUTURtFEEVcUcGldosItlpo4c+IoESMYsREjWiC4hLBQtJY+C/EWgW3xkaQKCGYuOBWCmo8AxMZhnnkZXnv3cILH4TzyHCY5d47Y08mkzbKUWAjHuQNFuY6gNPpVMnXIAKG0/0/HA6bOoNF4Ai0gyGwa/kMClEMrkCboI2CbzBOYQ/+gAOFPgZ2KBj8Ai7gVXxjM7hN5RQHwbxCnwBbVNLMCvAr9EmwQSUPLnHkmAKrVBK1n8+mHB69Js2oJGw/BrI1aVap84E1lUlUogCVWjwL1hX6HEz6qTQLM2BToS9qmbSim5kGy3pNWtVuLYCQhkmfKNhZRw1xH7/7TTT4CT5Ar8Z3L9qwoGjwEr87iPWqIZh0p5b4hWAz7RL3YAMxc3HQLDasblBnsoEB3uGovnVieR//9qABdxI9cQz6JC0BumAuYUTLrzfYfeUClChmziGasyIPtoJzhbkHbu7eyEtTumjh5kol/Zkva9zKUsdO5Ckoy8ScWQabwBkol3R2SntgLmZlu9XIzVVI+hMvc1EzL+5y1PNlrZR0VrW6QczKlr+Wp5IqSX9le06vOaMM1miYS81cNJPBCgxKJdWS/sbyHLjLdMB8Px6dKPbcOzut4JbC24xHYY4tayTbQfP9urUHBgXNkYs5o9LMIRjhJ/Ym18Hs/6/8OcavAAMAjwWGGlD/V14AAAAASUVORK5CYII=";

    /**
     * Image data for the refresh button, set the same way in updateResource.
     */
    private static String refreshIconData = "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyhpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDIxIDc5LjE1NTc3MiwgMjAxNC8wMS8xMy0xOTo0NDowMCAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIDIwMTQgKE1hY2ludG9zaCkiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6M0E1MDBEQzE4NDYxMTFFNTgwNkJDNDk0MzBBMTEwMUYiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6M0E1MDBEQzI4NDYxMTFFNTgwNkJDNDk0MzBBMTEwMUYiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDozQTUwMERCRjg0NjExMUU1ODA2QkM0OTQzMEExMTAxRiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDozQTUwMERDMDg0NjExMUU1ODA2QkM0OTQzMEExMTAxRiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PrzZHrwAAAMQSURBVHja7JjbS1VBFIePZhmSYKEpSVJZpg8RBWF0TCrsIgldUEQrLCIOIfQHRA9R9CcYnejFoqCILpRd6IaC0FNZEQSVRZSQXYzqIYo6fQPrwDTs7Z59nF0SZ8HH7Jk9s89vz9ozs9bJSaVSsfFsubFxblmB/73AvLEMTiQSZRT1sBDmQDGoVfcBBuEB9MJbv2ckk0n3AhG2kqITmiA/oPs3uAJdcDvSGURYKcVh2Bxi2GTpr7gIe+CVc4GIK6F4BCU+XZ7BsLhYvchcjz4bYDVshfOuF8lsD3E3YLt8f/MgDnVyrfp3wDVjTAGcg52uBQ7AZbl+COv4wNdQdsMLj/4v4Tg0QoPMvm7HYH3Qj+aEPepwdSXCnmv1MMNPQrvRVsrzhp3tg7q4DGwLnDHaTmfkYmZmHxyKYO9thadafQW/Ew8lkAFTKA7CXq6LIxDZbNQPhJ1B3Q0XIhCoFtlNrb6KiZhuJZCObbLy0hanbVcEIruMemOgQHHtCY9+RyNwtZrB71p9kc0MqrNygs8D+xwL/AqPtXrFqAKZoRaKJfAZfml9fsAXqKFPhwNhM6EICkVk2sp4fiEUQYXXDN6FqVAuIVLa7sMMeegdBwJVJDQCb2Cp1l4rbSNy8vifJLyBvuM/YXOuGWW/zHQVL/C598fv+W0zr7XrqggWSL1EPX73AvfBe0afBscCP8EOj/bdzN47G4HXjXpnBPtgt/FN9yPuiNVJQkf1hj1aUx1uro1ApB6ZbwobUe834jUVdcyKwNXqzM83XWsVDzJrKhpeqzWd5UEtDlaxdVYXFA+2G6utGUGnxqAntAdyA97uowrtjeY2RA5I6mlrKk/pl9TgkkWqGi7kR8w2yS9M65Ewvk9OAd1UUr9cvLDRuKe2rVs2LrbOSRDZJAulwOP2T1CpwHupT5NMb5JPkDAfhlx8g7q7VUZXLSmjaSoCqoJlQrWPuKtyxA05dbHHbCoXJSQRn2gxRH13SWNvjTl1sY/Qcjk7F0OlJOt5shgGJZfu9cmboxf4Nyz7B2ZW4L+23wIMAE+24bWDqhhbAAAAAElFTkSuQmCC";

    /**
     * Image data for the close button, set the same way in updateResource.
     */
    private static String closeIconData = "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyhpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDIxIDc5LjE1NTc3MiwgMjAxNC8wMS8xMy0xOTo0NDowMCAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIDIwMTQgKE1hY2ludG9zaCkiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6ODA1RUY0MUE4NDM1MTFFNTgwNkJDNDk0MzBBMTEwMUYiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6ODA1RUY0MUI4NDM1MTFFNTgwNkJDNDk0MzBBMTEwMUYiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo4MDVFRjQxODg0MzUxMUU1ODA2QkM0OTQzMEExMTAxRiIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo4MDVFRjQxOTg0MzUxMUU1ODA2QkM0OTQzMEExMTAxRiIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Pias3kQAAAJeSURBVHja7JhLLwNRFMe1sZFo2dsQyoqFx9pS7Il6P4IKCxILNjZ2iMQGqVeF1vMD+AASC9omEmtlK0FCYmNR/5EjmRz3Vu+9QyuZm/xzO6czc38598w5Z8aTTqcL8nl4C/J8uIAuYK5HYaY/Q6FQGaYlaCocDj9IzjFZfx4K4N6dyh7EwuWYziHr4gscFzvsnGFoDgri3is6W3wIVdDvSiiBG/kdhNu0HU/qAE5DT7bjaugSkCWGcIMMzhpryoCIiwtMDdCzzVxDkLqeHIB2vi8VntB6inHhHaZGgSfjgPQpwg1BEWZbxxpjRmkGN7gVQAYI0q+wrdscDhp3JA8CMiXY7s+YhH6KyV7Btm5mA6eUqGm7G5gnrZiMQ7IU1A/tMdsGNPorlYQ82cQgq6Ak5BPA7TLblpVif7XUZYpJqMi2rSK4kT+pxRli8oxia88JOKNmQRKTzdAqOzWiC2fczdg8eSX4+x1apPyX03bL8mRUYH+DZvKhHwxCywK7lR+vIX/OAFFJuqjrkfWVdfR0+/4cEHBWnxhj5gWoFnpkKehK15NeTbh2TAfMvA/NQjeUJ791QVmURXNAwHVgOmFmK+/1sQdHtSyaAxLcETNHqazx8VUWH1lZTKjEpFcBrk0At09lTTZuBbW7mjxZ4hggwZ1yzyFR92VxeaZWzW8MKIE7BFyvYjKvl3TmxdqAErgY4Lo0K06jIAUlsU6pznvxlADuAHA9Brk9JWnVkjoebGXHx4Drdqh285is0HntbKEy9koPRNDBrwpfkPfQC9QiO9HjfmF1AV3Afw74IcAA0n+/84karWcAAAAASUVORK5CYII=";
}
