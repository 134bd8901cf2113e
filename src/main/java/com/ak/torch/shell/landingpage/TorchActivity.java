package com.ak.torch.shell.landingpage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ak.base.log.ErrorLogger;
import com.ak.torch.core.Core;
import com.ak.torch.landingpage.AbstractActivityBridge;

/**
 * The SDK's own screen. The Intent's "type" picks the page (1 landing page, 2 reward video) from
 * Core.getActivityBridge; the page gets this activity's lifecycle, new intents and key events.
 */
public class TorchActivity extends Activity {

    private AbstractActivityBridge page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra("type", 0);
        page = (AbstractActivityBridge) Core.getActivityBridge(type);
        if (page == null) {
            ErrorLogger.warn("TorchActivity no page for type " + type);
            finish();
            return;
        }
        page.onInit(this);
        page.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (page != null) {
            page.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (page != null) {
            page.onPause();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (page != null) {
            page.onNewIntent(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (page != null) {
            page.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onDestroy() {
        if (page != null) {
            page.onDestroy();
            page = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (page != null && page.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
