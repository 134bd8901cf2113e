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
     * The field is volatile so the double-checked lock in getInstance is safe to publish.
     */
    private static volatile AdLoadBridge instance;

    private AdLoadBridge() {
    }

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

    /**
     * Each code reads its arguments by position, so order and types must match exactly. Nothing
     * here is caught, so a short array or a bad cast propagates to the caller.
     */
    @Override
    public Object invoke(int code, Object... objects) {
        switch (code) {
            case 102007:
                // The cast to int unboxes an Integer, so a null argument throws
                // NullPointerException.
                int type0 = (int) objects[0];
                JSONObject adToken = (JSONObject) objects[1];
                // The result is null when the type is unknown or its module is not ready.
                return createBean(type0, adToken);
            case 102008:
                AdRequest request1 = (AdRequest) objects[0];
                AdRequestCallback callback1 = (AdRequestCallback) objects[1];
                int limitShowTime0 = (int) objects[2];
                int delay0 = (int) objects[3];
                String ext0 = (String) objects[4];
                RenderSplashAd nativeAdRequest = null;
                // Source types are 1 for the plak loaders, 2 for the Gdt API loaders, 6 for the
                // Gdt SDK adapters and 9 for the CSJ adapters. Only the type 1 loader gets the
                // limit, delay and ext arguments.
                switch (request1.getSourceType()) {
                    case 1:
                        //自有-信息流加载器
                        nativeAdRequest = new NativeAdRequest(request1, callback1, limitShowTime0, delay0, ext0);
                        break;
                    case 2:
                        //广点通-信息流加载器
                        nativeAdRequest = new GdtNativeRequest(request1, callback1);
                        break;
                    case 6:
                        //广点通sdk-信息流加载器
                        nativeAdRequest = new GdtSdkNativeRequestAdapter(request1, callback1);
                        break;
                    case 9:
                        //穿山甲-信息流加载器
                        nativeAdRequest = new CSJNativeRequestAdapter(request1, callback1);
                        break;
                    default:
                        break;
                }
                // An unsupported source type is reported through the callback as 1104002 rather
                // than thrown. This code starts the request itself and returns null.
                if (nativeAdRequest != null) {
                    nativeAdRequest.request();
                } else {
                    callback1.onFailure(1104002, "not support the ad type.");
                }
                break;
            case 102009:
                AdRequest request2 = (AdRequest) objects[0];
                Activity context2 = (Activity) objects[1];
                AdRequestCallback callback2 = (AdRequestCallback) objects[2];
                TorchAdViewListener torchAdViewListener2 = (TorchAdViewListener) objects[3];
                int limitShowTime1 = (int) objects[4];
                int delay1 = (int) objects[5];
                String ext1 = (String) objects[6];
                // 102009 only builds the splash request and returns it without calling request(),
                // so the caller must start it. Source type 4 is accepted only here. An unknown
                // type returns null and never reaches the callback.
                switch (request2.getSourceType()) {
                    case 1:
                        //自有-开屏
                        return new SizedSplashRequest(request2, callback2, limitShowTime1, delay1, ext1);
                    case 2:
                        //广点通-开屏
                        return new GdtSplashRequest(request2, callback2);
                    case 6:
                        //广点通sdk-开屏
                        return new GdtSdkRenderSplashRequestAdapter(request2, context2, request2.getConfig().getPosId(), callback2, torchAdViewListener2);
                    case 9:
                        //穿山甲-开屏
                        return new CSJRenderSplashRequestAdapter(request2, context2, request2.getConfig().getPosId(), callback2, torchAdViewListener2);
                    case 4:
                        //OppoSdk-开屏
                        return new OppoSplashRequestAdapter(request2, context2, request2.getConfig().getAppId(), request2.getConfig().getAppKey(), callback2, torchAdViewListener2);
                }
                return null;
            case 102010:
                AdRequest request3 = (AdRequest) objects[0];
                // isRender0 selects rendered or plain text. For source type 2 a value of 1 is not
                // supported, so no loader is built.
                int isRender0 = (int) objects[1];
                AdRequestCallback callback3 = (AdRequestCallback) objects[2];
                int limitShowTime2 = (int) objects[3];
                int delay2 = (int) objects[4];
                String ext2 = (String) objects[5];
                SplashRequest nativeSplashRequest = null;
                switch (request3.getSourceType()) {
                    case 1:
                        //自有-文字开屏(内部分非渲染文字和渲染文字）
                        nativeSplashRequest = new NativeSplashRequest(request3, isRender0, callback3, limitShowTime2, delay2, ext2);
                        break;
                    case 2:
                        //广点通-文字开屏
                        if (isRender0 != 1) {
                            nativeSplashRequest = new GdtNativeSplashRequest(request3, callback3);
                        }
                        break;
                    default:
                        break;
                }
                if (nativeSplashRequest != null) {
                    nativeSplashRequest.request();
                } else {
                    callback3.onFailure(1104002, "not support the ad type.");
                }
                // The request is returned even when it is null, so after the failure callback the
                // caller receives null.
                return nativeSplashRequest;
            case 102013:
                int type1 = (int) objects[0];
                String appId = (String) objects[1];
                // This switch keys on the type argument, not an AdRequest source type. The values
                // 9 and 4 match the CSJ and Oppo source types used above.
                switch (type1) {
                    case 9:
                        //穿山甲初始化
                        if (ModuleManager.isTtAdLoaded()) {
                            // Initialisation is handed to AsyncExecutor, so this returns before
                            // the SDK is set up. It is skipped silently when the module is not
                            // loaded.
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
                return null;
            case 102017:
                AdRequest request4 = (AdRequest) objects[0];
                Activity context4 = (Activity) objects[1];
                AdRequestCallback callback4 = (AdRequestCallback) objects[2];
                int limitShowTime3 = (int) objects[3];
                int delay3 = (int) objects[4];
                String ext3 = (String) objects[5];
                RenderSplashAd rewardVideoRequest = null;
                switch (request4.getSourceType()) {
                    case 1:
                        //自有-激励视频
                        rewardVideoRequest = new RewardVideoAd(request4, context4, callback4, limitShowTime3, delay3, ext3);
                        break;
                    case 2:
                        //广点通-激励视频
                        rewardVideoRequest = new GdtRewardVideoRequest(request4, context4, callback4);
                        break;
                    case 6:
                        //广点通sdk-激励视频
                        rewardVideoRequest = new GdtSdkRewardVideoRequestAdapter(request4, context4, callback4);
                        break;
                    case 9:
                        //穿山甲-激励视频
                        rewardVideoRequest = new CSJRewardVideoRequestAdapter(request4, context4, callback4);
                        break;
                    default:
                        break;
                }
                if (rewardVideoRequest != null) {
                    rewardVideoRequest.request();
                } else {
                    callback4.onFailure(1104002, "not support the ad type.");
                }
                break;
            case 102018:
                // 102018 and 102019 take the Activity first and the AdRequest second, the reverse
                // of 102017.
                Activity context5 = (Activity) objects[0];
                AdRequest request5 = (AdRequest) objects[1];
                AdRequestCallback callback5 = (AdRequestCallback) objects[2];
                int limitShowTime4 = (int) objects[3];
                int delay4 = (int) objects[4];
                String ext4 = (String) objects[5];
                RenderSplashAd expressNeedShowWhere = null;
                switch (request5.getSourceType()) {
                    case 1:
                        //自有-模板
                        expressNeedShowWhere = new ExpressAdRequest(context5, request5, callback5, limitShowTime4, delay4, ext4);
                        break;
                    case 2:
                        //广点通模板
                        expressNeedShowWhere = new GdtExpressRequest(context5, request5, callback5);
                        break;
                    case 6:
                        //广点通Sdk模板
                        expressNeedShowWhere = new GDTSdkExpressRequestAdapter(context5, request5, callback5);
                        break;
                    case 9:
                        //穿山甲模板
                        expressNeedShowWhere = new CSJExpressRequestAdapter(context5, request5, callback5);
                        break;
                    default:
                        break;
                }
                if (expressNeedShowWhere != null) {
                    expressNeedShowWhere.request();
                } else {
                    callback5.onFailure(1104002, "not support the ad type.");
                }
                break;
            case 102019:
                Activity context6 = (Activity) objects[0];
                AdRequest request6 = (AdRequest) objects[1];
                AdRequestCallback callback6 = (AdRequestCallback) objects[2];
                // videoOption is passed to all four semi-native loaders.
                TorchVideoOption videoOption = (TorchVideoOption) objects[3];
                int limitShowTime5 = (int) objects[4];
                int delay5 = (int) objects[5];
                String ext5 = (String) objects[6];
                RenderSplashAd semiNativeRequest = null;
                switch (request6.getSourceType()) {
                    case 1:
                        //自有半原生加载器
                        semiNativeRequest = new SemiNativeAdRequest(context6, request6, callback6, videoOption, limitShowTime5, delay5, ext5);
                        break;
                    case 2:
                        //广点通半原生加载器
                        semiNativeRequest = new GdtSemiNativeRequest(context6, request6, callback6, videoOption);
                        break;
                    case 6:
                        //广点通sdk半原生加载器
                        semiNativeRequest = new GdtSdkSemiNativeRequestAdapter(context6, request6, callback6, videoOption);
                        break;
                    case 9:
                        //穿山甲半原生加载器
                        semiNativeRequest = new CSJSemiNativeRequestAdapter(context6, request6, callback6, videoOption);
                        break;
                    default:
                        break;
                }
                if (semiNativeRequest != null) {
                    semiNativeRequest.request();
                } else {
                    callback6.onFailure(1104002, "not support the ad type.");
                }
                break;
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
            // Parse or construction errors are reported here rather than thrown to the caller.
            Logger.report(e);
        }
        return adBase;
    }
}
