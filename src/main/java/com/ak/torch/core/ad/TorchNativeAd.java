/*
 * Public native ad object that forwards clicks, impressions, closes, video state and view resets
 * to the AdAdapter held by NativeAdBase, and reads the ad's display data from it. Both click
 * methods first run checkArgs, which only logs, then pass the adapter fresh copies of the touch
 * points. The two-argument close also reports the close through AdCloseReporter, using the request
 * id, pl id and torch space id from the adapter's AdItem. The boolean and string getters fall back
 * to defaults through check. The display getters further down return the adapter's values
 * unchanged.
 */
package com.ak.torch.core.ad;

import android.app.Activity;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.ak.torch.base.adapter.AdAdapter;
import com.ak.torch.base.bean.AdItem;
import com.ak.torch.base.listener.OnVideoClickListener;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.report.AdCloseReporter;
import com.lucan.ajtools.annotations.AJDelete;
import com.lucan.ajtools.tag.Indate;

import java.util.List;

import org.json.JSONObject;

/**
 * Description:原生广告
 */
public class TorchNativeAd extends NativeAdBase {

    /**
     * Returns the wrapped adapter itself, so callers can bypass the argument logging and null
     * defaults of this class.
     */
    public AdAdapter getINativeAdapter() {
        return mNativeAdapter;
    }

    public TorchNativeAd(AdAdapter nativeAdapter) {
        super(nativeAdapter);
    }

    /**
     * 点击广告中所有可点击的View
     */
    public void onAdClick(Activity activity, View touchableView, Point rawDownP, Point rawUpP) {
        checkArgs(touchableView, rawDownP, rawUpP);
        // New Point objects are passed, so later changes to the caller's points do not reach the
        // adapter; a null point stays null.
        mNativeAdapter.onAdClick(activity, touchableView, rawDownP == null ? null : new Point(rawDownP), rawUpP == null ? null : new Point(rawUpP));
    }


    /**
     * @param clickType    点击type（根据k/ct）
     * @param sdkClickType 点击行为（可以为空）
     */
    public void onAdClick(Activity activity, View touchableView, int clickType, ActionCallBack sdkClickType, Point rawDownP, Point rawUpP) {
        checkArgs(touchableView, rawDownP, rawUpP);
        // Works like the simpler overload: it copies and forwards the points, and also passes the
        // click type and the optional ActionCallBack through.
        mNativeAdapter.onAdClick(activity, touchableView, clickType, sdkClickType, rawDownP == null ? null : new Point(rawDownP), rawUpP == null ? null : new Point(rawUpP));
    }

    /**
     * 广告曝光(需要开发者将广告范围的view传入进来)
     */
    public void onAdShowed(View adView) {
        // Passes false for isParamsSet, so this matches calling the two-argument form with false.
        mNativeAdapter.onAdShowed(adView, false, 1);
    }

    public void onAdShowed(View container, boolean isParamsSet) {
        mNativeAdapter.onAdShowed(container, isParamsSet, 1);
    }

    /**
     * 广告关闭
     */
    public void onAdClosed() {
        // Only notifies the adapter; unlike the two-argument form, nothing is sent to
        // AdCloseReporter.
        mNativeAdapter.onAdClosed(1);
    }

    /**
     * 广告关闭
     * code
     * 1.用户关闭
     * 2.应用切换到后台，该code在广点通渠道只有开屏有
     */
    public void onAdClosed(int code, String msg) {
        // The adapter is notified before the report is made. The report then reads the AdItem, so
        // getTkBean must return non-null at this point.
        mNativeAdapter.onAdClosed(code, msg, 1);
        AdItem tkBean = mNativeAdapter.getTkBean();
        AdCloseReporter.getInstance()
                .reportClose(code,
                        tkBean.getRequestId(),
                        tkBean.getPlId(),
                        tkBean.getTorchSpaceId());
    }

    public boolean hasComponent() {
        // A null from the adapter becomes false before unboxing.
        return ((Boolean) check(mNativeAdapter.hasComponent(), false)).booleanValue();
    }

    public String getComponentName() {
        return (String) check(mNativeAdapter.getComponentName(), "");
    }

    /**
     * 点击补充组件
     */
    public void onComClick(Point upP) {
        // Unlike onAdClick, the point is passed on as the same object, not a copy.
        mNativeAdapter.onComClick(upP == null ? null : upP, 1);
    }

    public boolean hasVideo() {
        return ((Boolean) check(mNativeAdapter.hasVideo(), false)).booleanValue();
    }

    public String getVideoUrl() {
        return (String) check(mNativeAdapter.getVideoUrl(), "");
    }

    @Deprecated
    public void onVideoChanged(int status, int extra) {
        mNativeAdapter.onVideoChanged(status, extra, 1);
    }

    public void onVideoChanged(View videoView, int status, int extra) {
        mNativeAdapter.onVideoChanged(videoView, status, extra, 1);
    }

    public void updateVideoProgress(int currProgress) {
        mNativeAdapter.updateVideoProgress(currProgress);
    }

    public void resetView(ViewGroup container) {
        mNativeAdapter.resetView(container);
    }

    public void resetView(ViewGroup container, View changeView) {
        mNativeAdapter.resetView(container, changeView);
    }

    @AJDelete(indate = Indate.OUTER)
    public boolean isPreCache() {
        // Unboxes after check, so a null from the adapter reads as false.
        return (Boolean) check(mNativeAdapter.isPreCache(), false);
    }

    @Nullable
    public View getNativeAdVideoView(Activity activity, boolean adVideoLoop, boolean adVideoMuted) {
        // May return null, as annotated; whatever the adapter returns is handed back.
        return mNativeAdapter.getVideoView(activity, adVideoLoop, adVideoMuted);
    }

    /**
     * 获取该广告的pl_id用于区分渠道
     */
    public int getAdPlId() {
        // Read from the adapter's AdItem rather than from an adapter getter.
        return mNativeAdapter.getTkBean().getPlId();
    }

    /**
     * 广告样式类型（单图、三图、组图等）
     */
    public int getShowMode() {
        // This getter and the ones below apply no default, so a null or unset value from the
        // adapter reaches the caller as is.
        return mNativeAdapter.getShowMode();
    }

    /**
     * 图片url集合
     */
    public List<String> getImageList() {
        return mNativeAdapter.getImageList();
    }

    /**
     * 广告按钮文字
     */
    public String getButtonText() {
        return mNativeAdapter.getButtonText();
    }

    /**
     * 图片宽
     */
    public int getImageWidth() {
        return mNativeAdapter.getImageWidth();
    }

    /**
     * 图片高
     */
    public int getImageHeight() {
        return mNativeAdapter.getImageHeight();
    }

    /**
     * 广告来源
     * 例:广告
     * tip: 虽说非必填字段，但是为了保证无其他数据显示，所以建议开发者如果无法正常拿到再给免费字段空内容
     */
    public String getAdPlName() {
        return mNativeAdapter.getAdPlName();
    }

    /**
     * 广告来源icon地址
     * 例:ic_ads
     * tip: 虽说非必填字段，但是为了保证无其他数据显示，所以建议开发者如果无法正常拿到再给免费字段空内容
     */
    public String getAdPlIcon() {
        return mNativeAdapter.getAdPlIcon();
    }

    /**
     * 广告内容标题
     * 例:姐的第一只美拍！
     * tip: 虽说非必填字段，但是为了保证无其他数据显示，所以建议开发者如果无法正常拿到再给免费字段空内容
     */
    public String getTitle() {
        return mNativeAdapter.getTitle();
    }

    /**
     * 广告内容描述
     * 例:快来关注我！么么哒。从此走上萝莉控的道路
     * tip: 虽说非必填字段，但是为了保证无其他数据显示，所以建议开发者如果无法正常拿到再给免费字段空内容
     */
    public String getDescription() {
        return mNativeAdapter.getDescription();
    }

    /**
     * 大图下载地址
     */
    public String getContentImg() {
        return mNativeAdapter.getContentImg();
    }

    /**
     * 广告视频播放点击
     */
    public void setOnVideoClickListener(OnVideoClickListener nativeOnVideoClickListener) {
        // A null listener is ignored, so this call cannot be used to clear a listener on the
        // adapter.
        if (nativeOnVideoClickListener != null)
            mNativeAdapter.setOnVideoClickListener(nativeOnVideoClickListener);
    }

    /**
     * 广告logo
     */
    public String getAdLogo() {
        return mNativeAdapter.getAdLogo();
    }

    /**
     * 广告模板id
     */
    public int getTemplateId() {
        return mNativeAdapter.getTemplateId();
    }

    /**
     * 策略原始json 开发者做特殊需求处理
     */
    public JSONObject getStrategyExt() {
        return mNativeAdapter.getStrategyExt();
    }

}
