/*
 * Drives picture-book recognition: while recognition is on, camera preview frames go to the base
 * SDK, and its page, finger and book-info results come back here. A page result is offered to the
 * recognize listener first. Unless the listener intercepts it, a new book triggers a book-info
 * request and a new page plays that page's audio; the current book, page and type are then
 * recorded. A book-info result either plays the current page or frees storage and starts a
 * resource download, whose events are forwarded to the download listener. startRecognize registers
 * the callbacks and enables processing, and stopRecognize undoes both.
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;

import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.basesdk.api.BookInfoCallback;
import com.dravaren.basesdk.api.FingerDetectCallback;
import com.dravaren.basesdk.api.RecognizeCallback;
import com.dravaren.basesdk.common.utils.FileUtils;
import com.dravaren.basesdk.network.entity.BookInfoEntity;
import com.dravaren.basesdk.network.entity.RecognizeEntity;
import com.dravaren.basesdk.recognize.alg.Point2f;
import com.dravaren.vtbrsdk.VTBRConfigure;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;
import com.dravaren.vtbrsdk.base.AbstractVTDownload;
import com.dravaren.vtbrsdk.base.RealVTDownload;
import com.dravaren.vtbrsdk.base.VTDownloadMgr;
import com.dravaren.vtbrsdk.download.DownloadMgr;
import com.dravaren.vtbrsdk.download.DownloaderInfo;
import com.dravaren.vtbrsdk.listener.IDownloadListener;
import com.dravaren.vtbrsdk.listener.IFingerDetectListener;
import com.dravaren.vtbrsdk.listener.IRecognizeListener;
import com.dravaren.vtbrsdk.model.FingerAudioBean;
import com.dravaren.vtbrsdk.model.VTBRBookDataModel;
import com.dravaren.vtbrsdk.utils.BehaviorTracker;
import com.dravaren.vtbrsdk.utils.LogUtil;
import com.dravaren.vtbrsdk.utils.PathUtil;
import com.dravaren.vtbrsdk.utils.StorageUtils;

import java.io.File;
import java.util.List;

public class VTRecognizeMgr implements AbstractVTCameraCtrl.ICameraPreviewCallback,
        RecognizeCallback, FingerDetectCallback, BookInfoCallback {

    private static final String TAG = VTRecognizeMgr.class.getSimpleName();

    //封面
    public static final int PAGE_TYPE_FENGMIAN = 1;
    //正文
    public static final int PAGE_TYPE_ZHENGWEN = 5;
    //封底
    public static final int PAGE_TYPE_FENGDI = 8;

    //如果可用空间不足，则清理调该值 byte
    public static int USABLESPACE = 100 * 1024 * 1024;//100M

    /**
     * Held only around the new-book and new-page decision and the update of the current ids in
     * onRecognizeSuccess.
     */
    private final Object lock = new Object();

    private Context mContext;

    private VTBaseSDKManager mVTBaseSDKMgr;
    private VTDownloadMgr mVTDownloadMgr;
    private BookAudioWrapper mBookAudioWrapper;
    private FingerAudioWrapper mFingerAudioWrapper;

    private IRecognizeListener mRecognizeListener;
    private IDownloadListener mDownloadListener;
    private IFingerDetectListener mFingerDetectListener;

    private VTAudioCtrl mVTAudioCtrl;

    /**
     * Starts false, set true by startRecognize and false by stopRecognize and exit. While false,
     * preview frames are not sent, and recognize, book-info and download events are dropped.
     * Finger-detect events do not check it.
     */
    private boolean canRecognize;

    /**
     * True from a download's file-size report until its error, unzip completion or unzip error,
     * and reset by start/stopRecognize. While true, finger audio is not played.
     */
    private boolean mIsDownloading;

    /**
     * -1 means no book yet. Set by setupBookId and by each accepted result; compared by isNewBook
     * and isForeground.
     */
    private int mCurBookId;
    /**
     * -1 makes the next result count as a new page even if it is the page already shown;
     * reRecognize and exit reset it.
     */
    private int mCurPageId;
    /**
     * Not set in the constructor, so it is 0 until the first accepted result. onGetBookSuccess
     * passes it to playPageAudio.
     */
    private int mCurPageType;

    /**
     * mDownloadCallback is a field initializer, so it already exists when this body hands it to
     * RealVTDownload.
     */
    public VTRecognizeMgr(Context context) {
        mContext = context;
        mVTBaseSDKMgr = VTBaseSDKManager.getInstance();
        RealVTDownload realVTDownload = new RealVTDownload(context, mDownloadCallback);
        mVTDownloadMgr = new VTDownloadMgr(realVTDownload);
        mBookAudioWrapper = new BookAudioWrapper(context);
        mFingerAudioWrapper = new FingerAudioWrapper(context);

        canRecognize = false;
        mIsDownloading = false;
        mCurBookId = -1;
        mCurPageId = -1;

        mVTAudioCtrl = VTAudioCtrl.getInstance();
    }

    public void init() {
        mFingerAudioWrapper.init();
    }

    /**
     * Clears the flag and ids but, unlike stopRecognize, leaves the SDK callbacks registered and
     * downloads running.
     */
    public void exit() {
        canRecognize = false;
        mCurBookId = -1;
        mCurPageId = -1;
    }

    /**
     * Callbacks are registered before the flag is set, downloads in progress are stopped, then
     * reRecognize clears the page id. This makes the first result after a restart play its page
     * again.
     */
    public void startRecognize() {
        mVTBaseSDKMgr.setRecognizeCallback(this);
        mVTBaseSDKMgr.setFingerDetectCallback(this);

        canRecognize = true;
        mIsDownloading = false;
        mVTDownloadMgr.stopDownloadAll(true);

        reRecognize();
    }

    public void stopRecognize() {
        mVTBaseSDKMgr.setRecognizeCallback(null);
        mVTBaseSDKMgr.setFingerDetectCallback(null);

        canRecognize = false;
        mIsDownloading = false;
        mVTDownloadMgr.stopDownloadAll(true);
    }

    /**
     * Only the page id is cleared and the book id is kept. The next result from the same book
     * therefore takes the new-page path rather than refetching book info, unless it is a cover
     * that carries book info.
     */
    public void reRecognize() {
        if (mCurPageId != -1) {
            mCurPageId = -1;
        }
        mVTBaseSDKMgr.reRecognize();
    }

    /**
     * Presetting the id makes a result from this book skip the new-book path and its book-info
     * request.
     */
    public void setupBookId(int bookId) {
        mCurBookId = bookId;
        mVTBaseSDKMgr.setupBookId(bookId);
    }

    private boolean isCanRecognize() {
        return canRecognize;
    }

    public void setRecognizeListener(IRecognizeListener recognizeListener) {
        mRecognizeListener = recognizeListener;
    }

    public void setDownloadListener(IDownloadListener downloadListener) {
        mDownloadListener = downloadListener;
    }

    public void setFingerDetectListener(IFingerDetectListener fingerDetectListener) {
        mFingerDetectListener = fingerDetectListener;
    }

    @Override
    public void onPreview(byte[] data) {
        if (canRecognize)
            mVTBaseSDKMgr.recognizeFrame(data);
    }

    /**
     * Data present with no page reaches the listener as a model holding only elapsedTime, with its
     * return value ignored. Null data is dropped without any callback.
     */
    @Override
    public void onRecognizeSuccess(RecognizeEntity.BrsBean brsEntity, long elapsedTime) {
        if (!canRecognize)
            return;

        VTBRBookDataModel vtbrBookDataModel = new VTBRBookDataModel();
        vtbrBookDataModel.elapsedTime = elapsedTime;
        //bad result
        if (brsEntity.getData() != null && brsEntity.getData().getPage() == null) {
            LogUtil.i(TAG, "bad result");
            if (mRecognizeListener != null) {
                mRecognizeListener.onRecognizeSuccess(vtbrBookDataModel);
            }
            return;
        }

        if (brsEntity.getData() == null)
            return;

        // The model is filled only after both checks above, so the chained getPage() calls see a
        // non-null page.
        vtbrBookDataModel.bookId = brsEntity.getData().getPage().getBookId();
        vtbrBookDataModel.pageId = brsEntity.getData().getPage().getPageId();
        vtbrBookDataModel.pageType = brsEntity.getData().getPage().getType();
        vtbrBookDataModel.pagination = brsEntity.getData().getPage().getPagination();
        vtbrBookDataModel.physicalIndex = brsEntity.getData().getPage().getPhysicalIndex();
        vtbrBookDataModel.extraData = brsEntity.getData().getPage().getExtraData();
        vtbrBookDataModel.similarBooks = brsEntity.getData().getSimilarBooks();
        vtbrBookDataModel.bookInfo = brsEntity.getData().getBook();

        //客户是否拦截识别结果
        boolean isIntercepted = false;
        if (mRecognizeListener != null) {
            isIntercepted = mRecognizeListener.onRecognizeSuccess(vtbrBookDataModel);
        }
        LogUtil.d(TAG, "isIntercepted=" + isIntercepted);

        // An intercepting listener suppresses audio, book-info requests and tracking. The ids are
        // still updated so the next result is compared against this one.
        if (isIntercepted) {
            mCurBookId = vtbrBookDataModel.bookId;
            mCurPageId = vtbrBookDataModel.pageId;
            mCurPageType = vtbrBookDataModel.pageType;
            return;
        }

        synchronized (lock) {
            if (isNewBook(vtbrBookDataModel.bookId)) {
                LogUtil.i(TAG, "new book");
                // Returning here skips the id update below, so later results for this book keep
                // being treated as a new book until one carries book info.
                if (vtbrBookDataModel.bookInfo == null)
                    return;
                handleNewBook(vtbrBookDataModel.bookInfo.getSecurityId());

                BehaviorTracker.getInstance().track(
                        vtbrBookDataModel.bookId, vtbrBookDataModel.pageId, vtbrBookDataModel.pageType, 0);
            } else if (isNewPage(vtbrBookDataModel.pageId)) {
                BehaviorTracker.getInstance().track(
                        vtbrBookDataModel.bookId, vtbrBookDataModel.pageId, vtbrBookDataModel.pageType, 0);
                LogUtil.i(TAG, "new page");
                // Returning to the cover of the current book refetches book info, which checks
                // resources again and then plays the page through onGetBookSuccess; a cover result
                // without book info plays the page at once.
                if (vtbrBookDataModel.pageType == PAGE_TYPE_FENGMIAN && vtbrBookDataModel.bookInfo != null) {
                    handleNewBook(vtbrBookDataModel.bookInfo.getSecurityId());
                } else {
                    handleNewPage(vtbrBookDataModel.pageId, vtbrBookDataModel.pageType);
                }
            } else {
                // Repeated frames of the same page do nothing besides refreshing the ids below.
                LogUtil.i(TAG, "same page");
            }

            // These are the values that isNewBook and isNewPage compare the next result against
            // and that onGetBookSuccess plays.
            mCurBookId = vtbrBookDataModel.bookId;
            mCurPageId = vtbrBookDataModel.pageId;
            mCurPageType = vtbrBookDataModel.pageType;
        }
    }

    /**
     * Failures are logged even when not recognizing, but are only forwarded while recognizing.
     */
    @Override
    public void onRecognizeFail(int code, String msg) {
        LogUtil.d(TAG, "code=" + code + ", msg=" + msg);
        if (!canRecognize)
            return;

        if (mRecognizeListener != null) {
            mRecognizeListener.onRecognizeFail(code, msg);
        }
    }

    private boolean isNewBook(int newBookId) {
        return mCurBookId != newBookId;
    }

    private boolean isNewPage(int newPageId) {
        return mCurPageId != newPageId;
    }

    /**
     * When not recognizing this does nothing, which also makes downloadBookRes a no-op then.
     */
    private void handleNewBook(String securityId) {
        if (canRecognize) {
            mVTBaseSDKMgr.getBookInfo(securityId, this);
        }
    }

    private void handleNewPage(int pageId, int pageType) {
        LogUtil.d(TAG, "pageId=" + pageId + ", pageType=" + pageType);
        if (canRecognize) {
            mBookAudioWrapper.playPageAudio(pageId, pageType);
        }
    }

    /**
     * Only element 0 of each point array is used. The converted point and the current page id
     * select the text frames under the finger.
     */
    @Override
    public void onFingerDetectSuccess(Point2f[] originPoints, Point2f[] convertedPoints) {
        LogUtil.i(TAG, "absolutePoints[0]=" + originPoints[0]);
        LogUtil.i(TAG, "relativePoints[0]=" + convertedPoints[0]);

        //获取手指所在区域的文本索引
        FingerAudioBean.PagesBean.FramesBean[] framesBeans =
                mFingerAudioWrapper.preparePlay(convertedPoints[0].x, convertedPoints[0].y, mCurPageId);

        boolean isIntercepted = false;
        if (mFingerDetectListener != null) {
            // The listener gets nulls when no frames matched. Otherwise it gets parallel arrays
            // where entry i holds frame i's index and extra data.
            if (framesBeans == null) {
                isIntercepted = mFingerDetectListener.onFingerDetectSuccess(null, null);
            } else {
                int[] indexes = new int[framesBeans.length];
                String[] extraData = new String[framesBeans.length];
                for (int i = 0; i < framesBeans.length; i++) {
                    indexes[i] = framesBeans[i].getIndex();
                    extraData[i] = framesBeans[i].getExtraData();
                }
                isIntercepted = mFingerDetectListener.onFingerDetectSuccess(indexes, extraData);
            }
        }

        //客户端拦截
        if (isIntercepted) {
            return;
        }

        // Finger audio is not played while a book resource download is between its size report and
        // the end of unzipping.
        if (mIsDownloading) {
            return;
        }

        //指读功能关闭
        if (!VTBRConfigure.isFingerDdEnable()) {
            return;
        }

        // Only the first matching frame is played, even when several match.
        if (framesBeans != null && framesBeans.length > 0) {
            //播放指读音频
            mFingerAudioWrapper.playFingerAudio(framesBeans[0]);
        }
    }

    /**
     * Forwarded without checking canRecognize.
     */
    @Override
    public void onFingerDetectFail(int code, String msg) {
        LogUtil.d(TAG, "code: " + code + "\tmsg:" + msg);

        if (mFingerDetectListener != null) {
            mFingerDetectListener.onFingerDetectFail(code, msg);
        }
    }

    @Override
    public void onGetBookFail(int statusCode, String msg) {
        if (!canRecognize)
            return;
        if (mRecognizeListener != null) {
            mRecognizeListener.onGetBookInfoFail(statusCode, msg);
        }
    }

    /**
     * The finger-audio config is loaded for mCurBookId, not for bookInfo.getBookId(). The listener
     * learns the book id and whether resources need updating, and may stop all further handling
     * here.
     */
    @Override
    public void onGetBookSuccess(BookInfoEntity bookInfo) {
        if (!canRecognize) {
            return;
        }
        if (bookInfo == null)
            return;
        LogUtil.i(TAG, "bookInfo=" + bookInfo.getBookId() + ", " + bookInfo.getName());

        //读取指读音频配置
        mFingerAudioWrapper.loadFingerAudioConfig(mCurBookId);

        boolean needDownload = mBookAudioWrapper.checkBookAudioResUpdatable(bookInfo);

        boolean isIntercepted = false;
        if (mRecognizeListener != null) {
            isIntercepted = mRecognizeListener.onGetBookInfoSuccess(bookInfo.getBookId(), needDownload);
        }

        LogUtil.d(TAG, "isIntercepted=" + isIntercepted);
        if (isIntercepted) {
            return;
        }

        //不需要下载
        if (!needDownload) {
            LogUtil.d(TAG, "book[" + bookInfo.getBookId() + "] don't need download");
            mBookAudioWrapper.playPageAudio(mCurPageId, mCurPageType);
            return;
        }

        // A task already running for this book id is not started twice.
        if (mVTDownloadMgr.hasCurrentTask(bookInfo.getBookId())) {
            LogUtil.w(TAG, "download task[" + bookInfo.getBookId() + "] has exist.");
            return;
        }

        String rootPath = PathUtil.getAppFilesDirPath(mContext);

        // The threshold is 100 * 1024 * 1024 = 104857600 bytes. The log prints the space in whole
        // MB.
        long usableSpace = StorageUtils.getUsableSpace(rootPath);
        LogUtil.d(TAG, "usableSpace=" + usableSpace / (1024 * 1024));
        // less than USABLESPACE
        if (usableSpace < USABLESPACE) {
            LogUtil.w(TAG, "No enough storage");

            // The list is sorted oldest first, so the loop deletes the older half: 7 entries give
            // 7 / 2 = 3 deletions, and 1 entry gives none. Space is not checked again before the
            // download starts.
            List<File> list = FileUtils.sortByTimeAscend(rootPath);
            if (list != null && !list.isEmpty()) {
                int number = list.size();

                int i;
                for (i = 0; i < number / 2; i++) {
                    File file = list.get(i);
                    LogUtil.w(TAG, "deleteDir: " + file.getAbsolutePath());
                    FileUtils.deleteDir(file);
                }
            }
        }

        LogUtil.d(TAG, "url=" + bookInfo.getResourceDownloadURL());
        // start download
        mVTDownloadMgr.startDownload(bookInfo.getResourceDownloadURL(),
                DownloadMgr.TAG_FW,
                PathUtil.getDownloadDirPath(mContext),
                bookInfo.getBookId());
    }

    /**
     * Compares a download's sessionId, which is the book id given to startDownload, with the book
     * currently being read.
     */
    private boolean isForeground(int bookId) {
        return bookId == mCurBookId;
    }

    /**
     * Each handler ignores events while not recognizing. onComplete leaves mIsDownloading set, so
     * finger audio stays off until unzipping completes or fails.
     */
    private AbstractVTDownload.IVTDownloadCallback mDownloadCallback = new AbstractVTDownload.IVTDownloadCallback() {

        @Override
        public void onStart(int sessionId, int type) {

            if (!isCanRecognize())
                return;

            if (mDownloadListener != null) {
                mDownloadListener.onDownloadPrepare(sessionId, isForeground(sessionId));
            }
        }

        @Override
        public void onFileSize(int sessionId, long fileSize, int type) {

            if (!isCanRecognize())
                return;

            mIsDownloading = true;

            if (mDownloadListener != null) {
                mDownloadListener.onDownloadStart(sessionId, isForeground(sessionId));
            }
        }

        @Override
        public void onProgress(int sessionId, int progress, int type) {

            if (!isCanRecognize())
                return;

            if (mDownloadListener != null) {
                mDownloadListener.onDownloading(progress, sessionId, isForeground(sessionId));
            }
        }

        @Override
        public void onComplete(int sessionId, DownloaderInfo downloadInfo, int type) {
            if (!isCanRecognize())
                return;

            if (mDownloadListener != null) {
                mDownloadListener.onDownloadEnd(sessionId, isForeground(sessionId));
            }
        }

        @Override
        public void onError(int sessionId, int errorCode, DownloaderInfo downloadInfo, int type) {
            if (!isCanRecognize())
                return;

            // After a failed download the page id is cleared, so the next recognized page plays or
            // refetches again.
            mIsDownloading = false;

            if (mDownloadListener != null) {
                mDownloadListener.onDownloadFail(sessionId, isForeground(sessionId));
            }

            reRecognize();
        }

        @Override
        public void onUnzipStart(int sessionId, DownloaderInfo downloadInfo, int type) {
            if (!isCanRecognize())
                return;

            if (mDownloadListener != null) {
                mDownloadListener.onUnzipStart(sessionId, isForeground(sessionId));
            }
        }

        @Override
        public void onUnzipComplete(int sessionId, DownloaderInfo downloadInfo, int type) {
            if (!isCanRecognize())
                return;

            mIsDownloading = false;

            if (mDownloadListener != null) {
                mDownloadListener.onUnzipComplete(sessionId, isForeground(sessionId));
            }

            // The config is reloaded for the current book, which may differ from sessionId if the
            // reader moved to another book during the download.
            mFingerAudioWrapper.loadFingerAudioConfig(mCurBookId);
        }

        @Override
        public void onUnzipError(int sessionId, String errorMsg, DownloaderInfo downloadInfo, int type) {
            if (!isCanRecognize())
                return;

            mIsDownloading = false;

            if (mDownloadListener != null) {
                mDownloadListener.onUnzipError(sessionId, errorMsg, isForeground(sessionId));
            }
        }
    };

    /**
     * 开启下载
     */
    public void downloadBookRes(String securityId) {
        // Goes through the book-info request, so a download starts only if the info says resources
        // need updating, the listener does not intercept, and recognition is on.
        handleNewBook(securityId);
    }

    /**
     * 判断书籍资源是否存在
     *
     * @param bookId 书籍ID
     * @return true：存在；false：不存在
     */
    public boolean checkBookResExists(int bookId) {
        // The result is whatever loading the book's audio config reports, and this check also
        // loads that config.
        return mBookAudioWrapper.loadAudioConfig(bookId);
    }

    /**
     * 播放指定页面的音频
     *
     * @param bookId     书籍ID
     * @param pageId     页ID
     * @param pageType   页面类型
     * @return true：已播放；false：不可识别或资源不存在
     */
    public boolean playPageAudio(int bookId, int pageId, int pageType) {
        // Plays a given page without touching the current book, page or type. It returns false
        // when recognition is off or the book's audio config cannot be loaded.
        if (!canRecognize) {
            return false;
        }

        if (!mBookAudioWrapper.loadAudioConfig(bookId)) {
            return false;
        }

        mBookAudioWrapper.playPageAudio(pageId, pageType);

        return true;
    }

}
