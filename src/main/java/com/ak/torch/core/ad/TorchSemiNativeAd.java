package com.ak.torch.core.ad;

import android.support.annotation.NonNull;
import android.view.View;

import com.ak.torch.base.bean.AdItem;
import com.ak.torch.base.util.InnerActionUtil;
import com.ak.torch.common.presenter.TorchDownloadListener;
import com.ak.torch.common.presenter.TorchEventListener;
import com.ak.torch.common.presenter.TorchVideoListener;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.view.TorchNativeMediaView;
import com.ak.torch.core.view.TorchNativeRootView;

import java.util.List;

import org.json.JSONObject;

/**
 * Description：半自渲染相关接口
 */
public interface TorchSemiNativeAd {

    /**
     * bindAdToView(该方法必调用)
     */
    void bindAdToView(@NonNull TorchNativeRootView root, @NonNull List<View> clickViews);


    /**
     * bindAdToView(该方法必调用)
     */
    void bindAdToView(@NonNull TorchNativeRootView root, @NonNull List<View> glClickViews, @NonNull List<View> allClickViews);

    /**
     * 广告视频
     */
    void bindMediaView(@NonNull TorchNativeMediaView videoView);

    /**
     * 广告播放状态监听
     */
    void setVideoListener(TorchVideoListener<TorchSemiNativeAd> videoListener);

    /**
     * 恢复广告下载状态
     */
    void changeDownloadStatus();

    /**
     * 广告下载状态监听
     */
    void setDownloadListener(TorchDownloadListener<TorchSemiNativeAd> downloadListener);

    /**
     * 广告界面关闭
     */
    void onAdClosed();

    /**
     * 广告效果跟踪监听
     */
    void setEventListener(TorchEventListener<TorchSemiNativeAd> eventListener);


    /**
     * 获取广告样式类型
     */
    int getShowMode();

    /**
     * 获取广告图片列表
     */
    List<String> getImageList();

    /**
     * 获取大图图片链接
     */
    String getContentImg();

    /**
     * 获取按钮的文案
     */
    String getButtonText();

    /**
     * 获取图片宽
     */
    int getImageWidth();

    /**
     * 获取图片高
     */
    int getImageHeight();

    /**
     * 获取广告数据源（渠道名称）
     */
    String getAdSourceName();

    /**
     * 获取广告数据源（icon）
     */
    String getAdSourceIcon();

    /**
     * 渠道广告位id
     */
    String getAdSourceSpaceId();

    /**
     * 万花筒广告位Id
     */
    String getTorchAdSpaceId();

    /**
     * 渠道标号
     */
    int getAdSourceId();

    /**
     * 获取广告标题
     */
    String getTitle();

    /**
     * 获取广告描述
     */
    String getDescription();

    /**
     * 获取AppPkg状态
     * -1.信息流没有
     * 1 应用安装
     * 2 应用打开
     */
    int getAPPStatus();

    /**
     * 获取广告logo，如(广告)
     */
    String getAdLogo();

    /**
     * 获取广告跳转类型
     */
    int getActionType();

    /**
     * 是否包含视频
     */
    boolean hasVideo();

    /**
     * 广告的key
     */
    AdItem getTk();

    /**
     * 点击帮助工具
     */
    InnerActionUtil getInnerActionUtil();

    /**
     * get防误点
     */
    int getZjs();

    /**
     * 获取模板id（开发者可根据模板id来区分是否是左右结构的广告）
     */
    int getTemplateId();

    /**
     * 获取策略JSON
     * 当前为带有所有的json串
     */
    JSONObject getStrategyExt();

    /**
     * 广告视频配置
     */
    void setVideoOption(TorchVideoOption mVideoOption);

}
