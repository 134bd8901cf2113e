package com.ak.torch.core.download;

import com.ak.torch.shell.leave.LeaveAppListener;

/**
 * Tells the host, through its LeaveAppListener, when an ad takes the user out of the app.
 */
public final class AdDownloadManager {
    private static final AdDownloadManager instance = new AdDownloadManager();
    private volatile LeaveAppListener listener;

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
        LeaveAppListener current = listener;
        if (current != null) {
            current.onLeaveApp();
        }
    }

    /**
     * An installed app was launched from the ad, which also leaves the host app.
     */
    public void refresh() {
        notifyLaunched();
    }
}
