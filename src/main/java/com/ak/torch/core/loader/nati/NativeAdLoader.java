/*
 * Loads native ads for a single ad space and passes to a listener only the ads that survive a
 * dislike filter. Targeting setters write into one AdStrategy that is kept for the loader's life.
 * loadAds stamps the load type on that strategy, wraps it in an AdRequest together with the space
 * and ad count, and starts an AdRequestTask carrying the test settings. Each task callback
 * proceeds only while the task reports isAvailable, and it marks the task unavailable before
 * reporting. destroy releases the strategy and nulls the references.
 */
package com.ak.torch.core.loader.nati;

import com.ak.torch.base.bean.AdItem;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.bean.AdStrategy;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.dislike.DislikeManager;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.core.request.AdRequestTask;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class NativeAdLoader implements TorchNativeAdLoader {
    private AdRequestTask adLoader;
    private AdStrategy adRequest;
    private TorchAdLoaderListener<List<TorchNativeAd>> adListener;
    private TorchAdSpace adSpace;
    private int testAdNum;
    private int testAdType;
    private String testAdSize;
    /**
     * Passed as the request mode; it defaults to 4 unless setAdCount changes it.
     */
    private int adCount = 4;

    public NativeAdLoader(TorchAdSpace adSpace, TorchAdLoaderListener<List<TorchNativeAd>> adListener) {
        this.adRequest = new AdStrategy();
        this.adSpace = adSpace;
        this.adListener = adListener;
    }

    @Override
    public final void loadAds(int loadType) {
        // The same strategy object is reused across loads, so this overwrites the previous load
        // type.
        adRequest.setLoadType(loadType);
        AdRequest request = new AdRequest(3);
        request.setStrategy(adRequest).setAdSpace(adSpace).setMode(adCount);
        adLoader = new AdRequestTask<List<TorchNativeAd>>(request) {
            @Override
            public void onSuccess(AdRequestCallback.Result<List<TorchNativeAd>> result) {
                if (isAvailable()) {
                    markUnavailable();
                    List<TorchNativeAd> torchNativeAds = new ArrayList<>();
                    // Each ad's tracking item is checked against DislikeManager by its content
                    // text, position, space id and status. For example, three ads with one
                    // disliked pass two ads to the listener.
                    for (int i = 0; i < result.data.size(); i++) {
                        AdItem tkBean = result.data.get(i).getINativeAdapter().getTkBean();
                        boolean disAd = DislikeManager.getInstance().isDisliked(tkBean.getContentText(),
                                tkBean.getPosition(), tkBean.getTorchSpaceId(), tkBean.getStatus());
                        if (!disAd) {
                            torchNativeAds.add(result.data.get(i));
                        }
                    }
                    // An empty list after filtering fails with code 11040005 instead of being
                    // passed on as an empty success.
                    if (torchNativeAds.size() > 0) {
                        if (adListener != null) {
                            adListener.onAdLoadSuccess(torchNativeAds);
                        }
                    } else if (adListener != null) {
                        adListener.onAdLoadFailed(11040005, "all ads are disliked.");
                    }
                }
            }

            @Override
            public void onFailure(int error, String msg) {
                if (isAvailable()) {
                    markUnavailable();
                    if (adListener != null) {
                        adListener.onAdLoadFailed(error, msg);
                    }
                }
            }
        }.setAdNum(testAdNum).setAdType(testAdType).setAdSize(testAdSize);
        // The task is kept in adLoader so that destroy can drop the reference.
        adLoader.load();
    }

    @Override
    public final void loadAds() {
        loadAds(-1);
    }

    @Override
    public final void destroy() {
        adSpace = null;
        adListener = null;
        // The strategy is released before it is nulled; after this, any setter or loadAds call
        // dereferences the null adRequest and throws.
        adRequest.release();
        adRequest = null;
        adLoader = null;
    }

    @Override
    public final void setTestAdNum(int num) {
        testAdNum = num;
    }

    @Override
    public final void setTestAdType(int type) {
        testAdType = type;
    }

    @Override
    public final void setTestAdSize(String adSize) {
        testAdSize = adSize;
    }

    /**
     * Read at the next loadAds; calling it while a request is running does not change a task that
     * has already started.
     */
    public final void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public final NativeAdLoader addExtras(HashMap<String, String> extras) {
        adRequest.setExtras(extras);
        return this;
    }

    public final NativeAdLoader addKeyWords(HashSet<String> keyWords) {
        adRequest.setKeyWords(keyWords);
        return this;
    }

    public final NativeAdLoader addRecomTagIds(HashSet<String> recomTagIds) {
        adRequest.setRecomTagIds(recomTagIds);
        return this;
    }

    public final NativeAdLoader addRecomApp(String recomAppName, String recomAppValue) {
        adRequest.setRecomAppName(recomAppName);
        adRequest.setRecomAppValue(recomAppValue);
        return this;
    }

    @Override
    public final TorchNativeAdLoader updateSpace(TorchAdSpace[] adSpaces) {
        // Leaves this loader's single space unchanged, and callers receive null rather than this.
        return null;
    }

    /**
     * The interface setters delegate to the add methods, which write straight into the shared
     * strategy.
     */
    @Override
    public final TorchNativeAdLoader setRecomApp(String recomAppName, String recomAppValue) {
        return addRecomApp(recomAppName, recomAppValue);
    }

    @Override
    public final TorchNativeAdLoader setRecomTagIds(HashSet recomTagIds) {
        return addRecomTagIds(recomTagIds);
    }

    @Override
    public final TorchNativeAdLoader setKeyWords(HashSet keyWords) {
        return addKeyWords(keyWords);
    }

    @Override
    public final TorchNativeAdLoader setExtras(HashMap extras) {
        return addExtras(extras);
    }
}
