/*
 * Singleton that moves audio work onto its own HandlerThread: play, stop, pause and resume
 * requests are posted to the audio handler, which drives the wrapper's players, while voice start
 * and completion events come back through the inner listener and are re-posted to the main handler
 * for the registered state listeners. init must run before use, and exit releases the thread,
 * wrapper and handlers. New voice and page audio pass a priority gate against the voice player's
 * current priority, which falls back to 0 once that player stops, errors or finishes its batch. A
 * shared type flag tags each callback as system or page audio.
 */
package com.dravaren.vtbrsdk.audio;

import android.os.Handler;
import android.os.HandlerThread;

import com.dravaren.vtbrsdk.audio.base.AudioConfig;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.audio.base.IPlayerListener;
import com.dravaren.vtbrsdk.listener.IAudioStateListener;
import com.dravaren.vtbrsdk.utils.BehaviorTracker;
import com.dravaren.vtbrsdk.utils.LogUtil;

import java.util.ArrayList;

/**
 * 音频控制类
 */
public class VTAudioCtrl {
    private static final String TAG = VTAudioCtrl.class.getSimpleName();

    /**
     * Type codes passed to state listeners so they can tell system sounds from page audio.
     */
    public final static int TYPE_SYS_AUDIO = 1;
    public final static int TYPE_PAGE_AUDIO = 2;

    private HandlerThread mHandlerThread;
    private AudioWrapper mAudioWrapper;
    private Handler mAudioHandler;
    private Handler mMainUiHandler;
    private AudioInnerListener mAudioListener;
    /**
     * Written from the calling thread by register and exit, read on the main thread by the
     * dispatch loops below.
     */
    private ArrayList<IAudioStateListener> mAudioListeners = new ArrayList<>();

    /**
     * Constructor
     */
    private VTAudioCtrl() {
    }

    /**
     * Shared Instance
     */
    public static VTAudioCtrl getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Singleton holder
     */
    public static class SingletonHolder {
        /**
         * Created on the first getInstance call, when the holder class is initialized; the JVM
         * runs that initialization once even under concurrent calls.
         */
        private static final VTAudioCtrl sInstance = new VTAudioCtrl();
    }

    /**
     * 初始化音频控制类
     */
    public void init() {
        // init must run before any playback or pause call; pause and resume do not check
        // isAvailable and would throw on a null handler. A second init without exit ends the
        // previous audio thread.
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mAudioWrapper = new AudioWrapper(mHandlerThread.getLooper());
        mAudioHandler = new Handler(mHandlerThread.getLooper());
        // The no-argument Handler binds to the calling thread's looper, so init must run on a
        // looper thread, and that thread receives every listener callback.
        mMainUiHandler = new Handler();
        mAudioListener = new AudioInnerListener();
        // Only the voice player reports events, so state listeners hear about speech only.
        mAudioWrapper.setVoiceListener(mAudioListener);
    }

    /**
     * 退出音频控制类
     */
    public void exit() {
        // Queued play and stop posts are dropped before the wrapper is released, so none of them
        // can run on a null wrapper; the stop itself runs here on the calling thread.
        mAudioHandler.removeCallbacksAndMessages(null);
        mAudioWrapper.stopAllAudios();
        mAudioWrapper.setVoiceListener(null);
        mAudioListeners.clear();
        mAudioWrapper = null;
        mAudioHandler = null;
        // Drops callbacks not yet delivered to the state listeners.
        mMainUiHandler.removeCallbacksAndMessages(null);
        mMainUiHandler = null;
        mHandlerThread.quit();
        mHandlerThread = null;
    }

    public void registerAudioStateListener(IAudioStateListener listener) {
        mAudioListeners.add(listener);
    }

    /**
     * 运行系统音频
     *
     * @param audio 播放项
     */
    public void playSysAudio(AudioItem audio) {
        LogUtil.i(TAG, "audio: " + audio);

        AudioConfig audioConfig = new AudioConfig();
        // 类型：0 语音，1 背景音，2 音效，3 点击音效
        switch (audio.getType()) {
            case AudioItem.TYPE_VOICE:
                // Example: while a priority-3 voice is playing, a priority-2 voice is refused and
                // a priority-3 one is accepted.
                if (!checkPriority(audio.getPriority())) {
                    LogUtil.w(TAG, "priority is bellow current priority, can't play");
                    return;
                }
                audioConfig.putVoiceAudio(audio);
                break;
            case AudioItem.TYPE_BGM:
                audioConfig.setBgmAudio(audio);
                break;
            case AudioItem.TYPE_EFFECT:
                audioConfig.putEffectAudio(audio);
                break;
            case AudioItem.TYPE_VIEW_CLICK:
                audioConfig.putViewClickAudio(audio);
                break;
            default:
                break;
        }
        // The flag lives on the shared listener, so this also retags events from page audio still
        // playing.
        mAudioListener.setType(TYPE_SYS_AUDIO);
        playAudioConfig(audioConfig);
    }

    /**
     * 播放系统音频
     *
     * @param audios 播放项数组
     */
    public void playSysAudios(AudioItem[] audios) {
        // Returning here also keeps the log line below from reading a missing first element.
        if (audios.length == 0) {
            return;
        }
        LogUtil.i(TAG, "audios[0]: " + audios[0]);

        AudioConfig audioConfig = new AudioConfig();
        for (AudioItem audio : audios) {
            switch (audio.getType()) {
                case AudioItem.TYPE_VOICE:
                    // One low-priority voice item abandons the whole batch, including background
                    // music or effects collected before it.
                    if (!checkPriority(audio.getPriority())) {
                        LogUtil.w(TAG, "priority bellow current priority, can't play");
                        return;
                    }
                    audioConfig.putVoiceAudio(audio);
                    break;
                case AudioItem.TYPE_BGM:
                    audioConfig.setBgmAudio(audio);
                    break;
                case AudioItem.TYPE_EFFECT:
                    audioConfig.putEffectAudio(audio);
                    break;
                case AudioItem.TYPE_VIEW_CLICK:
                    audioConfig.putViewClickAudio(audio);
                    break;
                default:
                    break;
            }
        }

        mAudioListener.setType(TYPE_SYS_AUDIO);
        playAudioConfig(audioConfig);
    }

    public synchronized void playPageAudio(AudioConfig audioConfig) {
        if (!checkPriority(audioConfig.priority)) {
            LogUtil.w(TAG, "priority bellow current priority, can't play");
            return;
        }
        // Stopping first clears pending posts and queues a stop; the handler runs messages in
        // order, so the stop finishes before the new plays below start.
        stopAllAudios();
        mAudioListener.setType(TYPE_PAGE_AUDIO);
        playAudioConfig(audioConfig);
    }

    /**
     * 停止所有音频播放
     */
    public void stopAllAudios() {
        if (isAvailable()) {
            // Queued play requests are discarded so none can start after the stop.
            mAudioHandler.removeCallbacksAndMessages(null);
            mAudioHandler.post(() -> mAudioWrapper.stopAllAudios());
        }
    }

    /**
     * 暂停所有音频播放
     */
    public void pauseAllAudios() {
        mAudioHandler.post(() -> mAudioWrapper.pauseAllAudios());
    }

    /**
     * 恢复所有音频播放
     */
    public void resumeAllAudios() {
        mAudioHandler.post(() -> mAudioWrapper.resumeAllAudios());
    }


    /**
     * Returns false before init or after exit, so callers then see the voice as not stopped.
     */
    public boolean isVoiceStop(){
        if(mAudioWrapper != null){
            return mAudioWrapper.isVoicePlayerStop();
        }else{
            return false;
        }
    }
    public boolean isAllStopButBgm(){
        if(mAudioWrapper != null){
            return mAudioWrapper.isAllAudiosStopButBgm();
        }else{
            return false;
        }
    }

    private boolean isAvailable() {
        return mAudioHandler != null && mAudioWrapper != null;
    }

    /**
     * Uses >=, so an equal priority replaces the current voice; with the voice player idle the
     * current value is 0, so any non-negative priority passes.
     */
    private boolean checkPriority(int priority) {
        LogUtil.i(TAG, "priority=" + priority + ", curPriority=" + mAudioWrapper.getCurrentVoicePriority());
        return priority >= mAudioWrapper.getCurrentVoicePriority();
    }

    /**
     * Each non-null channel list is posted as its own message, in the order voice, background
     * music, effect, click, and all play on the audio thread.
     */
    private void playAudioConfig(final AudioConfig audioConfig) {
        if (audioConfig == null) {
            return;
        }

        if (!isAvailable()) {
            return;
        }

        if (audioConfig.voiceItems != null) {
            mAudioHandler.post(() -> mAudioWrapper.playVoiceAudio(audioConfig.voiceItems));
        }

        if (audioConfig.bgmItems != null) {
            mAudioHandler.post(() -> mAudioWrapper.playBgmAudio(audioConfig.bgmItems));
        }

        if (audioConfig.effectItems != null) {
            mAudioHandler.post(() -> mAudioWrapper.playEffectAudio(audioConfig.effectItems));
        }

        if (audioConfig.viewClickItems != null) {
            mAudioHandler.post(() -> mAudioWrapper.playViewClickAudio(audioConfig.viewClickItems));
        }
    }

    private class AudioInnerListener implements IPlayerListener {
        private int type = TYPE_SYS_AUDIO;

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public void onPrepared(String url, final int id) {
            // Page audio start and end are also reported to the behavior tracker with the item's
            // audio id.
            if (type == TYPE_PAGE_AUDIO) {
                BehaviorTracker.getInstance().startPageAudio(id);
            }
            mMainUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Indexed loop over the live list; if it shrinks during the loop the
                        // IndexOutOfBoundsException is caught and the remaining listeners are
                        // skipped.
                        for (int i = 0; i < mAudioListeners.size(); i++) {
                            IAudioStateListener listener = mAudioListeners.get(i);
                            if (listener != null) {
                                listener.onAudioStart(type, id);
                            }
                        }
                    } catch (IndexOutOfBoundsException ignore) {

                    }
                }
            });
        }

        /**
         * Player errors are not passed on to state listeners.
         */
        @Override
        public void onError(String url, int errorId, String errorMsg) {
        }

        @Override
        public void onComplete(String url, final int id) {
            if (type == TYPE_PAGE_AUDIO) {
                BehaviorTracker.getInstance().stopPageAudio(id);
            }

            mMainUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (int i = 0; i < mAudioListeners.size(); i++) {
                            IAudioStateListener listener = mAudioListeners.get(i);
                            if (listener != null) {
                                listener.onAudioComplete(type, id);
                            }
                        }
                    } catch (IndexOutOfBoundsException ignore) {

                    }
                }
            });
        }
    }
}
