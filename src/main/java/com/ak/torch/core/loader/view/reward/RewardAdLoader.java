/*
 * Loads a reward video ad for one ad space and relays every outcome to a caller-supplied listener
 * through AsyncExecutor.post. The constructor adds two default sizes to the ad space and creates
 * the request info. loadAds sets mode 3, builds an anonymous AdRequest whose success override
 * branches on the wrapper's reward state, and hands load() to AsyncExecutor.submit. destroy clears
 * the activity, listener, ad space and request fields, so callbacks that run afterwards find a
 * null listener and do nothing. The test settings must be set before loadAds, because they are
 * read when the request is built.
 */
package com.ak.torch.core.loader.view.reward;

import android.app.Activity;

import com.ak.concurrent.executor.AsyncExecutor;
import com.ak.torch.base.listener.RewordCachedListener;
import com.ak.torch.base.listener.TorchAdRewordLoaderListener;
import com.ak.torch.core.ad.TorchRewardVideoAd;
import com.ak.torch.core.request.AdRequest;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.concurrent.Callable;

/**
 * Besides the loader contract, onAdCached lets this object forward cached notifications of a
 * TorchRewardVideoAd to the same listener.
 */
public final class RewardAdLoader implements RewordCachedListener, TorchRewardVideoAdLoader {

    private Activity activity;

    private AdRequest requester;

    /**
     * Package-private and read inside each posted callback when it runs, not when it is posted, so
     * a destroy() in between suppresses delivery.
     */
    TorchAdRewordLoaderListener<TorchRewardVideoAd> listener;

    private com.ak.torch.base.bean.AdRequest requestInfo;

    /**
     * Test overrides copied into the request by loadAds; they stay 0, 0 and null if their setters
     * are never called.
     */
    private int testAdNum, testAdType;
    private String testAdSize;
    private TorchAdSpace adSpace;


    public RewardAdLoader(Activity activity, TorchAdSpace adSpace, TorchAdRewordLoaderListener<TorchRewardVideoAd> listener) {
        this.activity = activity;
        this.adSpace = adSpace;
        this.listener = listener;
        //默认尺寸
        adSpace.addAdSize(720, 405);
        adSpace.addAdSize(720, 1080);

        requestInfo = new com.ak.torch.base.bean.AdRequest(8);
    }

    @Override
    public final void loadAds() {
        // Reached after destroy() has cleared adSpace; the failure goes out through notifyFailed
        // with code 11000016 instead of starting a request.
        if (adSpace == null) {
            notifyFailed(11000016, "请添加广告位ID");
            return;
        }
        requestInfo
                .setAdSpace(adSpace)
                .setMode(3);

        requester = new AdRequest<RewardVideoAdWrapper>(requestInfo, activity) {
            @Override
            public final void onSuccess(Result<RewardVideoAdWrapper> result) {

                final RewardVideoAdWrapper wrapper = result.data;

                // Load success is posted first in every case, so the listener always sees
                // onAdLoadSuccess before any cached or failed call for this wrapper.
                AsyncExecutor.post(new Callable() {
                    @Override
                    public Object call() {
                        if (null != listener) {
                            listener.onAdLoadSuccess(wrapper);
                        }
                        return null;
                    }
                });


                // State 1 reports the ad as cached and returns without attaching the listener, so
                // the wrapper gets no listener from this path.
                if (wrapper.getRewardState() == 1) {
                    AsyncExecutor.post(new Callable() {
                        @Override
                        public Object call() {
                            if (null != listener) {
                                listener.onAdCached(wrapper);
                            }
                            return null;
                        }
                    });
                    return;
                }
                // State 2 follows the already posted load success with onAdLoadFailed, using code
                // 30030001 and the wrapper's tag as the message.
                if (wrapper.getRewardState() == 2) {
                    AsyncExecutor.post(new Callable() {
                        @Override
                        public Object call() {
                            if (null != listener) {
                                listener.onAdLoadFailed(30030001, wrapper.getTag());
                            }
                            return null;
                        }
                    });

                    return;
                }
                // For any other state the wrapper receives the listener reference held at this
                // moment; a later destroy() nulls this loader's field but not the reference handed
                // over here.
                wrapper.setLoaderListener(listener);
            }

            @Override
            public final void onFailure(int errCode, String errMsg) {
                notifyFailed(errCode, errMsg);
            }
        }.setAdNum(testAdNum).setAdType(testAdType).setAdSize(testAdSize);


        // loadAds() returns before the request runs. Every outcome arrives through the overrides
        // above. The request is captured here, since destroy() may clear the field first.
        final AdRequest request = requester;
        // AsyncExecutor.submit runs load() as a task; results come back through the overrides
        // above.
        AsyncExecutor.submit(new Callable() {
            @Override
            public Object call() {
                request.load();
                return null;
            }
        });

    }

    @Override
    public final void destroy() {
        // Clearing these fields does not cancel a request already submitted; its callbacks still
        // run but deliver nothing once the listener is null.
        activity = null;
        listener = null;
        adSpace = null;
        requester = null;
    }

    @Override
    public final void setTestAdNum(final int testAdNum) {
        this.testAdNum = testAdNum;
    }

    @Override
    public final void setTestAdType(final int testAdType) {
        this.testAdType = testAdType;
    }

    @Override
    public final void setTestAdSize(final String adSize) {
        this.testAdSize = adSize;
    }

    @Override
    public final void setScreenOrientation(int orientation) {
        requestInfo.setAdCount(orientation);
    }


    /**
     * Shared by the missing ad space check and the request's onFailure; the listener is checked
     * when the posted task runs.
     */
    private void notifyFailed(final int errorCode, final String errorMsg) {
        AsyncExecutor.post(new Callable() {
            @Override
            public Object call() {
                if (null != listener) {
                    listener.onAdLoadFailed(errorCode, errorMsg);
                }
                return null;
            }
        });

    }

    @Override
    public final void onAdCached(Object object) {

        // The cast happens on the caller's thread before posting, so an object that is not a
        // TorchRewardVideoAd throws ClassCastException here and nothing is delivered.
        final TorchRewardVideoAd ad = (TorchRewardVideoAd) object;
        AsyncExecutor.post(new Callable() {
            @Override
            public Object call() {
                if (null != listener) {
                    listener.onAdCached(ad);
                }
                return null;
            }
        });
    }
}
