/*
 * Fires the tracking GETs of one ad event. The constructor fixes the event type, the ad's ExtData,
 * the AdInfo used in log lines and an action; the fluent setters fill the remaining macro values
 * and must be called before send. send takes the setUrls list if one was given, else ExtData's
 * urls for the event type, substitutes the macros in each url and queues one HttpGetTask per url
 * on the shared HttpExecutor. The reporter listens to its own tasks: response bodies are dropped
 * and failures are only logged, with no retry.
 */
package com.ak.torch.plak.common;

import android.net.Uri;

import com.ak.base.http.HttpExecutor;
import com.ak.base.http.HttpGetTask;
import com.ak.base.http.HttpListener;
import com.ak.base.http.HttpTask;
import com.ak.base.http.RequestProperty;
import com.ak.base.log.ErrorLogger;
import com.ak.torch.base.bean.AdInfo;
import com.ak.torch.base.bean.ExtData;

import java.util.List;

/**
 * Calls the ad's own tracking urls for one event (GET, fire and forget). The macros __EVENT__,
 * __ACTION__, __TRIGGER__, __X__, __Y__, __CLOSE_TYPE__, __CLOSE_INFO__ and __TS__ in a url are
 * replaced by the values set here (-1 / "" when not set).
 */
public final class NativeEventReporter implements HttpListener {
    private final int eventType;
    private final ExtData ext;
    private final AdInfo adInfo;
    /**
     * 0 when the three-argument constructor is used.
     */
    private final int action;
    private int triggerType = -1;
    private int x = -1;
    private int y = -1;
    private int closeType = -1;
    private String closeInfo = "";
    /**
     * Null until setUrls is called; while null, send asks ExtData for the event's urls.
     */
    private List<String> urls;

    public NativeEventReporter(int eventType, ExtData ext, AdInfo adInfo) {
        this(eventType, ext, adInfo, 0);
    }

    public NativeEventReporter(int eventType, ExtData ext, AdInfo adInfo, int action) {
        this.eventType = eventType;
        this.ext = ext;
        this.adInfo = adInfo;
        this.action = action;
    }

    public NativeEventReporter setTriggerType(int triggerType) {
        this.triggerType = triggerType;
        return this;
    }

    public NativeEventReporter setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public NativeEventReporter setCloseInfo(int closeType, String closeInfo) {
        this.closeType = closeType;
        // A null close info becomes "" so that Uri.encode in send always gets a string.
        this.closeInfo = closeInfo == null ? "" : closeInfo;
        return this;
    }

    /**
     * Replaces the event's own urls (used for the video progress marks).
     */
    public NativeEventReporter setUrls(List<String> urls) {
        this.urls = urls;
        return this;
    }

    public void send() {
        List<String> list = urls != null ? urls : ext.getEventUrls(eventType);
        ErrorLogger.debug("NativeEventReporter event " + eventType + " ad " + adInfo.getKey() + " urls " + list.size());
        for (String url : list) {
            // Each replace swaps every occurrence of its macro. Only the close info is
            // percent-encoded; the rest are plain decimal numbers. Example: with no trigger set,
            // "t=__TRIGGER__&e=__EVENT__" for event 93 becomes "t=-1&e=93". The timestamp is taken
            // per url, so urls sent together can carry different milliseconds.
            String target = url.replace("__EVENT__", String.valueOf(eventType))
                    .replace("__ACTION__", String.valueOf(action))
                    .replace("__TRIGGER__", String.valueOf(triggerType))
                    .replace("__X__", String.valueOf(x))
                    .replace("__Y__", String.valueOf(y))
                    .replace("__CLOSE_TYPE__", String.valueOf(closeType))
                    .replace("__CLOSE_INFO__", Uri.encode(closeInfo))
                    .replace("__TS__", String.valueOf(System.currentTimeMillis()));
            // A GET with an empty body; execute hands the task to the executor, so send returns
            // without waiting for any response.
            HttpTask task = new HttpGetTask(new RequestProperty(target, new byte[0]));
            task.setListener(this);
            HttpExecutor.getInstance().execute(task);
        }
    }

    @Override
    public void onStart(HttpTask task) {
    }

    @Override
    public void onSuccess(int responseCode, byte[] response) {
    }

    /**
     * Non-success status codes and exceptions are only written to the debug log; the event is not
     * resent.
     */
    @Override
    public void onStatusError(HttpTask task, int stateCode) {
        ErrorLogger.debug("NativeEventReporter event " + eventType + " status " + stateCode);
    }

    @Override
    public void onException(HttpTask task, Throwable exception, String extra) {
        ErrorLogger.debug("NativeEventReporter event " + eventType + " failed: " + extra);
    }
}
