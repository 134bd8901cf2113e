// Stand-in for the MiaoZhen monitoring SDK class com.miaozhen.mzmonitor.MZMonitor, which no registry serves.
// Each tracking call sends the monitor URL it is given as an HTTP GET on a background thread; a video
// tracking hands out a new id each time.
package com.miaozhen.mzmonitor;

import android.content.Context;
import android.view.View;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

public class MZMonitor {
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    public static boolean adTrackDisplay(Context context, String url, View view) {
        return send(url);
    }

    public static long adTrackVideo(Context context, String url, View view, int type) {
        send(url);
        return NEXT_ID.getAndIncrement();
    }

    public static void adTrackStop(long id) {
        // nothing runs between the calls, so there is nothing to stop
    }

    public static void adTrackClick(Context context, String url) {
        send(url);
    }

    /**
     * False when the URL cannot be sent at all.
     */
    private static boolean send(String url) {
        final URL monitorUrl;
        try {
            monitorUrl = new URL(url);
        } catch (MalformedURLException e) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) monitorUrl.openConnection();
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    // a monitor call that fails is dropped, as the SDK does
                }
            }
        }, "mzmonitor").start();
        return true;
    }
}
