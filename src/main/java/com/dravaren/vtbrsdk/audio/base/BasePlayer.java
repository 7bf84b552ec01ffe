/*
 * Drives a single android MediaPlayer to play one url at a time, read either from the app's assets
 * or from a path or url handed to MediaPlayer. play stops and releases any earlier player, builds
 * a fresh one, prepares it synchronously and starts it, moving mState through the states declared
 * below. pause, resume and stop act on that player according to mState. Finished or stopped
 * players are released on a single-thread executor, and play returns 0 or a negative error code.
 */
package com.dravaren.vtbrsdk.audio.base;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.dravaren.vtbrsdk.VTBRSDKManager;
import com.dravaren.vtbrsdk.utils.LogUtil;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * BasePlayer 播放器基类
 *
 */
public class BasePlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = BasePlayer.class.getSimpleName();
    protected static final int PER_SECOND = 1000;
    private AssetManager mAssetMgr = null;

    public static final int ERROR_URL_INVALID = -1;
    public static final int ERROR_INITIALIZE = -2;
    public static final int ERROR_RELEASE = -3;
    public static final int ERROR_CHECK_PLAYING = -4;
    public static final int ERROR_AUDIOS_EMPTY = -5;
    public static final int ERROR_MEDIA_ONERROR = -6;

    public static final int IDLE = 0, INITIALIZED = 1, PREPARING = 2, PREPARED = 3
            , PLAYING = 4, PAUSED = 5, STOPPED = 6, COMPLETED = 7, RELEASED = 8, ERROR = 9;

    protected int mState;
    protected IPlayerListener mListener;
    private MediaPlayer mMediaPlayer; // 只用于控制MediaPlayer
    /**
     * Runs release calls one at a time, in the order they were queued, off the calling thread.
     */
    private ExecutorService mReleaseExecutor = Executors.newSingleThreadExecutor();
    protected String mUrl;

    protected BasePlayer() {

    }

    public void setListener(IPlayerListener listener) {
        mListener = listener;
    }

    /**
     * 播放url，isLocal为true时从assets中读取
     */
    protected int play(String url, boolean isLoop, boolean isLocal) {
        LogUtil.d(TAG, "url=" + url + ", isLocal=" + isLocal);

        // A null or empty url fails at once: for "" the listener gets onError with
        // ERROR_URL_INVALID (-1), and the same code is returned.
        if (TextUtils.isEmpty(url)) {
            if (mListener != null) {
                mListener.onError(url, ERROR_URL_INVALID, "url is invalid");
            }
            return ERROR_URL_INVALID;
        }

        // Any earlier player is stopped and queued for release before a new one replaces it, so
        // this object drives only one MediaPlayer at a time.
        stop();
        LogUtil.d(TAG, "stop finish");
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mUrl = url;
        LogUtil.d(TAG, "init finish");

        mMediaPlayer.reset();
        mState = IDLE;

        try {
            if (isLocal) {
                // The AssetManager is fetched once from the SDK context and cached; if there is no
                // context, the call returns ERROR_URL_INVALID.
                if (mAssetMgr == null) {
                    if (VTBRSDKManager.getContext() == null) {
                        return ERROR_URL_INVALID;
                    }
                    mAssetMgr = VTBRSDKManager.getContext().getAssets();
                }
                // Try-with-resources closes the descriptor once setDataSource has taken its offset
                // and length.
                try (AssetFileDescriptor afd = mAssetMgr.openFd(url)) {
                    mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                }
            } else {
                mMediaPlayer.setDataSource(url);
            }
            LogUtil.d(TAG, "setDataSource finish");
            mState = INITIALIZED;
            mMediaPlayer.setLooping(isLoop);
        } catch (IOException ex) {
            ex.printStackTrace();
            if (mListener != null) {
                mListener.onError(url, ERROR_INITIALIZE, "initialize occur exception");
            }
            return ERROR_INITIALIZE;
        }
        mState = PREPARING;
        try {
            // prepare blocks the calling thread until the source is ready, so start can follow at
            // once.
            mMediaPlayer.prepare();
            mState = PREPARED;
            mMediaPlayer.start();
            LogUtil.d(TAG, "prepare and start finish");
            mState = PLAYING;
        } catch (IOException ex) {
            ex.printStackTrace();
            return ERROR_RELEASE;
        }
        return 0;
    }

    protected void pause() {
        if (mMediaPlayer != null && isPlaying()) {
            mMediaPlayer.pause();
            mState = PAUSED;
        }
    }

    protected void resume() {
        // Resumes only from PAUSED, so a stopped, completed or released player is not restarted
        // here.
        if (mState == PAUSED && mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            mState = PLAYING;
        }
    }

    protected void stop() {
        if (mMediaPlayer != null) {
            // isPlaying and stop throw IllegalStateException on a player whose state rejects them.
            // The exception is swallowed so that the release below still runs.
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
            } catch (IllegalStateException ex) {
            }
            // Must be set before releasing, because releaseMediaPlayer skips its work while mState
            // is RELEASED.
            mState = STOPPED;
            releaseMediaPlayer(mMediaPlayer);
        }
    }

    /**
     * Reads the tracked state, not MediaPlayer.isPlaying.
     */
    public boolean isPlaying() {
        return mState == PLAYING;
    }

    public int getState() {
        return mState;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mState = COMPLETED;
        releaseMediaPlayer(mediaPlayer);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        mState = ERROR;
        // Returning false makes MediaPlayer go on to call onCompletion, which marks the player
        // COMPLETED and releases it.
        return false;
    }

    private synchronized void releaseMediaPlayer(MediaPlayer mediaPlayer) {
        LogUtil.d(TAG, "mState=" + mState + ", check=" + (mediaPlayer == null));
        if (mState == RELEASED) {
            return;
        }

        // The one-element array lets the queued task null its reference after release.
        final MediaPlayer[] temp = {mediaPlayer};
        mReleaseExecutor.execute(()->{
            if(temp[0] != null) {
                try {
                    temp[0].release();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    if (mListener != null) {
                        mListener.onError(mUrl, ERROR_RELEASE, "release occur exception");
                    }
                }finally {
                    temp[0] = null;
                }
            }
        });

        // Set when the release is queued, which may be before the task has run.
        mState = RELEASED;
    }
}
