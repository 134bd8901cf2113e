/*
 * Loads native ads from several ad spaces at once and reports them to one listener as a single
 * combined list. Each loadAds call creates one NativeAdLoader per space, all sharing a fresh
 * NativeAdCollector, and copies the stored targeting and test settings into them. It then
 * subscribes each loader to UpdateDispatcher under a request id derived from the load type, and
 * one dispatch of that id starts every loader. The collector counts finished loaders; after the
 * last one it posts either the merged successes or the last error to the listener through
 * AppContext. destroy drops the listener, destroys the loaders and unsubscribes.
 */
package com.ak.torch.core.loader.nati;

import com.ak.base.app.AppContext;
import com.ak.base.event.UpdateDispatcher;
import com.ak.base.event.UpdateSubscriber;
import com.ak.base.log.ErrorLogger;
import com.ak.torch.base.config.GlobalConfig;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultiNativeAdLoader implements TorchNativeAdLoader {
    private TorchAdLoaderListener adListener;
    private TorchAdSpace[] adSpaces;
    private int testAdNum;
    private  int testAdType;
    private  String testAdSize;
    private List<TorchNativeAdLoader> loaders = new ArrayList<>();
    private List<UpdateSubscriber> subscribers = new ArrayList<>();
    private HashMap<String, String> extras;
    private HashSet<String> keyWords;
    private HashSet<String> recomTagIds;
    private String recomAppName, recomAppValue;
    /**
     * The incremental counter starts at 1 and the decremental one at -1, and only loadAds moves
     * them; adCount 4 is passed to each child loader.
     */
    private int incrementalRequestId = 1, decrementalRequestId = -1, adCount = 4;

    public MultiNativeAdLoader(TorchAdLoaderListener<List<TorchNativeAd>> listener, TorchAdSpace... adSpaces) {
        this.adListener = listener;
        this.adSpaces = adSpaces;
    }

    @Override
    public void loadAds() {
        loadAds(-1);
    }

    @Override
    public void loadAds(int loadType) {
        // Locks on the class object, so loads and collector callbacks of every instance are
        // serialized together, and the request-id counters change atomically.
        synchronized (MultiNativeAdLoader.class) {
            int requestId;
            // Example: load type 2 yields id 2 on the first call and 3 on the next; type 1 yields
            // -2, then -3; type 0 always yields 1; -1 and any other value use Integer.MIN_VALUE.
            switch (loadType) {
                case 1:
                    requestId = --decrementalRequestId;
                    break;
                case 2:
                    requestId = ++incrementalRequestId;
                    break;
                case 0:
                    requestId = 1;
                    break;
                case -1:
                default:
                    requestId = Integer.MIN_VALUE;
                    break;
            }

            // The collector expects one result per space; with an empty space array no loader is
            // made and the listener is never called.
            NativeAdCollector collector = new NativeAdCollector(adSpaces.length);
            List<NativeAdLoader> adLoaders = new ArrayList<>();
            for (int i = 0; i < adSpaces.length; i++) {
                NativeAdLoader nativeAdLoader = new NativeAdLoader(adSpaces[i], collector);
                // Settings are copied at load time, so setters called later apply only to the next
                // loadAds.
                nativeAdLoader.addExtras(extras);
                nativeAdLoader.addKeyWords(keyWords);
                nativeAdLoader.addRecomTagIds(recomTagIds);
                nativeAdLoader.setTestAdNum(testAdNum);
                nativeAdLoader.setTestAdSize(testAdSize);
                nativeAdLoader.setTestAdType(testAdType);
                nativeAdLoader.addRecomApp(recomAppName, recomAppValue);
                nativeAdLoader.setAdCount(adCount);
                adLoaders.add(nativeAdLoader);
            }

            final int finalRequestId = requestId;
            // Each loader loads only when a non-sync update arrives for finalRequestId (dispatched
            // once below), and it uses the dispatched id as its load type.
            for (final TorchNativeAdLoader adLoader : adLoaders) {
                // reloads this loader when an update for the request id is dispatched
                UpdateSubscriber requestListener = new UpdateSubscriber(finalRequestId) {
                    @Override
                    public void onDateUpdate(int id, Object obj, boolean sync) {
                        if (!sync) {
                            adLoader.loadAds(id);
                        }
                    }
                };
                // Subscribers are kept so that destroy can unsubscribe them.
                UpdateDispatcher.getInstance().subscribe(requestListener);
                subscribers.add(requestListener);
            }
            UpdateDispatcher.getInstance().dispatch(finalRequestId, null, false);

            // Loaders accumulate across calls, so destroy releases every loader made, including
            // those from earlier loads.
            loaders.addAll(adLoaders);
            ErrorLogger.log("广告请求:" + Arrays.toString(adSpaces) + "\n" +
                    "isTest:" + GlobalConfig.sdkReady);
        }
    }

    @Override
    public void destroy() {
        // Clearing the listener first makes collector posts that are still pending skip delivery,
        // because they check the listener when they run.
        adListener = null;
        for (TorchNativeAdLoader loader : loaders) {
            loader.destroy();
        }
        loaders.clear();
        for (UpdateSubscriber subscriber : subscribers) {
            UpdateDispatcher.getInstance().unsubscribe(subscriber);
        }
    }

    @Override
    public void setTestAdNum(int num) {
        testAdNum = num;
    }

    @Override
    public void setTestAdType(int type) {
        testAdType = type;
    }

    @Override
    public void setTestAdSize(String adSize) {
        testAdSize = adSize;
    }

    @Override
    public TorchNativeAdLoader updateSpace(TorchAdSpace[] adSpaces) {
        // A null or empty array leaves the current spaces in place; new spaces apply from the next
        // loadAds.
        if (adSpaces == null || adSpaces.length == 0) {
            return this;
        }
        this.adSpaces = adSpaces;
        return this;
    }

    @Override
    public TorchNativeAdLoader setRecomApp(String recomAppName, String recomAppValue) {
        this.recomAppName = recomAppName;
        this.recomAppValue = recomAppValue;
        return this;
    }

    @Override
    public TorchNativeAdLoader setRecomTagIds(HashSet hashSet) {
        this.recomTagIds = hashSet;
        return this;
    }

    @Override
    public TorchNativeAdLoader setKeyWords(HashSet hashSet) {
        this.keyWords = hashSet;
        return this;
    }

    @Override
    public TorchNativeAdLoader setExtras(HashMap hashMap) {
        this.extras = hashMap;
        return this;
    }

    /**
     * Joins the results of one load's child loaders. Both callbacks count a completion, and only
     * the callback that brings the count up to expectedCount delivers.
     */
    final class NativeAdCollector implements TorchAdLoaderListener {

        private final int expectedCount;
        private volatile int completedCount = 0;
        private List<TorchNativeAd> successAds = new CopyOnWriteArrayList<>();
        private List<TorchNativeAd> allAds = new ArrayList<>();

        public NativeAdCollector(int count) {
            this.expectedCount = count;
        }

        /**
         * Each call counts one more finished loader, so it must run exactly once per callback and
         * under the class lock.
         */
        private boolean isAllLoaded() {
            completedCount++;
            return completedCount == expectedCount;
        }

        @Override
        public final void onAdLoadFailed(final int errCode, final String errMsg) {
            synchronized (MultiNativeAdLoader.class) {
                if (!isAllLoaded()) return;
                // Example with three spaces, where the results arrive as success, failure,
                // failure: the final failure finds one batch in successAds and delivers it. If all
                // three fail, only the last error is reported.
                if (successAds.size() != 0) {
                    deliverAds();
                } else {
                    AppContext.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adListener != null) {
                                adListener.onAdLoadFailed(errCode, errMsg);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public final void onAdLoadSuccess(Object response) {
            List<TorchNativeAd> torchNativeAds = (List<TorchNativeAd>) response;
            synchronized (MultiNativeAdLoader.class) {
                // Ads are added before counting, so the final caller sees every batch.
                successAds.addAll(torchNativeAds);
                if (!isAllLoaded()) return;
                deliverAds();
            }
        }

        private void deliverAds() {
            allAds.addAll(successAds);
            AppContext.post(new Runnable() {
                @Override
                public void run() {
                    if (null != adListener) {
                        adListener.onAdLoadSuccess(allAds);
                    }
                }
            });
        }
    }

}
