// Stand-in for the GDT (Tencent Ads) SDK class com.qq.e.ads.nativ.NativeAD (the class ModuleManager checks for).
// It loads the asked number of ads for an app id and position id, built from those inputs, and answers on
// the main thread as the SDK does.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeAD {
    private final String appId;
    private final String posId;
    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(final int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(4001, "appId or posId is empty"));
                    return;
                }
                if (count <= 0) {
                    listener.onNoAD(new AdError(5004, "no ad"));
                    return;
                }
                List<NativeADDataRef> ads = new ArrayList<>();
                for (int i = 1; i <= count; i++) {
                    String base = "https://gdt.example/" + appId + "/" + posId + "/" + i;
                    ads.add(new NativeADDataRef("GDT ad " + i + " of " + posId, "position " + posId + ", app " + appId,
                            base + "_1280x720.jpg", 1280, 720, base + "_icon.png"));
                }
                listener.onADLoaded(ads);
            }
        });
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> ads);

        void onNoAD(AdError error);
    }
}
