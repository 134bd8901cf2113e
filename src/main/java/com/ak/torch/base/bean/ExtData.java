/*
 * The constructor reads all tracking urls from the ad JSON once, and the getters hand back the
 * stored lists themselves rather than copies.
 */
package com.ak.torch.base.bean;

import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Target url and third-party tracking urls of one ad, read from the ad JSON: "tk" (per event,
 * {"t": event, "url": [...]}), "tk_progress" (video marks, t in seconds), "tk_dl_begin",
 * "tk_dl_done" and "tk_ins".
 */
public class ExtData {
    /**
     * The constructor never sets this, so it stays null until a caller assigns it.
     */
    public String url;
    private final SparseArray<List<String>> eventUrls = new SparseArray<>();
    private final List<ReportUrls> progressUrls = new ArrayList<>();
    private final List<String> downloadBeginUrls = new ArrayList<>();
    private final List<String> downloadDoneUrls = new ArrayList<>();
    private final List<String> installUrls = new ArrayList<>();

    public ExtData(JSONObject ad) {
        // A missing "tk" key gives null, and the loop then runs zero times; entries that are not
        // objects are skipped.
        JSONArray events = ad.optJSONArray("tk");
        for (int i = 0; events != null && i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            if (event != null) {
                ReportUrls urls = new ReportUrls(event);
                // If two entries share one event type, the later one replaces the earlier one's
                // urls.
                eventUrls.put(urls.type, urls.urls);
            }
        }
        JSONArray marks = ad.optJSONArray("tk_progress");
        for (int i = 0; marks != null && i < marks.length(); i++) {
            JSONObject mark = marks.optJSONObject(i);
            if (mark != null) {
                progressUrls.add(new ReportUrls(mark));
            }
        }
        addAll(ad.optJSONArray("tk_dl_begin"), downloadBeginUrls);
        addAll(ad.optJSONArray("tk_dl_done"), downloadDoneUrls);
        addAll(ad.optJSONArray("tk_ins"), installUrls);
    }

    /**
     * A null array adds nothing; each element is added in its string form, so non-string values
     * become text.
     */
    private static void addAll(JSONArray array, List<String> to) {
        for (int i = 0; array != null && i < array.length(); i++) {
            to.add(array.optString(i));
        }
    }

    /**
     * The urls of an event code (10 show, 21 click, 81 video start, ...); empty when none.
     */
    public List<String> getEventUrls(int eventType) {
        List<String> urls = eventUrls.get(eventType);
        // A missing event gives a new empty list each call, so adding to it stores nothing in this
        // object.
        return urls != null ? urls : new ArrayList<String>();
    }

    public List<ReportUrls> getProgressUrls() {
        return progressUrls;
    }

    public List<String> getDownloadBeginUrls() {
        return downloadBeginUrls;
    }

    public List<String> getDownloadDoneUrls() {
        return downloadDoneUrls;
    }

    public List<String> getInstallUrls() {
        return installUrls;
    }
}
