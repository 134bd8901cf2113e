/*
 * Builds the absolute paths the SDK stores files under; every directory getter ends in a separator
 * so a file name can be appended directly. Paths hang off two roots: getRootDir uses the primary
 * storage directory, falling back to the secondary one when the primary is empty, while most
 * others use StorageUtils.getBaseDir. The external APK directory uses the platform external
 * storage root instead. Each call rebuilds the string, and nothing is created on disk here.
 */
package com.ak.torch.base.config;

import android.os.Environment;
import android.text.TextUtils;

import com.ak.base.text.StringHelper;
import com.ak.base.utils.StorageUtils;

import java.io.File;

/**
 * 路径文件配置
 *
 */
public final class PathConfig {
    /**
     * Includes its own trailing separator, so the subfolder names below are appended without
     * adding another.
     */
    private static String rootDirName = "torch" + File.separator;

    public static String getRootDir() {
        String path = StorageUtils.getPrimaryDir();
        if (TextUtils.isEmpty(path)) {
            path = StorageUtils.getSecondaryDir();
        }
        return path + rootDirName;
    }

    //激励视频
    public static String getRewardDir() {
        return getRootDir() + "reward" + File.separator;
    }

    /**
     * 取sd卡安装包路径
     */
    public static String getApkDir() {
        return getRootDir() + "apk" + File.separator;
    }

    public static String getPrecacheDir() {
        return getRootDir() + "precache" + File.separator;
    }

    public static String getPrecacheDirFallback() {
        return StorageUtils.getBaseDir() + "precache" + File.separator;
    }

    /**
     * 取外部安装包目录
     */
    public static String getExternalApkDir() {
        return Environment.getExternalStorageDirectory() + File.separator + rootDirName + "apk" + File.separator;
    }

    /**
     * 取广告资源路径
     */
    public static String getAdResDir() {
        return getRootDir() + "adres" + File.separator + "pic" + File.separator;
    }

    /**
     * @return 共享文件目录
     */
    public static String getSharedDir() {
        return StorageUtils.getBaseDir() + rootDirName + "shared" + File.separator;
    }

    /**
     * @return 核心文件目录
     */
    public static String getCoreDir() {
        // compareVersions returns whichever argument is higher, so this holds only when 1.11 is
        // above the SDK version. With 5.12 the first segments compare 1 < 5, the call returns
        // 5.12, and the path becomes base + torch/core/5.12/. Equal versions return -1, which also
        // selects the versioned path.
        if (VersionUtils.compareVersions("1.11", GlobalConfig.getSdkVersion()).equals("1.11")) {//当前版本低于1.11时不区分版本目录
            return StorageUtils.getBaseDir() + rootDirName + "core" + File.separator;
        }
        return StorageUtils.getBaseDir() + rootDirName + "core" + File.separator + GlobalConfig.getSdkVersion() + File.separator;
    }

    /**
     * @return 单个文件目录
     */
    public static String getSingleDir() {
        return StorageUtils.getBaseDir() + rootDirName + "single" + File.separator;
    }

    /**
     * @return 日志缓存文件目录
     */
    public static String getLogCacheDir() {
        return StorageUtils.getBaseDir() + rootDirName + "logcache" + File.separator;
    }

    /**
     * @return 崩溃日志文件目录
     */
    public static String getCrashLogDir() {
        return StorageUtils.getBaseDir() + rootDirName + "carshlog" + File.separator;
    }


    public static String getAdBeanDir() {
        return StorageUtils.getBaseDir() + rootDirName + "adbean" + File.separator;
    }

    public static String getUnactiveTkDir() {
        return StorageUtils.getBaseDir() + rootDirName + "unactivetk" + File.separator;
    }

    public static String getTcConFile() {
        return StorageUtils.getBaseDir() + rootDirName + "tc" + File.separator + "tc" + ".con";
    }

    public static String getTcConFileFor(String token) {
        // Hashing the token with StringHelper.hash gives each token its own .con file next to the
        // shared tc.con, without the raw token appearing in the file name.
        return StorageUtils.getBaseDir() + rootDirName + "tc" + File.separator + StringHelper.hash(token) + ".con";
    }
}
