/*
 * Loads one native splash ad per loadAds call and reports at most one outcome to the listener:
 * success, failure, or a timeout once maxWaitTime milliseconds have passed. Each request id maps
 * to an AtomicBoolean in pendingFlags. The SplashAdRequest callbacks, the TimeoutTask and destroy
 * all race to set it through tryMarkLoaded, and only the caller that wins reports cost and
 * notifies the listener. Listener calls go through AppContext.post and re-check the listener field
 * when they run, so destroy also drops results that were already posted.
 */
package com.ak.torch.core.loader.splash;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.base.utils.TimeUtils;
import com.ak.torch.base.bean.AdItem;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchNativeSplashAd;
import com.ak.torch.core.track.AdEventTracker;
import com.ak.torch.core.task.update.CloudSwitchCache;
import com.ak.torch.shell.base.TorchAdSpace;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public final class NativeSplashAdLoaderImpl implements TorchNativeSplashAdLoader {

    private int testAdNum;
    private int testAdType;
    private String testAdSize;
    private long startTime;
    /**
     * Delay in milliseconds before the timeout task fires; setMaxWaitTime replaces it.
     */
    private long maxWaitTime = 3000;
    TorchAdLoaderListener<TorchNativeSplashAd> listener;
    Timer timeoutTimer;
    private TorchAdSpace adSpace;
    /**
     * Per request id: false while the load is outstanding, true once an outcome or destroy has
     * claimed it.
     */
    private Map<String, AtomicBoolean> pendingFlags = new HashMap<String, AtomicBoolean>();

    public NativeSplashAdLoaderImpl(TorchAdSpace TorchAdSpace, TorchAdLoaderListener<TorchNativeSplashAd> listener) {
        this.listener = listener;
        this.adSpace = TorchAdSpace;
        // Start of the interval that reportCost measures, so the timing counts from construction
        // rather than from loadAds.
        startTime = TimeUtils.currentTimeMillis();
    }

    @Override
    public void loadAds() {
        AdRequest request = new AdRequest(7).setAdSpace(adSpace)
                .setMode(5);
        final String requestId = request.getRequestId();
        // Registered before any callback can run, because tryMarkLoaded looks the id up in this
        // map.
        pendingFlags.put(request.getRequestId(), new AtomicBoolean());
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                // The timer is only created when the posted runnable runs, so a response that
                // arrives first finds timeoutTimer null and skips cancelling it; the later timeout
                // task then loses the flag race and does nothing.
                timeoutTimer = new Timer();
                try {
                    timeoutTimer.schedule(new TimeoutTask(NativeSplashAdLoaderImpl.this, requestId), maxWaitTime);
                } catch (Throwable e) {
                    ErrorLogger.error(e);
                }
            }
        });

        final SplashAdRequest netLoader = new SplashAdRequest(NativeSplashAdLoaderImpl.this, request);
        netLoader.setAdNum(testAdNum)
                .setAdType(testAdType)
                .setAdSize(testAdSize)
                .load();

    }

    @Override
    public void destroy() {
        // A pending load then neither times out nor reports, and its listener is dropped.
        listener = null;
        for (AtomicBoolean loaded : pendingFlags.values()) {
            loaded.set(true);
        }
        // The timer can still be null if the posted runnable has not run yet; in that case the
        // task it schedules later finds its flag already set.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
    }

    @Override
    public void setTestAdNum(int testAdNum) {
        this.testAdNum = testAdNum;
    }

    @Override
    public void setTestAdType(int testAdType) {
        this.testAdType = testAdType;
    }

    @Override
    public void setTestAdSize(String testAdSize) {
        this.testAdSize = testAdSize;
    }

    @Override
    public TorchNativeSplashAdLoader setMaxWaitTime(long maxWaitTime) {
        // Takes 50 ms off the caller's limit, with a floor of 150: 3000 becomes 2950, while 199
        // and 100 both become 150.
        if (maxWaitTime < 200) {
            this.maxWaitTime = 150;
        } else {
            this.maxWaitTime = maxWaitTime - 50;
        }
        return this;
    }

    /**
     * 在倒计时触发时执行得run和成功onRequestSuccess中都要判断是否已经做了执行变量
     *
     * @param requestId 请求ID
     * @return boolean
     */
    boolean tryMarkLoaded(String requestId) {
        final AtomicBoolean loaded = pendingFlags.get(requestId);
        // Only the first caller for an id gets true and every later caller gets false, which keeps
        // the success, failure and timeout paths mutually exclusive.
        return loaded.compareAndSet(false, true);
    }

    /**
     * 描述：按云控开关上报本次加载结果及起止时间
     */
    void reportCost(boolean isSuccess, AdItem adItem) {
        // Nothing is reported unless the cloud switch splash_cost is on; it defaults to off.
        if (CloudSwitchCache.getSwitchBoolean("splash_cost", false)) {
            if (adItem != null) {
                // With an ad item the event carries that item's source type; without one, as on
                // timeout or failure, it is keyed by the ad space id.
                new AdEventTracker(adItem, 100, 0, 0).setSourceType(adItem.getSourceType())
                        .setLoadTime(isSuccess, startTime, TimeUtils.currentTimeMillis())
                        .report();
            } else {
                new AdEventTracker(adSpace.getmAdSpaceId()).setLoadTime(isSuccess, startTime, TimeUtils.currentTimeMillis()).report();
            }
        }
    }

    /**
     * 采用静态内部类
     */
    final static class TimeoutTask extends TimerTask {
        /**
         * Held weakly so a pending timer task does not keep a discarded loader reachable; if the
         * loader has been collected, the task does nothing.
         */
        private WeakReference<NativeSplashAdLoaderImpl> ownerRef;
        private String adId;

        private TimeoutTask(NativeSplashAdLoaderImpl owner, String adId) {
            this.ownerRef = new WeakReference<>(owner);
            this.adId = adId;
        }

        @Override
        public void run() {
            if (ownerRef != null && ownerRef.get() != null) {
                ownerRef.get();
                final NativeSplashAdLoaderImpl owner = ownerRef.get();
                //判断是否有调用调用成功，失败
                if (owner.tryMarkLoaded(adId)) {
                    // A timeout is reported as a failed load with no ad item.
                    owner.reportCost(false, null);
                    AppContext.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the posted thread, so a destroy between posting and
                            // running drops the callback.
                            if (owner.listener != null) {
                                owner.listener.onAdLoadFailed(11000013, "splash_time_out");
                            }
                        }
                    });
                }
            }
        }
    }

}
