/*
 * Keeps ads keyed by their ad-data id in a static in-memory map and mirrors them as JSON files
 * named by that id under the ad-bean directory. get checks memory first, otherwise reads and
 * parses the file through CacheKeys.parseCache and puts the result into memory. writeToDisk and
 * the replace in update lock on the class, while put relies on the concurrent map alone.
 */
package com.ak.torch.core.cache;

import android.text.TextUtils;

import com.ak.base.file.FileUtils;
import com.ak.torch.base.bean.AdBase;
import com.ak.torch.base.config.PathConfig;
import com.ak.base.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告缓存，内存中一份，磁盘中一份
 * key --- 广告数据的id
 * value --- AdBase数据对象
 */

public class ResponseCache {

    /**
     * 存储Key--value
     */
    private static ConcurrentHashMap<String, AdBase> cache = new ConcurrentHashMap<>();

    public static void put(AdBase result) {
        if (result != null) {
            // replace only acts on a present key, so the check picks replace for known ids and put
            // otherwise; either way the map ends up holding result.
            if (cache.containsKey(result.getAdData().getId())) {//直接替换
                cache.replace(result.getAdData().getId(), result);
            } else
                cache.put(result.getAdData().getId(), result);
        }
    }

    /**
     * 以文件形式，写到磁盘里面
     */
    public static void writeToDisk(AdBase result) {
        if (result == null) return;

        // The class lock keeps the memory update and the file write of one call together, so two
        // writers of the same id cannot interleave file contents.
        synchronized (ResponseCache.class) {
            put(result);

            try {
                String key = result.getAdData().getId();
                AdBase object = result;

                if (!TextUtils.isEmpty(key) && object != null) {
                    File file = new File(PathConfig.getAdBeanDir() + key);
                    FileUtils.createFile(file);
                    file.setLastModified(TimeUtils.currentTimeMillis());//更新时间
                    FileUtils.writeString(file, object.getJson().toString());//写入到磁盘中
                }
            } catch (IOException e) {
                // ignore write to disk errors
            }
        }
    }

    public static void update(AdBase result) {
        if (result != null) {
            // A known id is replaced in memory only and no file is written; an unknown id goes
            // through writeToDisk, which stores it in both places.
            if (cache.containsKey(result.getAdData().getId())) {//直接替换
                synchronized (ResponseCache.class) {
                    cache.replace(result.getAdData().getId(), result);
                }
            } else {//以文件形式写入本地
                writeToDisk(result);
            }
        }
    }

    /**
     * 通过key获取AdBase数据对象
     * 优先从内存读取
     */
    public static AdBase get(String key) {
        if (TextUtils.isEmpty(key))
            return null;

        if (cache.containsKey(key)) { // read from cache first
            return cache.get(key);
        } else {
            AdBase AdBase = null;
            try {
                AdBase = readFromDisk(key);
            } catch (IOException e) {
                // ignore read from disk errors
            } catch (JSONException e) {
                // ignore read from disk errors
            }

            // A successful disk read is promoted into memory so the next get for this key skips
            // the file.
            if (AdBase != null)
                put(AdBase);
            return AdBase;
        }
    }

    private static AdBase readFromDisk(String key) throws IOException, JSONException {
        if (TextUtils.isEmpty(key))
            return null;

        File file = new File(PathConfig.getAdBeanDir() + key);
        if (!file.exists())
            return null;

        String content = FileUtils.readString(file);//读取缓存
        if (TextUtils.isEmpty(content))
            return null;

        JSONObject json = new JSONObject(content);
        // The file name is the ad id, so parseCache takes the ad type from the id's first two
        // characters; a failed parse yields null.
        return CacheKeys.parseCache(key, json);
    }

}
