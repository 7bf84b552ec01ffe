/*
 * Runs frame-by-frame page recognition: processFrame passes each camera frame through a native
 * state detector and a native algorithm context, and when the context returns a nonzero index the
 * cropped image is posted to the recognize service with book and finger-detection parameters.
 * Responses arrive through BaseObserver callbacks, which record success or failure in
 * recognizeState so the next processFrame hands it to the context. They also update the current
 * book, unpack location data into the native location library and report to the registered
 * callbacks. init must run first, because processFrame skips every frame while the state detector
 * is null.
 */
package com.dravaren.basesdk.recognize;

import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.dravaren.basesdk.VTBaseConfigure;
import com.dravaren.basesdk.api.BookInfoCallback;
import com.dravaren.basesdk.api.FingerDebugCallback;
import com.dravaren.basesdk.api.FingerDetectCallback;
import com.dravaren.basesdk.api.RecognizeCallback;
import com.dravaren.basesdk.common.DeviceConfig;
import com.dravaren.basesdk.device.DeviceIdManager;
import com.dravaren.basesdk.login.session.TokenStore;
import com.dravaren.basesdk.network.NetworkManager;
import com.dravaren.basesdk.network.base.BaseObserver;
import com.dravaren.basesdk.network.entity.BaseEntity;
import com.dravaren.basesdk.network.entity.BookInfoEntity;
import com.dravaren.basesdk.network.entity.RecognizeEntity;
import com.dravaren.basesdk.recognize.alg.LocNativeAPI;
import com.dravaren.basesdk.recognize.alg.Point2f;
import com.dravaren.basesdk.recognize.alg.VTAlgorithmContext;
import com.dravaren.basesdk.recognize.alg.VTStateDetector;

import java.util.HashMap;

/**
 * 识别管理器
 */
public class RecognizeManager implements Recognizer {
    private static final String TAG = RecognizeManager.class.getSimpleName();
    private static final String DEBUG_DIR = Environment.getExternalStorageDirectory().getPath() + "/ocr-debug";
    /**
     * Static, so it is shared by every instance; it is set just before each upload, and onSuccess
     * drops any response whose getStartTime() is earlier than it.
     */
    static long lastRequestTime;
    /**
     * Guards frame processing, the reload flag and recognizeState, which network callbacks write
     * while frames are being processed.
     */
    private final Object lock = new Object();
    /**
     * Stays null until init, and processFrame ignores frames until then.
     */
    private VTStateDetector stateDetector;
    private FingerDetectCallback fingerDetectCallback;
    private RecognizeCallback recognizeCallback;
    private FingerDebugCallback fingerDebugCallback;
    private int previewWidth;
    private int previewHeight;
    private int unusedCount = 0;
    /**
     * loggedIn and fingerSupported are captured in init, and needFingerDetect is updated by each
     * successful result's book type; all three feed isFingerDetectEnabled.
     */
    private boolean loggedIn = true;
    private boolean fingerSupported = false;
    private boolean needFingerDetect = true;
    private boolean reloadPending = false;  // If the calc-parameter or model need to switch
    /**
     * Book sent with ordinary uploads; -1 is the unset value that reset restores, and a successful
     * result with page data overwrites it.
     */
    private int bookId = -1;
    /**
     * Book chosen by selectBook, sent once on the next upload and then cleared back to -1.
     */
    private int pendingBookId = -1;
    /**
     * Location pack decoded from the last result that carried one; while it is null, finger
     * results are neither projected nor reported.
     */
    private byte[] locationData;
    private VTAlgorithmContext algorithmContext = new VTAlgorithmContext();
    /**
     * 识别状态 需要反馈给识别逻辑的状态
     * 1.初始状态
     * 2.识别失败状态
     * 4.识别成功状态
     */
    private int recognizeState = 1;
    private int algorithmMode = 1;  // The flag tells the algorithm-modules that the jni-parameter
    // or model need to switch
    private LocNativeAPI locNativeApi = new LocNativeAPI();
    @Override
    public void start() {

    }

    @Override
    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    @Override
    public void selectBook(int bookId) {
        this.pendingBookId = bookId;
        this.requestReinit();
    }

    @Override
    public void setRecognizeCallback(RecognizeCallback callback) {
        recognizeCallback = callback;
    }

    @Override
    public void setFingerDetectCallback(FingerDetectCallback callback) {
        fingerDetectCallback = callback;
    }

    @Override
    public void processFrame(byte[] frame) {
        synchronized (lock) {
            if (stateDetector != null) {
                // Perform the state-detection function
                int dstate = stateDetector.detectState(frame, previewWidth, previewHeight);

                if (reloadPending) {
                    algorithmMode = 2;
                    reloadPending = false;
                }

                // Passes the detection state, the mode (2 for one frame after requestReinit,
                // otherwise 1) and the last result state; both are reset to 1 right after, so a
                // reload, failure or success reaches the context for exactly one frame.
                int index = algorithmContext.update(dstate, algorithmMode, recognizeState);
                algorithmMode = 1;
                recognizeState = 1;

                // Index 2 is dropped when finger detection is off, index 3 is downgraded to 1 in
                // that case, and 0 never uploads; for example, index 3 with a logged-out user is
                // posted as index 1.
                switch (index) {
                    case 2:
                        if (!isFingerDetectEnabled()) {
                            return;
                        }
                        break;
                    case 3:
                        if (!isFingerDetectEnabled()) {
                            index = 1;
                        }
                        break;
                }

                if (index != 0) {
                    // Called while the lock is held, so pendingBookId is read and cleared inside
                    // the same critical section as the frame.
                    uploadFrame(frame, index, dstate);
                }
            }
        }
    }

    @Override
    public void fetchBookInfo(String bookId, BookInfoCallback callback) {
        // The bookId string is passed as given; with a null callback the result is discarded.
        NetworkManager.getInstance().getBookInfo(bookId).subscribe(new BaseObserver<BookInfoEntity>() {
            @Override
            protected void onSuccess(BaseEntity<BookInfoEntity> entity, long elapsedTime) {
                if (callback != null) {
                    callback.onGetBookSuccess(entity.getData());
                }
            }

            @Override
            protected void onFailure(int code, String msg) {
                if (callback != null) {
                    callback.onGetBookFail(code, msg);
                }
            }
        });
    }

    @Override
    public void requestReinit() {
        // Only sets a flag; the next processed frame turns it into algorithm mode 2.
        this.reloadPending = true;
    }

    @Override
    public int[] mixPointIds(float[][] shapes, int[] types, float x, float y) {
        return locNativeApi.pointIdMix(shapes, types, x, y);
    }

    @Override
    public void init() {
        // Reads the preview size and the login and finger settings on every call but builds the
        // state detector only once, so ROI values read by a later init are not used.
        previewWidth = DeviceConfig.getPreviewWidth();
        previewHeight = DeviceConfig.getPreviewHeight();
        loggedIn = TokenStore.isLoginSuccess();
        fingerSupported = DeviceConfig.isSupportFinger();
        if(stateDetector == null) {
            stateDetector = new VTStateDetector(DeviceConfig.getRoiX(), DeviceConfig.getRoiY(), DeviceConfig.getRoiWidth(),
                    DeviceConfig.getRoiHeight());
        }
        // 定位库初始化
        locNativeApi.initialize(DeviceConfig.getCloudParams(), DeviceConfig.getImageParams(177),
                previewWidth, previewHeight);
    }

    private void uploadFrame(byte[] frame, int index, int dstate) {
        // The detector returns the cropped image; its row and column counts are then read from the
        // detector's static fields and sent with it.
        byte[] imageData = stateDetector.getImage(frame, previewWidth, previewHeight);
        int imageRows = VTStateDetector.getRetHeight();
        int imageCols = VTStateDetector.getRetWidth();

        HashMap<String, String> params = new HashMap<>();
        params.put("dstate", dstate + "");
        params.put("doLocation", String.valueOf(isFingerDetectEnabled()));
        params.put("device", DeviceIdManager.getDefaultDeviceId());
        params.put("index", index + "");
        params.put("imageRows", imageRows + "");
        params.put("imageCols", imageCols + "");
        // A pending selection wins over bookId and is marked with bookIdFrom 1; after
        // selectBook(12), the next upload sends bookId 12 and bookIdFrom 1, and later uploads send
        // bookId again.
        if (pendingBookId != -1) {
            params.put("bookId", pendingBookId + "");
            params.put("bookIdFrom", "1");
            pendingBookId = -1;
        } else {
            params.put("bookId", bookId + "");
        }

        postRecognize(imageData, params);
    }

    private void postRecognize(final byte[] imageData, final HashMap<String, String> params) {
        lastRequestTime = System.currentTimeMillis();

        NetworkManager.getInstance().recognize(params, imageData).subscribe(new BaseObserver<RecognizeEntity>() {
            @Override
            protected void onSuccess(BaseEntity<RecognizeEntity> entity, long elapsedTime) {
                if (getStartTime() < lastRequestTime) {
                    // 丢弃的请求
                    return;
                }

                // Handled before the finger result, so location data carried by this response is
                // unpacked before handleFingerResult projects points with it.
                handleRecognizeResult(entity.getData().getBrs(), elapsedTime);

                // The index is read back from the string map that was sent, so the finger handler
                // sees the index used for this upload.
                int index = Integer.parseInt(params.get("index"));
                handleFingerResult(entity.getData().getFds(), elapsedTime, imageData, index);

            }

            @Override
            protected void onFailure(int code, String msg) {
                // A network failure is fed to the native context as state 2 on the next frame;
                // the state is set under the frame lock, so processFrame cannot reset it unseen.
                synchronized (lock) {
                    recognizeState = 2;
                }
                if (recognizeCallback != null) {
                    recognizeCallback.onRecognizeFail(code, msg);
                }
            }
        });
    }

    /**
     * A null result is ignored and leaves recognizeState unchanged.
     */
    private void handleRecognizeResult(RecognizeEntity.BrsBean data, long elapsedTime) {
        if(data == null) {
            return;
        }

        // A nonzero code marks failure for the next frame; if the prediction still succeeded with
        // a category, that category is reported first as code 1001, followed by the service's own
        // code and message.
        if (data.getCode() != 0) {
            synchronized (lock) {
                recognizeState = 2;
            }
            String predictInvalid = extractCategory(data);
            if (predictInvalid != null && recognizeCallback != null) {
                recognizeCallback.onRecognizeFail(1001, predictInvalid);
            }
            if (recognizeCallback != null) {
                recognizeCallback.onRecognizeFail(data.getCode(), data.getMsg());
            }
            return;
        }

        // Marks success for the next frame, then unpacks location data and updates the finger
        // flag, so both are current when onRecognizeSuccess runs.
        synchronized (lock) {
            recognizeState = 4;
        }
        decodeLocation(data);
        handleExtra(data);
        updateBookType(data);

        // bookId follows the recognized page, so the following uploads carry the book that was
        // just seen.
        if (data.getData() != null && data.getData().getPage() != null) {
            bookId = data.getData().getPage().getBookId();
        }

        if (recognizeCallback != null) {
            recognizeCallback.onRecognizeSuccess(data, elapsedTime);
        }
    }

    /**
     * Only code 200 with state 1 and a prediction reaches projection; state 2 is reported as
     * multiple fingers, and any other state as code -1.
     */
    private void handleFingerResult(RecognizeEntity.FdsBean bean, long elapsedTime, byte[] imageData, int index) {
        if(bean == null) {
            return;
        }
        if (bean.getCode() != 200) {
            if (fingerDetectCallback != null) {
                fingerDetectCallback.onFingerDetectFail(bean.getCode(), bean.getMsg());
            }
            return;
        }

        if (bean.getState() == 2) {
            if (fingerDetectCallback != null) {
                fingerDetectCallback.onFingerDetectFail(2, "multiple fingers");
            }
            return;
        }
        if (bean.getState() != 1) {
            if (fingerDetectCallback != null) {
                fingerDetectCallback.onFingerDetectFail(-1, "detect error");
            }
            return;
        }
        RecognizeEntity.FdsBean.PredictionBean predictionBean = bean.getPrediction();
        if(predictionBean == null) {
            return;
        }
        // The single predicted point is projected through the native location library, which uses
        // the pack unpacked by decodeLocation.
        Point2f[] points = new Point2f[1];
        points[0] = new Point2f(predictionBean.getX(), predictionBean.getY());

        // Without a decoded location pack, the finger result is dropped without any callback.
        if (locationData != null) {
            Point2f[] pagePoints = locNativeApi.projectPoints(points);

            if (fingerDetectCallback != null) { //正常指读数据
                fingerDetectCallback.onFingerDetectSuccess(points, pagePoints);
            }
        }
    }


    @Nullable
    private String extractCategory(RecognizeEntity.BrsBean data) {
        if(data.getData() == null) {
            return null;
        }
        RecognizeEntity.BrsBean.DataBean.PredictBean predict =
                data.getData().getPredict();
        // Returns the category only for a non-null prediction whose isSuccess is true; otherwise
        // returns null, and no 1001 failure is sent.
        return predict == null || predict.isSuccess() != true ? null : predict.getCategory();
    }

    private boolean isFingerDetectEnabled() {
        // All four must hold: loggedIn and fingerSupported come from init, needFingerDetect from
        // the last book type, and the global switch from VTBaseConfigure.
        return loggedIn && fingerSupported && needFingerDetect && VTBaseConfigure.isFingerDdEnable();
    }


    private void decodeLocation(RecognizeEntity.BrsBean data) {
        if(data.getData() == null) {
            return;
        }
        String encodedLocData = data.getData().getLocationData();
        // A result without location data keeps the previous pack, both here and in the native
        // library.
        if (encodedLocData == null) return;
        // The decoded bytes are kept so handleFingerResult knows a pack is loaded, and are
        // unpacked into the native handle.
        locationData = Base64.decode(encodedLocData, Base64.DEFAULT);
        locNativeApi.unpackData(locationData);
    }

    private void handleExtra(RecognizeEntity.BrsBean data) {
    }

    private void updateBookType(RecognizeEntity.BrsBean data) {
        if(data.getData() == null) {
            return;
        }
        if(data.getData().getBook() == null) {
            return;
        }
        // Resource type 1 turns finger detection off until a later book of another type arrives; a
        // missing book keeps the current setting.
        needFingerDetect = data.getData().getBook().getResourceType() != 1;
    }

    @Override
    public void reset() {
        // Clears the book and state flags under the lock; locationData, needFingerDetect and the
        // native contexts are left as they are.
        synchronized (lock) {
            bookId = -1;
            pendingBookId = -1;
            reloadPending = false;
            recognizeState = 1;
        }
    }

    @Override
    public void release() {
    }
}
