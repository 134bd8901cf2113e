/*
 * Turns numbered bridge calls into ad loaders. invoke reads each call's arguments from fixed
 * positions in objects, then picks a loader class from the request's source type. Codes 102008,
 * 102017, 102018 and 102019 start the chosen loader with request(), or call the callback's
 * onFailure with 1104002 when no loader matches, and return null. Code 102009 only builds a splash
 * loader and returns it unstarted. Code 102010 starts its loader and returns it, code 102007
 * returns an ad bean from createBean, and code 102013 hands SDK setup to AsyncExecutor.
 */
package com.ak.torch.bridge;

import android.app.Activity;

import com.ak.base.log.Logger;
import com.ak.concurrent.executor.AsyncExecutor;
import com.ak.torch.base.bean.AdBase;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.listener.TorchAdViewListener;
import com.ak.torch.base.module.ModuleManager;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.core.request.RenderSplashAd;
import com.ak.torch.core.request.SplashRequest;
import com.ak.torch.plak.request.ExpressAdRequest;
import com.ak.torch.plak.request.NativeAdRequest;
import com.ak.torch.plak.request.NativeSplashRequest;
import com.ak.torch.plak.request.RewardVideoAd;
import com.ak.torch.plak.request.SemiNativeAdRequest;
import com.ak.torch.plak.request.SizedSplashRequest;
import com.ak.torch.plak.bean.PlakAd;
import com.ak.torch.plcsjsdk.adapter.req.CSJExpressRequestAdapter;
import com.ak.torch.plcsjsdk.adapter.req.CSJNativeRequestAdapter;
import com.ak.torch.plcsjsdk.adapter.req.CSJRenderSplashRequestAdapter;
import com.ak.torch.plcsjsdk.adapter.req.CSJRewardVideoRequestAdapter;
import com.ak.torch.plcsjsdk.adapter.req.CSJSemiNativeRequestAdapter;
import com.ak.torch.plgdtapi.ad.request.GdtExpressRequest;
import com.ak.torch.plgdtapi.ad.request.GdtNativeRequest;
import com.ak.torch.plgdtapi.ad.request.GdtNativeSplashRequest;
import com.ak.torch.plgdtapi.ad.request.GdtRewardVideoRequest;
import com.ak.torch.plgdtapi.ad.request.GdtSemiNativeRequest;
import com.ak.torch.plgdtapi.ad.request.GdtSplashRequest;
import com.ak.torch.plgdtapi.bean.GdtAd;
import com.ak.torch.plgdtsdk.adapter.req.GDTSdkExpressRequestAdapter;
import com.ak.torch.plgdtsdk.adapter.req.GdtSdkNativeRequestAdapter;
import com.ak.torch.plgdtsdk.adapter.req.GdtSdkRenderSplashRequestAdapter;
import com.ak.torch.plgdtsdk.adapter.req.GdtSdkRewardVideoRequestAdapter;
import com.ak.torch.plgdtsdk.adapter.req.GdtSdkSemiNativeRequestAdapter;
import com.ak.torch.plopposdk.adapter.req.OppoSplashRequestAdapter;

import org.json.JSONObject;

/**
 * 功能：广告加载相关
 */
public class AdLoadBridge implements BridgeObject {

    /**
     * Volatile so that a thread reading a non-null value without taking the lock also sees the
     * writes of the finished constructor; the double-checked locking in getInstance depends on
     * this.
     */
    private static volatile AdLoadBridge instance;

    private AdLoadBridge() {
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check, made while
     * holding the class lock, stops two threads that both saw null from each creating their own
     * instance.
     */
    public static AdLoadBridge getInstance() {
        if (null == instance) {
            synchronized (AdLoadBridge.class) {
                if (null == instance) {
                    instance = new AdLoadBridge();
                }
            }
        }
        return instance;
    }

    @Override
    public Object invoke(int code, Object... objects) {
        switch (code) {
            case 102007: {
                // The cast unboxes an Integer, so a null at index 0 throws NullPointerException.
                int type = (int) objects[0];
                JSONObject adToken = (JSONObject) objects[1];
                return createBean(type, adToken);
            }
            case 102008: {
                AdRequest request = (AdRequest) objects[0];
                AdRequestCallback callback = (AdRequestCallback) objects[1];
                int limitShowTime = (int) objects[2];
                int delay = (int) objects[3];
                String ext = (String) objects[4];
                // Only source type 1 receives limitShowTime, delay and ext; the other loaders get
                // just the request and the callback. Source type 4 is not listed in this switch,
                // so it reaches the failure branch below.
                RenderSplashAd nativeAdRequest = null;
                switch (request.getSourceType()) {
                    case 1:
                        //自有-信息流加载器
                        nativeAdRequest = new NativeAdRequest(request, callback, limitShowTime, delay, ext);
                        break;
                    case 2:
                        //广点通-信息流加载器
                        nativeAdRequest = new GdtNativeRequest(request, callback);
                        break;
                    case 6:
                        //广点通sdk-信息流加载器
                        nativeAdRequest = new GdtSdkNativeRequestAdapter(request, callback);
                        break;
                    case 9:
                        //穿山甲-信息流加载器
                        nativeAdRequest = new CSJNativeRequestAdapter(request, callback);
                        break;
                    default:
                        break;
                }
                // Exactly one of two things happens: either the loader is started, or the callback
                // gets failure 1104002 at once.
                if (nativeAdRequest != null) {
                    nativeAdRequest.request();
                } else {
                    callback.onFailure(1104002, "not support the ad type.");
                }
                // The started loader is not returned; after the break the caller receives null
                // from the final return.
                break;
            }
            case 102009: {
                AdRequest request = (AdRequest) objects[0];
                Activity context = (Activity) objects[1];
                AdRequestCallback callback = (AdRequestCallback) objects[2];
                TorchAdViewListener torchAdViewListener = (TorchAdViewListener) objects[3];
                int limitShowTime = (int) objects[4];
                int delay = (int) objects[5];
                String ext = (String) objects[6];
                // Unlike the other loading codes, this switch neither calls request() nor reports
                // failure. A matching loader is returned unstarted, so the caller must start it.
                // The Activity and the listener reach only source types 6, 9 and 4, and the timing
                // values and ext reach only source type 1.
                switch (request.getSourceType()) {
                    case 1:
                        //自有-开屏
                        return new SizedSplashRequest(request, callback, limitShowTime, delay, ext);
                    case 2:
                        //广点通-开屏
                        return new GdtSplashRequest(request, callback);
                    case 6:
                        //广点通sdk-开屏
                        return new GdtSdkRenderSplashRequestAdapter(request, context, request.getConfig().getPosId(), callback, torchAdViewListener);
                    case 9:
                        //穿山甲-开屏
                        return new CSJRenderSplashRequestAdapter(request, context, request.getConfig().getPosId(), callback, torchAdViewListener);
                    case 4:
                        //OppoSdk-开屏
                        return new OppoSplashRequestAdapter(request, context, request.getConfig().getAppId(), request.getConfig().getAppKey(), callback, torchAdViewListener);
                }
                // An unlisted source type returns null without calling the callback, so the caller
                // must treat null as unsupported.
                return null;
            }
            case 102010: {
                AdRequest request = (AdRequest) objects[0];
                // isRender selects rendered or plain text. For source type 2 a value of 1 is not
                // supported, so no loader is built.
                int isRender = (int) objects[1];
                AdRequestCallback callback = (AdRequestCallback) objects[2];
                int limitShowTime = (int) objects[3];
                int delay = (int) objects[4];
                String ext = (String) objects[5];
                SplashRequest nativeSplashRequest = null;
                switch (request.getSourceType()) {
                    case 1:
                        //自有-文字开屏(内部分非渲染文字和渲染文字）
                        nativeSplashRequest = new NativeSplashRequest(request, isRender, callback, limitShowTime, delay, ext);
                        break;
                    case 2:
                        //广点通-文字开屏
                        if (isRender != 1) {
                            nativeSplashRequest = new GdtNativeSplashRequest(request, callback);
                        }
                        break;
                    default:
                        break;
                }
                if (nativeSplashRequest != null) {
                    nativeSplashRequest.request();
                } else {
                    callback.onFailure(1104002, "not support the ad type.");
                }
                // Returns the loader after starting it. When nothing matched, it returns null
                // after onFailure has already been called; source type 2 with isRender 1 takes
                // this path.
                return nativeSplashRequest;
            }
            case 102013: {
                // Here objects[0] is compared with the type numbers directly rather than with a
                // request's source type, and objects[1] is the id handed to the init task.
                int type = (int) objects[0];
                String appId = (String) objects[1];
                switch (type) {
                    case 9:
                        //穿山甲初始化
                        if (ModuleManager.isTtAdLoaded()) {
                            // The SDK setup runs on AsyncExecutor rather than on the calling
                            // thread, and only when ModuleManager reports the module loaded.
                            // Otherwise the call does nothing and gives no signal.
                            AsyncExecutor.submit(new CsjInitTask(appId));
                        }
                        break;
                    case 4:
                        //OppoSdk初始化
                        if (ModuleManager.isOppoAdLoaded()) {
                            AsyncExecutor.submit(new OppoInitTask(appId));
                        }
                        break;
                    default:
                        break;
                }
                // Always null, so the return value tells the caller nothing about whether setup
                // was submitted.
                return null;
            }
            case 102017: {
                // Layout is request, Activity, callback, limitShowTime, delay, ext. Every source
                // type gets the Activity, but only type 1 gets the timing values and ext.
                AdRequest request = (AdRequest) objects[0];
                Activity context = (Activity) objects[1];
                AdRequestCallback callback = (AdRequestCallback) objects[2];
                int limitShowTime = (int) objects[3];
                int delay = (int) objects[4];
                String ext = (String) objects[5];
                RenderSplashAd rewardVideoRequest = null;
                switch (request.getSourceType()) {
                    case 1:
                        //自有-激励视频
                        rewardVideoRequest = new RewardVideoAd(request, context, callback, limitShowTime, delay, ext);
                        break;
                    case 2:
                        //广点通-激励视频
                        rewardVideoRequest = new GdtRewardVideoRequest(request, context, callback);
                        break;
                    case 6:
                        //广点通sdk-激励视频
                        rewardVideoRequest = new GdtSdkRewardVideoRequestAdapter(request, context, callback);
                        break;
                    case 9:
                        //穿山甲-激励视频
                        rewardVideoRequest = new CSJRewardVideoRequestAdapter(request, context, callback);
                        break;
                    default:
                        break;
                }
                if (rewardVideoRequest != null) {
                    rewardVideoRequest.request();
                } else {
                    callback.onFailure(1104002, "not support the ad type.");
                }
                break;
            }
            case 102018: {
                // The Activity comes first and the request second here, the reverse of code
                // 102017, so swapping them throws ClassCastException.
                Activity context = (Activity) objects[0];
                AdRequest request = (AdRequest) objects[1];
                AdRequestCallback callback = (AdRequestCallback) objects[2];
                int limitShowTime = (int) objects[3];
                int delay = (int) objects[4];
                String ext = (String) objects[5];
                RenderSplashAd expressRequest = null;
                switch (request.getSourceType()) {
                    case 1:
                        //自有-模板
                        expressRequest = new ExpressAdRequest(context, request, callback, limitShowTime, delay, ext);
                        break;
                    case 2:
                        //广点通模板
                        expressRequest = new GdtExpressRequest(context, request, callback);
                        break;
                    case 6:
                        //广点通Sdk模板
                        expressRequest = new GDTSdkExpressRequestAdapter(context, request, callback);
                        break;
                    case 9:
                        //穿山甲模板
                        expressRequest = new CSJExpressRequestAdapter(context, request, callback);
                        break;
                    default:
                        break;
                }
                if (expressRequest != null) {
                    expressRequest.request();
                } else {
                    callback.onFailure(1104002, "not support the ad type.");
                }
                break;
            }
            case 102019: {
                Activity context = (Activity) objects[0];
                AdRequest request = (AdRequest) objects[1];
                AdRequestCallback callback = (AdRequestCallback) objects[2];
                // The video option sits at index 3, before the timing values, and is passed to all
                // four loaders.
                TorchVideoOption videoOption = (TorchVideoOption) objects[3];
                int limitShowTime = (int) objects[4];
                int delay = (int) objects[5];
                String ext = (String) objects[6];
                RenderSplashAd semiNativeRequest = null;
                switch (request.getSourceType()) {
                    case 1:
                        //自有半原生加载器
                        semiNativeRequest = new SemiNativeAdRequest(context, request, callback, videoOption, limitShowTime, delay, ext);
                        break;
                    case 2:
                        //广点通半原生加载器
                        semiNativeRequest = new GdtSemiNativeRequest(context, request, callback, videoOption);
                        break;
                    case 6:
                        //广点通sdk半原生加载器
                        semiNativeRequest = new GdtSdkSemiNativeRequestAdapter(context, request, callback, videoOption);
                        break;
                    case 9:
                        //穿山甲半原生加载器
                        semiNativeRequest = new CSJSemiNativeRequestAdapter(context, request, callback, videoOption);
                        break;
                    default:
                        break;
                }
                if (semiNativeRequest != null) {
                    semiNativeRequest.request();
                } else {
                    callback.onFailure(1104002, "not support the ad type.");
                }
                break;
            }
            default:
                break;
        }
        return null;
    }

    /**
     * 创建bean类
     *
     * @param type      type
     * @param jsonToken jsonToken
     * @return bean
     */
    private static AdBase createBean(int type, JSONObject jsonToken) {
        // Type 1 builds a PlakAd only when isPlakLoaded holds, and type 2 builds a GdtAd only
        // when isGdtApiLoaded holds. Any other type, a module that is not ready, or a constructor
        // failure all return null.
        AdBase adBase = null;
        // Throwable is caught, not only Exception, so Errors raised while building a bean are also
        // reported instead of being thrown to the bridge caller.
        try {
            switch (type) {
                case 1:
                    if (ModuleManager.isPlakLoaded()) {
                        adBase = new PlakAd(jsonToken);
                    }
                    break;
                case 2:
                    if (ModuleManager.isGdtApiLoaded()) {
                        adBase = new GdtAd(jsonToken);
                    }
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            Logger.report(e);
        }
        return adBase;
    }
}
