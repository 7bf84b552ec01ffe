/*
 * Plays repeating spoken network alerts on the handler's looper. A disconnection alert repeats
 * every 12 seconds and a startup-offline alert every 15 seconds, and each plays once immediately
 * on its trigger message. The LOOP codes post themselves again after each play, and only
 * MSG_NETWORK_AVAILABLE removes them, which ends both chains.
 */
package com.garsavel.huiben.audio;

import android.os.Handler;
import android.os.Message;

import com.garsavel.huiben.constant.SysAudioConstant;
import com.garsavel.huiben.utils.Logger;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;

public class AppAudioHandler extends Handler {
    private final static String TAG = AppAudioHandler.class.getSimpleName();
    private static final int PER_SECOND = 1000;
    //断网时必须播放
    public static final int MSG_NETWORK_AVAILABLE = 1001;
    public static final int MSG_NETWORK_DISCONNECT = 1002;
    private static final int MSG_NETWORK_DISCONNECT_LOOP = 1003;

    private static final int TIMEOUT_NETWORK_DISCONNECT =  12*PER_SECOND;
    public static final int MSG_STARTUP_NETWORK_OFF = 1004;
    public static final int MSG_STARTUP_NETWORK_OFF_LOOP = 1005;
    private static final int INTERVAL_STARTUP_NETWORK_OFF = 15*PER_SECOND;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_NETWORK_AVAILABLE:
                Logger.getLogger().d(TAG+"MSG_NETWORK_AVAILABLE");
                // Cancels both loops, so a single available message silences whichever alerts are
                // running.
                removeMessages(MSG_NETWORK_DISCONNECT_LOOP);
                removeMessages(MSG_STARTUP_NETWORK_OFF_LOOP);
                break;
            case MSG_NETWORK_DISCONNECT:
                Logger.getLogger().d(TAG+"MSG_NETWORK_DISCONNECT play disconnection audio");
                // Clearing the pending loop first keeps a repeated disconnect message from
                // starting a second 12-second chain beside the first.
                removeMessages(MSG_NETWORK_DISCONNECT_LOOP);
                sendEmptyMessageDelayed(MSG_NETWORK_DISCONNECT_LOOP,TIMEOUT_NETWORK_DISCONNECT);
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_NETWORK_DISCONNECTION);
                break;
            case MSG_NETWORK_DISCONNECT_LOOP:
                Logger.getLogger().d(TAG+"MSG_NETWORK_DISCONNECT_LOOP play disconnection audio");
                // Re-posting on every tick keeps the alert going until it is removed; for example,
                // alerts play at 0, 12 and 24 s after a disconnect.
                sendEmptyMessageDelayed(MSG_NETWORK_DISCONNECT_LOOP,TIMEOUT_NETWORK_DISCONNECT);
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_NETWORK_DISCONNECTION);
                break;
            // This chain runs apart from the disconnect loop, so both can sound at once; a
            // disconnect message does not stop it.
            case MSG_STARTUP_NETWORK_OFF:
                Logger.getLogger().d(TAG+"MSG_STARTUP_NETWORK_OFF");
                removeMessages(MSG_STARTUP_NETWORK_OFF_LOOP);
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_STARTUP_NETWORK_OFF);
                sendEmptyMessageDelayed(MSG_STARTUP_NETWORK_OFF_LOOP,INTERVAL_STARTUP_NETWORK_OFF);
                break;
            case MSG_STARTUP_NETWORK_OFF_LOOP:
                Logger.getLogger().d(TAG+"MSG_STARTUP_NETWORK_OFF_LOOP");
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_STARTUP_NETWORK_OFF);
                sendEmptyMessageDelayed(MSG_STARTUP_NETWORK_OFF_LOOP,INTERVAL_STARTUP_NETWORK_OFF);
                break;
            default:
                break;
        }
    }
}
