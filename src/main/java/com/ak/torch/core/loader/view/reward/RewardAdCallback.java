package com.ak.torch.core.loader.view.reward;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import java.io.Serializable;

/**
 * 激励视频广告回调接口<br/>
 */

public interface RewardAdCallback extends Serializable {

    /**
     * 注册点击view
     */
    void registerClickView(View view);


    /**
     * 点击事件回调
     */
    void onClickWithPoints(Activity activity, View clickView, Point down, Point up);

    /**
     * 广告展示
     */
    void onAdShow();

    /**
     * 广告被关闭
     */
    void onAdClose();

    /**
     * 视频播放进度通知
     */
    void onVideoProgress(int newPerc);

    /**
     * 视频状态变化（事件 81 到 85）及播放位置
     */
    void onVideoChanged(View container, int event, int position);

}
