/*
 * First screen: it checks runtime permissions and then opens VTBRNoU3dActivity. onCreate drops a
 * relaunch onto an existing task, shows the splash layout only when the stored open-view setting
 * is 0, and registers with AppManager. It then hands the permission check to
 * SplashActivityPermissionsDispatcher, which calls back onCreateAction, onPermissionDenied or
 * onPermissionNeverAskAgain. onCreateAction starts VTBRNoU3dActivity through IntentHandler after 1000
 * ms when the setting is 0, or at once when it is 1; any refusal shows a dialog whose button
 * finishes the activity. Below Android 6 it also opens the camera to find out whether access
 * works.
 */
package com.garsavel.huiben.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garsavel.huiben.R;
import com.garsavel.huiben.VTBRNoU3dActivity;
import com.garsavel.huiben.utils.AppManager;
import com.garsavel.huiben.utils.Logger;
import com.garsavel.huiben.utils.SharedPreferencesUtils;

import java.lang.reflect.Field;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class SplashActivity extends Activity {


    private static final String TAG = SplashActivity.class.getSimpleName();
    private Intent intent;
    private static final int HANDLER_DELAY_START_ACTIVITY = 1;
    private static final int HANDLER_DELAY_TO_MAIN_TIME = 1000;
    /**
     * Stored open-view setting read in onCreate; 0 shows the splash layout.
     */
    private int openFirstViewId;
    private IntentHandler intentHandler;

    private boolean mPermissionsAllowed;  // 权限管理
    private boolean mDenyDialogHasShow;  // 拒绝权限提醒

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //解决重复开启界面问题
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        openFirstViewId = SharedPreferencesUtils.getInstance(this).getOpenView();
        if (openFirstViewId == 0) { //为0时会看到splash界面
            setContentView(R.layout.activity_splash);
        }
        AppManager.getAppManager().addActivity(this);
        intentHandler = new IntentHandler();

        // Both flags are reset before the dispatcher runs, because it may call onCreateAction
        // synchronously when all permissions are already held.
        mPermissionsAllowed = false;
        mDenyDialogHasShow = false;

        initEnv();

        SplashActivityPermissionsDispatcher.onCreateActionWithPermissionCheck(this);
    }

    @Override
    @SuppressLint("NeedOnRequestPermissionsResult")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SplashActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Reached only when all four permissions are held, either at once or after the user grants
     * them.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                      Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE})
    void onCreateAction() {
        mPermissionsAllowed = true;
        Logger.getLogger().d(TAG + "<onCreateAction> mPermissionsAllowed=" + mPermissionsAllowed);

        boolean checkCamPermission = true;
        Logger.getLogger().d(TAG + "check1=" + (Build.VERSION.SDK_INT < Build.VERSION_CODES.M));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { //android 6.0以前走下面路
            // Before API 23 permissions are granted at install time, so the dispatcher check
            // passes regardless; opening the camera is the only test here.
            checkCamPermission = isHaveCameraPermission();

        }

        Logger.getLogger().d(TAG + "<onCreateAction> checkCamPermission=" + checkCamPermission);
        // mPermissionsAllowed was just set, so in practice checkCamPermission decides the branch.
        if (mPermissionsAllowed && checkCamPermission) {
            Logger.getLogger().d(TAG + "Enter application");
            intent = new Intent(this, VTBRNoU3dActivity.class);
            // The setting is read again here; a value other than 0 or 1 starts nothing and leaves
            // the activity open.
            if (SharedPreferencesUtils.getInstance(this).getOpenView() == 0) {
                intentHandler.sendEmptyMessageDelayed(HANDLER_DELAY_START_ACTIVITY, HANDLER_DELAY_TO_MAIN_TIME);
            } else if (SharedPreferencesUtils.getInstance(this).getOpenView() == 1) {
                this.startToIntent();
            }
        } else {
            Logger.getLogger().d(TAG + "Permissions isn't granted");
            this.showPermissionErrorDialog();
        }
    }


    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                         Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE})
    void onPermissionDenied() {
        Logger.getLogger().d(TAG + "<onPermissionDenied> mPermissionsAllowed=" + mPermissionsAllowed);
        this.showPermissionErrorDialog();
    }


    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                      Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE})
    void onPermissionNeverAskAgain() {
        Logger.getLogger().d(TAG + "<onPermissionNeverAskAgain> mPermissionsAllowed=" + mPermissionsAllowed);
        this.showPermissionErrorDialog();
    }

    /**
     * Shows a non-cancelable warning whose only button finishes the activity, so refusing any of
     * the four permissions ends the launch.
     */
    private void showPermissionErrorDialog() {

        if (mDenyDialogHasShow) {
            Logger.getLogger().d(TAG + "<showPermissionErrorDialog> dialog has been showed");
            return;
        }

        new AlertDialog.Builder(this)
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@NonNull DialogInterface dialog, int which) {
                            SplashActivity.this.finish();
                        }
                    })
                    .setCancelable(false)
                    .setTitle("Warning")
                    .setMessage("请确认权限是否全部打开")
                    .show();
    }

    private void initEnv() {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packinfo = pm.getPackageInfo(getPackageName(), 0);
            String versionName = packinfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the Camera object's private mHasPermission field by reflection after releasing the
     * camera. Camera.open returns null when there is no back camera; the resulting exception is
     * caught, the second release also fails and is caught, and the method returns true, as it does
     * for any other failure.
     */
    private boolean checkVivoCameraPermission() {
        android.hardware.Camera camera = android.hardware.Camera.open();

        try {
            Field field = camera.getClass().getDeclaredField("mHasPermission");
            field.setAccessible(true);
            camera.release();
            return (boolean) field.get(camera);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                camera.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (intentHandler != null) {
            intentHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Does nothing until onCreateAction has built the VTBRNoU3dActivity intent.
     */
    private void startToIntent() {
        if (intent != null) {
            startActivity(intent);
            AppManager.getAppManager().finishActivity();
        }
    }


    /**
     * Returns false if opening the camera or setting its parameters throws. Camera.open() gives
     * null when there is no back camera, so camera 0 is tried next. Writing back the unchanged
     * parameters is part of the probe, and an opened camera is released either way.
     */
    public static boolean isHaveCameraPermission() {
        boolean isHave = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            if (mCamera == null) {
                mCamera = Camera.open(0);
            }
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
            mCamera.release();
            mCamera = null;
        } catch (Exception e) {
            isHave = false;
            if (mCamera != null) {
                mCamera.release();
            }
        }


        return isHave;
    }

    /**
     * Created in onCreate, so it runs on the main thread; its one message starts VTBRNoU3dActivity
     * after the splash delay.
     */
    public class IntentHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_DELAY_START_ACTIVITY:
                    startToIntent();
                    break;
                default:
                    break;
            }
        }
    }
}
