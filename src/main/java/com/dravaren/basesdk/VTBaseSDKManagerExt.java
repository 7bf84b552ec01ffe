/*
 * Singleton that sends the SDK's auxiliary network requests (version check, QR-code authorization,
 * read-record upload and feedback) and records analytics events. Each request method subscribes to
 * an observable from NetworkManager with a BaseObserver. The observer passes the response data, or
 * the error code and message, to the caller's callback and skips the callback when it is null.
 * initialize must run first: it stores a weak context and computes the device id that getLicense
 * and userFeedback later read back from storage.
 */
package com.dravaren.basesdk;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.dravaren.basesdk.api.FeedbackCallback;
import com.dravaren.basesdk.api.QRCodeAuthCallback;
import com.dravaren.basesdk.api.UploadReadRecordCallback;
import com.dravaren.basesdk.api.VersionCheckCallback;
import com.dravaren.basesdk.device.DeviceIdManager;
import com.dravaren.basesdk.network.NetworkManager;
import com.dravaren.basesdk.network.base.BaseObserver;
import com.dravaren.basesdk.network.entity.BaseEntity;
import com.dravaren.basesdk.network.entity.VersionCheckEntity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class VTBaseSDKManagerExt {
    private static final String TAG = VTBaseSDKManagerExt.class.getSimpleName();
    /**
     * Instance lock used only by recordMotionEvent, so concurrent event calls reach the analytics
     * library one at a time.
     */
    private final Object lock = new Object();

    /**
     * Set only by initialize; getLicense and userFeedback call get() on it directly, so calling
     * them before initialize throws NullPointerException, while recordMotionEvent checks for null.
     */
    private WeakReference<Context> mContextRefs;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private VTBaseSDKManagerExt() {
    }

    private static class SingletonHolder {
        private static final VTBaseSDKManagerExt instance = new VTBaseSDKManagerExt();
    }

    public static VTBaseSDKManagerExt getInstance() {
        return VTBaseSDKManagerExt.SingletonHolder.instance;
    }

    public void initialize(Context context) {
        mContextRefs = new WeakReference<>(context);
        DeviceIdManager.initDeviceId(context, VTBaseConfigure.getUdidType());
    }

    public void appVerCheck(String appVersionName, VersionCheckCallback cb) {
        // The result arrives asynchronously; on success the caller receives the VersionCheckEntity
        // unwrapped from the response's BaseEntity.
        NetworkManager.getInstance().getVersionCheck(appVersionName)
                .subscribe(new BaseObserver<VersionCheckEntity>() {
                    @Override
                    protected void onSuccess(BaseEntity<VersionCheckEntity> baseEntity, long requestTime) {
                        if (cb != null) {
                            cb.onVerCheckSuccess(baseEntity.getData());
                        }
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        if (cb != null) {
                            cb.onVerCheckFail(code, msg);
                        }
                    }
                });
    }

    public void getLicense(String qrCodeStr, QRCodeAuthCallback cb) {
        // demoDeviceId is the persisted id from initDeviceId, deviceId is the brand_model label
        // from getDefaultDeviceId, and both are sent with the QR string.
        String demoDeviceId = DeviceIdManager.getStoredDeviceId(mContextRefs.get()),
                deviceId = DeviceIdManager.getDefaultDeviceId();

        NetworkManager.getInstance().authorize(qrCodeStr, demoDeviceId, deviceId)
                .subscribe(new BaseObserver<String>() {
                    @Override
                    protected void onSuccess(BaseEntity<String> baseEntity, long l) {
                        if (cb != null) {
                            // The data string from the response is handed to the caller unchanged.
                            cb.onQRCodeAuthSuccess(baseEntity.getData());
                        }
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        if (cb != null) {
                            cb.onQRCodeAuthFail(code, msg);
                        }
                    }
                });
    }

    public void uploadReadRecord(String readRecord, UploadReadRecordCallback cb) {
        // readRecord goes to postJson unchanged; any response data is ignored and only success or
        // failure is reported.
        NetworkManager.getInstance().postJson(readRecord)
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    protected void onSuccess(BaseEntity<Object> baseEntity, long requestTime) {
                        if (cb != null) {
                            cb.onUploadReadRecordSuccess();
                        }
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        if (cb != null) {
                            cb.onUploadReadRecordFail(code, msg);
                        }
                    }
                });
    }

    public void userFeedback(byte[] stream, FeedbackCallback cb) {
        // Going by the calls, deviceType holds the brand_model label and userDeviceId the
        // persisted id.
        String deviceType = DeviceIdManager.getDefaultDeviceId(),
                userDeviceId = DeviceIdManager.getStoredDeviceId(mContextRefs.get());
        // An empty content is sent; the bytes in stream are passed as well.
        String content = "";

        // The argument 1 is passed through unchanged, and the feedback result, like the other
        // requests, only reports success or an error code and message.
        NetworkManager.getInstance().sendFeedback(deviceType, userDeviceId, 1, stream, content)
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    protected void onSuccess(BaseEntity<Object> baseEntity, long requestTime) {
                        if (cb != null) {
                            cb.onFeedbackSuccess();
                        }
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        if (cb != null) {
                            cb.onFeedbackFail(code, msg);
                        }
                    }
                });
    }

    public void recordMotionEvent(String key, HashMap<String, String> hashMap) {
        // Returns without recording when initialize was never called, unlike the request methods,
        // which would throw.
        if (mContextRefs == null) {
            return;
        }

        synchronized (lock) {
            // A null map records the bare event key; otherwise the map's entries are sent with it
            // as event attributes.
            if (hashMap == null) {
                MobclickAgent.onEvent(mContextRefs.get(), key);
            } else {
                MobclickAgent.onEvent(mContextRefs.get(), key, hashMap);
            }
        }
    }
}
