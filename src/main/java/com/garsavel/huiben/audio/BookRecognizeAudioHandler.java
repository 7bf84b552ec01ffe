/*
 * Schedules randomly chosen voice prompts during book recognition. Cover prompts ask for a book to
 * be shown, and page-turn prompts ask for the page to be turned. Each kind has a start message, a
 * stop message and a tip message that posts the next one. The public start and stop methods only
 * post messages, so every counter change happens on the handler's looper. A tip posts its
 * successor only while its count is under the maximum, so each chain ends on its own.
 */
package com.garsavel.huiben.audio;

import android.os.Handler;
import android.os.Message;

import com.garsavel.huiben.constant.SysAudioConstant;
import com.garsavel.huiben.utils.BaseCommonUtils;
import com.garsavel.huiben.utils.Logger;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;

public class BookRecognizeAudioHandler extends Handler {

    private final static String TAG = BookRecognizeAudioHandler.class.getSimpleName();
    private static final int PER_SECOND = 1000;
    /**
     * 封面提示音：开始后每隔固定时长随机播放一条，最多播放指定次数
     * */
    private static final int MSG_SHOWCOVER_TIPS_START = 10;
    private static final int MSG_SHOWCOVER_TIPS_STOP = 11;
    private static final int MSG_SHOWCOVER_TIPS = 12;
    private static final int SHOWCOVER_TIPS_INTERVAL = 30*PER_SECOND;
    private static final int SHOWCOVER_TIPS_MAX_COUNT = 5;
    /**
     * Counts cover prompts played since the last start or stop; SHOWCOVER_TIPS_MAX_COUNT caps it.
     */
    private int mShowCoverTipsCount = 0;

    /**
     * 翻页提示音：开始后每隔固定时长随机播放一条，最多播放指定次数
     * */
    private static final int MSG_PAGETURN_TIPS_START = 110;
    private static final int MSG_PAGETURN_TIPS_STOP = 111;
    private static final int MSG_PAGETURN_TIPS = 112;
    private static final int PAGETURN_TIPS_INTERVAL = 30*PER_SECOND;
    /**
     * With -1, the check 0 < -1 already fails on the first tip, so a page-turn tip message plays
     * nothing and posts no next one.
     */
    private static final int PAGETURN_TIPS_MAX_COUNT = -1;
    private int mPageTurnTipsCount = 0;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what)
        {
            case MSG_SHOWCOVER_TIPS_START:
                // Resetting the count and dropping any pending tip makes a repeated start restart
                // the 30 s wait instead of running two chains.
                mShowCoverTipsCount = 0;
                removeMessages(MSG_SHOWCOVER_TIPS);
                sendEmptyMessageDelayed(MSG_SHOWCOVER_TIPS,SHOWCOVER_TIPS_INTERVAL);
                break;
            case MSG_SHOWCOVER_TIPS_STOP:
                mShowCoverTipsCount = 0;
                removeMessages(MSG_SHOWCOVER_TIPS);
                break;
            case MSG_SHOWCOVER_TIPS:
                Logger.getLogger().d(TAG+"MSG_SHOWCOVER_TIPS-count="+mShowCoverTipsCount);
                // Tips play at 30, 60, 90, 120 and 150 s after start. The message at 180 s sees a
                // count of 5, plays nothing and posts nothing, which ends the chain.
                if(mShowCoverTipsCount< SHOWCOVER_TIPS_MAX_COUNT) {
                    playShowCoverTips();
                    mShowCoverTipsCount++;
                }
                break;
            case MSG_PAGETURN_TIPS_START:
                mPageTurnTipsCount = 0;
                removeMessages(MSG_PAGETURN_TIPS);
                sendEmptyMessageDelayed(MSG_PAGETURN_TIPS,PAGETURN_TIPS_INTERVAL);
                break;
            case MSG_PAGETURN_TIPS_STOP:
                mPageTurnTipsCount = 0;
                removeMessages(MSG_PAGETURN_TIPS);
                break;
            case MSG_PAGETURN_TIPS:
                Logger.getLogger().d(TAG+"MSG_PAGETURN_TIPS-count="+mPageTurnTipsCount);
                if(mPageTurnTipsCount< PAGETURN_TIPS_MAX_COUNT) {
                    playPageTurnTips();
                    mPageTurnTipsCount++;
                }
                break;
            default:
                break;
        }
    }

    private void playShowCoverTips(){
        // The next tip is posted here, only when a prompt actually plays, and that is what lets
        // the count cap end the chain.
        sendEmptyMessageDelayed(MSG_SHOWCOVER_TIPS,SHOWCOVER_TIPS_INTERVAL);
        // makeRandom receives the array length, and its result is used directly as an index into
        // SYS_BR_SHOWCOVER_TIPS.
        int index = BaseCommonUtils.makeRandom(
                SysAudioConstant.SYS_BR_SHOWCOVER_TIPS.length);
        VTAudioCtrl.getInstance().playSysAudio(
                SysAudioConstant.SYS_BR_SHOWCOVER_TIPS[index]);
    }

    private void playPageTurnTips(){
        sendEmptyMessageDelayed(MSG_PAGETURN_TIPS,PAGETURN_TIPS_INTERVAL);
        int index = BaseCommonUtils.makeRandom(
                SysAudioConstant.SYS_BR_PAGETURN_TIPS.length);
        VTAudioCtrl.getInstance().playSysAudio(
                SysAudioConstant.SYS_BR_PAGETURN_TIPS[index]);
    }

    public void startShowCoverTips(){
        sendEmptyMessage(MSG_SHOWCOVER_TIPS_START);
    }

    public void stopShowCoverTips(){
        sendEmptyMessage(MSG_SHOWCOVER_TIPS_STOP);
    }

    public void startPageTurnTips(){
        sendEmptyMessage(MSG_PAGETURN_TIPS_START);
    }

    public void stopPageTurnTips(){
        sendEmptyMessage(MSG_PAGETURN_TIPS_STOP);
    }

    /**
     * Both stops go through the queue, so they take effect only after messages already queued
     * ahead of them.
     */
    public void stopAllTips(){
        stopPageTurnTips();
        stopShowCoverTips();
    }
}
