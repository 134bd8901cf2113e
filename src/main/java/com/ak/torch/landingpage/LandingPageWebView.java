/*
 * Configures a WebView for landing pages, all in its constructor. Content debugging follows
 * GlobalConfig.debugEnabled, and the view gets no scrollbars or overscroll, a white background and
 * a layer type chosen by API level. Its settings enable JavaScript, script-opened windows, DOM
 * storage, databases, geolocation and mixed content. destroy stops loading, removes child views
 * and clears cache and history before the platform teardown.
 */
package com.ak.torch.landingpage;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ak.torch.base.config.GlobalConfig;

public final class LandingPageWebView extends WebView {
    public LandingPageWebView(Context mCon) {
        super(mCon);
        // webViewClient is only this view under another name; it is not a WebViewClient.
        final LandingPageWebView webViewClient = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // android 开启 调试模式 需要19以上系统支持
            // setWebContentsDebuggingEnabled is static, so it applies to every WebView in the app
            // process, not just this one.
            setWebContentsDebuggingEnabled(GlobalConfig.debugEnabled);
        }

        webViewClient.setAnimationCacheEnabled(true); // 开启动画缓存
        webViewClient.setHorizontalScrollBarEnabled(false); // 隐藏横向滚动条
        webViewClient.setVerticalScrollBarEnabled(false); // 隐藏纵向滚动条
        webViewClient.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); // 滚动条覆盖在内容区域内
        webViewClient.setBackgroundColor(Color.parseColor("#ffffff"));

        // 19以上使用硬件加速，否则使用软件绘制
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webViewClient.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webViewClient.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // 禁用过度滚动效果
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            webViewClient.setOverScrollMode(OVER_SCROLL_NEVER);
        }
        WebSettings settings = webViewClient.getSettings();
        // A wide viewport combined with overview mode lays pages out at their declared viewport
        // width and zooms out to fit the screen. The built-in zoom controls stay off.
        settings.setUseWideViewPort(true); // 使用宽视口
        // 这两个方法需要配合使用
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
        // 关闭application cache
        settings.setAppCacheEnabled(false);
        // 启用 JavaScript
        settings.setJavaScriptEnabled(true);
        // 支持通过JS打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 数据库设置
        settings.setDatabaseEnabled(true);

        // getDir creates the private "database" directory if it is missing. The directory is used
        // for geolocation on every level, and for the database path only below API 19.
        final String cacheDirPath = webViewClient.getContext().getDir("database", Context.MODE_PRIVATE).getPath();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            settings.setDatabasePath(cacheDirPath);
        }
        // HTML5的地理位置服务
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(cacheDirPath);
        // 启用DOM存储
        settings.setDomStorageEnabled(true);
        // 设置渲染优先级为高
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 允许加载混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On levels below 21 this call does not exist, so mixed-content handling stays at the
            // platform default.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

    }

    @Override
    public void destroy() {
        // Loading stops first so no page work runs during teardown, and super.destroy comes last
        // because the view can't be used after it. clearCache(true) also removes disk files, and
        // that cache is shared by every WebView in the app.
        stopLoading();
        this.removeAllViews();
        this.destroyDrawingCache();
        this.clearCache(true);
        this.clearHistory();
        freeMemory();
        super.destroy();
    }

}
