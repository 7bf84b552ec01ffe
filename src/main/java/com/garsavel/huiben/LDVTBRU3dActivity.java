/*
 * Gates app start-up on a version check, downloads and installs an update APK when one exists, and
 * pauses recognition audio during incoming calls. startApp is intercepted so the base start-up
 * only runs after the check reports no new version or code 1, and mAppVerCheckSuccess then also
 * gates isInitSuccess. If a newer version exists, the activity starts an APK download through
 * VTDownloadMgr and receives its progress, completion and error callbacks itself, installing the
 * file or retrying the check. Phone call-state changes arrive through a VTPhoneStateListener that
 * is registered in onResume and removed in onPause.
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

/**
 * Implements two listener interfaces so that both the phone listener and the download object built
 * in onCreate can report back into this activity.
 */
public class LDVTBRU3dActivity extends BRMainU3dActivity
        implements VTPhoneStateListener.IPhoneStatsChangeListener, AbstractVTDownload.IVTDownloadCallback {
    private static final String TAG = LDVTBRU3dActivity.class.getSimpleName();

    /**
     * Set only when the phone rings and cleared only on the next idle state, so a ring that is
     * answered (off-hook) still counts when the call ends.
     */
    public boolean isPhoneRinging = false;
    /**
     * Stays false until a version check finds no update or returns code 1; while false,
     * isInitSuccess is false and onAvailable repeats the check.
     */
    private boolean mAppVerCheckSuccess = false;

    private VTPhoneStateListener mPhoneStateListener;
    private VTDownloadMgr vtDownloadMgr;
    private Handler mHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        // The activity is passed as both arguments, so download events come back to the
        // onStart/onProgress/onComplete/onError methods below.
        RealVTDownload realVTDownload = new RealVTDownload(this, this);
        vtDownloadMgr = new VTDownloadMgr(realVTDownload);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerPhoneListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Downloads are halted whenever the activity leaves the foreground, so an update download
        // does not carry on in the background.
        vtDownloadMgr.stopDownloadAll(true);
        unregisterPhoneListener();
    }

    @Override
    protected void initializeLicense(String license) {
        // The license argument is ignored; the value saved under "license" in shared preferences
        // is used instead, and an empty string is used when none is saved.
        String googleVerInfo = SharedPreferencesUtils.getString(this, "license", "");
        super.initializeLicense(googleVerInfo);
    }

    @Override
    protected boolean isInitSuccess() {
        // Both the base initialisation and the app version check must have succeeded.
        return super.isInitSuccess() && mAppVerCheckSuccess;
    }

    @Override
    public void onInitSuccess() {
        super.onInitSuccess();
    }

    @Override
    public void startApp() {
        // Replaces the base start-up with the version check; super.startApp is called later from
        // the check's callback.
        checkApkUpdate();
    }

    @Override
    public void onAvailable() {
        super.onAvailable();
        // Only retries after initialisation has happened, so a network change before that does not
        // start a version check.
        if (mInitFlag) {
            // if network is unavailable or ver check fail before, try check ver again
            if (!mAppVerCheckSuccess) {
                checkApkUpdate();
            }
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
        if (vtDownloadMgr != null) {
            vtDownloadMgr.onDetach();
        }
    }

    /**
     * Asks the SDK whether a newer version than BuildConfig.VERSION_NAME exists; the callbacks
     * below decide between downloading, starting the app, or checking again.
     */
    protected void checkApkUpdate() {
        Logger.getLogger().d(TAG + "check apk if has new version");
        VTBaseSDKManagerExt.getInstance().appVerCheck(BuildConfig.VERSION_NAME,
                new VersionCheckCallback() {
                    @Override
                    public void onVerCheckSuccess(VersionCheckEntity entity) {
                        Logger.getLogger().d(TAG + "isHasNewVersion=" + entity.isHasNewVersion());
                        if (entity.isHasNewVersion()) {
                            // The app is not started here; it waits until the downloaded APK is
                            // installed, which ends this process.
                            downloadApk(entity.getDownloadUrl());

                        } else {
                            mAppVerCheckSuccess = true;
                            LDVTBRU3dActivity.super.startApp();
                        }
                    }

                    @Override
                    public void onVerCheckFail(int code, String errMsg) {
                        Logger.getLogger().d(TAG + "code=" + code + ", errMsg=" + errMsg);
                        // Code 1 is treated like "no update": the check is marked successful and
                        // start-up continues.
                        if (1 == code) {
                            mAppVerCheckSuccess = true;
                            LDVTBRU3dActivity.super.startApp();
                        } else {
                            // inform user it's fail
                            if (VTAudioCtrl.getInstance().isVoiceStop()) {
                                // The timeout prompt plays only when no voice is already playing,
                                // so repeated failures don't cut off other audio.
                                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_NETWORK_TIMEOUT);
                            }

                            // to check ver again
                            checkApkUpdate();
                        }
                    }
                });
    }

    protected void downloadApk(@NonNull String url) {
        vtDownloadMgr.startDownload(url, DownloadMgr.TAG_APK, PathUtil.getDownloadDirPath(this), -1);
    }

    private void registerPhoneListener() {
        // A new listener is created on every resume, and the same instance is kept in the field
        // because listen(..., LISTEN_NONE) must be given that instance to stop its updates.
        mPhoneStateListener = null;
        mPhoneStateListener = new VTPhoneStateListener(this, this);
        TelephonyManager mTelephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager != null) {
            mTelephonyManager.listen(
                    mPhoneStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void unregisterPhoneListener() {
        TelephonyManager mTelephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager != null) {
            mTelephonyManager.listen(
                    mPhoneStateListener,
                    PhoneStateListener.LISTEN_NONE);
        }
        mPhoneStateListener = null;
    }

    @Override
    public void onCallStateChanged(int state) {
        // Ringing stops all audio and updates the UI; recognition resumes only once the phone
        // returns to idle after a ring.
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isPhoneRinging = true;
                mVTBRSDKManager.stopAllAudio();
                changeUI(2, -2);
                break;
            // Off-hook changes nothing, so isPhoneRinging stays true and the later idle state
            // still triggers reRecognize.
            case TelephonyManager.CALL_STATE_OFFHOOK:
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if (isPhoneRinging) {
                    isPhoneRinging = false;
                    mVTBRSDKManager.reRecognize();
                }
                break;
            default:
                break;
        }
    }

    public static void installApk(Activity context, Boolean isforce) {
        // The APK is expected as update.apk in the same download directory that downloadApk passes
        // to the download manager.
        String apkfilePath = PathUtil.getDownloadDirPath(context) + "/update.apk";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apkfile = new File(apkfilePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //版本在7.0以上是不能直接通过uri访问的
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The authority must match a FileProvider declared for this app, or getUriForFile
            // throws.
            Uri apkuri = FileProvider.getUriForFile(context, "com.garsavel.huiben.fileprovider", apkfile);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkuri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        }
        // After the installer is launched, the activity is finished and the whole process is ended
        // so the new package can replace it.
        context.startActivity(intent);
        context.finish();
        System.exit(0);
    }

    private boolean shouldIgnoreDownload(int tag) {
        // Callbacks are dropped for any tag other than TAG_APK, and also when no network is
        // connected at the moment the callback arrives.
        return DownloadMgr.TAG_APK != tag || !mNetMonitor.checkNetworkAvailable();
    }

    @Override
    public void onStart(int downloadId, int tag) {
        mVTBRSDKManager.stopAllAudio();
        mDownloadAudioHandler.sendEmptyMessage(DownloadAudioHandler.MSG_APK_DOWNLOAD_START);
        VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_STARTUP_UPDATE_START);
    }

    @Override
    public void onProgress(int downloadId, int progress, int tag) {
        if (shouldIgnoreDownload(tag)) {
            return;
        }
        // The raw progress value is passed as the first argument, with -1 as the second.
        changeUI(progress, -1);
    }

    @Override
    public void onComplete(int downloadId, DownloaderInfo info, int tag) {
        if (shouldIgnoreDownload(tag)) {
            return;
        }
        mDownloadAudioHandler.sendEmptyMessage(DownloadAudioHandler.MSG_APK_DOWNLOAD_END);
        // Because installApk ends the process, nothing after this call runs.
        installApk(this, false);
    }

    @Override
    public void onError(int downloadId, int errorCode, DownloaderInfo info, int tag) {
        if (shouldIgnoreDownload(tag)) {
            return;
        }
        mVTBRSDKManager.stopAllAudio();
        mDownloadAudioHandler.sendEmptyMessage(DownloadAudioHandler.MSG_APK_DOWNLOAD_END);
        VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_STARTUP_UPDATE_DOWNLOADFAILED);

        // The same UI call is made here as when the phone starts ringing.
        changeUI(2, -2);

        // to check ver again
        new Thread(() -> {
            try {
                // The retry waits one second on a separate thread so the download callback returns
                // without blocking.
                Thread.sleep(1000);
                checkApkUpdate();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    public void onFileSize(int downloadId, long fileSize, int tag) {
    }

    @Override
    public void onUnzipStart(int downloadId, DownloaderInfo info, int tag) {
        // Unzip start plays the same stop-audio, start-message and update-start sound as the
        // download onStart.
        if (shouldIgnoreDownload(tag)) {
            return;
        }
        mVTBRSDKManager.stopAllAudio();
        mDownloadAudioHandler.sendEmptyMessage(DownloadAudioHandler.MSG_APK_DOWNLOAD_START);
        VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_STARTUP_UPDATE_START);
    }

    @Override
    public void onUnzipComplete(int downloadId, DownloaderInfo info, int tag) {
    }

    @Override
    public void onUnzipError(int downloadId, String errorMessage, DownloaderInfo info, int tag) {
    }
}
