package com.dravaren.vtbrsdk.listener;

import android.support.annotation.Nullable;

/**
 * Callback pair for finger detection; the success callback's return value decides whether the
 * finger audio is played.
 */
public interface IFingerDetectListener
{
    /**
     * 手指对点读的响应结果
     *
     * @param frameIndex 帧索引
     * @param extraData  内容：ClassID-123
     * @return 是否触发手指音频的播放 返回true则播放 反之则不播放
     */
    boolean onFingerDetectSuccess(@Nullable int[] frameIndex, @Nullable String[] extraData);

    /**
     * 对手指为进行服务端识别的结果
     *
     * @param errorCode 错误码
     * @param result    返回信息
     */
    void onFingerDetectFail(int errorCode, String result);
}
