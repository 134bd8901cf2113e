package com.ak.torch.base.bean;

import org.json.JSONObject;

/**
 * Target and app info of one ad: the url a click opens, the app it advertises and the extras handed
 * to the click callback.
 */
public final class AdExt {
    public String url;
    public String packageName;
    public JSONObject extra = new JSONObject();
    public int minVersion;
    public String appPkg;
    public String appName;
    public String path;
    public JSONObject appInfo;
}
