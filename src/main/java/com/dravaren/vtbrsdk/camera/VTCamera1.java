package com.dravaren.vtbrsdk.camera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;
import com.dravaren.vtbrsdk.utils.LogUtil;

/**
 * Camera1 backend: opens the camera, previews into a holder or, without one, an off-screen
 * texture, and hands every NV21 frame to the callback.
 */
public class VTCamera1 {
    private static final String TAG = VTCamera1.class.getSimpleName();
    private static final int PREVIEW_TEXTURE_ID = 10;

    private Camera mCamera;
    private SurfaceTexture mSurfaceTexture;

    public void openCamera(int cameraId, int width, int height,
                           AbstractVTCameraCtrl.ICameraPreviewCallback callback) {
        openCamera(cameraId, width, height, callback, null);
    }

    public void openCamera(int cameraId, int width, int height,
                           final AbstractVTCameraCtrl.ICameraPreviewCallback callback, SurfaceHolder holder) {
        closeCamera();
        try {
            mCamera = Camera.open(cameraId);
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewSize(width, height);
            parameters.setPreviewFormat(ImageFormat.NV21);
            mCamera.setParameters(parameters);
            if (holder != null) {
                mCamera.setPreviewDisplay(holder);
            } else {
                mSurfaceTexture = new SurfaceTexture(PREVIEW_TEXTURE_ID);
                mCamera.setPreviewTexture(mSurfaceTexture);
            }
            mCamera.setPreviewCallback((data, camera) -> callback.onPreview(data));
            mCamera.startPreview();
        } catch (Exception e) {
            LogUtil.e(TAG, "open camera " + cameraId + " failed: " + e.getMessage());
            closeCamera();
        }
    }

    public void closeCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }
}
