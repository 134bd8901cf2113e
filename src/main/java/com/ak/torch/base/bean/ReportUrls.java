/*
 * Parses one tracking entry of the form {"t": type, "url": [...]} into public fields.
 */
package com.ak.torch.base.bean;

import com.ak.base.log.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReportUrls  {

    public ReportUrls(JSONObject jsonObject) {
        type = jsonObject.optInt("t", -1);
        try {
            // Field initializers run before this body despite appearing below it, so urls is
            // already a list. A missing "url" is logged and leaves it empty.
            JSONArray urlArray = jsonObject.getJSONArray("url");
            for (int j = 0; j < urlArray.length(); j++) {
                urls.add(urlArray.getString(j));
            }
        } catch (JSONException e) {
            ErrorLogger.warn(e);
        }
    }

    public int type = -1;

    public List<String> urls = new ArrayList<>();
}
