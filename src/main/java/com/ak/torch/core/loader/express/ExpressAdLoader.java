/*
 * Requests express ads for one ad space and size, and reports the outcome to a listener. loadAds
 * builds an AdRequest, hands it with the activity to an anonymous AdRequestTask that carries the
 * test settings, and starts the task. The task's success or failure callback is then passed to the
 * listener through AsyncExecutor rather than on the callback's own thread. Test settings must be
 * set before loadAds to affect that request.
 */
package com.ak.torch.core.loader.express;

import android.app.Activity;

import com.ak.concurrent.executor.AsyncExecutor;
import com.ak.torch.base.bean.AdRequest;
import com.ak.torch.base.bean.ExpressAdSize;
import com.ak.torch.base.listener.TorchAdLoaderListener;
import com.ak.torch.core.ad.TorchExpressAd;
import com.ak.torch.core.request.AdRequestCallback;
import com.ak.torch.core.request.AdRequestTask;
import com.ak.torch.shell.base.TorchAdSpace;

import java.util.List;
import java.util.concurrent.Callable;

public final class ExpressAdLoader implements TorchExpressAdLoader {
    private Activity activity;
    private TorchAdSpace adSpace;
    /**
     * Read from inside the task callbacks; if it is null, both success and failure results are
     * dropped.
     */
    TorchAdLoaderListener<List<TorchExpressAd>> adListener;
    private ExpressAdSize adSize;
    private int testAdNum;
    private int testAdType;
    private String testAdSize;

    public ExpressAdLoader(Activity activity, TorchAdSpace adSpace,
                           ExpressAdSize adSize,
                           TorchAdLoaderListener<List<TorchExpressAd>> listener) {
        this.activity = activity;
        this.adSpace = adSpace;
        this.adListener = listener;
        this.adSize = adSize;
    }

    @Override
    public final void loadAds() {
        AdRequest adRequest = new AdRequest(3);
        adRequest.setAdSpace(adSpace);
        adRequest.setMode(14);
        adRequest.setExpressSize(adSize);
        // The test number, type and size are read when loadAds runs, so values set after it apply
        // only to the next load.
        new AdRequestTask<List<TorchExpressAd>>(adRequest, activity) {
            @Override
            public void onSuccess(final AdRequestCallback.Result<List<TorchExpressAd>> result) {
                if (adListener != null) {
                    // The listener is checked once, before submitting; result.data is read only
                    // when the submitted call runs.
                    AsyncExecutor.submit(new Callable() {
                        @Override
                        public Object call() {
                            adListener.onAdLoadSuccess(result.data);
                            return null;
                        }
                    });
                }
            }

            @Override
            public void onFailure(final int errCode, final String errString) {
                if (adListener != null) {
                    AsyncExecutor.submit(new Callable() {
                        @Override
                        public Object call() {
                            adListener.onAdLoadFailed(errCode, errString);
                            return null;
                        }
                    });
                }
            }
        }.setAdNum(testAdNum).setAdType(testAdType).setAdSize(testAdSize).load();
    }

    @Override
    public final void destroy() {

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
}
