/*
 * Opens a camera through whichever control it is given, with the camera id and preview size from
 * DeviceConfig. It remembers that control so closeCamera can close it; closing before any start
 * does nothing.
 */
package com.dravaren.vtbrsdk.camera;

import com.dravaren.basesdk.common.DeviceConfig;
import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;
import com.dravaren.vtbrsdk.utils.LogUtil;

public class VTCameraMgr {

    private static final String TAG = VTCameraMgr.class.getSimpleName();

    private AbstractVTCameraCtrl mCameraCtrl;

    public void startCamera(AbstractVTCameraCtrl cameraCtrl,
                            final AbstractVTCameraCtrl.ICameraPreviewCallback callback) {
        // The check only logs; any control subclass is accepted and opened.
        if (cameraCtrl instanceof VTCameraCtrl) {
            LogUtil.d(TAG, "<initCamera> use VTCamera");
        }
        mCameraCtrl = cameraCtrl;

        mCameraCtrl.openCamera(DeviceConfig.getCameraId(), DeviceConfig.getPreviewWidth(), DeviceConfig.getPreviewHeight(), callback);
    }

    public void closeCamera() {
        if (mCameraCtrl != null) {
            mCameraCtrl.closeCamera();
        }
    }
}
