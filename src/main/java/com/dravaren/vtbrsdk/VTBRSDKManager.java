/*
 * Facade that builds the camera, recognition and audio managers, ties the recognition manager to
 * camera start-up, and forwards the app's calls to them or to the base SDK. The expected order is
 * construct, init, initialize with a license, then open the camera and start recognition; exit
 * unregisters listeners and shuts the parts down in turn. initialize hands this object to the base
 * SDK as its callback, and onInitSuccess or onInitFail relays the result to the listener saved at
 * that call. The audio controller is a process-wide singleton and the context sits in a static
 * field, so every instance shares both.
 */
package com.dravaren.vtbrsdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.basesdk.api.InitializeCallback;
import com.dravaren.basesdk.common.utils.FileUtils;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;
import com.dravaren.vtbrsdk.camera.VTCameraCtrl;
import com.dravaren.vtbrsdk.camera.VTCameraMgr;
import com.dravaren.vtbrsdk.listener.IAudioStateListener;
import com.dravaren.vtbrsdk.listener.IDownloadListener;
import com.dravaren.vtbrsdk.listener.IFingerDetectListener;
import com.dravaren.vtbrsdk.listener.IInitializeListener;
import com.dravaren.vtbrsdk.listener.IRecognizeListener;
import com.dravaren.vtbrsdk.recognize.VTRecognizeMgr;
import com.dravaren.vtbrsdk.utils.BehaviorTracker;
import com.dravaren.vtbrsdk.utils.LogUtil;
import com.dravaren.vtbrsdk.utils.PathUtil;

import java.io.File;

/**
 * @brief VTBook读识别SDK的管理类
 */
public class VTBRSDKManager implements InitializeCallback {
    private static final String TAG = VTBRSDKManager.class.getSimpleName();

    // 应用上下文，在构造函数中设置
    private static Context mContext;

    // 初始化回调接口
    private IInitializeListener mInitializeListener;

    // SDK基础依赖库的管理类
    private VTBaseSDKManager mVTBaseSDKMgr;

    // 摄像头控制类
    private VTCameraMgr mVTCameraMgr;

    // 识别库管理类
    private VTRecognizeMgr mVTRecognizeMgr;

    // 音频控制类
    private VTAudioCtrl mVTAudioCtrl;


    /**
     * 构造函数，创建各管理类实例
     */
    public VTBRSDKManager(@NonNull Context context) {
        // Set first because the recognition manager built two lines down reads it through
        // getContext(); being static, it is replaced by whichever instance was constructed last.
        mContext = context;
        mVTBaseSDKMgr = VTBaseSDKManager.getInstance();
        mVTCameraMgr = new VTCameraMgr();
        mVTRecognizeMgr = new VTRecognizeMgr(getContext());
        // A shared singleton: a second manager gets the same audio controller, and its init or
        // exit acts on the first one's audio thread too.
        mVTAudioCtrl = VTAudioCtrl.getInstance();
    }

    /**
     * SDK的基础配置初始化
     */
    public void init() {
        LogUtil.init();
        // Clears the download directory on every init, so files left from an earlier session are
        // removed before anything else starts.
        FileUtils.deleteDir(new File(PathUtil.getDownloadDirPath(getContext())));
        // 关联基础架构SDK
        mVTBaseSDKMgr.attach(getContext());
        // 初始化音频管理类
        mVTAudioCtrl.init();
        // 初始化识别库管理类
        mVTRecognizeMgr.init();
    }

    /**
     * 退出SDK
     */
    public void exit() {
        // 注销回调监听
        setDownloadListener(null);
        // Listeners are cleared before the audio and recognition managers exit. Passing null to
        // the audio controller appends a null entry, which its dispatch loop skips and its exit
        // then clears.
        setRecognizeListener(null);
        setAudioStateListener(null);
        setFingerDetectListener(null);
        // 系统相关
        mVTAudioCtrl.exit();
        mVTRecognizeMgr.exit();

        // The base SDK is detached only after the audio, recognition and tracking parts have shut
        // down.
        BehaviorTracker.getInstance().destory();
        // 释放SDK
        mVTBaseSDKMgr.detach();
    }

    /**
     * 对用户提供的获取应用上下文的方法，不推荐使用
     *
     * @return 应用上下文
     */
    @Nullable
    public static Context getContext() {
        return mContext;
    }

    /**
     * 初始化SDK
     *
     * @param license SDK的授权秘钥
     */
    public void initialize(String license, IInitializeListener listener) {
        // Saved before the request so a callback that arrives during or after initialize can reach
        // it through onInitSuccess or onInitFail.
        mInitializeListener = listener;
        if (mVTBaseSDKMgr != null)
            mVTBaseSDKMgr.initialize(license, this);
    }

    /**
     * 对用户提供的打开摄像头的方法，使用默认的摄像头控制类
     *
     * @return true:操作成功；false:操作失败
     */
    public boolean openCamera() {
        // Each call builds a new default camera control and passes the recognition manager along
        // with it; the result is true whether or not the camera started.
        if (mVTCameraMgr != null)
            mVTCameraMgr.startCamera(new VTCameraCtrl(), mVTRecognizeMgr);
        return true;
    }

    /**
     * 对用户提供的打开摄像头的方法，使用自定义的摄像头控制类
     *
     * @return true:操作成功；false:操作失败
     */
    public boolean openCamera(AbstractVTCameraCtrl cameraCtrl) {
        if (mVTCameraMgr != null)
            mVTCameraMgr.startCamera(cameraCtrl, mVTRecognizeMgr);
        return true;
    }

    /**
     * 对用户提供的关闭摄像头的方法
     */
    public void closeCamera() {
        if (mVTCameraMgr != null) {
            mVTCameraMgr.closeCamera();
        }
    }

    /**
     * 开启识别功能
     *
     * @return true:操作成功；false:操作失败
     */
    public boolean startRecognize() {
        LogUtil.d(TAG, "");
        if (mVTRecognizeMgr != null)
            mVTRecognizeMgr.startRecognize();
        return true;
    }

    /**
     * 停止识别功能
     */
    public void stopRecognize() {
        LogUtil.d(TAG, "");
        if (mVTRecognizeMgr != null)
            mVTRecognizeMgr.stopRecognize();
    }

    /**
     * 重新识别
     */
    public void reRecognize() {
        LogUtil.d(TAG, "recognize again");
        if (mVTRecognizeMgr != null)
            mVTRecognizeMgr.reRecognize();
    }

    /**
     * 设置强制的bookId
     *
     * @param bookId 书籍编号
     */
    public void setupBookId(int bookId) {
        // This forced id goes to the recognition manager, unlike setupManualBookId, which sets the
        // id in the base SDK.
        mVTRecognizeMgr.setupBookId(bookId);
    }

    /**
     * 设置要检测的bookId（手动检测时）
     *
     * @param bookId 书籍编号
     */
    public void setupManualBookId(int bookId) {
        mVTBaseSDKMgr.setupManualBookId(bookId);
    }

    /**
     * 对用户提供的暂停音频的方法
     */
    public void pauseAllAudio() {
        // The audio calls below only post work to the audio thread, so playback changes happen
        // asynchronously after they return.
        mVTAudioCtrl.pauseAllAudios();
    }

    /**
     * 对用户提供的恢复音频的方法
     */
    public void resumeAllAudio() {
        mVTAudioCtrl.resumeAllAudios();
    }

    /**
     * 对用户提供的停止音频的方法
     */
    public void stopAllAudio() {
        mVTAudioCtrl.stopAllAudios();
    }

    /**
     * 设置识别监听回调
     *
     * @param listener 回调函数实例
     */
    public void setRecognizeListener(IRecognizeListener listener) {
        if (mVTRecognizeMgr != null)
            mVTRecognizeMgr.setRecognizeListener(listener);
    }

    /**
     * 设置下载监听回调
     *
     * @param listener 回调接口实例
     */
    public void setDownloadListener(IDownloadListener listener) {
        if (mVTRecognizeMgr != null)
            mVTRecognizeMgr.setDownloadListener(listener);
    }

    /**
     * 设置指尖检测监听回调
     *
     * @param listener 回调接口实例
     */
    public void setFingerDetectListener(IFingerDetectListener listener) {
        if (mVTRecognizeMgr != null)
            mVTRecognizeMgr.setFingerDetectListener(listener);
    }

    /**
     * 设置音频播放状态监听回调
     *
     * @param listener 音频播放状态监听类
     */
    public void setAudioStateListener(IAudioStateListener listener) {
        // Appends to a list without a duplicate check, so registering the same listener twice
        // delivers each event twice.
        mVTAudioCtrl.registerAudioStateListener(listener);
    }

    /**
     * 获得阅历地址
     *
     * @return 阅历二维码的url
     */
    @Nullable
    public String getReadRecordUrl() {
        return mVTBaseSDKMgr.getReadRecordQRUrl();
    }

    /**
     * 获得设备id
     *
     * @return 设备id
     */
    @Nullable
    public String getDeviceID() {
        return mVTBaseSDKMgr.getDeviceID();
    }

    /**
     * 获得用户唯一id
     *
     * @return 用户唯一的openID
     */
    @Nullable
    public String getOpenID() {
        return mVTBaseSDKMgr.getOpenID();
    }

    /**
     * 初始化失败回调
     *
     * @param errorId 错误序号
     * @param errMsg  错误信息
     */
    @Override
    public void onInitFail(int errorId, String errMsg) {
        // With no listener saved by initialize, the result is dropped.
        if (mInitializeListener != null)
            mInitializeListener.onInitFail(errorId, errMsg);
    }

    /**
     * 初始化成功回调
     */
    @Override
    public void onInitSuccess() {
        if (mInitializeListener != null)
            mInitializeListener.onInitSuccess();
    }

    /**
     * 用于书籍资源下载
     *
     * @param securityId 书籍加密id
     */
    public void downloadBookRes(String securityId) {
        mVTRecognizeMgr.downloadBookRes(securityId);
    }

    /**
     * 检查书籍ID对应的resource是否存在
     *
     * @param bookId 书籍ID
     * @return true 存在，false 不存在
     */
    public boolean checkBookResExists(int bookId) {
        return mVTRecognizeMgr.checkBookResExists(bookId);
    }

    /**
     * 播放页音频
     *
     * @param bookId   书籍id
     * @param pageId   页码id
     * @param pageType 页类型
     * @return 识别库管理类的播放结果
     */
    public boolean playPageAudio(int bookId, int pageId, int pageType) {
        return mVTRecognizeMgr.playPageAudio(bookId, pageId, pageType);
    }
}
