package com.ak.torch.base.bean;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ak.base.log.ErrorLogger;
import com.ak.base.utils.JsonUtils;
import com.ak.torch.base.download.FileDownloader;
import com.ak.torch.base.config.PathConfig;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MaterialInfo {
    private JSONObject localJson;
    private JSONObject originJson;

    public MaterialInfo(@NonNull JSONObject jsonObject) {
        // Keeps the caller's object, not a copy, so setters here also change it.
        originJson = jsonObject;
        try {
            // Deep copy by reparsing the text, so localizing urls does not touch the origin JSON.
            // On a parse error the copy starts empty and the getters return defaults.
            localJson = new JSONObject(originJson.toString());
        } catch (JSONException e) {
            localJson = new JSONObject();
        }

        // Only these five keys are localized at construction; "imgs" is localized only through
        // setImgs.
        localizeUrl(localJson, "contentimg");
        localizeUrl(localJson, "logo");
        localizeUrl(localJson, "linkedimg");
        localizeUrl(localJson, "video");
        localizeUrl(localJson, "icon");
    }

    public MaterialInfo() {
        originJson = new JSONObject();
        localJson = new JSONObject();
    }

    public final void setTitle(String title) {
        putValue("title", title);
    }

    public final String getTitle() {
        return localJson.optString("title");
    }

    public final void setDesc(String desc) {
        putValue("desc", desc);
    }

    public final void setBtnText(String btnText) {
        putValue("btntext", btnText);
    }

    public final void setContentImg(String imgUrl) {
        putValue("contentimg", imgUrl);
        localizeUrl(localJson, "contentimg");
    }

    public final String getContentImg() {
        return localJson.optString("contentimg");
    }

    public final void setImgs(JSONArray jsonArray) {
        putValue("imgs", jsonArray);
        localizeUrl(localJson, "imgs");
    }

    public final void setDuration(int value) {
        putValue("duration", value);
    }

    public final int getDuration() {
        return localJson.optInt("duration", 0);
    }

    public final void setLogo(String value) {
        putValue("logo", value);
        localizeUrl(localJson, "logo");
    }

    public final void setWidth(int value) {
        // A value of -1 leaves any earlier width in place, and getWidth returns 0 if no width was
        // ever set.
        if (value != -1)
            putValue("w", value);

    }

    public final int getWidth() {
        return localJson.optInt("w");
    }

    public final void setHeight(int value) {
        if (value != -1)
            putValue("h", value);
    }

    public final int getHeight() {
        return localJson.optInt("h");
    }

    public final void setPlid(int plid) {
        putValue("plid", plid);
    }

    public final void setVideo(String value) {
        putValue("video", value);
        localizeUrl(localJson, "video");
    }

    public final void setExtText(String ext_text) {
        putValue("ext_text", ext_text);
    }

    public final void setIcon(String icon) {
        putValue("icon", icon);
        localizeUrl(localJson, "icon");
    }

    private void putValue(String key, Object value) {
        JsonUtils.put(originJson, key,value);
        JsonUtils.put(localJson, key,value);
    }

    @NonNull
    public final JSONObject toJson(boolean origin) {
        return origin ? originJson : localJson;
    }

    // Replaces a remote url with the matching downloaded file, if one exists
    private static void localizeUrl(JSONObject json, String key){
        try {
            String urlStr = json.optString(key, "");
            if (TextUtils.isEmpty(urlStr)) {
                return;
            }

            if(urlStr.startsWith("file://")){
                return;
            }

            String localPath = "";
            File[] contentFiles = new File(PathConfig.getAdResDir()).listFiles();
            if(contentFiles != null){
                for(File file : contentFiles){
                    if(FileDownloader.getInstance().isMatchingFile(file.getName(), urlStr)){
                        localPath = "file://" + file.getAbsolutePath();
                        break;
                    }
                }
            }

            if(!TextUtils.isEmpty(localPath)){
                json.put(key, localPath);
            }
        }catch (JSONException e){
            // A failed put is logged and the key keeps its previous value.
            ErrorLogger.error(e);
        }
    }
}
