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
     * @param pageId 手指所在的页码
     * @param path   手指【指示】的素材路径 例如：“0/a.wav” 仅对点读类型的有效
     * @return 是否触发手指音频的播放 返回true则播放 反之则不播放
     */
    boolean onFingerDetectSuccess(@Nullable int[] pageId, @Nullable String[] path);

    /**
     * 对手指为进行服务端识别的结果
     *
     * @param errorCode 错误码
     * @param result    返回信息
     */
    void onFingerDetectFail(int errorCode, String result);
}
