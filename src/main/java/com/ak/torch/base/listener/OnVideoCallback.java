/*
 * Receives video playback events; pause, continue and stop carry an int position, and buffering
 * reports an int progress value.
 */
package com.ak.torch.base.listener;

public interface OnVideoCallback {

    /**
     * 开始播放
     */
    void onVideoPlayed();

    /**
     * 暂停播放
     */
    void onVideoPaused(int position);

    /**
     * 继续播放
     */
    void onVideoContinue(int position);


    /**
     * 停止播放
     */
    void onVideoStopped(int position);


    /**
     * 播放完成
     */
    void onVideoCompleted();


    // 视频缓存播放
    void onBufferReady(int progress);

}
