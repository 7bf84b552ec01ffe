/*
 * Checks and requests the four permissions that WebSplashActivity needs, then routes the outcome
 * to that activity's callbacks. onCreateActionWithPermissionCheck either calls onCreateAction
 * directly or issues a request tagged REQUEST_ONCREATEACTION. The activity must forward its result
 * to onRequestPermissionsResult to finish the flow.
 */
package com.garsavel.huiben.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class WebSplashActivityPermissionsDispatcher {
    /**
     * Ties the system's answer back to this flow; the switch below ignores any other request code.
     */
    private static final int REQUEST_ONCREATEACTION = 1;

    private static final String[] PERMISSION_ONCREATEACTION = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    private WebSplashActivityPermissionsDispatcher() {
    }

    static void onCreateActionWithPermissionCheck(WebSplashActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONCREATEACTION)) {
            target.onCreateAction();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_ONCREATEACTION, REQUEST_ONCREATEACTION);
        }
    }

    static void onRequestPermissionsResult(WebSplashActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ONCREATEACTION:
                // Every entry in grantResults must be granted; a single denial sends the flow to
                // the refusal branch.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onCreateAction();
                } else {
                    // If the system would not show a rationale for these permissions, the refusal
                    // is treated as never-ask-again; otherwise it is an ordinary denial. Both end
                    // in the same dialog.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONCREATEACTION)) {
                        target.onPermissionNeverAskAgain();
                    } else {
                        target.onPermissionDenied();
                    }
                }
                break;
        }
    }
}
