/*
 * Singleton entry point that ties together device-id setup, analytics, license login and frame
 * recognition. The expected order is attach, which stores a weak context, computes the device id
 * and starts analytics. Then initialize with a license; the login result returns through this
 * object's InitializeCallback methods, which prepare the recognizer and then notify the caller.
 * Frame and book requests are dropped with a warning until the login presenter reports
 * initialized. detach ends the analytics page, releases both presenters, clears the caller's
 * callback and cancels pending network requests.
 */
package com.dravaren.basesdk;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.dravaren.basesdk.api.BookInfoCallback;
import com.dravaren.basesdk.api.FingerDebugCallback;
import com.dravaren.basesdk.api.FingerDetectCallback;
import com.dravaren.basesdk.api.InitializeCallback;
import com.dravaren.basesdk.api.RecognizeCallback;
import com.dravaren.basesdk.logger.LogUtil;
import com.dravaren.basesdk.device.DeviceIdManager;
import com.dravaren.basesdk.login.LoginInitializer;
import com.dravaren.basesdk.login.LoginPresenter;
import com.dravaren.basesdk.login.session.TokenStore;
import com.dravaren.basesdk.network.NetworkManager;
import com.dravaren.basesdk.recognize.RecognizeManager;
import com.dravaren.basesdk.recognize.Recognizer;

import java.lang.ref.WeakReference;

/**
 * Description: sdk总接口类
 */
public class VTBaseSDKManager implements InitializeCallback {
    private final static String UMENG_KEY1 = "YOUR_UMENG_APP_KEY", UMENG_KEY2 = "Umeng";
    private static final String TAG = VTBaseSDKManager.class.getSimpleName();
    private static final Object lock = new Object();

    /**
     * Held weakly so the SDK does not keep the caller's context alive; initialize, detach and the
     * id getters dereference it, so attach must come first, and get() may yield null once the
     * context is collected.
     */
    private WeakReference<Context> mContextRefs;
    private Recognizer mRecognizePresenter;
    private LoginPresenter mLoginPresenter;

    private FingerDetectCallback mFingerDetectCb;
    private RecognizeCallback mRecognizeCb;
    private InitializeCallback mInitCallback;

    /**
     * Both presenters are created here, so later methods delegate to them without null checks.
     */
    public VTBaseSDKManager() {
        mLoginPresenter = new LoginInitializer();
        mRecognizePresenter = new RecognizeManager();
    }

    /*初始化context并配置device Id等基础信息*/
    public void attach(Context context) {
        // Computes the device id first, using whatever udid type VTBaseConfigure holds at this
        // moment; the getters below read the persisted copy.
        DeviceIdManager.initDeviceId(context, VTBaseConfigure.getUdidType());
        mContextRefs = new WeakReference<>(context);

        UMConfigure.init(context.getApplicationContext(), UMENG_KEY1, UMENG_KEY2,
                UMConfigure.DEVICE_TYPE_PHONE, null);
        // Opens the analytics session and page; detach makes the matching onPause and onPageEnd
        // calls.
        MobclickAgent.onResume(mContextRefs.get());
        MobclickAgent.onPageStart(TAG); // 统计页面
    }

    public void detach() {
        MobclickAgent.onPause(mContextRefs.get());
        MobclickAgent.onPageEnd(TAG);
        // Presenters are released before network requests are cancelled; the stored init callback
        // is also cleared, so a login result that arrives late reaches no caller.
        mLoginPresenter.release();
        mRecognizePresenter.release();
        mInitCallback = null;
        NetworkManager.getInstance().cancelAll();
    }

    public void initialize(String mLicense, InitializeCallback initCallback) {
        // On a missing license it only logs and returns, so initCallback gets neither success nor
        // failure.
        if (mLicense == null || TextUtils.isEmpty(mLicense)) {
            LogUtil.e(TAG, "mLicense is null or empty");
            return;
        }

        // Stored before login starts because the presenter reports to this object, which forwards
        // to the stored callback.
        mInitCallback = initCallback;
        mLoginPresenter.initialize(mContextRefs.get(), mLicense, this);
        // The recognizer is reset here and is only init()ed later, in onInitSuccess.
        mRecognizePresenter.reset();
    }

    @Override
    public void onInitFail(int code, String message) {
        if(mInitCallback != null) {
            mInitCallback.onInitFail(code, message);
        }
    }

    @Override
    public void onInitSuccess() {
        // The recognizer is prepared before the caller is told of success, so frames sent from the
        // caller's callback find it ready.
        mRecognizePresenter.init();

        if(mInitCallback != null) {
            mInitCallback.onInitSuccess();
        }
    }

    public void recognizeFrame(byte[] nv21Data) {
        // Frames arriving before login has succeeded are discarded with a warning rather than
        // queued.
        if (!mLoginPresenter.isInitialized()) {
            LogUtil.w(TAG, "mInitFlag is false, can't start recognize");
            return;
        }

        mRecognizePresenter.processFrame(nv21Data);
    }

    public void getBookInfo(String bookId, BookInfoCallback fetchCallback) {
        if (!mLoginPresenter.isInitialized()) {
            LogUtil.w(TAG, "mInitFlag is false, can't start recognize");
            return;
        }

        mRecognizePresenter.fetchBookInfo(bookId, fetchCallback);
    }

    public void setRecognizeCallback(RecognizeCallback cb) {
        mRecognizePresenter.setRecognizeCallback(cb);
    }

    public void setFingerDetectCallback(FingerDetectCallback cb) {
        mRecognizePresenter.setFingerDetectCallback(cb);
    }

    public void setFingerDebugCb(FingerDebugCallback cb) {
    }

    public void setupBookId(int bookId) {
        mRecognizePresenter.setBookId(bookId);
    }

    public void setupManualBookId(int bookId) {
        mRecognizePresenter.selectBook(bookId);
    }

    public void reRecognize() {
        mRecognizePresenter.requestReinit();
    }

    @Nullable
    public int[] getAvailableFDFrameIndexes(float[][] shapes, int[] types, float x, float y) {
        return mRecognizePresenter.mixPointIds(shapes, types, x, y);
    }

    @Nullable
    public String getReadRecordQRUrl() {
        // Concatenates openId and deviceId query parameters onto the finger-read link; pieces are
        // joined as-is, and a null piece becomes the text "null".
        return TokenStore.getFingerRead() + "&openId=" + TokenStore.getOpenId() + "&deviceId=" +
                DeviceIdManager.getStoredDeviceId(mContextRefs.get());
    }

    @Nullable
    public String getDeviceID() {
        return DeviceIdManager.getStoredDeviceId(mContextRefs.get());
    }

    @Nullable
    public String getOpenID() {
        return TokenStore.getOpenId();
    }


    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization ensures it is built once even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final VTBaseSDKManager instance = new VTBaseSDKManager();
    }

    public static VTBaseSDKManager getInstance() {
        return VTBaseSDKManager.SingletonHolder.instance;
    }

    static {
        // Runs when the class is first initialized; if the native library cannot be found, loading
        // this class fails with UnsatisfiedLinkError.
        System.loadLibrary("K12SDK");
    }
}
