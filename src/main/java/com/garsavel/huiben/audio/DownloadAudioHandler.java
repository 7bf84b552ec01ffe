/*
 * Plays periodic spoken tips while an APK or a resource download runs, using one loop message per
 * download kind that re-posts itself every 15 seconds. Callers post the public START, END and
 * ERROR codes; END or ERROR removes the pending loop. Resource tips are voiced only while
 * isForeground is true, a value taken from msg.arg1 of the start and progress messages.
 */
package com.garsavel.huiben.audio;

import android.os.Handler;
import android.os.Message;

import com.garsavel.huiben.constant.SysAudioConstant;
import com.garsavel.huiben.utils.BaseCommonUtils;
import com.garsavel.huiben.utils.Logger;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;

public class DownloadAudioHandler extends Handler {

    private final static String TAG = DownloadAudioHandler.class.getSimpleName();
    private static final int PER_SECOND = 1000;
    public static final int MSG_APK_DOWNLOAD_START = 1;
    public static final int MSG_APK_DOWNLOAD_END = 2;
    public static final int MSG_APK_DOWNLOAD_ERROR = 3;
    private static final int MSG_APK_DOWNLOADING_TIPS_LOOP = 4;
    private static final int INTERVAL_DOWNLOADING = 15*PER_SECOND;

    public static final int MSG_RES_DOWNLOAD_START = 101;
    public static final int MSG_RES_DOWNLOADING = 102;
    public static final int MSG_RES_DOWNLOAD_END = 103;
    public static final int MSG_RES_DOWNLOAD_ERROR = 104;
    private static final int MSG_RES_DOWNLOADING_TIPS_LOOP = 105;
    /**
     * Updated from arg1 of MSG_RES_DOWNLOAD_START and MSG_RES_DOWNLOADING, where 1 means
     * foreground and any other value means background.
     */
    private boolean isForeground = false;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what)
        {
            case MSG_APK_DOWNLOAD_START:
                removeMessages(MSG_APK_DOWNLOADING_TIPS_LOOP);
                // The first APK tip comes 15 s after start rather than immediately, so a download
                // that ends sooner plays none.
                sendEmptyMessageDelayed(MSG_APK_DOWNLOADING_TIPS_LOOP,INTERVAL_DOWNLOADING);
                break;
            case MSG_APK_DOWNLOAD_END:
            case MSG_APK_DOWNLOAD_ERROR:
                removeMessages(MSG_APK_DOWNLOADING_TIPS_LOOP);
                break;
            case MSG_APK_DOWNLOADING_TIPS_LOOP:
                // index is declared in this case, but the whole switch body is one scope, so the
                // resource loop case reuses the variable by plain assignment.
                int index = BaseCommonUtils.makeRandom(
                        SysAudioConstant.SYS_APK_DOWNLOAD_TIPS.length);
                VTAudioCtrl.getInstance().playSysAudio(
                        SysAudioConstant.SYS_APK_DOWNLOAD_TIPS[index]);
                sendEmptyMessageDelayed(MSG_APK_DOWNLOADING_TIPS_LOOP,INTERVAL_DOWNLOADING);
                break;
            case MSG_RES_DOWNLOAD_START:
                isForeground = (msg.arg1 == 1);
                removeMessages(MSG_RES_DOWNLOADING_TIPS_LOOP);
                sendEmptyMessageDelayed(MSG_RES_DOWNLOADING_TIPS_LOOP,INTERVAL_DOWNLOADING);
                break;
            case MSG_RES_DOWNLOADING:
                isForeground = (msg.arg1 == 1);
                break;
            case MSG_RES_DOWNLOAD_END:
            case MSG_RES_DOWNLOAD_ERROR:
                removeMessages(MSG_RES_DOWNLOADING_TIPS_LOOP);
                break;
            case MSG_RES_DOWNLOADING_TIPS_LOOP:
                Logger.getLogger().d(TAG+"MSG_RES_DOWNLOADING_TIPS_LOOP-isForeground="+isForeground);
                // In the background the loop still posts itself again without playing, so a later
                // MSG_RES_DOWNLOADING with arg1 set to 1 resumes tips at the next 15 s tick
                // without a new start.
                if(isForeground) {
                    index = BaseCommonUtils.makeRandom(
                            SysAudioConstant.SYS_RES_DOWNLOAD_TIPS.length);
                    VTAudioCtrl.getInstance().playSysAudio(
                            SysAudioConstant.SYS_RES_DOWNLOAD_TIPS[index]);
                }
                sendEmptyMessageDelayed(MSG_RES_DOWNLOADING_TIPS_LOOP,INTERVAL_DOWNLOADING);
                break;
        }
    }
}
