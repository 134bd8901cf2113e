/*
 * Downloads a reward ad's video into a dated folder and verifies it before handing back the local
 * path. The constructor schedules FileUtils.cleanExcept on the reward directory, sparing today's
 * folder. cacheVideo then runs in the background: it reads the video URL and MD5 from the ad's
 * material, reuses or downloads the file, and checks it. On success the material's video is
 * rewritten to the local path, stored in cachedBean, and cacheDone is set. Each failure path
 * reports a code to the listener, logs it and sends a tracking event.
 */
package com.ak.torch.core.loader.view.reward;

import android.text.TextUtils;

import com.ak.base.file.FileUtils;
import com.ak.base.log.ErrorLogger;
import com.ak.base.text.StringHelper;
import com.ak.base.utils.TimeUtils;
import com.ak.concurrent.executor.AsyncExecutor;
import com.ak.concurrent.task.NamedTask;
import com.ak.torch.base.bean.MaterialInfo;
import com.ak.torch.base.config.PathConfig;
import com.ak.torch.base.download.DownloadListener2;
import com.ak.torch.base.download.FileDownloader;
import com.ak.torch.core.ad.TorchNativeAd;
import com.ak.torch.core.track.AdEventTracker;

import java.io.File;

/**
 * 缓存激励视频<br/>
 */

public final class RewardVideoCache {

    CacheListener listener;
    TorchNativeAd nativeAd;
    /**
     * Written on the background thread that checks the download; it is volatile so other threads
     * reading it see the update.
     */
    volatile MaterialInfo cachedBean;
    CachePath paths;
    /**
     * Set only after listener.onCacheSuccess returns, so code running inside that callback still
     * reads false.
     */
    volatile boolean cacheDone = false;

    public RewardVideoCache(TorchNativeAd nativeAd, CacheListener listener) {
        this.listener = listener;
        this.nativeAd = nativeAd;
        this.paths = new CachePath();
        AsyncExecutor.execute(new NamedTask("rwd_vd_clean", 99) {
            @Override
            public Object call() {
                FileUtils.cleanExcept(paths.getBaseDir(), paths.getDateDir());
                return null;
            }
        });
    }

    /**
     * 获取视频素材<br/>
     * 1.每次都会检查素材是否已经存在~存在则不再下载
     */
    public final void cacheVideo() {
        ErrorLogger.logMessage("激励视频素材正在保存到本地");
        AsyncExecutor.execute(new NamedTask("rwd_vd_clean", 99) {
            @Override
            public Object call() {
                final MaterialInfo material = nativeAd.getINativeAdapter().getAdBean().getCreative().getMaterial();
                // An empty video URL means the ad carries no video. This fails at once with
                // 30030002, without touching the disk.
                final String videoUrl = material.toJson(true).optString("video");
                if (TextUtils.isEmpty(videoUrl)) {
                    String msg = "返回非视频广告";
                    if (listener != null) {
                        listener.onCacheFailed(30030002, msg);
                    }
                    ErrorLogger.logMessage("激励视频预加载过程失败：" + msg);
                    if (nativeAd != null && nativeAd.getINativeAdapter() != null) {
                        new AdEventTracker(nativeAd.getINativeAdapter().getTkBean(), 1, 0, 0).withError(30030002, msg).report();
                    }
                    return null;
                }
                // The file name is derived from the URL, so the same URL maps to the same file
                // within a day's folder and a repeat call can reuse it.
                String fileName = StringHelper.toFileName(videoUrl);
                DownloadListener2 downloadListener = new DownloadListener2() {
                    @Override
                    public void onSuccess(String url, File downloadFile) {
                        try {
                            if (downloadFile != null && downloadFile.exists()) {
                                String targetMD5 = material.toJson(true).optString("video_md5");//素材中的md5
                                // The expected MD5 is read from the material JSON. On a mismatch
                                // the file is deleted, so the next cacheVideo call downloads it
                                // again instead of reusing a bad copy.
                                if (FileUtils.checkMd5(downloadFile, targetMD5)) {
                                    // Holds the file's absolute path, which replaces the remote
                                    // URL as the material's video.
                                    String fileMD5 = downloadFile.getAbsolutePath();
                                    material.setVideo(fileMD5);
                                    cachedBean = material;
                                    if (listener != null) {
                                        listener.onCacheSuccess();
                                    }
                                    cacheDone = true;
                                    ErrorLogger.logMessage("激励视频广告预加载成功:" + fileMD5);
                                } else {
                                    String msg = "激励视频MD5校验未通过";
                                    if (listener != null) {
                                        listener.onCacheFailed(30030003, msg);
                                    }
                                    ErrorLogger.logMessage("激励视频预加载过程失败：" + msg);
                                    if (nativeAd != null && nativeAd.getINativeAdapter() != null) {
                                        new AdEventTracker(nativeAd.getINativeAdapter().getTkBean(), 1, 0, 0).withError(30030003, msg).report();
                                    }
                                    FileUtils.delete(downloadFile);//文件有误，删除掉
                                }
                            } else {
                                String msg = "广告缓存文件为空";
                                if (listener != null) {
                                    listener.onCacheFailed(30030001, msg);
                                }
                                ErrorLogger.logMessage("激励视频预加载过程失败：" + msg);
                                if (nativeAd != null && nativeAd.getINativeAdapter() != null) {
                                    new AdEventTracker(nativeAd.getINativeAdapter().getTkBean(), 1, 0, 0).withError(30030001, msg).report();
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while checking the file, including one thrown from
                            // listener.onCacheSuccess, is reported as 30030004.
                            ErrorLogger.logException(e);
                            String msg = "文件 Exception:" + e.getMessage();
                            if (listener != null) {
                                listener.onCacheFailed(30030004, msg);
                            }
                            ErrorLogger.logMessage("激励视频预加载过程失败：" + msg);
                            if (nativeAd != null && nativeAd.getINativeAdapter() != null) {
                                new AdEventTracker(nativeAd.getINativeAdapter().getTkBean(), 1, 0, 0).withError(30030004, msg).report();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String url, String msg) {
                        // Download failures use the same code, 30030001, as the missing-file case.
                        if (listener != null) {
                            listener.onCacheFailed(30030001, msg);
                        }
                        ErrorLogger.logMessage("激励视频预加载过程失败：" + msg);
                        if (nativeAd != null && nativeAd.getINativeAdapter() != null) {
                            new AdEventTracker(nativeAd.getINativeAdapter().getTkBean(), 1, 0, 0).withError(30030001, msg).report();
                        }
                    }
                };
                File file = new File(paths.getFullDir() + fileName);
                // An existing file skips the download but still goes through onSuccess, so a
                // cached copy is MD5-checked on every call. The empty URL argument is not read by
                // that handler.
                if (file.exists()) {
                    downloadListener.onSuccess("", file);
                } else {
                    FileDownloader.getInstance().download(videoUrl, paths.getFullDir(), fileName, "", downloadListener);
                }
                return null;
            }
        });
    }

    /**
     * 缓存回调
     */
    public interface CacheListener {
        /**
         * 素材已加载完成
         */
        void onCacheSuccess();

        /**
         * 素材加载失败
         *
         * @param code 错误代码
         * @param msg  错误信息
         */
        void onCacheFailed(int code, String msg);
    }

    /**
     * 缓存路径构造器
     */
    final class CachePath {

        private String baseDir;
        private String dateDir;

        final String getFullDir() {
            // The base directory is joined to the date folder with no separator between them, and
            // then a separator is appended.
            return getBaseDir() + getDateDir() + File.separator;
        }

        final String getBaseDir() {
            if (TextUtils.isEmpty(baseDir)) {
                // Resolved on first use and kept, so later calls do not query PathConfig again.
                baseDir = PathConfig.getRewardDir();
            }
            return baseDir;
        }

        final String getDateDir() {
            if (TextUtils.isEmpty(dateDir)) {
                // Fixed on first read, so one instance keeps using the same day folder even after
                // the date changes.
                dateDir = TimeUtils.formatNow("yyyyMMdd");
            }
            return dateDir;
        }
    }
}
