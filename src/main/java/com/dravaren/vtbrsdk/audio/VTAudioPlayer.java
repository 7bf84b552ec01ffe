/*
 * Player that runs a batch of audio items one after another, each starting at its own offset from
 * the batch start. playAudios replaces the queue and starts the first item; every completion polls
 * the next item and schedules it, and once the queue is empty the priority drops to 0 and the
 * listener gets one onComplete for the whole batch. Priority and audio id follow the item most
 * recently started, and stopAudio cancels both the queue and any delayed start.
 */
package com.dravaren.vtbrsdk.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravaren.basesdk.common.LimitQueue;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.audio.base.BasePlayer;
import com.dravaren.vtbrsdk.utils.LogUtil;

import java.util.List;

/**
 * 音频播放器
 */
public class VTAudioPlayer extends BasePlayer {
    private static final String TAG = VTAudioPlayer.class.getSimpleName();

    private final Object audioQueueLock = new Object();
    private @Nullable
    LimitQueue<AudioItem> mAudios; // 当前待播放的队列

    private int mPriority;        // 当前播放的Audio优先级
    private int mAudioId;         // 当前播放的Audio所属音频Id
    private float mLastAudioStartAt; // 上一个Audio的播放时间点
    private Handler mHandler;

    VTAudioPlayer(final Looper looper) {
        if (mHandler == null) {
            mHandler = new Handler(looper);
        }
        mPriority = 0;
    }

    int getPriority() {
        return mPriority;
    }

    void playAudios(@NonNull List<AudioItem> audios) {
        LogUtil.d(TAG, "audios=" + audios);
        synchronized (audioQueueLock) {
            if (audios.isEmpty()) {
                LogUtil.e(TAG, "audios is empty");
                if (mListener != null) {
                    mListener.onError("", ERROR_AUDIOS_EMPTY, "audios is empty");
                }
                return;
            }

            // Start times are measured from the start of this batch, so the offset is reset and a
            // delayed start still pending from the previous batch is dropped.
            mHandler.removeCallbacksAndMessages(null);
            mLastAudioStartAt = 0;
            if (mAudios != null && mAudios.size() > 0) {
                mAudios.clear();
            }
            mAudios = new LimitQueue<AudioItem>(10);
            mAudios.addAll(audios);

            final AudioItem audio = mAudios.poll();
            preparePlay(audio, 0);
        }
    }

    private void preparePlay(AudioItem audio, int lastAudioDuration) {
        if (audio == null) {
            return;
        }

        // Delay is the item's start time minus the previous item's start time and the finished
        // item's duration, in PER_SECOND units: an item at 5 after one started at 2 that lasted d
        // gives 5·PER_SECOND − (d + 2·PER_SECOND). A negative result posts with no wait.
        final long delay = (long) (audio.getStartTime() * PER_SECOND - (lastAudioDuration + mLastAudioStartAt * PER_SECOND));
        // Items with a start time of 0 or less play at once on the calling thread instead.
        if (audio.getStartTime() > 0) {
            mHandler.postDelayed(() -> playAudioTruly(audio), delay);
        } else {
            playAudioTruly(audio);
        }
    }

    private void playAudioTruly(AudioItem audio) {
        // Recorded at the real start so the next delay is measured from here.
        mLastAudioStartAt = audio.getStartTime();
        mPriority = audio.getPriority();
        mAudioId = audio.getId();
        super.play(audio.getFilePath(), audio.isLoop(), audio.isLocal());
    }

    void pauseAudio() {
        super.pause();
    }

    void resumeAudio() {
        super.resume();
    }

    void stopAudio() {
        super.stop();
        // Pending delayed starts are cancelled too, and priority returns to 0 so any following
        // voice passes the controller's gate.
        mHandler.removeCallbacksAndMessages(null);
        synchronized (audioQueueLock) {
            if (mAudios != null) {
                mAudios.clear();
            }
        }
        mPriority = 0;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        super.onPrepared(mp);
        if (mListener != null) {
            mListener.onPrepared(mUrl, mAudioId);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        final int duration = mp.getDuration();
        super.onCompletion(mp);
        LogUtil.d(TAG, "mUrl=" + mUrl + ", duration=" + duration);

        synchronized (audioQueueLock) {
            if (mAudios != null) {
                // Intermediate items finish silently; only the end of the batch resets priority
                // and notifies the listener.
                if (mAudios.isEmpty()) {
                    mPriority = 0;
                    if (mListener != null) {
                        mListener.onComplete(mUrl, mAudioId);
                    }
                    return;
                }
                final AudioItem audio = mAudios.poll();
                if (audio != null) {
                    preparePlay(audio, duration);
                }
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        super.onError(mp, what, extra);
        mPriority = 0;
        if (mListener != null) {
            mListener.onError(mUrl, ERROR_MEDIA_ONERROR, "what=" + what + ", extra=" + extra);
        }
        return false;
    }
}
