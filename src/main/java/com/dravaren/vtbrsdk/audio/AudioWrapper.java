/*
 * Holds four players (voice, background music, effect and view-click) that share one looper, and
 * serializes calls to them through synchronized methods. Only the voice player gets a listener, so
 * completion events and the priority checked by the caller come from speech alone. Pause, resume
 * and stop act on background music, voice and effect; view-click sounds are left to finish.
 */
package com.dravaren.vtbrsdk.audio;

import android.os.Looper;

import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.audio.base.IPlayerListener;

import java.util.List;

/**
 * 音频播放类辅助类
 */
class AudioWrapper {
    private static final String TAG = AudioWrapper.class.getSimpleName();

    private VTAudioPlayer bgmPlayer;
    private VTAudioPlayer voicePlayer;
    private VTAudioPlayer effectPlayer;
    private VTAudioPlayer viewClickPlayer;

    /**
     * All players post delayed starts on this looper, which the controller runs on its own audio
     * thread.
     */
    AudioWrapper(final Looper looper) {
        voicePlayer = new VTAudioPlayer(looper);
        bgmPlayer = new VTAudioPlayer(looper);
        effectPlayer = new VTAudioPlayer(looper);
        viewClickPlayer = new VTAudioPlayer(looper);
    }

    /**
     * 设置语音监听器
     *
     * @param listener 回调监听器
     */
    void setVoiceListener(IPlayerListener listener) {
        voicePlayer.setListener(listener);
    }

    /**
     * 播放背景音
     *
     * @param audios 播放项列表
     */
    synchronized void playBgmAudio(List<AudioItem> audios) {
        bgmPlayer.playAudios(audios);
    }

    /**
     * 播放语音
     *
     * @param audios 播放项列表
     */
    synchronized void playVoiceAudio(List<AudioItem> audios) {
        voicePlayer.playAudios(audios);
    }

    /**
     * 播放音效
     *
     * @param audios 播放项列表
     */
    synchronized void playEffectAudio(List<AudioItem> audios) {
        effectPlayer.playAudios(audios);
    }

    /**
     * 播放点击音效
     *
     * @param audios 播放项列表
     */
    synchronized void playViewClickAudio(List<AudioItem> audios) {
        viewClickPlayer.playAudios(audios);
    }

    /**
     * 暂停所有音频播放
     */
    synchronized void pauseAllAudios() {
        bgmPlayer.pauseAudio();
        voicePlayer.pauseAudio();
        effectPlayer.pauseAudio();
    }

    /**
     * 恢复所有音频播放
     */
    synchronized void resumeAllAudios() {
        bgmPlayer.resumeAudio();
        voicePlayer.resumeAudio();
        effectPlayer.resumeAudio();
    }

    /**
     * 停止所有音频播放
     */
    synchronized void stopAllAudios() {
        bgmPlayer.stopAudio();
        voicePlayer.stopAudio();
        effectPlayer.stopAudio();
    }

    /**
     * Cuts speech and effects while background music keeps playing.
     */
    synchronized void stopAllAudiosButBgm() {
        voicePlayer.stopAudio();
        effectPlayer.stopAudio();
    }

    synchronized void stopEffectAudio() {
        effectPlayer.stopAudio();
    }

    /**
     * True when neither voice nor effect is playing; background music and click sounds are not
     * considered.
     */
    synchronized boolean isAllAudiosStopButBgm() {
        return !voicePlayer.isPlaying() && !effectPlayer.isPlaying();
    }

    synchronized boolean isVoicePlayerStop() { return !voicePlayer.isPlaying(); }

    /**
     * Not synchronized; reads the voice player's current priority, which is 0 when it is idle or
     * stopped.
     */
    int getCurrentVoicePriority() {
        return voicePlayer.getPriority();
     }
}
