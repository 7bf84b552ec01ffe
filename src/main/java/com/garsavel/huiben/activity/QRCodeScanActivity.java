package com.garsavel.huiben.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.garsavel.huiben.R;
import com.garsavel.huiben.VTBRU3dActivity;
import com.garsavel.huiben.preview.VTCamera1;
import com.garsavel.huiben.utils.SharedPreferencesUtils;
import com.dravaren.basesdk.VTBaseSDKManagerExt;
import com.dravaren.basesdk.api.QRCodeAuthCallback;
import com.dravaren.basesdk.common.DeviceConfig;
import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;

/**
 * Authorizes the device: reads a licence QR code from the camera, asks the licence server for the
 * licence and, once granted, stores it and opens the reading screen; a refusal is shown and the
 * scan goes on.
 */
public class QRCodeScanActivity extends AppCompatActivity
        implements SurfaceHolder.Callback, AbstractVTCameraCtrl.ICameraPreviewCallback {

    private final QRCodeReader mReader = new QRCodeReader();
    private VTCamera1 mCamera;
    private TextView tvScanTip;
    private boolean mAuthorizing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);
        tvScanTip = findViewById(R.id.tv_scan_tip);
        SurfaceView svPreview = findViewById(R.id.sv_scan_preview);
        svPreview.getHolder().addCallback(this);
        mCamera = new VTCamera1(this);
        VTBaseSDKManagerExt.getInstance().initialize(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mCamera.openCamera(DeviceConfig.getCameraId(), DeviceConfig.getPreviewWidth(),
                DeviceConfig.getPreviewHeight(), this, holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mCamera.closeCamera();
    }

    @Override
    public void onPreview(byte[] data) {
        if (mAuthorizing) {
            return;
        }
        String qrCode = decode(data, DeviceConfig.getPreviewWidth(), DeviceConfig.getPreviewHeight());
        if (qrCode == null) {
            return;
        }
        mAuthorizing = true;
        tvScanTip.setText(R.string.qr_authorizing);
        VTBaseSDKManagerExt.getInstance().getLicense(qrCode, new QRCodeAuthCallback() {
            @Override
            public void onQRCodeAuthSuccess(String license) {
                SharedPreferencesUtils preferences = SharedPreferencesUtils.getInstance(QRCodeScanActivity.this);
                preferences.putString("license", license);
                preferences.putBoolean("isAppAuth", true);
                startActivity(new Intent(QRCodeScanActivity.this, VTBRU3dActivity.class));
                finish();
            }

            @Override
            public void onQRCodeAuthFail(int code, String errMsg) {
                tvScanTip.setText(getString(R.string.qr_auth_fail, errMsg));
                mAuthorizing = false;
            }
        });
    }

    /**
     * The text of the QR code in the NV21 frame, or null when it holds none.
     */
    private String decode(byte[] nv21, int width, int height) {
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
        try {
            return mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            mReader.reset();
        }
    }
}
