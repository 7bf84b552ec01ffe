/*
 * Main screen variant with the same version-gated startup as the non-U3d screen: after init, a
 * network-available event runs checkApkUpdate, which either sets mAppVerCheckSuccess and starts
 * the app or queues the update package in vtDownloadMgr. The download callbacks drive progress UI,
 * prompts and the installer, and also post start and end messages to mDownloadAudioHandler. The
 * call-state listener here lives only while the screen is resumed, so calls that arrive while it
 * is paused are not seen.
 */
package com.garsavel.huiben;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.garsavel.huiben.activity.BRMainU3dActivity;
import com.garsavel.huiben.audio.DownloadAudioHandler;
import com.garsavel.huiben.constant.SysAudioConstant;
import com.garsavel.huiben.utils.Logger;
import com.garsavel.huiben.utils.SharedPreferencesUtils;
import com.dravaren.basesdk.VTBaseSDKManagerExt;
import com.dravaren.basesdk.api.VersionCheckCallback;
import com.dravaren.basesdk.network.entity.VersionCheckEntity;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.base.AbstractVTDownload;
import com.dravaren.vtbrsdk.base.RealVTDownload;
import com.dravaren.vtbrsdk.base.VTDownloadMgr;
import com.dravaren.vtbrsdk.download.DownloadMgr;
import com.dravaren.vtbrsdk.download.DownloaderInfo;
import com.dravaren.vtbrsdk.utils.PathUtil;

import java.io.File;

public class VTBRU3dActivity extends BRMainU3dActivity implements
        VTPhoneStateListener.IPhoneStatsChangeListener,
        AbstractVTDownload.IVTDownloadCallback {

    private static final String TAG = VTBRU3dActivity.class.getSimpleName();

    private VTPhoneStateListener mPhoneStateListener;
    /**
     * Download queue for the update package; its events arrive on this activity, it stops on pause
     * or disconnect, and it is detached in onDestroy.
     */
    private VTDownloadMgr vtDownloadMgr;
    private boolean mAppVerCheckSuccess = false;

    private Handler mHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();
        //创建下载队列
        RealVTDownload realVTDownload = new RealVTDownload(this,this);
        vtDownloadMgr = new VTDownloadMgr(realVTDownload);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and removed on every pause, so call handling is active only
        // while the screen is in front; each resume creates a fresh listener object.
        registerPhoneListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        vtDownloadMgr.stopDownloadAll(true);
        // Downloads stop here too; the pending check reruns on the next network-available event
        // because mAppVerCheckSuccess is still false.
        unregisterPhoneListener();
    }

    @Override
    protected void initializeLicense(String license) {
        // The stored "license" preference is used in place of the passed value.
        super.initializeLicense(SharedPreferencesUtils.getString(this,"license",""));
    }

    @Override
    protected boolean isInitSuccess() {
        // Both must hold, so a successful base init alone does not start the app.
        return super.isInitSuccess() && mAppVerCheckSuccess;
    }

    @Override
    public void onInitSuccess() {
        super.onInitSuccess();
    }

    @Override
    public void onAvailable() {
        super.onAvailable();
        // Checks only after base init and only while the check has not passed.
        if (mInitFlag && !mAppVerCheckSuccess) {
            checkApkUpdate();
        }
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
        vtDownloadMgr.stopDownloadAll(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(vtDownloadMgr!=null)
        vtDownloadMgr.onDetach();
    }

    protected void checkApkUpdate() {
        Logger.getLogger().d(TAG + "check apk if has new version");
        VTBaseSDKManagerExt.getInstance().appVerCheck(BuildConfig.VERSION_NAME,
                new VersionCheckCallback() {
            @Override
            public void onVerCheckSuccess(VersionCheckEntity versionCheckEntity) {
                Logger.getLogger().d(TAG + "isHasNewVersion="
                        + versionCheckEntity.isHasNewVersion());
                // When an update exists the app does not start; the package download takes over.
                if (versionCheckEntity.isHasNewVersion()) {
                    downloadApk(versionCheckEntity.getDownloadUrl());
                } else {
                    mAppVerCheckSuccess = true;
                    VTBRU3dActivity.super.startApp();
                }
            }

            @Override
            public void onVerCheckFail(int code, String errMsg) {
                Logger.getLogger().d(TAG + "code=" + code + ", errMsg=" + errMsg);

                // Code 1 lets startup continue as if no update existed; other codes keep the gate
                // closed and play the network-timeout prompt unless voice is already playing.
                if (code == 1) {
                    //继续启动
                    mAppVerCheckSuccess = true;
                    VTBRU3dActivity.super.startApp();
                } else {
                    if (VTAudioCtrl.getInstance().isVoiceStop()) {
                        //播放联网失败的系统提示
                        VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_NETWORK_TIMEOUT);
                    }
                }
            }
        });
    }

    /**
     * The TAG_APK tag is what lets shouldIgnoreDownload accept this download's events; the target
     * is the directory installApk reads update.apk from.
     */
    protected void downloadApk(@NonNull String url) {
        //将需要下载的Url添加到下载队列
        vtDownloadMgr.startDownload(url, DownloadMgr.TAG_APK, PathUtil.getDownloadDirPath(this),-1);
    }

    private void registerPhoneListener() {
        mPhoneStateListener = null;
        mPhoneStateListener = new VTPhoneStateListener(this, this);
        TelephonyManager telephonyManager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager!=null)
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void unregisterPhoneListener() {
        TelephonyManager telephonyManager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        // The registered instance must be passed with LISTEN_NONE to stop its callbacks, so the
        // field is cleared only afterwards.
        if(telephonyManager!=null)
        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        mPhoneStateListener = null;
    }

    @Override
    public void onCallStateChanged(int state) {
        switch (state) {
            case VTPhoneStateListener.CALL_STATE_IDLE:
                // Recognition restarts only on the IDLE that follows a ring seen while registered;
                // OFFHOOK is left out of the switch.
                if (isPhoneRinging) {
                    isPhoneRinging = false;
                    //重新识别
                    mVTBRSDKManager.reRecognize();
                }
                break;
            case VTPhoneStateListener.CALL_STATE_RINGING:
                //来电
                isPhoneRinging = true;
                mVTBRSDKManager.stopAllAudio();
                changeUI(2,-2);
                break;
        }
    }

    /**
     * Launches the package installer for update.apk, then finishes the activity and exits the
     * process, so callers get no control back.
     */
    public static void installApk(Activity app, Boolean isforce) {
        File apkFile = new File(PathUtil.getDownloadDirPath(app)+"/update.apk");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //判断版本是否在7.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and later a FileProvider content URI with a read grant is used instead of
            // a file URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkuri =
             FileProvider.getUriForFile(app, "com.garsavel.huiben.fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkuri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        app.startActivity(intent);
        app.finish();
        System.exit(0);
    }

    private boolean shouldIgnoreDownload(int tag) {
        // Drops events for other tags and any event while offline; e.g. TAG_APK progress with no
        // network is ignored.
        return DownloadMgr.TAG_APK != tag || !mNetMonitor.checkNetworkAvailable();
    }

    @Override
    public void onStart(int downloadId, int tag) {
        // Unlike the other callbacks this one has no tag or network check, so it runs for every
        // download start: it silences SDK audio, posts the start message and plays the
        // update-start prompt.
        mVTBRSDKManager.stopAllAudio();
        //播放升级开始系统提示
        mDownloadAudioHandler.sendEmptyMessage(DownloadAudioHandler.MSG_APK_DOWNLOAD_START);
        VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_STARTUP_UPDATE_START);
    }

    @Override
    public void onProgress(int downloadId, int progress, int tag) {
        if (shouldIgnoreDownload(tag)) {
            return;
        }

        changeUI(progress,-1);
    }

    @Override
    public void onComplete(int downloadId, DownloaderInfo downloaderInfo, int tag) {
        if (shouldIgnoreDownload(tag)) {
            return;
        }
        // The end message is posted before the installer launch, because installApk exits the
        // process.
        mDownloadAudioHandler.sendEmptyMessage(DownloadAudioHandler.MSG_APK_DOWNLOAD_END);
        installApk(VTBRU3dActivity.this,false);
    }

    @Override
    public void onError(int downloadId, int type, DownloaderInfo downloaderInfo, int tag) {
        if (shouldIgnoreDownload(tag)) {
            return;
        }
        mVTBRSDKManager.stopAllAudio();
        // The error path also posts the end message, pairing it with the start message, then plays
        // the failure prompt and resets the UI.
        mDownloadAudioHandler.sendEmptyMessage(DownloadAudioHandler.MSG_APK_DOWNLOAD_END);
        //播放升级包下载失败系统提示
        VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_STARTUP_UPDATE_DOWNLOADFAILED);

        changeUI(2, -2);
        new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    public void onFileSize(int downloadId, long fileSize, int tag) {

    }

    @Override
    public void onUnzipStart(int downloadId, DownloaderInfo downloaderInfo, int tag) {
        if (shouldIgnoreDownload(tag)) {
            return;
        }
        mVTBRSDKManager.stopAllAudio();
        //播放升级开始系统提示
        mDownloadAudioHandler.sendEmptyMessage(DownloadAudioHandler.MSG_APK_DOWNLOAD_START);
        // Starting the unzip step repeats the start message and prompt.
        VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_STARTUP_UPDATE_START);
    }

    @Override
    public void onUnzipComplete(int downloadId, DownloaderInfo downloaderInfo, int tag) {

    }

    @Override
    public void onUnzipError(int downloadId, String msg, DownloaderInfo downloaderInfo, int tag) {

    }

    /**
     * Set by RINGING, cleared by the following IDLE.
     */
    public boolean isPhoneRinging = false;

}
