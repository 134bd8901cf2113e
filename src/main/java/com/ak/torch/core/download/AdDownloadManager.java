package com.ak.torch.core.download;

import com.ak.base.app.AppContext;
import com.ak.torch.shell.leave.LeaveAppListener;

/**
 * Tells the host, through its LeaveAppListener, when an ad takes the user out of the app.
 */
public final class AdDownloadManager {
    private static final AdDownloadManager instance = new AdDownloadManager();
    private volatile LeaveAppListener listener;
    // set while the click that notifyLaunched told about is still running on the main thread
    private volatile boolean told;

    private AdDownloadManager() {
    }

    public static AdDownloadManager getInstance() {
        return instance;
    }

    /**
     * null clears the listener.
     */
    public void setLeaveAppListener(LeaveAppListener listener) {
        this.listener = listener;
    }

    /**
     * A deep link, browser or path was opened.
     */
    public void notifyLaunched() {
        tell();
        told = true;
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                told = false;
            }
        });
    }

    /**
     * An installed app was launched from the ad, which also leaves the host app. A launch through
     * the ad's deep link was already told by notifyLaunched, so it is not told twice.
     */
    public void refresh() {
        if (!told) {
            tell();
        }
    }

    private void tell() {
        LeaveAppListener current = listener;
        if (current != null) {
            current.onLeaveApp();
        }
    }
}
