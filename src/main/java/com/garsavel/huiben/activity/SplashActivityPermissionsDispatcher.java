/*
 * Runs SplashActivity's check for the camera, storage and phone-state permissions. If all are
 * held, it calls onCreateAction at once; otherwise it requests them under code 0, and the result
 * calls onCreateAction only when every entry is granted.
 */
package com.garsavel.huiben.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SplashActivityPermissionsDispatcher {
    private static final int REQUEST_ONCREATEACTION = 0;

    private static final String[] PERMISSION_ONCREATEACTION = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};

    private SplashActivityPermissionsDispatcher() {
    }

    static void onCreateActionWithPermissionCheck(SplashActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONCREATEACTION)) {
            target.onCreateAction();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_ONCREATEACTION, REQUEST_ONCREATEACTION  );
        }
    }

    static void onRequestPermissionsResult(SplashActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
        case REQUEST_ONCREATEACTION:
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.onCreateAction();
            } else {
                // After a refusal, having no rationale to show means the user chose not to be
                // asked again, which gets its own callback; otherwise it counts as a plain denial.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONCREATEACTION)) {
                target.onPermissionNeverAskAgain();
                } else {
                target.onPermissionDenied();
                }
            }
            break;
        default:
            break;
        }
    }
}
