/*
 * Describes one ad load: the target space, strategy and template, plus per-request values such as
 * ad count, mode, express size, config and ext array. The constructor fixes the position and draws
 * a new request id. The setters for space, strategy and template return this for chaining. Getters
 * for those three fall back to fresh defaults when unset, but getAdSpaceId, getTemplateType and
 * limitAdCount read the fields directly and need them set.
 */
package com.ak.torch.base.bean;

import android.support.annotation.NonNull;

import com.ak.base.utils.CommonUtils;
import com.ak.torch.base.strategy.Strategy;
import com.ak.torch.shell.base.TorchAdSpace;

import org.json.JSONArray;

public final class AdRequest {

    private TorchAdSpace adSpace;
    private AdStrategy strategy;
    private AdRequestData template;
    private JSONArray extArray;
    private String requestId;
    private int position = -1;
    private long requestTime;
    private int adCount = 0;
    private int mode;
    private ExpressAdSize expressSize;
    private Strategy.Space plSpace;

    private AdConfig config;

    public AdRequest(int position) {
        this.position = position;
        this.requestId = CommonUtils.createRequestId();
    }

    public final AdRequest setAdSpace(@NonNull TorchAdSpace adSpace) {
        this.adSpace = adSpace;
        return this;
    }

    public final AdRequest setStrategy(@NonNull AdStrategy strategy) {
        this.strategy = strategy;
        return this;
    }

    public final AdRequest setTemplate(@NonNull AdRequestData template) {
        this.template = template;
        return this;
    }

    public final Strategy.Space getPlSpace() {
        return plSpace;
    }

    public final void setPlSpace(Strategy.Space plSpace) {
        this.plSpace = plSpace;
    }

    public final int getAdCount() {
        return adCount;
    }

    public final void setAdCount(int adNum) {
        this.adCount = adNum;
    }

    /**
     * Uses the space's count when it is positive; otherwise it uses the template's count, or 1
     * when that is zero or negative. The result is capped at maxCount. For example, space count 0,
     * template count 0 and max 3 give 1, while space count 5 and max 3 give 3.
     */
    public final int limitAdCount(int maxCount) {
        int hitCount = adSpace.getmAdNum() > 0 ? adSpace.getmAdNum() : template.getAdNum() <= 0 ? 1 : template.getAdNum();
        return hitCount > maxCount ? maxCount : hitCount;
    }

    public final String getAdSpaceId() {
        return adSpace.getmAdSpaceId();
    }

    public final TorchAdSpace getAdSpace() {
        // The default space is created on each call and never stored, so edits to it are lost;
        // getStrategy and getTemplate behave the same way.
        return adSpace != null ? adSpace : new TorchAdSpace("");
    }

    public final int getTemplateType() {
        return template.getTemplateType();
    }

    public final AdStrategy getStrategy() {
        return strategy != null ? strategy : new AdStrategy();
    }

    public final int getPosition() {
        return position;
    }

    public final AdRequestData getTemplate() {
        return template != null ? template : new AdRequestData();
    }

    public final JSONArray getExtArray() {
        return extArray;
    }

    public final void setExtArray(JSONArray extArray) {
        this.extArray = extArray;
    }

    public final String getRequestId() {
        return requestId;
    }

    /**
     * Stays 0 until setRequestTime is called.
     */
    public final long getRequestTime() {
        return requestTime;
    }

    public final void setRequestTime(long time) {
        this.requestTime = time;
    }

    public final int getMode() {
        return mode;
    }

    public final AdRequest setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public final ExpressAdSize getExpressSize() {
        return expressSize;
    }

    public final void setExpressSize(ExpressAdSize expressSize) {
        this.expressSize = expressSize;
    }

    public final AdConfig getConfig() {
        return config;
    }

    public final void setConfig(AdConfig config) {
        this.config = config;
    }

    /**
     * Platform id of the space this request goes to.
     */
    public final int getSourceType() {
        // Goes through getTemplate, so an unset template yields the default template's plid rather
        // than reading a null field.
        return getTemplate().getPlId();
    }

    /**
     * Tag of the platform whose views the root view takes: the platform id.
     */
    public final int getInsertTag() {
        return getSourceType();
    }

    /**
     * Shallow copy: the new request shares the space, strategy, template, ext array and config
     * objects, and keeps the same request time. The constructor draws a new id, which the lines
     * below replace with this request's id, so the copy reports as the same request.
     */
    public final AdRequest copy(){
        AdRequest adRequest = new AdRequest(this.position);
        adRequest.adSpace = this.adSpace;
        adRequest.strategy = this.strategy;
        adRequest.template = this.template;
        adRequest.requestId = this.requestId;
        adRequest.requestTime = this.requestTime;
        adRequest.mode = this.mode;
        adRequest.expressSize = this.expressSize;
        adRequest.adCount = this.adCount;
        adRequest.extArray = this.extArray;
        adRequest.config = this.config;
        return adRequest;
    }

    @Override
    public final Object clone() {
        // Delegates to copy, so no CloneNotSupportedException path is involved and the class need
        // not implement Cloneable.
        return copy();
    }
}
