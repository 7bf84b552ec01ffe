/*
 * Adapts the abstract camera control to a VTCamera1 that is created once per controller,
 * forwarding open and close to it and keeping the preview callback it was opened with.
 */
package com.dravaren.vtbrsdk.camera;

import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;

public class VTCameraCtrl extends AbstractVTCameraCtrl {

    private static final String TAG = VTCameraCtrl.class.getSimpleName();

    private VTCamera1 mCamera1;

    private ICameraPreviewCallback callback;

    public VTCameraCtrl() {
        mCamera1 = new VTCamera1();
    }

    @Override
    public void openCamera(int cameraId, int previewWidth, int previewHeight, final ICameraPreviewCallback previewCallback) {
        callback = previewCallback;
        mCamera1.openCamera(cameraId, previewWidth, previewHeight, previewCallback);
    }

    @Override
    public void closeCamera() {
        mCamera1.closeCamera();
    }
}
