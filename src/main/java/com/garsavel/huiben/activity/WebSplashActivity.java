/*
 * Acts as the launch gate of the app: it asks for camera, storage and phone-state permissions
 * through WebSplashActivityPermissionsDispatcher and, once all are granted, moves on to either
 * QRCodeScanActivity or VTBRU3dActivity depending on the stored authorization. onCreate hands
 * control to the dispatcher, which calls back onCreateAction, onPermissionDenied or
 * onPermissionNeverAskAgain, either at once or after onRequestPermissionsResult forwards the
 * system answer. Every refusal path ends in the same dialog, which closes this activity.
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garsavel.huiben.VTBRU3dActivity;
import com.garsavel.huiben.utils.AppManager;
import com.garsavel.huiben.utils.Logger;
import com.garsavel.huiben.utils.SharedPreferencesUtils;

import java.lang.reflect.Field;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class WebSplashActivity extends Activity {
    private final static String TAG = WebSplashActivity.class.getSimpleName();
    /**
     * Set to true on entry to onCreateAction, which the dispatcher reaches only when all four
     * permissions are granted.
     */
    private boolean mPermissionsAllowed;
    /**
     * Checked by showPermissionErrorDialog to skip a second dialog; reset to false in onCreate.
     */
    private boolean mDenyDialogHasShow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with AppManager before any navigation; onCreateAction later
        // calls AppManager.finishActivity() after starting the next screen.
        AppManager.getAppManager().addActivity(this);
        mPermissionsAllowed = false;
        mDenyDialogHasShow = false;
        initEnv();
        // Runs onCreateAction at once if everything is already granted; otherwise starts a system
        // request whose answer arrives in onRequestPermissionsResult.
        WebSplashActivityPermissionsDispatcher.onCreateActionWithPermissionCheck(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    @Override
    public void onRequestPermissionsResult(
            int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result must be forwarded here, or the dispatcher never routes request code 1 to
        // onCreateAction or to a refusal callback, and the splash stays open.
        WebSplashActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE})
    void onCreateAction(){
        mPermissionsAllowed = true;
        Logger.getLogger().d(TAG+"<onCreateAction> mPermissionsAllowed="+mPermissionsAllowed);
        boolean checkCamPermission = true;
        // Below API 23 there are no runtime permission prompts, so the camera is probed by
        // actually opening it; from API 23 on, the dispatcher's grant check is taken as enough.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
            checkCamPermission = isHaveCameraPermission();
        }
        Logger.getLogger().d(TAG+"<onCreateAction> checkCamPermission="+checkCamPermission);
        if(mPermissionsAllowed && checkCamPermission) {
            Logger.getLogger().d(TAG+"Enter application");
            Intent intent = null;
            // Both conditions must hold to skip scanning: isAppAuth must be true and a license
            // must be stored. For example, isAppAuth true with no stored license still opens
            // QRCodeScanActivity.
            if(!SharedPreferencesUtils.getInstance(this).getBoolean(
                    "isAppAuth",false)
                    || SharedPreferencesUtils.getInstance(this).getString(
                            "license","").length()==0){
                intent = new Intent(this, QRCodeScanActivity.class);
            } else {
                intent = new Intent(this, VTBRU3dActivity.class);
            }
            startActivity(intent);
            AppManager.getAppManager().finishActivity();
        }else {
            Logger.getLogger().d(TAG+"Permissions isn't granted");
            // Reached only when the pre-23 camera probe fails, because mPermissionsAllowed was set
            // to true just above.
            showPermissionErrorDialog();
        }
    }

    @OnPermissionDenied({Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE})
    void onPermissionDenied() {
        Logger.getLogger().d(TAG+"<onPermissionDenied> mPermissionsAllowed="+mPermissionsAllowed);
        showPermissionErrorDialog();
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE})
    void onPermissionNeverAskAgain() {
        Logger.getLogger().d(TAG+"<onPermissionNeverAskAgain> mPermissionsAllowed="+mPermissionsAllowed);
        showPermissionErrorDialog();
    }

    /**
     * 权限不完成，退出程序
     */
    private void showPermissionErrorDialog(){
        // Returns early if the flag says a dialog is already up, so repeated refusal callbacks do
        // not stack dialogs.
        if(mDenyDialogHasShow)
        {
            Logger.getLogger().d(TAG+"<showPermissionErrorDialog> dialog has been showed");
            return;
        }
        // Back and outside touches cannot dismiss the dialog, so ok is the only way out, and it
        // finishes this activity without starting any other screen.
        new AlertDialog.Builder(this).setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                finish();
            }
        }).setCancelable(false).setTitle("Warning").setMessage("请确认权限是否全部打开").show();
    }

    private void initEnv(){
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packinfo = pm.getPackageInfo(getPackageName(), 0);
            String versionName = packinfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private boolean checkVivoCameraPermission() {
        Camera camera = Camera.open();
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

    /**
     * Opens the default camera and falls back to id 0 if that returns null, then reads and writes
     * back its parameters. Any exception on the way counts as no camera access and yields false,
     * and an opened camera is released either way.
     */
    public static boolean isHaveCameraPermission() {
        boolean isHave = true;
        Camera camera = null;
        try {
            camera = Camera.open();
            if (camera == null) {
                camera = Camera.open(0);
            }
            Camera.Parameters mParameters;
            mParameters = camera.getParameters();
            camera.setParameters(mParameters);
            camera.release();
        } catch (Exception e) {
            isHave = false;
            if (camera != null) {
                camera.release();
            }
        }
        return isHave;
    }
}
