/*
 * Obtains the device OAID and stores it through CommonUtils.setOaid and PrefsStore. initOAID runs
 * only on API 24 and later or on devices that pass isHuaWei. It asks the MSA library through
 * MiitHelper, which answers in OnIdsAvalId, or, when that library is absent, queries
 * HwOaidAidlUtil, which answers in onSuccess or onFail. An empty MSA result falls back to the
 * cached value, then the HwOaidAidlUtil query, then an empty string.
 */
package com.ak.torch.base.oaid;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ak.base.app.AppContext;
import com.ak.base.log.ErrorLogger;
import com.ak.base.utils.CommonUtils;
import com.ak.torch.base.config.PrefsStore;
import com.ak.torch.base.oaid.huawei.HwOaidAidlUtil;
import com.ak.torch.base.oaid.huawei.HwOaidCallback;
import com.bun.miitmdid.core.JLibrary;

/**
 * OAID工具类
 */
public class OAIDUtil implements AppIdsUpdater, HwOaidCallback {

    /**
     * The holder class defers creating the single instance until the first getInstance call.
     */
    private static class SingletonHolder {
        static OAIDUtil instance = new OAIDUtil();
    }

    public static OAIDUtil getInstance() {
        return SingletonHolder.instance;
    }


    /**
     * 初始化OAID
     */
    public void initOAID() {
        if (!supportMSA()) {
            return;
        }

        if (!checkMSAExist()) {
            ErrorLogger.error("OAIDUtil initOAID MSA SDK not exist");
            if (isHuaWei()) {
                getHuaWeiOaid();
            }
            return;
        }

        try {
            // Any Throwable from starting the library is logged and leaves the OAID unset.
            JLibrary.InitEntry(AppContext.getContext());
            MiitHelper miitHelper = new MiitHelper(this);
            miitHelper.getDeviceIds(AppContext.getContext());
        } catch (Throwable e) {
            ErrorLogger.error("MSA Throwable:" + e.getMessage());
        }
    }


    /**
     * 华为设备或系统N(24)及以上才尝试获取oaid
     *
     * @return 如果返回true就开启oaid，返回false就不开启，避免浪费时间
     */
    private boolean supportMSA() {
        if (isHuaWei() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return true;
        }
        return false;
    }


    /**
     * OAID回调回来
     * 为空时依次尝试缓存值、华为接口，最后置为空
     *
     * @param s id值
     */
    @Override
    public void OnIdsAvalId(@NonNull String s) {
        if (!TextUtils.isEmpty(s)) {
            CommonUtils.setOaid(s);
            PrefsStore.saveOaid(s);
        } else {
            // The cached value is read from the "device_oaid" preference key and is not saved
            // again.
            String oaid = PrefsStore.getPreferences().getString("device_oaid", null);
            if (!TextUtils.isEmpty(oaid)) {
                CommonUtils.setOaid(oaid);
                return;
            }

            if (isHuaWei()) {
                getHuaWeiOaid();
                return;
            }

            CommonUtils.setOaid("");
        }
    }

    @Override
    public void onSuccess(String oaid, boolean isLimitAdTracking) {
        PrefsStore.saveOaid(oaid);
        CommonUtils.setOaid(oaid);
    }

    @Override
    public void onFail(String fail) {
        CommonUtils.setOaid("");
    }

    /**
     * 检查MSA是否存在
     */
    private boolean checkMSAExist() {
        Class<?> classInfo = null;
        try {
            // Looks the class up by name so its absence is reported as false rather than thrown.
            classInfo = Class.forName("com.bun.miitmdid.core.JLibrary");
            if (null == classInfo)
                return false;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    // 获取华为Oaid
    private void getHuaWeiOaid() {
        HwOaidAidlUtil aidlUtil = new HwOaidAidlUtil(AppContext.getContext());
        aidlUtil.getOaid(this);
    }


    // 是否是华为
    private boolean isHuaWei() {
        // Matches the brand case-insensitively against exactly two strings; other brands never use
        // the HwOaidAidlUtil fallback.
        if (Build.BRAND.equalsIgnoreCase("Huawei") || Build.BRAND.equalsIgnoreCase("Honor")) {
            return true;
        }
        return false;
    }

}
