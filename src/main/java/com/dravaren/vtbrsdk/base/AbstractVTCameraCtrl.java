package com.dravaren.vtbrsdk.base;

/**
 * Base class for camera backends; every preview frame goes to the callback as NV21 bytes.
 */
public abstract class AbstractVTCameraCtrl {

    public interface ICameraPreviewCallback {
        void onPreview(byte[] data);
    }

    public abstract void openCamera(int cameraId, int previewWidth, int previewHeight,
                                    ICameraPreviewCallback previewCallback);

    public abstract void closeCamera();
}
