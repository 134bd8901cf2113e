/*
 * Hosts the ad landing page inside an activity through the bridge lifecycle callbacks. onCreate
 * sets the window flags, reads the url and key from the intent, builds a LandingPageView for that
 * key, makes it the content view and loads the url. Later callbacks pass resume, pause, new-intent
 * reloads and destruction to the same view, which is held in one field and cleared on destroy.
 * Back key presses are consumed and turned into go-back-or-close on the view.
 */
package com.ak.torch.landingpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.ak.base.log.ErrorLogger;
import com.ak.torch.base.config.GlobalConfig;

public class LandingPageBridge extends AbstractActivityBridge {
    public static final String WINDOW_FLAGS = "WindowFlags";
    private String url;
    private LandingPageView pageView;

    @Override
    public void onInit(Activity mActivity) {
        super.onInit(mActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the FLAG_FULLSCREEN bit of the WindowFlags extra is used and other bits are
        // ignored. For example, an extra holding FLAG_FULLSCREEN makes the window fullscreen,
        // while a missing extra defaults to 0 and leaves the window unchanged.
        if ((getActivity().getIntent().getIntExtra(WINDOW_FLAGS, 0) & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // When errorCode is 1 the page shows over the lock screen, dismisses the keyguard and
        // turns the screen on. Any other value clears all three flags, so a window that had them
        // set earlier does not keep them.
        if(GlobalConfig.errorCode == 1){
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            ErrorLogger.debug("LandingPageBridge show when locked");
        }else{
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            ErrorLogger.debug("LandingPageBridge remove locked flags");
        }
        url = getActivity().getIntent().getStringExtra("url");
        String key = getActivity().getIntent().getStringExtra("key");
        pageView = new LandingPageView(getActivity(), key);
        getActivity().setContentView(pageView);
        pageView.loadUrl(url);
        ErrorLogger.info("LandingPage:" + url);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageView != null) {
            pageView.onResumed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pageView != null) {
            pageView.onPaused();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            if (pageView != null) {
                // A new intent replaces url and reloads it in the existing view. Any exception is
                // swallowed, and once onDestroy has cleared pageView the intent is ignored.
                url = intent.getStringExtra("url");
                pageView.loadUrl(url);
            }
        } catch (Exception e) {
            // 忽略重新加载时的异常
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pageView != null) {
            // reportShow runs before the reference is dropped, so it is called at most once per
            // view. Afterwards, the null checks turn the resume, pause and new-intent callbacks
            // into no-ops.
            pageView.reportShow();
            pageView = null;
        }
    }

    /*
    * 监听Back键抬起事件
    */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on both down and up, so the activity's default back handling never
        // runs. Only the up event triggers navigation, which keeps a single press from acting
        // twice.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    pageView.goBackOrClose();
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }
}
