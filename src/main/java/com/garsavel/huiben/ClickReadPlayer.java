package com.garsavel.huiben;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.garsavel.engine.JwarEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 有声点读播放器
 */
public class ClickReadPlayer {

	private static final String TAG = "ClickReadPlayer";

	/**
	 * Values must stay distinct from MSG_LOOP_CANCEL (3), since all go through the same Handler.
	 */
	private static final int MSG_STEP_COMPLETE = 1;
	private static final int MSG_ALL_COMPLETE = 2;
	private static final int MSG_STEP_PREV = 5;

	/**
	 * Used both as the gap between consecutive clips and as how long a new clip loops before
	 * looping is turned off.
	 */
	private static final long DELAY_LOOP_CANCEL = 600;

	private Context mContext = null;
	private MediaPlayer mMediaPlayer = null;
	private AssetFileDescriptor mDefAssetFileDescriptor = null;
	private List<ClickReadParser.CrVoice> mVoiceNameList = null;
	private int mVoiceNameIndex = 0;

	private DataProvider mDataProvider = null;
	private PlayerListener mPlayerListener = null;
	private TextView textView;

	JwarEngine je;

	public ClickReadPlayer(Context context, TextView view) {
		mContext = context;
		mMediaPlayer = new MediaPlayer();
		this.textView = view;
		setPlayerListener(null);
	}

	public void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		releaseFileDescriptor();
	}

	private boolean fanyi = false;

	public void changeFanyi(boolean fanyi) {
		this.fanyi = fanyi;
	}

	/**
	 * 设置未识别点读命令时的默认语音文件
	 * 
	 * @param defVoiceRawId
	 */
	public void setDefVoice(int defVoiceRawId) {
		releaseFileDescriptor();
		mDefAssetFileDescriptor = mContext.getResources().openRawResourceFd(
				defVoiceRawId);
	}

	/**
	 * 设置语音文件地址和类型
	 * 
	 * @param provider
	 */
	public void setDataProvider(DataProvider provider) {
		mDataProvider = provider;
	}

	/**
	 * 设置播放监听回调
	 * 
	 * @param listener
	 */
	public void setPlayerListener(PlayerListener listener) {
		if (null == listener) {
			mPlayerListener = new SimplePlayerListener();
		} else {
			mPlayerListener = listener;
		}
	}

	/**
	 * 播放语音
	 * 
	 * @param crPage
	 * @param type
	 */
	public void play(ClickReadParser.CrPage crPage, int type) {
		// stop() clears the list and pending messages, so a completion from the previous page
		// cannot advance the new one.
		stop();

		if (null == crPage) {
			// A null page plays the default clip, which then reports completion directly.
			playDefVoice();
		} else {
			mVoiceNameList = crPage.getVoices();
			ddMap = crPage.getDDMap();
			playListVoice(0);
		}

	}

	public void stop() {
		removeMsg();
		// Throws if release() has already nulled the player, so play/stop must not follow
		// release().
		mMediaPlayer.stop();
		mMediaPlayer.reset();
		mVoiceNameList = null;
	}

	public void pause() {
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	public void resume() {
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}

	/**
	 * 上一个
	 */
	public void playPrev() {
		if (mVoiceNameList == null)
			return;
		// Bounds are checked here, and the index is checked again when the delayed message runs.
		if (mVoiceNameIndex - 1 > -1) {
			sendMsg(MSG_STEP_PREV);
		}
	}

	/**
	 * 下一个
	 */
	public void playNext() {
		if (mVoiceNameList == null)
			return;
		if (mVoiceNameIndex + 1 < mVoiceNameList.size()) {
			sendMsg(MSG_STEP_COMPLETE);
		}
	}

	public int getIndex() {
		return mVoiceNameIndex;
	}

	private HashMap<Integer, Integer> ddMap;

	public HashMap<Integer, Integer> getDDMap() {
		return ddMap;
	}

	public interface DataProvider {
		/**
		 * 读取声音文件的地址
		 * 
		 * @param mp3Name
		 * @return 文件路径
		 */
		public String getPath(String mp3Name);
	}

	public interface PlayerListener {
		/**
		 * 语音全部播放完成
		 */
		public void onCompletion();
	}

	public class SimplePlayerListener implements PlayerListener {
		@Override
		public void onCompletion() {
			Log.i(TAG, "SimplePlayerListener: onCompletion(): =====in=====");
		}
	}

	/**
	 * 根据中英文播放 字串 和 数字索引语音
	 * 
	 * @param index
	 */
	public void playListVoice(int index) {

		// An out-of-range index or a cleared list makes this a no-op with no completion sent.
		if (null == mVoiceNameList || index < 0
				|| mVoiceNameList.size() <= index) {
			Log.i(TAG, "playListVoice(): parameter error, index:" + index);
			return;
		}

		mVoiceNameIndex = index;
		final ClickReadParser.CrVoice crVoice = mVoiceNameList
				.get(mVoiceNameIndex);
		Log.i(TAG, "playListVoice(): mVoiceNameIndex " + mVoiceNameIndex);
		byte[] mp3SoundByteArray = null;
		// Audio priority is yn, then zn, then jn. Only the first index that is not -1 is fetched.
		if (crVoice.yn != -1) {
			mp3SoundByteArray = JwarEngine.getInstance().getItemData(
					JwarEngine.TOP_CLASSIFY_MP3, crVoice.yn);
		} else if (crVoice.zn != -1) {
			mp3SoundByteArray = JwarEngine.getInstance().getItemData(
					JwarEngine.TOP_CLASSIFY_MP3, crVoice.zn);
		} else if (crVoice.jn != -1) {
			mp3SoundByteArray = JwarEngine.getInstance().getItemData(
					JwarEngine.TOP_CLASSIFY_MP3, crVoice.jn);
		}

		if (crVoice.yn == -1 && crVoice.zn == -1 && crVoice.jn == -1) {
			mp3SoundByteArray = JwarEngine.getInstance().getItemData(
					JwarEngine.TOP_CLASSIFY_MP3, crVoice.yn);
		}
		
		// A missing clip is skipped like a finished one, keeping the same 600 ms pacing toward the
		// next voice or final completion.
		if (mp3SoundByteArray == null) {
			Log.i(TAG, "playListVoice(): path is empty");
			if (mVoiceNameIndex + 1 < mVoiceNameList.size()) {
				sendMsg(MSG_STEP_COMPLETE);
			} else {
				sendMsg(MSG_ALL_COMPLETE);
			}
			return;
		}
		
		final StringBuilder sb = new StringBuilder();
		// When yc exists it leads, and zc/jc are appended only in fanyi mode. Otherwise zc and jc
		// are shown as the main text.
		if(!TextUtils.isEmpty(crVoice.yc)){
			sb.append(crVoice.yc);
			
			if(fanyi){
				if(!TextUtils.isEmpty(crVoice.zc)){
					sb.append("\n"+crVoice.zc);
				}
				
				if(!TextUtils.isEmpty(crVoice.jc)){
					sb.append("\n"+crVoice.jc);
				}
			}
		} else{
			if(!TextUtils.isEmpty(crVoice.zc)){
				sb.append(crVoice.zc+"\n");
			}
			
			if(!TextUtils.isEmpty(crVoice.jc)){
				sb.append(crVoice.jc);
			}
		}
		
		// The text is set through post() because this can run off the UI thread.
		textView.post(new Runnable() {
			
			@Override
			public void run() {
				textView.setText(sb);
			}
		});

		try {

			// The clip bytes are written to a cache file because MediaPlayer is given a file
			// descriptor, not a byte array.
			final File tempMp3 = File.createTempFile("artmp", "mp3",
					mContext.getCacheDir());
			tempMp3.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(tempMp3);
			fos.write(mp3SoundByteArray);
			fos.close();

			FileInputStream fis = new FileInputStream(tempMp3);
			try {
				mMediaPlayer.reset();
				mMediaPlayer.setOnCompletionListener(mListOnCompletionListener);
				mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
				mMediaPlayer.setDataSource(fis.getFD());
			} finally {
				// MediaPlayer keeps its own copy of the descriptor
				fis.close();
			}
			// Playback starts in mOnPreparedListener, not here.
			mMediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 未识别点读命令时播放默认语音
	 */
	private void playDefVoice() {
		if (null == mDefAssetFileDescriptor) {
			Log.i(TAG, "playDefVoice(): null == mDefAssetFileDescriptor");
			return;
		}
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setOnCompletionListener(mDefOnCompletionListener);
			mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
			// Offset and length are needed because a raw resource descriptor points into the
			// shared APK file.
			mMediaPlayer.setDataSource(mDefAssetFileDescriptor
					.getFileDescriptor(), mDefAssetFileDescriptor
					.getStartOffset(), mDefAssetFileDescriptor.getLength());
			mMediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called before loading a new default clip and on release, so only one descriptor is held at a
	 * time.
	 */
	private void releaseFileDescriptor() {
		if (null == mDefAssetFileDescriptor)
			return;
		try {
			mDefAssetFileDescriptor.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mDefAssetFileDescriptor = null;
	}

	private void removeMsg() {
		mHandler.removeMessages(MSG_STEP_COMPLETE);
		mHandler.removeMessages(MSG_ALL_COMPLETE);
		mHandler.removeMessages(MSG_STEP_PREV);
	}

	private void sendMsg(int what) {
		mHandler.sendEmptyMessageDelayed(what, DELAY_LOOP_CANCEL);
	}

	/**
	 * 默认语音播放完成, 通知播放完成
	 */
	private MediaPlayer.OnCompletionListener mDefOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			sendMsg(MSG_ALL_COMPLETE);
		}
	};

	/**
	 * 一直播放完成后才执行
	 */
	private MediaPlayer.OnCompletionListener mListOnCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (mVoiceNameList == null) {
				Log.i(TAG, "onCompletion(): null == mVoiceNameList");
				return;
			}

			if (mVoiceNameIndex + 1 < mVoiceNameList.size()) {
				sendMsg(MSG_STEP_COMPLETE);
			} else {
				sendMsg(MSG_ALL_COMPLETE);
			}
		}
	};

	/**
	 * 播放语音 设置循环 延时取消循环
	 */
	private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Looping is on at first and is switched off after 600 ms. A clip shorter than that
			// repeats until then, and completion fires only after looping stops.
			mp.setLooping(true);
			mp.start();

			Message msg = mHandler.obtainMessage();
			msg.what = MSG_LOOP_CANCEL;
			msg.obj = mp;
			mHandler.sendMessageDelayed(msg, DELAY_LOOP_CANCEL);
		}
	};

	/**
	 * 延时取消循环
	 */
	private static final int MSG_LOOP_CANCEL = 3;
	/**
	 * The Handler is bound to the looper of the constructing thread, so the player must be created
	 * on a thread with a Looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_STEP_COMPLETE:// 播放下一个
				playListVoice(mVoiceNameIndex + 1);
				break;
			case MSG_ALL_COMPLETE:// 通知播放一完成
				mPlayerListener.onCompletion();
				break;
			case MSG_LOOP_CANCEL:
				try {
					((MediaPlayer) msg.obj).setLooping(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_STEP_PREV:// 播放上一个
				playListVoice(mVoiceNameIndex - 1);
				break;
			default:
				Log.i(TAG, "handleMessage(): =====do not defined work======");
				break;
			}
		}
	};
}
