/*
 * Wraps an AdAdapter and exposes its ad data through getters that replace a null result with a
 * fixed default: -1, an empty string, the string "-1" or a new empty JSONObject. The adapter is
 * given once in the constructor and kept in a protected field that subclasses call directly. The
 * class also defines constants for video status and dislike reasons, and holds an arbitrary object
 * set from outside. checkArgs only logs whether a click's view size and touch points look
 * plausible.
 */
package com.ak.torch.core.ad;

import android.graphics.Point;
import android.view.View;

import com.ak.base.log.ErrorLogger;
import com.ak.torch.base.adapter.AdAdapter;

import org.json.JSONObject;

/**
 * Description: 信息流广告基类
 */
abstract class NativeAdBase {

    /**
     * Shared with subclasses, which forward their calls to it; the classes here only set it in the
     * constructor.
     */
    protected AdAdapter mNativeAdapter;
    //视频开始或播放
    public static final int VIDEO_START = 81;
    //视频暂停
    public static final int VIDEO_PAUSE = 82;
    //视频继续
    public static final int VIDEO_CONTINUE = 83;
    //视频退出
    public static final int VIDEO_EXIT = 84;
    //视频完成
    public static final int VIDEO_COMPLETE = 85;
    /**
     * dislike
     * 1.不感兴趣广告id
     */
    public static final int DISLIKE_ADID = 1;
    /**
     * dislike
     * 2.不感兴趣行业
     */
    public static final int DISLIKE_INDUSTRY = 2;
    /**
     * dislike
     * 3.屏蔽下载类广告
     */
    public static final int DISLIKE_DOWNLOAD = 3;
    /**
     * dislike
     * 4.屏蔽所有广告
     */
    public static final int DISLIKE_ALL = 4;
    //x或y最小值
    private int MIN_X_OR_Y = 1;
    /**
     * Opaque object stored and returned exactly as given; nothing in these classes reads it.
     */
    private Object mOriginal;

    public Object getOriginalObj() {
        return mOriginal;
    }

    public void setOriginal(Object original) {
        mOriginal = original;
    }

    public NativeAdBase(AdAdapter nativeAdapter) {
        mNativeAdapter = nativeAdapter;
    }

    /**
     * This is a diagnostic check only. It logs and returns, never throws, and callers forward the
     * click whatever it finds. A missing or zero-sized view, or a null point, ends it early.
     * Otherwise each point must lie within 1..width and 1..height. For example, with a 300x200
     * view, a down point of (0, 50) fails because x < 1, so the error line is logged.
     */
    protected void checkArgs(View touchableView, Point rawDownP, Point rawUpP) {
        int touchableX = touchableView == null ? 0 : touchableView.getWidth();
        int touchableY = touchableView == null ? 0 : touchableView.getHeight();
        ErrorLogger.log(new StringBuilder()
                .append("广告点击：区域")
                .append("\ntouchableX:").append(touchableX)
                .append("\ntouchableY:").append(touchableY)
                .toString());
        if (touchableX == 0 || touchableY == 0) {
            ErrorLogger.log("广告点击：获取不到点击区域");
            return;
        }
        ErrorLogger.log(new StringBuilder()
                .append("广告点击：位置")
                .append("\ndownP:").append(rawDownP)
                .append("\nupP:").append(rawUpP)
                .toString());
        if (rawDownP == null || rawUpP == null) {
            ErrorLogger.log("广告点击：获取不到点击位置");
            return;
        }
        ErrorLogger.log(new StringBuilder()
                .append("广告点击：坐标")
                .append("\ndownP:").append(rawDownP.x).append(" ").append(rawDownP.y)
                .append("\nupP:").append(rawUpP.x).append(" ").append(rawUpP.y)
                .toString());
        //如果坐标小于最小值，或大于寬高也视为异常情况
        if (rawDownP.x < MIN_X_OR_Y || rawDownP.y < MIN_X_OR_Y || rawDownP.x > touchableX || rawDownP.y > touchableY ||
                rawUpP.x < MIN_X_OR_Y || rawUpP.y < MIN_X_OR_Y || rawUpP.x > touchableX || rawUpP.y > touchableY) {
            ErrorLogger.log("广告点击：获取点击坐标错误");
        }
    }

    /**
     * 值为null时返回默认值
     */
    @SuppressWarnings("unchecked")
    public <T> T check(Object value, Object defaultValue) {
        // The cast is unchecked, so a default of the wrong type fails only at the caller's cast.
        // For example, check(null, -1) yields an Integer -1, which getActionType unboxes.
        if (value == null) {
            return (T) defaultValue;
        }
        return (T) value;
    }

    /**
     * 获取广告动作
     */
    public int getActionType() {
        return (Integer) check(mNativeAdapter.getActionType(), -1);
    }

    /**
     * 获取AppPkg状态
     * -1.信息流没有
     * 1 应用安装
     * 2 应用打开
     */
    public int getAPPStatus() {
        return (Integer) check(mNativeAdapter.getAPPStatus(), -1);
    }


    /**
     * 获取广告spaceId
     */
    @Deprecated
    public String getAdSpaceId() {
        return (String) check(mNativeAdapter.getAdSpaceId(), "");
    }

    /**
     * 获取广告包名
     * 若是返回空信息则为H5广告
     * 需要用到：安装类型、以及打开应用的包名
     * 此處只用於打開應用
     */
    public JSONObject getAPPInfo() {
        // The default JSONObject is built on every call, even when the adapter returns a non-null
        // value, because the argument is evaluated first.
        return (JSONObject) check(mNativeAdapter.getAPPInfo(), new JSONObject());
    }

    /**
     * 获取广告key(请求唯一键值)
     */
    public String getKey() {
        // Here the default is the string "-1", not an empty string as in getAdSpaceId.
        return (String) check(mNativeAdapter.getKey(), "-1");
    }

    /**
     * 获取content
     */
    public JSONObject getContent() {
        return (JSONObject) check(mNativeAdapter.getContent(), new JSONObject());
    }

    /**
     * 渠道广告位id
     */
    public String getAdSourceSpaceId() {
        // No null default here: the space id comes straight from the adapter's space bean.
        return mNativeAdapter.getPlSpace().spaceId;
    }

    /**
     * 万花筒广告位Id
     */
    public String getTorchAdSpaceId() {
        return mNativeAdapter.getTkBean().getTorchSpaceId();
    }

}
