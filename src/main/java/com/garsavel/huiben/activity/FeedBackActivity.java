/*
 * Lets the user send a camera photo as feedback through VTBaseSDKManagerExt. Startup reads an
 * optional camera id and preview size from the intent, registers a NetworkMonitor and initializes
 * the SDK. Once CAMERA is granted, it puts a CameraSurfaceView preview into the layout. The photo
 * button hands this activity, as a Camera.PreviewCallback, to CameraUtils.takePicture; the frame
 * that reaches onPreviewFrame is turned into a JPEG and uploaded if the network is up. Every
 * result shows a tip that ToastHandler hides 2 seconds later, and cancel finishes the activity
 * through the same handler.
 */
package com.garsavel.huiben.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garsavel.huiben.NetworkMonitor;
import com.garsavel.huiben.R;
import com.garsavel.huiben.audio.ClickAudioListener;
import com.garsavel.huiben.preview.CameraSurfaceView;
import com.garsavel.huiben.utils.CameraUtils;
import com.dravaren.basesdk.VTBaseSDKManagerExt;
import com.dravaren.basesdk.api.FeedbackCallback;
import com.dravaren.basesdk.common.DeviceConfig;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

public class FeedBackActivity extends AppCompatActivity implements Camera.PreviewCallback, NetworkMonitor.INetworkStateCallback {

    /**
     * Static, so it is shared by every instance; it is set only when an upload succeeds, and
     * ToastHandler hides the tip only when at least 2000 ms have passed since it.
     */
    private static long lastSuccessTime;
    /**
     * Set after a permission grant, a new intent or a pause; onResume restarts the preview only
     * when it is true, so the first onResume after onCreate does not start it a second time.
     */
    private boolean isRequestCamera = false;
    /**
     * True while one upload is in flight; frames that arrive meanwhile are dropped without a tip,
     * and both SDK callbacks clear it.
     */
    private boolean isHandleUpload;

    private TextView tvPhotoFeedback;
    private TextView tvCancel;
    private TextView tvSuccessTip;

    private CameraSurfaceView cameraSurfaceView;
    private ToastHandler toastHandler;
    /**
     * Starts false and changes only through the NetworkMonitor callbacks, so an upload before
     * onAvailable fires takes the offline path.
     */
    private boolean isNetAvailable;
    private NetworkMonitor networkMonitor;

    /**
     * Camera id and preview size from the intent; -1 means the extra was absent.
     */
    private int mCameraId;
    private int mCameraWidth;
    private int mCameraHeight;
    private FrameLayout fitCameraFrameLayout;


    private static final int HANDLER_MESSAGE_FINISH = 1;
    public static final int HANDLER_MESSAGE_TOAST = 3;

    public static final int REQUEST_CAMERA = 2;//相机权限
    public static final String INTENT_KEY_CAMERA_ID = "INTENT_KEY_CAMERA_ID";
    public static final String INTENT_KEY_CAMERA_WIDTH = "INTENT_KEY_CAMERA_WIDTH";
    public static final String INTENT_KEY_CAMERA_HEIGHT = "INTENT_KEY_CAMERA_HEIGHT";

    public static final String TAG = FeedBackActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        setUp();
        init();
        initView();
    }

    private void setUp() {
        if (getIntent() != null) {
            mCameraId = getIntent().getIntExtra(INTENT_KEY_CAMERA_ID, -1);
            mCameraWidth = getIntent().getIntExtra(INTENT_KEY_CAMERA_WIDTH, -1);
            mCameraHeight = getIntent().getIntExtra(INTENT_KEY_CAMERA_HEIGHT, -1);
        }
    }

    private void init() {
        networkMonitor = new NetworkMonitor(this);
        networkMonitor.registerNetMonitor(this);
        toastHandler = new ToastHandler(this);
        VTBaseSDKManagerExt.getInstance().initialize(this);

        // With CAMERA already held, the preview starts now; otherwise CAMERA and
        // WRITE_EXTERNAL_STORAGE are both requested and the preview waits for
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            initCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isRequestCamera = true;
    }

    private void initCamera() {
        fitCameraFrameLayout = findViewById(R.id.fl_preview_container);
        // The intent's camera settings are used only when all three extras are present; for
        // example, id 1 and width 640 with no height falls back to DeviceConfig for all three
        // values.
        if (mCameraId != -1 && mCameraWidth != -1 && mCameraHeight != -1) {
            cameraSurfaceView = new CameraSurfaceView(this, mCameraId, mCameraWidth, mCameraHeight);
        } else {
            cameraSurfaceView = new CameraSurfaceView(this, DeviceConfig.getCameraId(), DeviceConfig.getPreviewWidth(), DeviceConfig.getPreviewHeight());
        }
        ViewGroup.LayoutParams cameraLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fitCameraFrameLayout.addView(cameraSurfaceView, cameraLayoutParams);

        CameraUtils.startPreview();
    }

    private void initView() {
        tvPhotoFeedback = findViewById(R.id.tv_photo_feedback);
        tvCancel = findViewById(R.id.tv_cancel_feedback);

        tvCancel.setOnClickListener(new ClickAudioListener() {
            @Override
            public void click(View v) {
                // Cancel does not finish directly: it posts HANDLER_MESSAGE_FINISH, and
                // ToastHandler calls finish 200 ms later; nothing is posted once finish has
                // cleared the handler.
                if (toastHandler != null) {
                    toastHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_FINISH, 200);
                }
            }
        });

        tvPhotoFeedback.setOnClickListener(new ClickAudioListener() {
            @Override
            public void click(View v) {
                uploadPhoto();
            }
        });

        tvSuccessTip = findViewById(R.id.tv_success_tip);

    }


    private void uploadPhoto() {
        CameraUtils.takePicture(FeedBackActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //open camera
        if (isRequestCamera) {
            CameraUtils.startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CameraUtils.stopPreview();
        isRequestCamera = true;
    }

    @Override
    public void finish() {
        super.finish();
        CameraUtils.releaseCamera();
        // Pending finish and hide-tip messages are dropped, and nulling the handler makes the null
        // checks in the upload callbacks skip posting.
        if (toastHandler != null) {
            toastHandler.removeCallbacksAndMessages(null);
            toastHandler = null;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        networkMonitor.unregisterNetMonitor();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, CAMERA, decides; the storage grant is not checked. A grant starts
        // the preview now and lets later onResume calls restart it.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initCamera();
            isRequestCamera = true;
        }
    }


    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // CameraUtils.takePicture is called again, this time with null, before the frame is
        // handled.
        CameraUtils.takePicture(null);

        // The frame is read as NV21 sized by the camera's preview size, and then compressed whole
        // at JPEG quality 100.
        Camera.Size size = camera.getParameters().getPreviewSize();
        YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, baos);
        byte[] jdata = baos.toByteArray();
        userFeedbackUpload(jdata);
    }

    private void userFeedbackUpload(byte[] imageData) {
        // Offline: the failure tip is shown and hidden 2 s later, and nothing is sent or marked as
        // in flight.
        if (!isNetAvailable) {
            tvSuccessTip.setVisibility(View.VISIBLE);
            tvSuccessTip.setText(getString(R.string.feedback_failure_tip));
            if (toastHandler != null) {
                toastHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_TOAST, 2000);
            }
            return;
        }

        //可以处理
        if (!isHandleUpload) {
            isHandleUpload = true;
            VTBaseSDKManagerExt.getInstance().userFeedback(imageData, new FeedbackCallback() {
                @Override
                public void onFeedbackSuccess() {
                    isHandleUpload = false;
                    // Stamping the success time means an older hide message, still queued from an
                    // earlier result, leaves this new tip visible.
                    lastSuccessTime = System.currentTimeMillis();
                    tvSuccessTip.setVisibility(View.VISIBLE);
                    tvSuccessTip.setText(getString(R.string.feedback_success_tip));
                    if (toastHandler != null) {
                        toastHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_TOAST, 2000);
                    }
                }

                @Override
                public void onFeedbackFail(int code, String errMsg) {
                    isHandleUpload = false;
                    // Failure leaves lastSuccessTime unchanged, so any queued hide message may
                    // hide this tip.
                    tvSuccessTip.setText(getString(R.string.feedback_failure_tip));
                    tvSuccessTip.setVisibility(View.VISIBLE);
                    if (toastHandler != null) {
                        toastHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_TOAST, 2000);
                    }
                }
            });
        }
    }

    @Override
    public void onAvailable() {
        isNetAvailable = true;
    }

    @Override
    public void onDisconnect() {
        isNetAvailable = false;
    }

    /**
     * Runs the delayed messages on the thread that created it, which is the main thread here, and
     * acts only while the weakly held activity is still reachable.
     */
    public class ToastHandler extends Handler {

        private WeakReference<Activity> weakReference;

        public ToastHandler(Activity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weakReference.get() != null) {
                switch (msg.what) {
                    case HANDLER_MESSAGE_FINISH:
                        finish();
                        break;
                    case HANDLER_MESSAGE_TOAST:
                        // Hides only if 2000 ms have passed since the last success. A success at 0
                        // ms posts a hide for 2000 ms, which hides the tip. If a second success
                        // comes at 1500 ms, that first message sees only 500 ms and keeps the tip,
                        // and the second message at 3500 ms hides it.
                        if (System.currentTimeMillis() - lastSuccessTime >= 2000)
                            tvSuccessTip.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }
    }


}
