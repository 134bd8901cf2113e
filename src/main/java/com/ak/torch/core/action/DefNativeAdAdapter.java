/*
 * Wraps one AdItem and its Strategy.Space as an AdAdapter, turning show, click and close callbacks
 * into AdEventTracker reports with numeric event codes, and exposing the item's JSON fields
 * through text, image and app getters. Show reporting keeps state: the shown flag makes the first
 * onAdShowed send 10 and every later one send 11. The click overloads all end in the six-argument
 * onAdClick, which adds the toFlag value and the click source held in clickTkFrom. resetView
 * cleans up a container after an SDK render. It queues removal of two overlay child views, matched
 * by class name, and uses reflection on View internals to keep the developer's click listener in a
 * hidden DevClickView child, so that listener can be put back when an SDK listener has replaced
 * it.
 */
package com.ak.torch.core.action;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.torch.base.adapter.AdAdapter;
import com.ak.torch.base.bean.AdBase;
import com.ak.torch.base.bean.AdItem;
import com.ak.torch.base.listener.OnSkipClickListener;
import com.ak.torch.base.listener.OnVideoCallback;
import com.ak.torch.base.listener.OnVideoClickListener;
import com.ak.torch.base.strategy.Strategy;
import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.core.launch.LaunchUtils;
import com.ak.torch.core.track.AdEventTracker;
import com.ak.torch.core.view.DevClickView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefNativeAdAdapter implements AdAdapter {

    /**
     * 是否已首次曝光
     */
    protected boolean shown = false;

    /**
     * Strategy space this adapter serves; getStrategyExt and getTemplateId read its ext object,
     * and getPlSpace returns it as is.
     */
    private Strategy.Space plSpace;
    /**
     * 每个广告位返回的广告实体
     */
    private AdItem tkBean;

    /**
     * 缓存类型
     */
    protected int cacheType;

    /**
     * 点击上报来源
     */
    protected int clickTkFrom = 1;

    /**
     * The same click source under the name the express adapter reads; setClickTkFrom keeps both.
     */
    protected int mPickerTime = 1;

    /**
     * Value reported with the app-opened event (61).
     */
    protected int actionValue;

    @Override
    public void setClickTkFrom(int from) {
        // Both fields get the same value; click reports pass clickTkFrom as the tracker's fourth
        // argument.
        clickTkFrom = from;
        mPickerTime = from;
    }

    @Override
    public void setSplashTemplate(String tpl) {
        tkBean.setErrorMsg(tpl);
    }

    public DefNativeAdAdapter(Strategy.Space space, AdItem bean, int cacheType) {
        this.plSpace = space;
        this.tkBean = bean;
        this.cacheType = cacheType;
        new LaunchUtils();
    }

    @Override
    public void onAdShowed(View showView, boolean isPredict, int errorCode) {
        // shown is never cleared, so only the first call on this adapter reports 10; every later
        // call, including those through the one-argument form, reports 11.
        if (shown) {
            ErrorLogger.info("广告非首次曝光:" + tkBean.getAdSpaceId() + "\n位置:" + tkBean.getClickType());
            // The predicted flag is set only when the caller passes isPredict and the item is
            // cached; isPredict true with an uncached item reports false.
            new AdEventTracker(tkBean, 11, 0, errorCode).setCacheType(cacheType).setRenderType(tkBean.getRenderType()).setPredicted(isPredict && tkBean.isCached()).send();
        } else {
            // Turns false into true; this branch runs only while shown is false, so it acts as
            // shown = true.
            shown = !shown;
            ErrorLogger.info("广告首次曝光:" + tkBean.getAdSpaceId() + "\n位置:" + tkBean.getClickType());
            new AdEventTracker(tkBean, 10, 0, errorCode).setCacheType(cacheType).setRenderType(tkBean.getRenderType()).setPredicted(isPredict && tkBean.isCached()).send();
        }
    }

    /**
     * 其他类型广告曝光上报
     */
    public void onAdShowedOther(View showView, boolean isPredict, int errorCode) {
        // Reports 12 without a predicted flag and leaves shown alone, so it has no effect on what
        // onAdShowed sends next.
        new AdEventTracker(tkBean, 12, 0, errorCode).setCacheType(cacheType).setRenderType(tkBean.getRenderType()).send();
    }

    public void onAdShowed(View showView) {
        // Like the three-argument form: 10 the first time, 11 after that.
        onAdShowed(showView, false, 0);
    }

    public void onAdClick(Activity activity, View curView) {
        onAdClick(activity, curView, null, null);
    }

    /**
     * 其他类型广告点击上报
     */
    public void onAdClickOther(View curView) {
        // Reports 23 with no touch points and no render or cache type; clickTkFrom fills the
        // tracker's fourth argument.
        new AdEventTracker(tkBean, 23, 0, clickTkFrom).setClickInfo(curView, null, null).send();
    }

    @Override
    public void onComClick(Point openPoint, int bt) {

    }

    @Override
    public void onAdClick(Activity activity, View curView, Point downPoint, Point upPoint) {
        // checkClickView only logs a null view and does not stop the call; bt is 0 here, so the
        // reported flag is 0.
        checkClickView(curView);
        onAdClick(activity, curView, 0, null, downPoint, upPoint);
    }

    public void onAdClick(Activity activity, View curView, int bt, ActionCallBack callBack) {
        // No touch points are passed on, so the report carries only the view and the bt flag.
        checkClickView(curView);
        onAdClick(activity, curView, bt, callBack, null, null);
    }

    @Override
    public void onAdClick(Activity activity, View curView, int bt, ActionCallBack callBack, Point downPoint, Point upPoint) {
        // Every click overload ends here. toFlag turns any nonzero bt into 10000 and 0 into 0, so
        // bt 3 reports 10000.
        new AdEventTracker(tkBean, 21, toFlag(bt), clickTkFrom).setClickInfo(curView, downPoint, upPoint).setRenderType(tkBean.getRenderType()).setCacheType(cacheType).send();
    }

    @Override
    public void onAdClosed(int closeType) {
        // closeType fills the tracker's fourth argument here.
        new AdEventTracker(tkBean, 31, 0, closeType).setRenderType(tkBean.getRenderType()).send();

    }

    /**
     * 其他类型广告关闭上报
     */
    public void onAdOtherClosed(int closeType) {
        new AdEventTracker(tkBean, 32, 0, closeType).send();
    }

    @Override
    public void onAdClosed(int closeType, String errorCode, int clickType) {
        // Unlike the one-argument form, clickType fills the fourth argument and closeType goes
        // through setCloseType.
        new AdEventTracker(tkBean, 31, 0, clickType).setRenderType(tkBean.getRenderType()).setCloseType(closeType).send();
    }

    protected static int toFlag(int bt) {
        // Any nonzero bt, negative values included, counts as down: bt -1 gives 10000 and bt 0
        // gives 0.
        boolean down = bt != 0;
        return down ? 10000 : 0;
    }

    protected static int convertAction(int bt) {
        // Same mapping as toFlag.
        return toFlag(bt);
    }

    @Override
    public String getKey() {
        return tkBean.getExtText();
    }

    @Override
    public JSONObject getContent() {
        return tkBean.toJson(false);
    }

    @Override
    public boolean hasComponent() {
        return false;
    }

    @Override
    public String getComponentName() {
        return null;
    }

    @Override
    public Strategy.Space getPlSpace() {
        return this.plSpace;
    }

    @Override
    public int getActionType() {
        // Maps status 0, 1 and 2 to 1, 2 and 4, so status 2 returns 4; any other status returns
        // -1.
        switch (tkBean.getStatus()) {
            case 0:
                return 1;

            case 1:
                return 2;

            case 2:
                return 4;

        }
        return -1;
    }

    @Override
    public String getAdSpaceId() {
        return tkBean.getAdSpaceId();
    }

    @Override
    public int getAPPStatus() {
        return 0;
    }

    @Override
    public JSONObject getAPPInfo() {
        JSONObject object;
        try {
            // Any exception, including a null from getAdExt, is logged and ends in the empty
            // object below, so callers never get null.
            JSONObject appInfo = tkBean.getAdExt().appInfo;
            if (appInfo != null) {
                // Parsing the string form builds a separate object, so the edits below leave the
                // item's own appInfo unchanged.
                object = new JSONObject(appInfo.toString());
                // key gets the same value getKey returns, and path and app_md5 are dropped from
                // the result.
                object.put("key", tkBean.getExtText());
                if (object.has("path")) {
                    object.remove("path");
                }
                if (object.has("app_md5")) {
                    object.remove("app_md5");
                }
                return object;
            }
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
        return new JSONObject();
    }

    @Override
    public boolean hasVideo() {
        // True only when the content has a nonempty video string; a missing key reads as empty.
        return !TextUtils.isEmpty(tkBean.toJson(false).optString("video", ""));
    }

    @Override
    public String getVideoUrl() {
        return tkBean.toJson(false).optString("video", "");
    }

    @Override
    @Deprecated
    public void onVideoChanged(int status, int play, int total) {//兼容老调用
        onVideoChanged(null, status, play, total);
    }

    @Override
    public void onVideoChanged(View curView, int status, int play, int total) {
        // status is sent as the event code, total as the fourth argument and play as the video
        // progress.
        new AdEventTracker(tkBean, status, 0, total).setVideoProgress(play).send();
    }

    @Override
    public void updateVideoProgress(int progress) {

    }

    @Override
    public void onAdRenderSuccess(View curView, int renderWidth, int renderHeight) {
        new AdEventTracker(tkBean, renderWidth, 0, renderHeight).send();
    }

    public void onAdRenderFailed(View curView, int errCode, int costMs) {
        new AdEventTracker(tkBean, errCode, 0, costMs).send();
    }

    @Override
    public AdBase getAdBean() {
        return null;
    }

    @Override
    public AdItem getTkBean() {
        return tkBean;
    }

    private static void checkClickView(View curView) {
        // Only logs; a null view still goes on into the click report.
        if (curView == null) {
            ErrorLogger.info("广告点击：传入的view不能为空");
        }
    }

    public boolean openDeepLink() {
        return false;
    }

    public boolean openInstalledApk() {
        return false;
    }

    @Override
    public boolean isPreCache() {
        return false;
    }

    public int getCacheType() {
        return cacheType;
    }

    public int getDisplayType() {
        return 0;
    }

    @Override
    public void resetView(ViewGroup container) {
        // Index loop over children. Removals are posted instead of done here, so the child indices
        // stay valid while the loop runs.
        for (int i = 0; i < container.getChildCount(); i++) {
            final View childView = container.getChildAt(i);

            String childName = childView.getClass().getName();
            if (childName.equals("com.bytedance.sdk.openadsdk.core.EmptyView")) {
                // new Handler() binds to the calling thread's Looper, so resetView must run on a
                // thread that has one, such as the main thread; the removal runs on a later pass
                // of that loop.
                new Handler().post(new EmptyViewRemover(container, childView));
            }

            // Checked on its own, apart from the first name, by exact class name.
            if (childName.equals("com.ak.torch.plcsjsdk.CoverView")) {
                new Handler().post(new CoverViewRemover(container, childView));
            }
        }

        //保存开发者设置的点击事件
        View.OnClickListener listener = getListenerFromView(container);
        // The container's current listener, read by reflection; it is null when none is set or
        // reflection fails, and then both blocks below are skipped.
        if (listener != null) {
            // A listener from outside the SDK package counts as the developer's and is copied into
            // the hidden DevClickView, replacing any listener saved before.
            if (!listener.getClass().getName().contains("com.bytedance.sdk.openadsdk")) {//开发者直接设置的事件
                saveDevViewListener(container, listener);
                ErrorLogger.debug("DefNativeAdAdapterImpl save dev listener");
            }
        }


        //如果穿山甲设置了点击事件，则还原为开发者的点击事件
        if (listener != null) {
            // An SDK listener on the container is swapped back to the saved one; if nothing was
            // saved, the SDK listener stays.
            if (listener.getClass().getName().contains("com.bytedance.sdk.openadsdk")) {
                View.OnClickListener devListener = getDevListener(container);
                if (devListener != null) {
                    container.setOnClickListener(devListener);
                }
                ErrorLogger.debug("DefNativeAdAdapterImpl reset listener");
            }
        }

    }

    @Override
    public void resetView(ViewGroup container, View contentView) {
        resetView(container);
    }

    @Override
    public int getShowMode() {
        return 0;
    }

    @Override
    public List<String> getImageList() {
        JSONObject object = getContent();
        List<String> list = new ArrayList<>();
        JSONArray imgArr;
        if (object.has("imgs")) {
            imgArr = object.optJSONArray("imgs");
            // Needs at least three entries and reads only the first three, skipping any without a
            // nonempty url: five images give at most three urls, and two images give an empty
            // list.
            if (imgArr != null && imgArr.length() >= 3) {
                JSONObject imgObj;
                String imgUrl;
                for (int i = 0; i < 3; i++) {
                    imgObj = imgArr.optJSONObject(i);
                    if (imgObj != null && imgObj.has("url")) {
                        imgUrl = imgObj.optString("url");
                        if (!TextUtils.isEmpty(imgUrl)) {
                            list.add(imgUrl);
                        }
                    }
                }
            }
        }
        return list;
    }

    @Override
    public String getButtonText() {
        // Each getter below reads one key from getContent; optString gives an empty string and
        // optInt gives 0 when the key is missing.
        return getContent().optString("btntext");
    }

    @Override
    public int getImageWidth() {
        return getContent().optInt("w");
    }

    @Override
    public int getImageHeight() {
        return getContent().optInt("h");
    }

    @Override
    public String getAdPlName() {
        return getContent().optString("ext_text");
    }

    @Override
    public String getAdPlIcon() {
        return getContent().optString("icon");
    }

    @Override
    public String getAdLogo() {
        return getContent().optString("logo");
    }

    @Override
    public String getTitle() {
        return getContent().optString("title");
    }

    @Override
    public String getDescription() {
        return getContent().optString("desc");
    }

    @Override
    public String getContentImg() {
        return getContent().optString("contentimg");
    }

    public void saveDevViewListener(ViewGroup container, View.OnClickListener listener) {
        DevClickView devClickView = null;
        if (container.getChildCount() > 0) {
            for (int i = 0; i < container.getChildCount(); i++) {
                final View childView = container.getChildAt(i);
                // If several DevClickView children exist, the last one found is used.
                if (childView instanceof DevClickView) {
                    devClickView = (DevClickView) childView;
                }
            }
        }

        // Created only when none exists, with a 0x0 size so it holds the listener without taking
        // visible space; later saves reuse it.
        if (devClickView == null) {
            devClickView = new DevClickView(AppContext.getContext());
            container.addView(devClickView, new ViewGroup.LayoutParams(0, 0));
        }
        devClickView.setOnClickListener(listener);
    }

    public View.OnClickListener getDevListener(ViewGroup container) {
        // Returns the listener of the first DevClickView found, which is the one
        // saveDevViewListener wrote only when there is just one.
        for (int i = 0; i < container.getChildCount(); i++) {
            final View childView = container.getChildAt(i);
            if (childView instanceof DevClickView) {
                return getListenerFromView(childView);
            }
        }
        return null;
    }

    public View.OnClickListener getListenerFromView(View view) {
        if (view == null) {
            return null;
        } else {
            Class viewClass;
            viewClass = View.class;
            try {
                // Reads View's private mListenerInfo and then its mOnClickListener field;
                // View.class is used instead of the runtime subclass because the field is declared
                // on View.
                Field mListenerInfoField = viewClass.getDeclaredField("mListenerInfo");//mListenerInfo属性
                mListenerInfoField.setAccessible(true);
                Object mListenerInfo = mListenerInfoField.get(view);//得到ListenerInfo对象
                if (mListenerInfo == null) {
                    return null;
                }
                Class listenerClass = Class.forName("android.view.View$ListenerInfo");
                Field mOnClickListenerField = listenerClass.getDeclaredField("mOnClickListener");
                mOnClickListenerField.setAccessible(true);
                Object mOnClickListener = mOnClickListenerField.get(mListenerInfo);
                if (mOnClickListener == null || !(mOnClickListener instanceof View.OnClickListener)) {
                    return null;
                }
                return (View.OnClickListener) mOnClickListener;
            } catch (Exception e) {
                // Any reflection failure, such as a missing field, is printed and yields null,
                // which resetView treats as no listener.
                e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public View getVideoView(Activity activity, boolean autoPlayWifi, boolean muted) {
        return null;
    }


    /**
     * 获取请求模板的ID，默认是0
     */
    @Override
    public int getTemplateId() {
        // Falls back to 0 when ext is null or has no template key; getStrategyExt never returns
        // null.
        return getStrategyExt().optInt("template", 0);
    }

    /**
     * 获取广告策略中的扩展字段
     */
    @Override
    public JSONObject getStrategyExt() {
        // A null ext yields a new empty object on each call, so anything written to it is not
        // kept.
        if (plSpace.ext == null) {
            return new JSONObject();
        }
        return plSpace.ext;
    }

    @Override
    public void setVideoListener(OnVideoCallback callback) {

    }

    @Override
    public void setOnVideoClickListener(OnVideoClickListener videoListener) {

    }

    @Override
    public void setOnSkipClickListener(OnSkipClickListener skipListener) {

    }

}
