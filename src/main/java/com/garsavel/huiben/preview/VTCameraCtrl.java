/*
 * Camera controller for the SDK that hands all work to one VTCamera1 created in the constructor.
 * openCamera keeps the preview callback and opens the camera with the given id, size and callback,
 * using the surface holder returned by PreviewFragment.newInstance(). closeCamera closes that same
 * VTCamera1.
 */
package com.garsavel.huiben.preview;

import android.content.Context;

import com.garsavel.huiben.fragment.PreviewFragment;
import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;

public class VTCameraCtrl extends AbstractVTCameraCtrl {

    private static final String TAG = VTCameraCtrl.class.getSimpleName();

    private VTCamera1 mCamera1;
    private AbstractVTCameraCtrl.ICameraPreviewCallback callback;


    public VTCameraCtrl(Context context){
        mCamera1 = new VTCamera1(context);
    }


    @Override
    public void openCamera(int cameraId, int width, int height, ICameraPreviewCallback previewCallback) {
        callback = previewCallback;
        mCamera1.openCamera(cameraId, width, height, previewCallback, PreviewFragment.newInstance().getSurfaceHolder());
    }

    @Override
    public void closeCamera() {
        mCamera1.closeCamera();
    }

}
