/*
 * Holds the options a loader adds to its requests; each setter keeps the given collection or
 * string by reference rather than copying it.
 */
package com.ak.torch.base.bean;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Options a loader adds to its requests (load type, extras, key words, recommendation tags).
 */
public final class AdStrategy {
    /**
     * Stays -1 until setLoadType is called.
     */
    private int loadType = -1;
    private int plId;
    private long saveTime;
    private HashMap<String, String> extras;
    private HashSet<String> keyWords;
    private HashSet<String> recomTagIds;
    private String recomAppName;
    private String recomAppValue;

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }

    public void setKeyWords(HashSet<String> keyWords) {
        this.keyWords = keyWords;
    }

    public void setRecomTagIds(HashSet<String> recomTagIds) {
        this.recomTagIds = recomTagIds;
    }

    public void setRecomAppName(String recomAppName) {
        this.recomAppName = recomAppName;
    }

    public void setRecomAppValue(String recomAppValue) {
        this.recomAppValue = recomAppValue;
    }

    public int getPlId() {
        return plId;
    }

    public long getSaveTime() {
        return saveTime;
    }

    /**
     * Drops only the extras, key words and recommendation values; loadType, plId and saveTime keep
     * their values after a release.
     */
    public void release() {
        extras = null;
        keyWords = null;
        recomTagIds = null;
        recomAppName = null;
        recomAppValue = null;
    }
}
