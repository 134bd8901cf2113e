/*
 * Runs one placement request for a strategy space and reports its outcome. doRequest stamps the
 * copied request with the space's identifiers and a start time, then dispatches on the display
 * mode to an AdFactory entry whose callback funnels into onRequestAdSuccess or onRequestAdFailed.
 * The success path collects a bid value and a JSON summary per ad, averages the top bids into a
 * cpm with the space's configured value as fallback, sends a success event and passes the data to
 * the AdResultListener. The failure path sends a failure event unless the code is one of four
 * excluded codes, then notifies the listener. Modes other than 5, 4, 3, 11, 14 and 6 dispatch
 * nothing, so neither listener method is called for them.
 */
package com.ak.torch.core.request;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.ak.base.log.ErrorLogger;
import com.ak.base.utils.JsonUtils;
import com.ak.base.utils.TimeUtils;
import com.ak.torch.base.bean.AdItem;
import com.ak.torch.base.bean.AdRequestData;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.listener.TorchAdViewListener;
import com.ak.torch.base.strategy.Strategy;
import com.ak.torch.core.ad.TorchExpressAd;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.core.factory.AdFactory;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.loader.view.reward.RewardVideoAdWrapper;
import com.ak.torch.core.track.AdEventTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields; the success and failure helpers are static and receive everything they need as
 * arguments.
 */
public final class AdRequester {


    public void request(@NonNull Strategy.Space space,
                        @NonNull AdRequest request,
                        AdResultListener resultListener,
                        Activity activity,
                        TorchVideoOption option,
                        TorchAdViewListener tadListener) {

        // The plain entry point uses match type 0, id 0 and an empty token.
        doRequest(space, request, resultListener, activity, option, tadListener, 0, 0, "");
    }

    /**
     * matchType, id and token are not used here except to forward them unchanged to whichever
     * factory call the mode selects.
     */
    public void doRequest(@NonNull final Strategy.Space space,
                          @NonNull final AdRequest request,
                          final AdResultListener resultListener,
                          final Activity activity,
                          final TorchVideoOption option,
                          final TorchAdViewListener tadListener,
                          int matchType, int id, String token) {

        ErrorLogger.log("TorchAdRequester requestAd plid:" + space.plId + " ,plSpaceId: " +
                space.spaceId + " ,displayType: " + request.getMode());

        // The template, space and start time below are set on the object copy() returns, and every
        // callback captures that object rather than the request passed in.
        final AdRequest copy = request.copy();
        AdRequestData data = new AdRequestData();
        data.setAppKey(space.appKey);
        data.setPlId(space.plId);
        data.setSpaceId(space.spaceId);
        data.setAdCount(space.adCount);
        copy.setTemplate(data);
        copy.setPlSpace(space);
        // This timestamp is subtracted from the current time in both report paths to give the
        // elapsed request time.
        copy.setRequestTime(TimeUtils.now());

        //开屏
        if (copy.getMode() == 5) {
            AdFactory.getInstance().invoke(102010, copy, 0, new AdRequestCallback<TorchNativeSplashAd>() {
                @Override
                public void onSuccess(Result<TorchNativeSplashAd> result) {
                    ErrorLogger.log("TorchAdRequester onRequestSuccess splash spaceId: " + space.spaceId);
                    onRequestAdSuccess(space, result, copy, resultListener);
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    ErrorLogger.log("TorchAdRequester onRequestPlFailed splash spaceId: " + space.spaceId + "  code:" + errCode + " " + errMsg);
                    onRequestAdFailed(space, errCode, errMsg, copy, resultListener);
                }
            }, matchType, id, token);
            //原生
        } else if (copy.getMode() == 4) {
            AdFactory.getInstance().invoke(102008, copy, new AdRequestCallback<List<TorchNativeAd>>() {
                @Override
                public void onSuccess(Result<List<TorchNativeAd>> result) {
                    ErrorLogger.log("TorchAdRequester onRequestSuccess native spaceId: " + space.spaceId);
                    onRequestAdSuccess(space, result, copy, resultListener);
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    ErrorLogger.log("TorchAdRequester onRequestPlFailed native spaceId: " + space.spaceId + "  code:" + errCode + " " + errMsg);
                    onRequestAdFailed(space, errCode, errMsg, copy, resultListener);
                }
            }, matchType, id, token);

        } else if (copy.getMode() == 3) {
            AdFactory.getInstance().invoke(102017, copy, activity, new AdRequestCallback<RewardVideoAdWrapper>() {
                @Override
                public void onSuccess(Result<RewardVideoAdWrapper> result) {
                    ErrorLogger.log("TorchAdRequester onRequestSuccess video spaceId: " + space.spaceId);
                    onRequestAdSuccess(space, result, copy, resultListener);
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    ErrorLogger.log("TorchAdRequester onRequestFailed video spaceId: " + space.spaceId + "  code:" + errCode + " " + errMsg);
                    onRequestAdFailed(space, errCode, errMsg, copy, resultListener);
                }
            }, matchType, id, token);

        } else if (copy.getMode() == 11) {
            AdFactory.getInstance().invoke(102019, activity, copy, new AdRequestCallback<List<TorchSemiNativeAd>>() {
                @Override
                public void onSuccess(Result<List<TorchSemiNativeAd>> result) {
                    ErrorLogger.log("TorchAdRequester onRequestSuccess semi spaceId: " + space.spaceId);
                    onRequestAdSuccess(space, result, copy, resultListener);
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    ErrorLogger.log("TorchAdRequester onRequestFailed semi spaceId: " + space.spaceId + "  code:" + errCode + "   msg:" + errMsg);
                    onRequestAdFailed(space, errCode, errMsg, copy, resultListener);
                }
            }, option, matchType, id, token);

        } else if (copy.getMode() == 14) {
            AdFactory.getInstance().invoke(102018, activity, copy, new AdRequestCallback<List<TorchExpressAd>>() {
                @Override
                public void onSuccess(Result<List<TorchExpressAd>> result) {
                    ErrorLogger.log("TorchAdRequester onRequestSuccess express spaceId: " + space.spaceId);
                    onRequestAdSuccess(space, result, copy, resultListener);
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    ErrorLogger.log("TorchAdRequester onRequestFailed express spaceId: " + space.spaceId + "  code:" + errCode + "   msg:" + errMsg);
                    onRequestAdFailed(space, errCode, errMsg, copy, resultListener);
                }
            }, matchType, id, token);

        } else if (copy.getMode() == 6) {

            ((RenderSplashAd) AdFactory.getInstance().invoke(102009, copy, activity, new AdRequestCallback() {
                @Override
                public void onSuccess(Result result) {
                    ErrorLogger.log("TorchAdRequester onRequestSuccess renderSplash spaceId: " + space.spaceId);
                    onRequestAdSuccess(space, result, copy, resultListener);
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    ErrorLogger.log("TorchAdRequester onRequestFailed renderSplash spaceId: " + space.spaceId + "  code:" + errCode + "   msg:" + errMsg);
                    onRequestAdFailed(space, errCode, errMsg, copy, resultListener);
                }
            }, tadListener, matchType, id, token)).request();
        }
    }


    /**
     * 均值实时
     */
    private static int averageTopCpm(List<Integer> bids, int SmartCpmNum) {
        // Averages the highest SmartCpmNum bids, skipping -1 entries. Example: bids [300, -1, 500,
        // 100] with 4 sort to [500, 300, 100, -1]; the -1 is skipped, giving 900 / 3 = 300; with 2
        // the result is (500 + 300) / 2 = 400. Division truncates, and the caller's list is sorted
        // in place.
        if (bids.size() == 0) {
            return -1;
        }
        //降序排列
        if (bids.size() != 0) {
            ErrorLogger.log("TorchAdRequester  sortAds");
            Collections.sort(bids, new Comparator<Integer>() {
                @Override
                public int compare(Integer e1, Integer e2) {
                    // Subtracting e1 from e2 orders the list from highest to lowest, so a -1 entry
                    // falls after any non-negative bid.
                    return e2 - e1;
                }
            });
        }
        int adCount = bids.size();
        // A window larger than the list is cut to its size; a window of zero or less means the
        // loop never runs and -1 is returned.
        if (SmartCpmNum < adCount) {
            adCount = SmartCpmNum;
        }
        int sum = 0;
        int d = 0;
        for (int i = 0; i < adCount; i++) {
            if (bids.get(i) != -1) {
                sum += bids.get(i);
                d++;
            }
        }
        if (d > 0) {
            return sum / d;
        } else {
            return -1;
        }

    }


    /**
     * 广告对象转化json 结果报告用
     */
    private static JSONObject buildAdResJson(AdItem adItem) {
        // Copies selected keys from toJson(false) and a few getters; any exception is logged and
        // the keys already added are kept, so a partial object can be returned.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonObj = adItem.toJson(false);
            JsonUtils.put(jsonObject, "logo", jsonObj.opt("logo"));
            JsonUtils.put(jsonObject, "title", jsonObj.opt("title"));
            JsonUtils.put(jsonObject, "desc", jsonObj.opt("desc"));
            JsonUtils.put(jsonObject, "contentimg", jsonObj.opt("contentimg"));
            JsonUtils.put(jsonObject, "btntext", jsonObj.opt("btntext"));
            JsonUtils.put(jsonObject, "ext_text", jsonObj.opt("ext_text"));
            JsonUtils.put(jsonObject, "w", jsonObj.opt("w"));
            JsonUtils.put(jsonObject, "h", jsonObj.opt("h"));
            JsonUtils.put(jsonObject, "plid", jsonObj.opt("plid"));
            JsonUtils.put(jsonObject, "video", jsonObj.opt("video"));
            // The ecpm value is the same getViewType that onRequestAdSuccess uses as the bid for
            // modes 4, 5 and 6.
            JsonUtils.put(jsonObject, "ecpm", adItem.getViewType());
            JsonUtils.put(jsonObject, "deep_link", adItem.getDeeplink());
            JsonUtils.put(jsonObject, "app_pkg", adItem.getAdExt().appPkg);
            JsonUtils.put(jsonObject, "app_name", adItem.getAdExt().appName);
            JsonUtils.put(jsonObject, "path", adItem.getAdExt().path);
            JsonUtils.put(jsonObject, "clktype", adItem.getStatus());
            // getJSONArray throws when imgs is missing or not an array, which leaves every earlier
            // key in place but drops imgs.
            JsonUtils.put(jsonObject, "imgs", jsonObj.getJSONArray("imgs"));
        } catch (Exception e) {
            ErrorLogger.log("getAdResObj :" + e);
        }
        return jsonObject;
    }


    private static void onRequestAdSuccess(Strategy.Space space, AdRequestCallback.Result result,
                                           AdRequest request, AdResultListener resultListener) {
        ErrorLogger.log("TorchAdRequester onRequestAdSuccess " + result);
        // Both collections receive one entry per ad in the same order.
        List<Integer> bidChoices = new ArrayList<>();
        JSONArray array = new JSONArray();
        Object obj = result.data;
        // Modes 4, 5 and 6 take the bid from the tracking bean's getViewType, the others from
        // getZjs. Data matching no branch leaves both collections empty, so the cpm falls back to
        // space.zjs and the report carries an empty adres array.
        if (request.getMode() == 4 && obj instanceof List && ((List) obj).get(0) instanceof TorchNativeAd) {
            List<TorchNativeAd> nativeAds = (List<TorchNativeAd>) obj;
            for (int i = 0; i < nativeAds.size(); i++) {
                TorchNativeAd nativeAd = nativeAds.get(i);
                bidChoices.add(nativeAd.getINativeAdapter().getTkBean().getViewType());
                array.put(buildAdResJson(nativeAd.getINativeAdapter().getTkBean()));
            }
        } else if (request.getMode() == 5 && obj instanceof TorchNativeSplashAd) {
            TorchNativeSplashAd rewardVideoAd = (TorchNativeSplashAd) obj;
            bidChoices.add(rewardVideoAd.getINativeAdapter().getTkBean().getViewType());
            array.put(buildAdResJson(rewardVideoAd.getINativeAdapter().getTkBean()));
        } else if (request.getMode() == 3 && obj instanceof RewardVideoAdWrapper) {
            RewardVideoAdWrapper rewardVideoAdWrapper = (RewardVideoAdWrapper) obj;
            bidChoices.add(rewardVideoAdWrapper.nativeAd.getZjs());
            array.put(buildAdResJson(rewardVideoAdWrapper.nativeAd.getAdapter().getTkBean()));
        } else if (request.getMode() == 11 && obj instanceof List && ((List) obj).get(0) instanceof TorchSemiNativeAd) {
            List<TorchSemiNativeAd> semiNativeAdList = (List<TorchSemiNativeAd>) obj;
            for (int i = 0; i < semiNativeAdList.size(); i++) {
                TorchSemiNativeAd nativeAd = semiNativeAdList.get(i);
                bidChoices.add(nativeAd.getZjs());
                array.put(buildAdResJson(nativeAd.getTk()));
            }
        } else if (request.getMode() == 14 && obj instanceof List && ((List) obj).get(0) instanceof TorchExpressAd) {
            List<TorchExpressAd> semiNativeAdList = (List<TorchExpressAd>) obj;
            for (int i = 0; i < semiNativeAdList.size(); i++) {
                TorchExpressAd nativeAd = semiNativeAdList.get(i);
                bidChoices.add(nativeAd.getZjs());
                array.put(buildAdResJson(nativeAd.getTk()));
            }
        } else if (request.getMode() == 6 && obj instanceof TorchNativeSplashAd) {
            TorchNativeSplashAd renderSplashAd = (TorchNativeSplashAd) obj;
            bidChoices.add(renderSplashAd.getINativeAdapter().getTkBean().getViewType());
            array.put(buildAdResJson(renderSplashAd.getINativeAdapter().getTkBean()));
        }
        int topAdCpm;
        //无实时cpm取配置值
        topAdCpm = averageTopCpm(bidChoices, space.zjsNum);
        // -1 means no usable real-time bid, either because the list was empty or every bid in the
        // window was -1.
        if (topAdCpm == -1) {
            topAdCpm = space.zjs;
            ErrorLogger.log("TorchAdRequester 无实时cpm 配置cpm: " + topAdCpm);
        }

        ErrorLogger.log("TorchAdRequester  cpm: " + topAdCpm);
        try {
            JSONObject adResJson = new JSONObject().put("adres", array);
            //广告成功结果上报
            ErrorLogger.log("TorchAdRequester uploadSuc plid:" + request.getTemplateType() + "   " + "adspaceid:" + request.getTemplate().getSpaceId() + "  adRes:" + adResJson);
            // A single ad object counts as one position; a list counts as its size.
            int positionCount = 1;
            if (obj instanceof List) {
                positionCount = ((List) obj).size();
            }

            // The success report passes positionCount, then 0, 0 and an empty message. The failure
            // report passes 0, 1, errCode and errMsg in those places.
            new AdEventTracker(request.getAdSpaceId(), request.getTemplate().getSpaceId(),
                    request.getTemplate().getPlId(),
                    request.getTemplateType(),
                    request.getRequestId(),
                    0,
                    request.getMode(),
                    request.getExtArray())
                    .withParams(
                            request.getStrategy().getPlId(),
                            request.limitAdCount(100),
                            positionCount,
                            0,
                            0,
                            "",
                            TimeUtils.now() - request.getRequestTime(),
                            request.getStrategy().getSaveTime())
                    .withType(0)
                    .withExt(adResJson)
                    .send();
        } catch (JSONException e) {
            // A JSONException here skips the success event, but the listener below is still
            // notified.
            e.printStackTrace();
        }
        // The listener receives result.data unchanged along with the computed cpm.
        resultListener.onAdSuccess(space, result.data, topAdCpm);
    }


    private static void onRequestAdFailed(Strategy.Space space, int errCode, String errMsg,
                                          AdRequest request, AdResultListener resultListener) {
        ErrorLogger.log("TorchAdRequester onRequestFailed plid:" +
                request.getTemplateType() + "   " + "adspaceid:" + request.getTemplate().getSpaceId() +
                "    " + "errCode:" + errCode + "  errMsg:" + errMsg);

        //失败上报
        ErrorLogger.log("TorchAdRequester uploadFail " + errCode);

        // Codes 30030001 to 30030004 send no failure event; for every code the listener is still
        // notified below.
        if (errCode != 30030001 && errCode != 30030004 && errCode != 30030002 && errCode != 30030003) {
            new AdEventTracker(request.getAdSpaceId(), request.getTemplate().getSpaceId(),
                    request.getTemplate().getPlId(),
                    request.getTemplateType(),
                    request.getRequestId(),
                    0,
                    request.getMode(),
                    request.getExtArray())
                    .withParams(
                            request.getStrategy().getPlId(),
                            request.limitAdCount(100),
                            0,
                            1,
                            errCode,
                            errMsg,
                            TimeUtils.now() - request.getRequestTime(),
                            request.getStrategy().getSaveTime())
                    .withType(0)
                    .send();
        }

        resultListener.onAdFailed(space, request, errCode, errMsg);
    }


}
