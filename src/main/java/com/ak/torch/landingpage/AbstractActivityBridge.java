package com.ak.torch.landingpage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ak.torch.common.bridge.ActivityBridge;

/**
 * A page shown inside the SDK's TorchActivity. The activity hands itself over in onInit, then
 * forwards its lifecycle, new intents and key events; subclasses override what they need.
 */
public abstract class AbstractActivityBridge implements ActivityBridge {

    private Activity activity;

    public void onInit(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onDestroy() {
    }

    /**
     * Returns true when the page consumed the event; false leaves it to the activity.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }
}
