/*
 * Opens the landing page container for a native ad. The ad's content is serialized into the Intent
 * along with its key and position. The callback is published through a static field on
 * RewardVideoActivity, and the activity is started by class name.
 */
package com.ak.torch.core.loader.view.reward;

import android.content.Intent;
import android.view.WindowManager;

import com.ak.base.app.AppContext;
import com.ak.torch.base.bean.MaterialInfo;
import com.ak.torch.core.ad.TorchNativeAd;

/**
 * 用于启动落地页的工具类
 */

public final class LandingPageLauncher {

    public TorchNativeAd nativeAd;
    private RewardAdCallback callback;
    private int position = 0;

    public LandingPageLauncher(TorchNativeAd nativeAd, int position, RewardAdCallback callback) {
        this.nativeAd = nativeAd;
        this.callback = callback;
        this.position = position;
    }

    /**
     * 启动落地页容器
     */
    public final void launch() {

        MaterialInfo materialInfo = new MaterialInfo(nativeAd.getContent());

        Intent intent = new Intent();
        intent.putExtra("type", 2);
        intent.putExtra("content", materialInfo.toJson(false).toString());
        intent.putExtra("key", nativeAd.getKey());
        intent.putExtra("o", position);

        // Assigned before startActivity, so the field is already in place when the new screen
        // starts.
        RewardVideoActivity.adReporter = callback;
        intent.setClassName(AppContext.getContext(), "com.ak.torch.shell.landingpage.TorchActivity");
        intent.putExtra("WindowFlags", WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // FLAG_ACTIVITY_NEW_TASK is required because the launch uses the application context
        // rather than an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        AppContext.getContext().startActivity(intent);
    }
}
