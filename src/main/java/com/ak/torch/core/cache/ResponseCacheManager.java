/*
 * Precaches ads whose cache mode is 1 as ".dat" files named parent id plus ad id, and groups them
 * in memory into one AdPool per parent id. cache writes a resolved copy once per file name;
 * loadCacheFiles rebuilds the pools from those files, deleting ones older than a week or whose
 * downloaded package is missing or already installed; remove drops an ad from its pool and deletes
 * its file. A single instance is created lazily through the holder class.
 */
package com.ak.torch.core.cache;

import android.text.TextUtils;

import com.ak.base.file.FileUtils;
import com.ak.base.log.ErrorLogger;
import com.ak.base.utils.AppUtils;
import com.ak.base.utils.TimeUtils;
import com.ak.download.AdCacheManager;
import com.ak.a.model.DownloadTaskInfo;
import com.ak.torch.base.bean.AdBase;
import com.ak.torch.base.config.PathConfig;
import com.ak.torch.core.factory.AdFactory;
import com.ak.torch.core.pool.AdPool;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 以文件形式直接存储在磁盘中
 */
public final class ResponseCacheManager {
    /**
     * Maps a parent id to the pool of cached ads sharing it; only addToMemory creates pools.
     */
    private ConcurrentHashMap<String, AdPool> memory;

    private ResponseCacheManager() {
        this.memory = new ConcurrentHashMap<>();
    }

    /**
     * The holder class is initialized on the first call, giving one lazily created instance
     * without explicit locking.
     */
    public static ResponseCacheManager getInstance() {
        return InstanceHolder.instance;
    }

    public final void cache(AdBase adBean) {
        if (adBean != null && adBean.getAdData().getCacheMode() == 1) {

            // The copy, not the caller's object, is marked cached, written and pooled.
            final AdBase copy = adBean.resolve();
            if (copy == null) {
                ErrorLogger.info("copy is null");
                return;
            }

            try {
                //最终名称：父级id + 子级id + .dat
                String key = copy.getExt().getParentId() + copy.getAdData().getId();
                // Example: parent "p1" and id "a7" give "p1a7.dat"; remove rebuilds the same name
                // to delete it.
                File file = new File(PathConfig.getPrecacheDirFallback() + key + ".dat");

                // An existing file means this ad was already precached, so it is neither rewritten
                // nor pooled again.
                if (!FileUtils.isFileExists(file)) {
                    copy.getExt().markCached();

                    FileUtils.writeString(file, copy.getJson().toString());
                    this.addToMemory(copy.getExt().getParentId(), copy);

                    ErrorLogger.info("cache content: " + copy.getJson().toString());
                    ErrorLogger.info("cache file: " + file.getAbsolutePath());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 1.加载缓存目录下的.dat文件，超过一周的删除
     * 2.通过缓存文件解析adBean
     * 3.再缓存进memory当中
     */
    public final void loadCacheFiles() {
        // Sorting oldest first means pools are filled in age order.
        File[] files = (new File(PathConfig.getPrecacheDirFallback())).listFiles(new CacheFileFilter());
        if (files != null) {
            ErrorLogger.info(null + "loadCacheFile " + files.length);
            Arrays.sort(files, new CacheFileTimeComparator());
        }

        if (files != null && (files).length != 0) {
            long current = TimeUtils.currentTimeMillis();

            for (File file : files) {
                // 604800000 ms is 7 × 24 × 3600 × 1000, one week; older files are deleted without
                // being read.
                if (current - file.lastModified() > 604800000L) {//缓存时间 > 一周 -> 则删除掉
                    file.delete();
                } else {
                    try {
                        String content = FileUtils.readString(file);// 读取文件内容
                        JSONObject json = new JSONObject(content);

                        ErrorLogger.info("cached: " + json.toString());

                        // Ads are rebuilt as type 1; an ad with no package name is skipped but its
                        // file is left in place.
                        AdBase ad = AdFactory.getInstance().create(1, json);//再次解析生成AdBean
                        if (ad != null && !TextUtils.isEmpty((ad).getAdData().getAppInfo().packageName)) {
                            (ad).getExt().markCached();
                            DownloadTaskInfo info = AdCacheManager.getInstance().getTaskInfo((ad).getAdData().getDownloadUrl());

                            // The ad is pooled only if its download task is known, the app isn't
                            // installed and the file at path + name exists; otherwise its precache
                            // file is deleted.
                            if (info != null && !AppUtils.isInstalled((ad).getAdData().getAppInfo().packageName) && new File(info.getFilePath() + info.getFileName()).exists()) {
                                // ---> 存入memory当中
                                this.addToMemory(ad.getExt().getParentId(), ad);
                                ErrorLogger.info("load from Sdcard。。。: " + ad.getJson().toString() + ad.getAdData().getDownloadUrl());
                            } else {
                                ErrorLogger.info("缓存被删了： " + file.getAbsolutePath());
                                file.delete();
                            }
                        }
                    } catch (Exception e) {
                        // A read or parse failure is logged, the file is kept and the loop moves
                        // on to the next file.
                        ErrorLogger.error(e);
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * 存在则更新缓存，不存在则新建缓存
     */
    private synchronized void addToMemory(String key, AdBase ad) {
        // synchronized makes the check-then-create atomic, so two ads with a new parent id land in
        // the same pool.
        if (!this.memory.containsKey(key)) {
            AdPool ca = new AdPool();
            ca.add(ad);
            this.memory.put(key, ca);
        } else {
            AdPool ca = this.memory.get(key);
            if (ca != null) {
                ca.add(ad);
                this.memory.put(key, ca);
            }
        }
    }

    public final void remove(AdBase adBean) {
        String key = adBean.getExt().getParentId();
        // The file is deleted only when a pool exists for the parent id; otherwise it stays on
        // disk.
        if (this.memory != null && this.memory.containsKey(key)) {
            AdPool ca = this.memory.get(key);
            if (ca != null) {
                ca.remove(adBean);
                this.memory.put(key, ca);
            }

            File file = new File(PathConfig.getPrecacheDirFallback() + key + adBean.getAdData().getId() + ".dat");
            if (FileUtils.isFileExists(file)) {
                file.delete();
            }
        }

    }

    private static final class InstanceHolder {
        private static final ResponseCacheManager instance = new ResponseCacheManager();
    }

}
