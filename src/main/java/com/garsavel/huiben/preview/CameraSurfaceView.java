package com.garsavel.huiben.preview;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garsavel.huiben.utils.CameraUtils;

/**
 * Preview of the feedback camera, which it opens with the given id and size.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public CameraSurfaceView(Context context, int cameraId, int width, int height) {
        super(context);
        CameraUtils.openCamera(cameraId, width, height);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        CameraUtils.setPreviewDisplay(holder);
        CameraUtils.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CameraUtils.stopPreview();
    }
}
