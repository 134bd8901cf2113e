/*
 * Maps an ad type code to the list of platform ids that may serve it. It intersects a fixed
 * per-type candidate list with the modules registered in ModuleManager, then drops ids the device
 * cannot use. Each type's result is computed on its first request, and the same list object is
 * returned for the rest of the process. Later changes to ModuleManager.moduleTypeList are
 * therefore not reflected.
 */
package com.ak.torch.base.config;

import android.os.Build;

import com.ak.base.log.ErrorLogger;
import com.ak.base.utils.CommonUtils;
import com.ak.torch.base.module.ModuleManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PlatformFilter {

    // 各类型对应的候选平台列表
    private static List<Integer> rewardVideoPlatforms = Arrays.asList(1, 9, 2, 6);
    private static List<Integer> allPlatforms = Arrays.asList(1, 2, 6, 9);
    private static List<Integer> semiNativePlatforms = Arrays.asList(1, 2, 6, 9);
    private static List<Integer> nativeSplashPlatforms = Arrays.asList(1, 2);
    private static List<Integer> renderSplashPlatforms = Arrays.asList(1, 2, 6, 9, 4);
    private static List<Integer> pausePlatforms = Arrays.asList(1);
    private static List<Integer> expressPlatforms = Arrays.asList(1, 2, 6, 9);
    private static List<Integer> rewardVideoFiltered = null;
    private static List<Integer> defaultFiltered = null;
    private static List<Integer> semiNativeFiltered = null;
    private static List<Integer> nativeSplashFiltered = null;
    private static List<Integer> renderSplashFiltered = null;
    private static List<Integer> expressFiltered = null;

    /**
     * 通过类型获取广告源
     */
    public static List<Integer> getPlatforms(int type) {
        // Types 3, 11, 5, 6 and 14 have their own candidate lists; every other value, including 0
        // or negatives, falls to the default list. The lazy fill is unsynchronized, so two threads
        // may both compute it.
        switch (type) {
            case 3:
                if (rewardVideoFiltered == null) {
                    rewardVideoFiltered = filterPlatforms(rewardVideoPlatforms);
                }
                return rewardVideoFiltered;
            case 11:
                if (semiNativeFiltered == null) {
                    semiNativeFiltered = filterPlatforms(semiNativePlatforms);
                }
                return semiNativeFiltered;
            case 5:
                if (nativeSplashFiltered == null) {
                    nativeSplashFiltered = filterPlatforms(nativeSplashPlatforms);
                }
                return nativeSplashFiltered;
            case 6:
                if (renderSplashFiltered == null) {
                    renderSplashFiltered = filterPlatforms(renderSplashPlatforms);
                }
                return renderSplashFiltered;
            case 14:
                if (expressFiltered == null) {
                    expressFiltered = filterPlatforms(expressPlatforms);
                }
                return expressFiltered;
            default:
                if (defaultFiltered == null) {
                    defaultFiltered = filterPlatforms(allPlatforms);
                }
                return defaultFiltered;
        }
    }

    /**
     * 只保留 SDK 已聚合且当前设备可用的平台
     */
    private static List<Integer> filterPlatforms(List<Integer> platforms) {
        ErrorLogger.log("SDK聚合支持的平台：" + ModuleManager.moduleTypeList.toString());
        ErrorLogger.log("当前渲染形式支持的广告平台：" + platforms.toString());
        // The candidate lists come from Arrays.asList, which is fixed-size, so retainAll would
        // throw on them when it needs to remove; the copy is filtered instead. retainAll keeps
        // candidate order, so type 3 stays in the order 1, 9, 2, 6 after filtering.
        List<Integer> result = new ArrayList<>();
        result.addAll(platforms);
        //滤掉不能出现的平台
        result.retainAll(ModuleManager.moduleTypeList);
        //android 4.4以下版本过滤平台9
        if (result.contains(9)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Passing a boxed Integer removes by value; remove with a plain int 9 would mean
                // index 9.
                result.remove(new Integer(9));
            }
        }
        // Worked case for type 6 with registered modules 1, 2 and 4: the candidates 1, 2, 6, 9, 4
        // narrow to 1, 2, 4. On a device whose manufacturer string differs from the one compared
        // below, 4 is also dropped, giving 1, 2.
        if (result.contains(4)) {
            //非OPPO设备过滤平台4
            if (!CommonUtils.getManufacturer().equalsIgnoreCase("OPPO")) {
                result.remove(new Integer(4));
            }
        }
        return result;
    }
}
