/*
 * Hosts one page object for its whole life: it is chosen once in onCreate and then receives each
 * lifecycle call after the activity's own, except onDestroy.
 */
package com.ak.torch.shell.landingpage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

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
        // A missing "type" extra reads as 0; the result must be an AbstractActivityBridge or the
        // cast fails.
        page = (AbstractActivityBridge) Core.getActivityBridge(getIntent().getIntExtra("type", 0));
        // onInit hands the page this activity before its onCreate runs.
        page.onInit(this);
        page.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        page.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        page.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        page.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        page.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        page.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The page sees each key event first; if it returns true the activity's default handling
        // is skipped.
        return page.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }
}
