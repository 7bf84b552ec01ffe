/*
 * Runs the picture-book reading screen: it makes the window fullscreen, builds a drawer with a
 * settings page and a main page, and drives the recognition SDK manager through the activity
 * lifecycle. The device serial is stored in preferences and given to the SDK before init() runs in
 * onCreate; the licence is then initialised from onAvailable or the logout dialog. onInitSuccess
 * sets mInitFlag, which works with mSurfaceCreateFlag so the camera opens when the later of
 * "surface ready" and "SDK ready" arrives. SDK listeners and the network monitor are attached in
 * onResume and detached in onPause. Each callback turns SDK, download or network events into
 * system voice prompts and notifyUIChange calls.
 */
package com.garsavel.huiben.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.garsavel.huiben.ClickReadPlayer;
import com.garsavel.huiben.NetworkMonitor;
import com.garsavel.huiben.R;
import com.garsavel.huiben.audio.AppAudioHandler;
import com.garsavel.huiben.audio.BookRecognizeAudioHandler;
import com.garsavel.huiben.audio.DownloadAudioHandler;
import com.garsavel.huiben.constant.SysAudioConstant;
import com.garsavel.huiben.fragment.DeviceLogoutDialogFragment;
import com.garsavel.huiben.fragment.LDMainFragment;
import com.garsavel.huiben.fragment.LDPreviewFragment;
import com.garsavel.huiben.fragment.SettingFragment;
import com.garsavel.huiben.listener.DrawerLayouyListener;
import com.garsavel.huiben.listener.IMainActivityListener;
import com.garsavel.huiben.preview.LDVTCameraCtrl;
import com.garsavel.huiben.preview.VTCameraPreview;
import com.garsavel.huiben.utils.Logger;
import com.garsavel.huiben.utils.ScreenUtil;
import com.garsavel.huiben.view.LDVTDrawLayout;
import com.dravaren.basesdk.common.UdidType;
import com.dravaren.basesdk.network.base.HttpErrCode;
import com.dravaren.basesdk.network.entity.RecognizeEntity;
import com.dravaren.vtbrsdk.VTBRConfigure;
import com.dravaren.vtbrsdk.VTBRSDKManager;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.listener.IAudioStateListener;
import com.dravaren.vtbrsdk.listener.IDownloadListener;
import com.dravaren.vtbrsdk.listener.IFingerDetectListener;
import com.dravaren.vtbrsdk.listener.IInitializeListener;
import com.dravaren.vtbrsdk.listener.IRecognizeListener;
import com.dravaren.vtbrsdk.model.VTBRBookDataModel;
import com.dravaren.vtbrsdk.utils.BehaviorTracker;
import com.dravaren.vtbrsdk.utils.PathUtil;

import java.util.Arrays;
import java.util.HashMap;

import me.jessyan.autosize.AutoSizeConfig;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.simple.OnSimpleFileDownloadStatusListener;

/**
 * Base for the reading screen; a subclass supplies changeUI, which receives every state routed
 * through notifyUIChange plus the direct calls from resumeAllAudio and pauseAllAudio.
 */
public abstract class LDBRBaseActivity extends AppCompatActivity
        implements IInitializeListener, IAudioStateListener, IDownloadListener, IRecognizeListener, NetworkMonitor.INetworkStateCallback, DrawerLayouyListener {

    private static final String TAG = LDBRBaseActivity.class.getSimpleName();

    /**
     * Passed to initializeLicense when the network comes back before init has succeeded, and when
     * the user picks "continue" in the logout dialog.
     */
    private static final String LICENSE = "YOUR_VTBR_LICENSE_KEY";
    /**
     * View ids that the drawer reports to mDrawLayoutListener; only OPEN_SETTING_VIEW (-1) is
     * tested there.
     */
    public static final int OPEN_PREVIEW = 0;
    public static final int OPEN_MAIN_CONTENT_VIEW = 1;
    public static final int OPEN_SETTING_VIEW = -1;
    /**
     * Milliseconds (15 s) after one HTTP recognition error prompt during which further HTTP errors
     * stay silent.
     */
    private static final int INTERVAL_ACTION_RECOGNIZE_ERR = 15 * 1000;

    protected VTBRSDKManager mVTBRSDKManager;
    private AppAudioHandler mAppAudioHandler;
    private BookRecognizeAudioHandler mBRAudioHandler;
    protected NetworkMonitor mNetMonitor;
    /**
     * Set only in onInitSuccess and never cleared in this class; it gates camera opening,
     * resume-time cover tips and the licence retry in onAvailable.
     */
    protected boolean mInitFlag = false;
    /**
     * True while the latest download callback reported a foreground download; it mutes HTTP
     * recognition error prompts and makes a page change play the download prompt.
     */
    private boolean mIsDownloadForeground = false;
    private boolean mNetworkAvailable = true;
    private Handler mFlagHandler;
    private LDVTCameraCtrl mCameraCtrl;
    private LDMainFragment mainFragment;
    protected DownloadAudioHandler mDownloadAudioHandler;
    protected RecognizeEntity.BrsBean.DataBean.BookBean mBookInfo;
    /**
     * Set and cleared by mSurfaceStateCallback; startApp opens the camera only while it is true.
     */
    private boolean mSurfaceCreateFlag = false;
    private FragmentManager fragmentManager;
    private LDVTDrawLayout vtDrawLayout;
    /**
     * -1 means "nothing recorded", so the first recognized book always counts as new. onPause
     * resets the page to -1, so the same page seen again after resume is handled as a new page.
     */
    private int mCurBookId = -1;
    private int mCurPageId = -1;
    private int mCurPageType = -1;
    private DeviceLogoutDialogFragment mLogoutDialog;
    /**
     * Fixed once in onCreate from the display size and re-requested on every configuration change.
     */
    int orientation;
    private IMainActivityListener mActivityListener;
    /**
     * Cleared when an HTTP error prompt plays and set back by mFlagHandler after
     * INTERVAL_ACTION_RECOGNIZE_ERR.
     */
    private boolean mCanActionRecognizeErr = true;
    /**
     * 设备指读状态检测回调函数
     */
    private IFingerDetectListener mFingerDetectListener = new IFingerDetectListener() {
        /**
         * 指读成功
         *
         * @param frameIndex 帧索引
         * @param extraData  内容：ClassID-123
         */
        @Override
        public boolean onFingerDetectSuccess(int[] frameIndex, String[] extraData) {
            // The first extraData entry is read as "<text>-<number>"; the number selects a
            // click-read voice through the player's map. Example: "ClassID-123" splits into
            // ["ClassID","123"], no = 123, and if the map holds 123 -> 4, list voice 4 plays.
            Logger.getLogger().d("onFingerDetectSuccess frameIndex=" + Arrays.toString(frameIndex) + ",extraData=" + Arrays.toString(extraData));
            //点读声音播放
            if (extraData != null && extraData.length > 0) {
                String[] extraS = extraData[0].split("-");
                // An entry with no "-" gives a single token and nothing is played.
                if (extraS.length > 1) {
                    try {
                        int no = Integer.parseInt(extraS[1]);
                        ClickReadPlayer clickReadPlayer = LDPreviewFragment.newInstance().getClickReadPlayer();
                        if (clickReadPlayer != null) {
                            HashMap<Integer, Integer> ddMap = clickReadPlayer.getDDMap();
                            if (ddMap != null) {
                                Integer voiceIndex = ddMap.get(no);
                                if (voiceIndex != null) {
                                    clickReadPlayer.playListVoice(voiceIndex);
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                        // A non-numeric second token, such as "ClassID-abc", only prints the stack
                        // trace; no voice plays.
                        e.printStackTrace();
                    }

                }
            }
            return false;
        }

        /**
         * 指读失败
         *
         * @param code 错误码
         * @param msg  错误信息
         */
        @Override
        public void onFingerDetectFail(int code, String msg) {
            Logger.getLogger().d("onFingerDetectFail code=" + code + ", msg=" + msg);
        }
    };
    /**
     * Reacts to the drawer opening and closing: it pauses the cover prompts while settings are
     * open before any book is known, and locks the drawer closed again once a page closes.
     */
    private LDVTDrawLayout.OnPageChangeListener mDrawLayoutListener = new LDVTDrawLayout.OnPageChangeListener() {
        @Override
        public void onPageOpened(int viewId) {
            Logger.getLogger().d(TAG + "viewId=" + viewId);
            //停止封面识别提示
            if (mCurBookId == -1 && viewId == OPEN_SETTING_VIEW) {
                mBRAudioHandler.stopShowCoverTips();
            }
            // Unlocked while a page is open so the user can swipe it shut; after closing it is
            // locked closed, so swiping cannot open it and only openSettingMenu can.
            vtDrawLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        @Override
        public void onPageClosed(int viewId) {
            Logger.getLogger().d(TAG + "viewId=" + viewId);
            if (mCurBookId == -1 && viewId == OPEN_SETTING_VIEW) {
                mBRAudioHandler.startShowCoverTips();
            }
            vtDrawLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    };
    private VTCameraPreview.SurfaceStateCallback mSurfaceStateCallback = new VTCameraPreview.SurfaceStateCallback() {
        @Override
        public void onSurfaceCreated() {
            Logger.getLogger().e("onSurfaceCreated");
            mSurfaceCreateFlag = true;
            // Before init succeeds the camera stays closed here; startApp opens it later because
            // mSurfaceCreateFlag is now true.
            if (mInitFlag)
                mVTBRSDKManager.openCamera(mCameraCtrl);

        }

        @Override
        public void onSurfaceChanged() {

        }

        @Override
        public void onSurfaceDestroyed() {
            Logger.getLogger().e("onSurfaceDestroyed");
            mSurfaceCreateFlag = false;
            // Unlike onSurfaceCreated this does not check mInitFlag; the camera is closed whenever
            // the surface goes away.
            mVTBRSDKManager.closeCamera();
        }
    };

    boolean isK12 = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In landscape the AutoSize library is told to scale from height rather than width.
        if (ScreenUtil.isLand(this)) {
            AutoSizeConfig.getInstance().setBaseOnWidth(false);
        }
        //UI界面设置全屏
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // From API 21 the layout extends under a transparent status bar and the screen is kept on;
        // older versions only keep the screen on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//5.0 全透明实现
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;//布局延伸到状态栏下方
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//绘制系统栏背景并保持屏幕常亮
            window.setStatusBarColor(Color.TRANSPARENT);//全透明实现
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        }

        Display display = getWindowManager().getDefaultDisplay();

        int width = display.getWidth();
        int height = display.getHeight();
        // Example: a 1280x800 display gives width > height, so landscape is stored; 800x1280 gives
        // portrait.
        if (width > height) {
            //横屏
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            //竖屏
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        // The SDK's files directory is set to a folder under external storage before the manager
        // is constructed and initialised.
        PathUtil.customizeAppFilesPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ar绘本");
        mVTBRSDKManager = new VTBRSDKManager(this);
        mNetMonitor = new NetworkMonitor(this);
        mAppAudioHandler = new AppAudioHandler();
        mBRAudioHandler = new BookRecognizeAudioHandler();
        mFlagHandler = new Handler();
        mCameraCtrl = new LDVTCameraCtrl(this);

        // initSdk must run before mVTBRSDKManager.init(), as its own comment requires. If no
        // serial is stored it calls finish(), which only schedules the close, so the rest of
        // onCreate still runs.
        initSdk();
        initView();
        // Registered here and unregistered in onDestroy, so the download listener lives as long as
        // the activity, not just while it is resumed.
        FileDownloader.registerDownloadStatusListener(mOnFileDownloadStatusListener);
        mVTBRSDKManager.init();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the orientation found in onCreate, so a rotation does not change the screen's
        // layout direction.
        setRequestedOrientation(orientation);
    }

    private void initView() {
        setContentView(R.layout.act_mainld);
        fragmentManager = getSupportFragmentManager();
        vtDrawLayout = findViewById(R.id.vt_drawer_layout);
        mainFragment = LDMainFragment.newInstance();
        mLogoutDialog = new DeviceLogoutDialogFragment();
        mainFragment.setListener(this);
        // Settings go in the left drawer and the main fragment in the content area;
        // setListener(this) lets the main fragment call openSettingMenu.
        vtDrawLayout.addLeftFragment(fragmentManager, SettingFragment.newInstance(), SettingFragment.class.getSimpleName());
        vtDrawLayout.addMainFragment(fragmentManager, mainFragment, LDMainFragment.class.getSimpleName());
        vtDrawLayout.setOnPageChangeListener(mDrawLayoutListener);
    }

    @Override
    protected void onResume() {
        Logger.getLogger().d(TAG + " onResume");
        super.onResume();
        // These four listeners are re-attached on each resume because onPause sets them to null.
        mVTBRSDKManager.setFingerDetectListener(mFingerDetectListener);
        mVTBRSDKManager.setDownloadListener(this);
        mVTBRSDKManager.setRecognizeListener(this);
        mVTBRSDKManager.setAudioStateListener(this);
        // onPause removed all pending prompt messages, so cover prompts are restarted here, but
        // only after init, when recognition is possible.
        if (mInitFlag) {
            mBRAudioHandler.startShowCoverTips();
        }


        mNetMonitor.registerNetMonitor(this);
        // Offline at resume: UI index 8 with type -2 (network-off state) and the startup offline
        // prompt.
        if (!mNetMonitor.checkNetworkAvailable()) {
            notifyUIChange(8, -2);//网络断开状态
            mAppAudioHandler.sendEmptyMessage(AppAudioHandler.MSG_STARTUP_NETWORK_OFF);
        }
        // Re-set on each resume so surface events from the preview reach this activity.
        LDPreviewFragment.newInstance().setSurfaceStateCallback(mSurfaceStateCallback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending tracking data is uploaded before the activity goes to the background.
        BehaviorTracker.getInstance().uploadData();//上传数据
        mIsDownloadForeground = false;
        mVTBRSDKManager.setFingerDetectListener(null);
        // Cleared so the page in view after resume counts as new; mCurBookId is kept, so the same
        // book is not treated as a new one.
        mCurPageId = -1;

        mVTBRSDKManager.setDownloadListener(null);
        mVTBRSDKManager.setRecognizeListener(null);
        mVTBRSDKManager.setAudioStateListener(null);
        mVTBRSDKManager.stopAllAudio();
        mNetMonitor.unregisterNetMonitor();

        // Drops queued prompt messages so no prompt fires while paused.
        mAppAudioHandler.removeCallbacksAndMessages(null);
        mBRAudioHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        Logger.getLogger().d(TAG + " onDestroy");
        mCurBookId = -1;
        // Recognition is stopped and the camera closed before exit() shuts the manager down.
        mVTBRSDKManager.stopRecognize();
        mVTBRSDKManager.closeCamera();
        mVTBRSDKManager.exit();
        FileDownloader.unregisterDownloadStatusListener(mOnFileDownloadStatusListener);//取消监听
        super.onDestroy();

    }

    public LDVTCameraCtrl getCameraCtrl() {
        return mCameraCtrl;
    }

    public VTBRSDKManager getVTBRSDKManager() {
        return mVTBRSDKManager;
    }

    /**
     * 请在启动App后，初始化VTBRSDKManager之前调用。
     */
    private void initSdk() {
        // Picks the UDID type by its constant name; Enum.valueOf throws IllegalArgumentException
        // if UdidType has no constant of that name.
        UdidType udidType = Enum.valueOf(UdidType.class, "SERIAL_NUMBER");
        // Reads the serial under key "series" from the private "preference" file; null or empty
        // leads to finish() in the else branch.
        String seriea = getSharedPreferences("preference", MODE_PRIVATE).getString("series", null);
        if (!TextUtils.isEmpty(seriea)) {
            VTBRConfigure.customizeDeviceID(seriea);
        } else {
            finish();
        }
        Logger.getLogger().d(TAG + "udidType=" + udidType + ",seriea=" + seriea);
        VTBRConfigure.setUdidType(udidType);
    }

    public void setActivityListener(IMainActivityListener listener) {
        mActivityListener = listener;
    }


    protected void initializeLicense(String license) {
        Logger.getLogger().d(TAG + "license=" + license);
        // The result arrives through onInitSuccess or onInitFail on this activity.
        mVTBRSDKManager.initialize(license, this);
    }


    protected boolean isInitSuccess() {
        return mInitFlag;
    }

    /**
     * SDK初始化成功
     */
    @Override
    public void onInitSuccess() {
        // Set before startApp so that a surface created later also opens the camera from
        // onSurfaceCreated.
        mInitFlag = true;
        Logger.getLogger().d(TAG + "onInitSuccess");
        startApp();
    }

    /**
     * APP启动流程
     * 注：调用该接口，在准备识别同时会播放开机的提示音。
     */
    public void startApp() {
        // If the surface is not ready yet, onSurfaceCreated opens the camera once it is, because
        // mInitFlag is now true.
        if (mSurfaceCreateFlag)
            mVTBRSDKManager.openCamera(mCameraCtrl);
        VTAudioCtrl.getInstance().playSysAudios(SysAudioConstant.WELCOME_AUDIOS1);
    }

    /**
     * SDK初始化失败
     *
     * @param errCode 错误码
     * @param msg     错误信息
     */
    @Override
    public void onInitFail(int errCode, String msg) {
        Logger.getLogger().d(TAG + " onInitFail code=" + errCode + ", msg=" + msg);
        // HTTP-class codes play the network licence prompt; any other code plays the
        // licence-failed prompt.
        if (HttpErrCode.isHttpErr(errCode)) {
            //联网初始化失败提示
            VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_NETWORK_LICENSELOW);
        } else {
            //终端授权初始化失败提示
            VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_STARTUP_LICENSE_FALSE);
        }
    }


    /**
     * APP在不同的下载Step时，可根据需求发送UI Message进行页面提示
     *
     * @param msg 状态码
     */
    private void sendDownloadMsg(int msg, boolean isForeground) {
    }

    /**
     * 识别成功
     *
     * @param data 当前识别到的绘本的具体信息
     * @return 返回false, 程序继续走默认的播放流程， 返回true，则程序不在播放声音。
     */
    @Override
    public boolean onRecognizeSuccess(VTBRBookDataModel data) {
        Logger.getLogger().d(TAG + " onRecognizeSuccess data=" + data);
        if (data.bookInfo != null) {
            mBookInfo = data.bookInfo;
        }
        // mBookInfo keeps the last non-null book info, so a result without bookInfo is judged by
        // the previous book. If no result has ever carried bookInfo, the result goes on to the
        // preview like a K12 one, and the preview asks the cloud book service for its book.
        isK12 = mBookInfo == null || mBookInfo.getBookName().contains("K12") || mBookInfo.getBookName().contains("k12");
        // Example: a book named "Math K12" goes on; one named "Frog Story" returns true at once,
        // so the SDK plays no page audio, the listener is not told, and the stored ids stay as
        // they were.
        if (!isK12) {
            return true;
        }
        // Only K12 results, and results with no book info yet, reach the listener.
        if (mActivityListener != null) {
            mActivityListener.notifyRecognizeResult(data);
        }
        if (mBookInfo == null) {
            // The preview's replay needs a book name, which the cloud book service has yet to give.
            return false;
        }
        // Example: stored book 5, page 2. A result for book 5 page 3 is not a new book but is a
        // new page, so handleNewPage runs; book 5 page 2 again changes nothing. The ids are then
        // stored in every case.
        if (isNewBook(data.bookId)) {
            handleNewBook();
            notifyUIChange(3, -2);//播放状态
        } else if (isNewPage(data.pageId)) {
            handleNewPage();
            notifyUIChange(3, -2);
        }
        mCurBookId = data.bookId;
        mCurPageId = data.pageId;
        mCurPageType = data.pageType;
        // False lets the SDK continue with its default playback, as the method's doc states.
        return false;
    }

    /**
     * 识别失败
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    @Override
    public void onRecognizeFail(int code, String msg) {
        Logger.getLogger().d(TAG + " onRecognizeFail code=" + code + ", msg=" + msg);
        //注销设备
        if (code == 1002 && !mLogoutDialog.isAdded()) {
            deviceLogout();
            return;
        }
        // Every HTTP error stops the prompts, but a voice prompt plays at most once per 15 s and
        // never during a foreground download. Example: errors at 0 s, 5 s and 16 s give prompts at
        // 0 s and 16 s. Non-HTTP codes other than 1002 are only logged.
        if (HttpErrCode.isHttpErr(code)) {//http状态错误
            mBRAudioHandler.stopAllTips();
            //正在下载不数据http错误
            if (!mCanActionRecognizeErr || mIsDownloadForeground) {
                return;
            }
            mCanActionRecognizeErr = false;
            // mFlagHandler was created in onCreate, so this reset runs on the main thread after
            // the delay.
            mFlagHandler.postDelayed(() -> {
                mCanActionRecognizeErr = true;
            }, INTERVAL_ACTION_RECOGNIZE_ERR);

            // 122 plays the timeout prompt; any other HTTP code plays the connect-failed prompt.
            if (code == 122) {//http连接响应
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_HTTPERROR_NPAGETIMEOUT);
            } else {//http 收发错误
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_HTTPERROR_CONNECTFAILED);
            }
        }
    }

    @Override
    public boolean onGetBookInfoSuccess(int bookId, boolean needUpdate) {
        Logger.getLogger().d(TAG + " onGetBookInfoSuccess bookId=" + bookId + ", needUpdate=" + needUpdate);
        return false;
    }

    @Override
    public void onGetBookInfoFail(int code, String msg) {
        Logger.getLogger().d(TAG + " onGetBookInfoFail code=" + code + ", msg=" + msg);
        // Same prompt choice as onRecognizeFail, but with no 15 s limit and no check of the
        // download flag.
        if (HttpErrCode.isHttpErr(code)) {//http状态错误
            if (code == 122) {//http连接响应
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_HTTPERROR_NPAGETIMEOUT);
            } else {//http 收发错误
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_HTTPERROR_CONNECTFAILED);
            }
        }
    }


    /**
     * 是否新书识别
     *
     * @param bookId 书籍ID
     * @return true表示新书
     */
    private boolean isNewBook(int bookId) {
        // With mCurBookId at -1, every real book id is new.
        return mCurBookId != bookId;
    }

    /**
     * 是否新页面识别
     *
     * @param pageId 页面ID
     * @return true表示新页面
     */
    private boolean isNewPage(int pageId) {
        return mCurPageId != pageId;
    }

    /**
     * 新书处理流程
     */
    protected void handleNewBook() {
        // Clears the foreground download flag, shows the stopped state, and silences all audio and
        // prompts before the new book starts.
        mIsDownloadForeground = false;
        notifyUIChange(2, -2);//停止状态
        mVTBRSDKManager.stopAllAudio();
        mBRAudioHandler.stopAllTips();
    }

    /**
     * 新页面处理流程
     */
    protected void handleNewPage() {
        // During a foreground download a page change plays the download prompt; the page-turn
        // prompt is stopped in both cases.
        if (mIsDownloadForeground) {//当前处于下载，则播放下载提示
            VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_DOWNLOAD_BRPAGE);
        }
        mBRAudioHandler.stopPageTurnTips();
    }

    public void deviceLogout() {
        // Recognition, prompts and audio are all stopped before the logout prompt, so nothing else
        // plays over it.
        mVTBRSDKManager.stopRecognize();
        mBRAudioHandler.stopAllTips();
        mVTBRSDKManager.stopAllAudio();
        VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_LOGOUT_TIPS);

        // The listener is set again on each logout. "Continue" runs licence initialisation again;
        // "exit" ends the whole process with System.exit(0).
        mLogoutDialog.setDialogListener(new DeviceLogoutDialogFragment.ILogoutDialogListener() {
            @Override
            public void onContinueRead() {
                initializeLicense(LICENSE);
            }

            @Override
            public void onExitApp() {
                System.exit(0);
            }
        });
        // Uses the platform fragment manager, not the support one held in fragmentManager.
        mLogoutDialog.show(getFragmentManager(), null);
    }

    /**
     * 提示手指触摸有声书音频
     */
    private boolean tipsFingerDdAudio() {
        if (mBookInfo != null) {
            int resourceType = mBookInfo.getResourceType();
            Logger.getLogger().d("resourceType=" + resourceType);
            if (resourceType != 1) {
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_FINGER_TANGIBLE_BOOK);
                return true;
            }
        }
        return false;
    }

    /**
     * 声音开始播放时回调
     *
     * @param type AudioType：声音的类型：如系统声音、书本声音等
     * @param id   声音的ID
     */
    @Override
    public void onAudioStart(int type, int id) {
        // Only page audio switches the UI to the playing state (index 3); system sounds leave it
        // unchanged.
        if (type == VTAudioCtrl.TYPE_PAGE_AUDIO) {//书本声音
            notifyUIChange(3, -2);
        }
    }

    /**
     * 声音播放结束时回调
     *
     * @param type AudioType：声音的类型：如系统声音、书本声音等
     * @param id   声音的ID
     */
    @Override
    public void onAudioComplete(int type, int id) {
        // Book audio finished: stopped state, then the page-turn prompt; the play controls are
        // reset on the UI thread because this callback may come from another thread.
        if (type == VTAudioCtrl.TYPE_PAGE_AUDIO) {//绘本音频播放完成
            notifyUIChange(2, -2);
            mBRAudioHandler.startPageTurnTips();//播放请翻页提示
            if (mActivityListener != null) {
                runOnUiThread(() -> {
                    mActivityListener.notifyResetPlayCtrl();
                });
            }
        } else {//系统音频播放完成
            // The prologue sound finishing marks the end of startup: cover prompts begin, the
            // second welcome set plays and recognition starts.
            if (id == SysAudioConstant.SYS_BR_PROLOGUE.getId()) {
                mBRAudioHandler.startShowCoverTips();
                VTAudioCtrl.getInstance().playSysAudios(SysAudioConstant.WELCOME_AUDIOS2);
                mVTBRSDKManager.startRecognize();//开机流程完成，可以进行识别
            }
            if (id == SysAudioConstant.SYS_FINGER_TANGIBLE_BOOK.getId()) {
                // After the tangible-book prompt ends, the current page audio plays using the
                // stored book, page and page type.
                mVTBRSDKManager.playPageAudio(mCurBookId, mCurPageId, mCurPageType);
            }
        }
    }

    /**
     * 继续播放声音
     */
    public void resumeAllAudio() {
        // Calls changeUI directly rather than notifyUIChange, so mActivityListener is not told of
        // this state change.
        if (mVTBRSDKManager != null) {
            mVTBRSDKManager.resumeAllAudio();
            changeUI(3, -2);
        }
    }

    /**
     * 暂停播放声音
     */
    public void pauseAllAudio() {
        if (mVTBRSDKManager != null) {
            mVTBRSDKManager.pauseAllAudio();
            changeUI(2, -2);
        }
    }


    /**
     * SDK回调接口
     * 线程中的子任务准备
     */
    @Override
    public void onDownloadPrepare(int downloadId, boolean isForeground) {
        Logger.getLogger().d(TAG + " onDownloadPrepare isForeground=" + isForeground + ",downloadId=" + downloadId);
    }

    /**
     * 启动下载开始回调
     */
    @Override
    public void onDownloadStart(int downloadId, boolean isForeground) {
        Logger.getLogger().d(TAG + " onDownloadStart isForeground=" + isForeground + ",downloadId=" + downloadId);
        // While offline, the download start is ignored entirely, including the flag update.
        if (!mNetMonitor.checkNetworkAvailable()) {
            return;
        }
        // The flag follows the latest download callback.
        mIsDownloadForeground = isForeground;
        sendDownloadMsg(DownloadAudioHandler.MSG_RES_DOWNLOAD_START, isForeground);
        if (isForeground) {
            mVTBRSDKManager.stopAllAudio();
            VTAudioCtrl.getInstance().playSysAudios(SysAudioConstant.SYS_RES_DOWNLOAD_START_TIPS);
        }
    }

    /**
     * 启动下载中回调
     * 该回调用以更新进度条。
     *
     * @param progress 0-100
     */
    @Override
    public void onDownloading(int progress, int downloadId, boolean isForeground) {
        Logger.getLogger().d(TAG + " onDownloading isForeground=" + isForeground + ",downloadId=" + downloadId);
        if (!mNetMonitor.checkNetworkAvailable()) {
            return;
        }
        mIsDownloadForeground = isForeground;
        sendDownloadMsg(DownloadAudioHandler.MSG_RES_DOWNLOADING, isForeground);
        if (isForeground) {
            // Foreground progress is capped at 95 while downloading, e.g. 98 shows as 95; 100 is
            // sent only after unzipping in onUnzipComplete or onUnzipError.
            notifyUIChange(progress <= 95 ? progress : 95, -3);//更新进度

        }
    }

    /**
     * 本次下载线程正常结束回调
     */
    @Override
    public void onDownloadEnd(int downloadId, boolean isForeground) {
        Logger.getLogger().d(TAG + " onDownloadEnd isForeground=" + isForeground + ",downloadId=" + downloadId);
    }

    /**
     * 本次下载线程异常程序回调
     */
    @Override
    public void onDownloadFail(int downloadId, boolean isForeground) {
        Logger.getLogger().d(TAG + "  onDownloadFail isForeground=" + isForeground + ",downloadId=" + downloadId);
        if (!mNetMonitor.checkNetworkAvailable()) {
            return;
        }
        // Recognition is re-run after any failure while online, foreground or not.
        mVTBRSDKManager.reRecognize();
        mIsDownloadForeground = isForeground;
        // After this block the flag is false in both cases: isForeground false sets it false, and
        // the foreground branch clears it.
        if (isForeground) {
            mIsDownloadForeground = false;
            mVTBRSDKManager.stopAllAudio();
            sendDownloadMsg(DownloadAudioHandler.MSG_RES_DOWNLOAD_ERROR, true);
            VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_STARTUP_UPDATE_DOWNLOADFAILED);
            notifyUIChange(2, -2);
        }
    }

    /**
     * 开始解压下载文件
     */
    @Override
    public void onUnzipStart(int downloadId, boolean isForeground) {
        Logger.getLogger().d(TAG + "  onUnzipStart isForeground=" + isForeground + ",downloadId=" + downloadId);
    }

    /**
     * 解压完成,并提示接收进行绘本排序
     *
     * @param downloadId   当前下载任务的ID
     * @param isForeground 当前下载任务是否处于前台
     * @return 如果排序完成，返回True，否则返回false。
     */
    @Override
    public boolean onUnzipComplete(int downloadId, boolean isForeground) {
        Logger.getLogger().d(TAG + " onUnzipComplete downloadId=" + downloadId + ", isForeground=" + isForeground);
        // While online, a foreground unzip shows 100% then the stopped state. Both paths return
        // false.
        if (mNetMonitor.checkNetworkAvailable()) {
            mIsDownloadForeground = isForeground;
            sendDownloadMsg(DownloadAudioHandler.MSG_RES_DOWNLOAD_END, isForeground);
            if (isForeground) {
                mIsDownloadForeground = false;
                mVTBRSDKManager.stopAllAudio();
                notifyUIChange(100, -3);
                notifyUIChange(2, -2);
            }
            return false;
        }
        return false;
    }

    /**
     * 解压错误回调，如果该回调执行，则应当提示用户重新下载或跟换绘本。
     */
    @Override
    public void onUnzipError(int downloadId, String errMsg, boolean isForeground) {
        Logger.getLogger().d(TAG + " onUnzipError errMsg=" + errMsg);
        // Unlike the other download callbacks this one has no network check, so the error prompt
        // plays even offline.
        mIsDownloadForeground = isForeground;
        Logger.getLogger().d(TAG + "bookId=" + downloadId + ", isForeground=" + isForeground);
        sendDownloadMsg(DownloadAudioHandler.MSG_RES_DOWNLOAD_END, isForeground);
        if (isForeground) {
            mIsDownloadForeground = false;
            mVTBRSDKManager.stopAllAudio();
            VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_DOWNLOAD_EF_DECOMPRESS);
            notifyUIChange(100, -3);
            notifyUIChange(2, -2);
        }
    }

    /**
     * 网络连接可用
     */
    @Override
    public void onAvailable() {
        Logger.getLogger().d(TAG + "network is available");
        // Posts the network-available prompt, stops audio, shows the stopped state and resets the
        // play controls.
        mAppAudioHandler.sendEmptyMessage(AppAudioHandler.MSG_NETWORK_AVAILABLE);
        mVTBRSDKManager.stopAllAudio();
        notifyUIChange(2, -2);

        if (mActivityListener != null) {
            runOnUiThread(() -> {
                mActivityListener.notifyResetPlayCtrl();
            });
        }
        // After init, recognition restarts on a new thread after a 1 s sleep; an interrupt skips
        // the wait but still starts recognition.
        if (isInitSuccess()) {
            new Thread(() -> {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mVTBRSDKManager.startRecognize();
            }).start();
        }
        // Exclusive with the branch above, since isInitSuccess returns mInitFlag; before init,
        // each reconnect retries licence initialisation.
        if (!mInitFlag) {
            initializeLicense(LICENSE);
        }
    }

    /**
     * 网络断开
     */
    @Override
    public void onDisconnect() {
        Logger.getLogger().d(TAG + "network is disconnect");
        // Tracking stops; recognition is stopped only after init, and audio is stopped in every
        // case.
        BehaviorTracker.getInstance().stopTrack();
        if (mInitFlag) {
            mIsDownloadForeground = false;
            mVTBRSDKManager.stopRecognize();
        }
        mVTBRSDKManager.stopAllAudio();

        // Index 8 with type -2 is the network-off state, as in onResume.
        notifyUIChange(8, -2);
        if (mActivityListener != null) {
            runOnUiThread(() -> {
                mActivityListener.notifyResetPlayCtrl();
            });
        }
        // Pending book prompts are dropped before the disconnect prompt is queued.
        mBRAudioHandler.removeCallbacksAndMessages(null);
        mAppAudioHandler.sendEmptyMessage(AppAudioHandler.MSG_NETWORK_DISCONNECT);
    }

    /**
     * 更改UI状态:网络断开，下载中，播放、停止
     */
    private void notifyUIChange(int index, int type) {
        // With no listener set, the preview fragment is used and kept in mActivityListener. The
        // listener is updated on the UI thread, while changeUI runs at once on the calling thread.
        // Seen codes: type -2 with 2 stopped, 3 playing, 8 offline; type -3 with 0-100 progress.
        if (mActivityListener == null) {
            mActivityListener = LDPreviewFragment.newInstance();
        }

        if (mActivityListener != null) {
            runOnUiThread(() -> {
                mActivityListener.notifyUIChange(index, type);
            });
        }
        changeUI(index, type);
    }


    /**
     * 子类实现，用于更新UI显示
     */
    protected abstract void changeUI(int index, int type);

    @Override
    public void openSettingMenu() {
        // Null check covers calls made before initView has run.
        if (vtDrawLayout != null)
            vtDrawLayout.openLeft();
    }

    /**
     * 下载监听
     */
    private OnFileDownloadStatusListener mOnFileDownloadStatusListener = new OnSimpleFileDownloadStatusListener() {

        @Override
        public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
            // 正在重试下载（如果你配置了重试次数，当一旦下载失败时会尝试重试下载），retryTimes是当前第几次重试
        }

        @Override
        public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
            // 等待下载（等待其它任务执行完成，或者FileDownloader在忙别的操作）
        }

        @Override
        public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
            // 准备下载（初始化相关参数）
        }

        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
            // 已准备好（即将开始连接网络）
            mVTBRSDKManager.stopAllAudio();
            // Once the file downloader is ready to connect, current audio stops and the
            // download-start prompt plays.
            VTAudioCtrl.getInstance().playSysAudios(SysAudioConstant.SYS_RES_DOWNLOAD_START_TIPS);
        }

        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed,
                                                    long remainingTime) {
            // 下载中（更新进度）
            // ---------关于下载速度和剩余时间的说明---------
            // downloadSpeed：当前下载速度，单位：KB/s
            // remainingTime：预估的剩余时间（整个文件），单位：秒
            int progress = (int) (downloadFileInfo.getDownloadedSizeLong() * 100L / downloadFileInfo.getFileSizeLong());
            // Progress is downloaded*100/size in long math, e.g. 3,000,000 of 12,000,000 bytes
            // gives 25; anything above 100 is clamped to 100.
            progress = progress <= 100 ? progress : 100;
            notifyUIChange(progress, -3);
        }

        @Override
        public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
            // 下载已被暂停（可能是用户主动暂停，也可能是网络异常导致）
        }

        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
            // 下载完成（整个文件已经全部下载完成）
        }

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo,
                                               FileDownloadStatusFailReason failReason) {
            // 下载失败了，详细查看失败原因failReason
            mVTBRSDKManager.stopAllAudio();
            // Each failure stops audio, plays the download-failed prompt and shows the stopped
            // state; the reason branches below add nothing, and only the message is logged.
            sendDownloadMsg(DownloadAudioHandler.MSG_RES_DOWNLOAD_ERROR, true);
            VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_STARTUP_UPDATE_DOWNLOADFAILED);
            notifyUIChange(2, -2);
            String failType = failReason.getType();
            String failUrl = failReason.getUrl();// 失败的下载地址

            if (FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failType)) {
                // 下载failUrl时出现url错误
            } else if (FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failType)) {
                // 下载failUrl时出现本地存储空间不足（你可以提示用户清理出新的存储空间）
            } else if (FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(failType)) {
                // 下载failUrl时出现无法访问到网络（你可以提示用户检查网络）
            } else if (FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(failType)) {
                // 下载failUrl时出现连接超时（你可以提示用户重试）
            } else {
                // 更多错误....
            }
            Exception failCause = failReason.getCause();// 错误堆栈
            String failMsg = failReason.getMessage();// 错误信息
            Logger.getLogger().d(TAG + "failMsg=" + failMsg);
        }

    };
}
