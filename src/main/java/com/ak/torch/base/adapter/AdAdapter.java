/*
 * Declares what an ad adapter offers to the code that renders and tracks an ad. It covers
 * lifecycle reports (shown, rendered, clicked, closed, video changes) and read access to the ad's
 * content: title, description, images, button text, video url and app info. It also exposes the
 * beans behind the ad and hooks for skip, video click and video progress listeners. Click methods
 * take the press and release positions as separate android.graphics.Point values.
 */
package com.ak.torch.base.adapter;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.ak.torch.base.bean.AdBase;
import com.ak.torch.base.bean.AdItem;
import com.ak.torch.base.listener.OnSkipClickListener;
import com.ak.torch.base.listener.OnVideoCallback;
import com.ak.torch.base.listener.OnVideoClickListener;
import com.ak.torch.base.strategy.Strategy;
import com.ak.torch.common.base.ActionCallBack;

import java.util.List;

import org.json.JSONObject;

public interface AdAdapter {
    void setClickTkFrom(int clickTkFrom);

    void setSplashTemplate(String template);

    void onAdShowed(View adView, boolean firstRender, int showType);

    void onComClick(Point activePoint, int status);

    void onAdClick(Activity activity, View adView, Point downPoint, Point upPoint);

    /**
     * Same click report as the overload above, but it also carries adPl and an ActionCallBack for
     * callers that need to pass a callback along with the click.
     */
    void onAdClick(Activity activity, View adView, int adPl, ActionCallBack actionCallBack, Point downPoint, Point upPoint);

    void onAdClosed(int effect);

    void onAdClosed(int status, String window, int clickPoint);

    String getKey();

    JSONObject getContent();

    boolean hasComponent();

    String getComponentName();

    Strategy.Space getPlSpace();

    int getActionType();

    @Deprecated
    String getAdSpaceId();

    int getAPPStatus();

    JSONObject getAPPInfo();

    boolean hasVideo();

    String getVideoUrl();

    /**
     * Deprecated beside the four-argument overload below, which also receives the video view.
     */
    @Deprecated
    void onVideoChanged(int status, int duration, int state);

    void onVideoChanged(View videoView, int muted, int videoTime, int linkedObject);

    void updateVideoProgress(int progress);

    void onAdRenderSuccess(View adView, int width, int height);

    AdBase getAdBean();

    /**
     * Returns the same AdItem type that AdBase.getTkBean builds from the ad data and torch ext.
     */
    AdItem getTkBean();

    boolean isPreCache();

    void resetView(ViewGroup parent);

    void resetView(ViewGroup parent, View child);

    int getShowMode();

    List<String> getImageList();

    String getButtonText();

    int getImageWidth();

    int getImageHeight();

    String getAdPlName();

    String getAdPlIcon();

    String getTitle();

    String getDescription();

    String getContentImg();

    View getVideoView(Activity activity, boolean scaleToFit, boolean callClose);

    String getAdLogo();

    int getTemplateId();

    JSONObject getStrategyExt();

    void setOnSkipClickListener(OnSkipClickListener listener);

    void setOnVideoClickListener(OnVideoClickListener listener);

    void setVideoListener(OnVideoCallback listener);
}
