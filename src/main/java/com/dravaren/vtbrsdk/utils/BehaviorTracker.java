/*
 * Records how long and how often each page of each book is read, and sends finished book records
 * to the server through the base SDK. Callers report page changes with track, and audio playback
 * with startPageAudio and stopPageAudio. The tracker then keeps one book record and one page
 * record as current and runs a once-a-second tick on a private handler thread. Uploads serialize
 * the current book record to a JSON string and post it to that same thread, which reshapes it and
 * calls uploadReadRecord. A failed upload is tried again 5 s later. The tick handler and the
 * public track, stopTrack and uploadData methods all lock the tracker instance, so a tick never
 * sees a page switch half done.
 */
package com.dravaren.vtbrsdk.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.gson.Gson;
import com.dravaren.basesdk.VTBaseSDKManagerExt;
import com.dravaren.basesdk.api.UploadReadRecordCallback;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BehaviorTracker {
    private static final String TAG = BehaviorTracker.class.getSimpleName();

    /**
     * Audio states are bit flags: bit 1 means audio started and bit 2 means a stop is pending, so
     * state 3 means playing with a stop not yet handled by a tick.
     */
    private static final int IDLE = 0;
    private static final int STARTAUDIO = 1;
    private static final int STOPAUDIO = 2;

    /**
     * Handler message codes. ALLPAGES is also passed to uploadData as an upload type, next to the
     * page types 1, 5 and 8, so its value must not clash with any page type.
     */
    private static final int UPLOADDATA = 1000;
    private static final int PAGETIMELOOP = 1001;
    private static final int PAGETIMELOOPSTART = 1002;
    private static final int ALLPAGES = 1003;
    private static final int UPLOADFAILED = 1004;

    private static final int PAGE_TYPE_FENGMIAN = 1;
    private static final int PAGE_TYPE_ZHENGWEN = 5;
    private static final int PAGE_TYPE_FENGDI = 8;

    /**
     * Seconds a page must stay open before it counts as read once.
     */
    private static final int VALIDPAGEREADTIME = 5; //秒/页

    private static BehaviorTracker instance = null;

    private HandlerThread mHandlerThread = null;
    private Handler workHandler = null;

    /**
     * Seconds since the current page's tick loop started; reset to 0 by every PAGETIMELOOPSTART.
     */
    private int secondcounts = 0;
    private int audioState = IDLE;

    private BookPageReadInfo bookPageReadInfo;
    private PageInfo pageInfo;

    /**
     * Book records keyed by the book id in decimal text, for example "42".
     */
    private HashMap<String, BookPageReadInfo> bookInfo;
    private int mCurrentBook, mCurrentPage, mBookId;

    /**
     * All handler messages run one at a time on this single thread, so ticks and uploads never run
     * at the same time as each other.
     */
    private BehaviorTracker() {
        mHandlerThread = new HandlerThread("handlerThread");
        mHandlerThread.start();
        workHandler = new Handler(mHandlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case PAGETIMELOOPSTART:
                        // The counter is reset on the worker thread, under the lock, right before
                        // the first tick is scheduled.
                        synchronized (BehaviorTracker.this) {
                            secondcounts = 0;
                            sendEmptyMessageDelayed(PAGETIMELOOP, 1000);
                        }
                        break;
                    case PAGETIMELOOP:
                        // The tick runs under the tracker's lock, so track cannot swap the book or
                        // page while it counts.
                        synchronized (BehaviorTracker.this) {
                            secondcounts++;
                            // Reaching exactly 5 means each visit to a page is counted at most
                            // once, because the counter only rises within one loop.
                            if (secondcounts == VALIDPAGEREADTIME) {
                                pageCountAdd();
                            }

                            // Read time grows by one second per tick while the start bit is set;
                            // only stopTimer clears that bit.
                            if ((audioState & STARTAUDIO) != 0) {
                                pageInfo.setReadTime(pageInfo.getReadTime()+1);
                            }

                            if ((audioState & STOPAUDIO) != 0) {
                                audioState -= STOPAUDIO;
                                LogUtil.e(TAG, "音频时长 = " + secondcounts);
                                // Only the first stop on a page fixes its audio length; later
                                // stops on revisits keep the stored value.
                                if (pageInfo.getAudioTime() <= 0) {
                                    pageInfo.setAudioTime(secondcounts);
                                }
                            }

                            // Example: audio lasted 12 s, so at second 42 the whole book is
                            // uploaded and the loop ends without scheduling another tick.
                            if (pageInfo.getAudioTime() > 0 && secondcounts == pageInfo.getAudioTime() + 30) {
                                uploadData(ALLPAGES);
                                LogUtil.e(TAG, "超时上传");
                                break;
                            }
                            if (pageInfo.getAudioTime() == 0 && VTAudioCtrl.getInstance().isVoiceStop()) { //超时，停止计时，等待继续阅读
                                if (secondcounts > 50) {
                                    break;
                                }
                            }

                            // With no audio, the loop ends at 30 s, so an idle page adds no more
                            // ticks.
                            if (audioState == IDLE && secondcounts >= 30) {
                                break;
                            }
                            LogUtil.e(TAG, "secondcounts = "+secondcounts);
                            // Each tick schedules the next one, so removing PAGETIMELOOP from the
                            // queue ends the loop.
                            sendEmptyMessageDelayed(PAGETIMELOOP, 1000);
                        }
                        break;
                    case UPLOADDATA:
                        jsonDataToServer(msg.obj);
                        break;
                    case UPLOADFAILED:
                        LogUtil.e(TAG, "上传失败，5s重新上传");
                        jsonDataToServer(msg.obj);
                        break;

                }
            }
        };
        // The previous and current page start at -1 so that the first track call never matches
        // them.
        bookInfo = new HashMap<String, BookPageReadInfo>();
        mCurrentBook = -1;
        mCurrentPage = -1;
    }

    /**
     * Lazily creates the single tracker. After destory clears it, the next call builds a new
     * tracker with a fresh thread.
     */
    public synchronized static BehaviorTracker getInstance() {
        if (instance == null) {
            instance = new BehaviorTracker();
        }
        return instance;
    }

    public synchronized void stopTrack() {
        stopTimer();
        // Forgetting the page lets a later track call for the same page restart timing instead of
        // being ignored.
        mCurrentPage = -1;
    }

    public synchronized void track(int bookId, int pageId, int type, int pageCounts) {
        if (bookInfo == null) {
            bookInfo = new HashMap<String, BookPageReadInfo>();
        }
        // Repeated reports of the page already being timed are ignored, so its timer keeps
        // running.
        if (pageId == mCurrentPage) {
            return;
        }

        // The order matters. The old loop is stopped first, then the outgoing book is checked for
        // completion and uploaded by type. Only then are the new records made current and a fresh
        // loop started. Uploading before the switch sends the previous book's record.
        stopTimer();
        LogUtil.e(TAG, "pageId = " + pageId);
        LogUtil.e(TAG, "书本信息 = " + new Gson().toJson(bookInfo));
        bookCountAdd();
        uploadData(type);
        getCurrentBookInfo(bookId, pageId, type);
        LogUtil.e(TAG, "开始计时");
        sendMessage(PAGETIMELOOPSTART, 0, null);
    }

    /**
     * Adding 1 sets the start bit only when it is clear: 0 becomes 1, and 2 (a stop is pending)
     * becomes 3.
     */
    public void startPageAudio(int pageId) {
        if ((audioState & STARTAUDIO) == 0) {
            LogUtil.e(TAG, "音频开始");
            audioState++;
        }
    }

    public void stopPageAudio(int pageId) {
        // Setting the bit, not adding it, keeps two stops without a tick from corrupting the set.
        audioState |= STOPAUDIO;
        LogUtil.e(TAG, "音频结束");
    }

    public void destory() {
        mHandlerThread.quit();
        bookInfo.clear();
        instance = null;
    }

    /**
     * A page counts toward the book only on its first read, and only if it is a body page (type
     * 5). Its own read count still rises on every counted visit.
     */
    private void pageCountAdd() {
        if (pageInfo.getPageId() == mCurrentPage) {
            if (pageInfo.getPageType() == PAGE_TYPE_ZHENGWEN && pageInfo.getReadCounts() == 0) {// 封面封底不单独计算，随整本书，而整本书随正文页面。
                bookPageReadInfo.setPagesHasRead(bookPageReadInfo.getPagesHasRead() + 1);
            }
            pageInfo.setReadCounts(pageInfo.getReadCounts() + 1);
        }
    }

    private void getCurrentBookInfo(int bookId, int pageId, int type) {

        String bookid = String.valueOf(bookId);
        if (!bookInfo.containsKey(bookid)) {
            BookPageReadInfo bookPageReadInfo = new BookPageReadInfo();
            bookPageReadInfo.setBookId(bookId);
            bookInfo.put(bookid, bookPageReadInfo);
        }
        bookPageReadInfo = bookInfo.get(bookid);

        // The book timestamp restarts on a cover page or when the book changes. mBookId starts at
        // 0, so the first book whose id is not 0 also gets a timestamp here.
        if (type == PAGE_TYPE_FENGMIAN || mBookId != bookId) {// 这里的时间戳是整本书在阅读
            bookPageReadInfo.setRecognTimeStamp(System.currentTimeMillis());
        }
        mBookId = bookId;

        // Covers a book id of 0 on a first visit, which the check above does not stamp.
        if (bookPageReadInfo != null && bookPageReadInfo.getRecognTimeStamp() <= 0) {
            bookPageReadInfo.setRecognTimeStamp(System.currentTimeMillis());
        }

        String pageid = String.valueOf(pageId);
        // Page records are created once and reused, so counts and times build up across visits.
        if (!bookPageReadInfo.getPageInfo().containsKey(pageid)) {
            PageInfo pageInfo = new PageInfo();
            pageInfo.setPageId(pageId);
            pageInfo.setPageType(type);
            bookPageReadInfo.getPageInfo().put(pageid, pageInfo);
        }
        pageInfo = bookPageReadInfo.getPageInfo().get(pageid);

        mCurrentBook = bookId;
        mCurrentPage = pageId;

    }

    private void bookCountAdd() {
        // Fires only when exactly 3 body pages have been read. The first time, it uploads the
        // whole record. Setting the count to 1 keeps a later pass at 3 from uploading again.
        if (bookPageReadInfo != null && bookPageReadInfo.getPagesHasRead() == 3) {// 封面不单独算，和整本书一个数，也就是封面可以先读书，再按封面
            if (bookPageReadInfo.getReadCounts() != 1) {
                uploadData(ALLPAGES);
            }
            bookPageReadInfo.setReadCounts(1);// 如果读过一遍了，也设置为1，目前只统计一遍，但是还统计了时间戳多次
        }
    }

    private boolean hasBookReadFinish() {
        return bookPageReadInfo.getReadCounts() == 1
                && bookPageReadInfo.getPageSize() == bookPageReadInfo.getPagesHasRead();
    }

    private long bookReadTime(Object obj) {
        HashMap<String, BookPageReadInfo> m = (HashMap<String, BookPageReadInfo>) obj;
        long totalBookTime = 0;
        Collection clct = m.keySet();
        Iterator iter = clct.iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            String bookid = key.toString();
            BookPageReadInfo bookPageReadInfo = m.get(bookid);
            final Collection<PageInfo> values = bookPageReadInfo.getPageInfo().values();
            for (Iterator<PageInfo> i = values.iterator(); i.hasNext(); ) {
                PageInfo page = i.next();
                if (page.getPageType() == PAGE_TYPE_FENGMIAN || page.getPageType() == PAGE_TYPE_ZHENGWEN) {
                    totalBookTime += page.getReadTime();
                }
            }
            LogUtil.e(TAG, "totalBookTime = " + totalBookTime);
        }
        return totalBookTime;
    }

    /**
     * Any delay of 0 or less posts the message for immediate handling.
     */
    private void sendMessage(int status, long time, Object obj) {
        Message m = Message.obtain();
        m.what = status;
        m.obj = obj;
        if (time > 0) {
            workHandler.sendMessageDelayed(m, time);
        } else {
            workHandler.sendMessage(m);
        }
    }

    /**
     * Only the tick messages are removed, so queued uploads and retries still run.
     */
    private void stopTimer() {
        workHandler.removeMessages(PAGETIMELOOPSTART);
        workHandler.removeMessages(PAGETIMELOOP);
        audioState = IDLE;
    }

    //上传bookpagereadinfo
    private void uploadData(int type) {
        // Uploads happen for a cover page when a book is already current, or for ALLPAGES. A
        // record is sent only once at least 3 of its pages have been read. The Gson string is a
        // snapshot taken now, so later ticks do not change what is sent.
        if((mCurrentBook != -1 && type == PAGE_TYPE_FENGMIAN) || type == ALLPAGES) {
            if (!bookInfo.isEmpty()) {
                if (bookPageReadInfo != null && bookPageReadInfo.getPagesHasRead() >= 3) {
                    sendMessage(UPLOADDATA, 0, new Gson().toJson(bookPageReadInfo));
                    LogUtil.e(TAG, "上传信息 = " + new Gson().toJson(bookInfo.clone()));
                }

            }
        }
        // A cover page drops every book record after the upload, so the new book starts with an
        // empty map.
        if(type == PAGE_TYPE_FENGMIAN) {
            bookInfo.clear();
        }

    }

    /**
     * Public upload that skips the type check but keeps the 3-page minimum.
     */
    public synchronized void uploadData() {
        if (bookInfo != null && !bookInfo.isEmpty()) {
            if (bookPageReadInfo != null && bookPageReadInfo.getPagesHasRead() >= 3) {
                sendMessage(UPLOADDATA, 0, new Gson().toJson(bookPageReadInfo));
            }

        }

    }

    /**
     * obj is the JSON string built by uploadData. Each failure queues the same string for another
     * try 5 s later.
     */
    private void jsonDataToServer(final Object obj) {

        VTBaseSDKManagerExt.getInstance().uploadReadRecord(getTrackJsonData(obj), new UploadReadRecordCallback() {
            @Override
            public void onUploadReadRecordSuccess() {
                LogUtil.i(TAG, "");
            }

            @Override
            public void onUploadReadRecordFail(int code, String msg) {
                LogUtil.e(TAG, "code=" + code + ", msg=" + msg);
                sendMessage(UPLOADFAILED, 5000, obj);

            }
        });

    }

    private String getTrackJsonData(Object obj) {

        // The record is rebuilt from the snapshot string, so the live tracker state is not read
        // here.
        final BookPageReadInfo record = new Gson().fromJson(obj.toString(), BookPageReadInfo.class);

        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsobj;
        final Collection<PageInfo> values;
        try {
            jsonObject.put("bookId", record.getBookId());
            jsonObject.put("recognTimeStamp", record.getRecognTimeStamp());

            values = record.getPageInfo().values();
            for (Iterator<PageInfo> i = values.iterator(); i.hasNext(); ) {
                PageInfo page = i.next();
                jsobj = new JSONObject();
                jsobj.put("pageId", page.getPageId());
                jsobj.put("pageType", page.getPageType());
                JSONObject readInfoJson = new JSONObject();
                readInfoJson.put("readCounts", page.getReadCounts());
                readInfoJson.put("readTime", page.getReadTime());
                // realreadTotalTime carries the same value as readTime.
                readInfoJson.put("realreadTotalTime", page.getReadTime());
                jsobj.put("readInfo", readInfoJson);
                jsonArray.put(jsobj);
            }

            jsonObject.put("pagesReadInfoArray", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.e(TAG, "TrackJson = " + jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * Per-page counters; times are whole seconds counted by ticks.
     */
    public class PageInfo {
        private int pageId = 0;
        private int readTime = 0; //单位 秒
        private int readCounts = 0;
        private int pageType = 0;
        private int audioTime = 0; //单位 秒

        public PageInfo() {

        }

        public void setPageId(int pageId) {
            this.pageId = pageId;
        }

        public int getPageId() {
            return pageId;
        }

        public void setPageType(int type) {
            this.pageType = type;
        }

        public int getPageType() {
            return pageType;
        }

        public void setReadCounts(int counts) {
            this.readCounts = counts;
        }

        public int getReadCounts() {
            return readCounts;
        }

        public void setReadTime(int time) {
            this.readTime = time;
        }

        public int getReadTime() {
            return readTime;
        }

        public int getAudioTime() {
            return audioTime;
        }

        public void setAudioTime(int audioTime) {
            this.audioTime = audioTime;
        }
    }

    /**
     * Per-book state: the page records keyed by page id in decimal text, how many body pages have
     * been read, and the time the current reading of the book began.
     */
    public class BookPageReadInfo {

        private int bookId;
        private int readCounts;
        private long readTime;  // 单位是秒
        private int pagesHasRead; //以阅读完的页
        private int pageSize; //总页数
        private HashMap<String, PageInfo> pageInfo = new HashMap<String, PageInfo>();
        private long recognTimeStamp; // 时间戳

        public BookPageReadInfo() {

        }

        public int getBookId() {
            return bookId;
        }

        public void setBookId(int bookId) {
            this.bookId = bookId;
        }

        public int getReadCounts() {
            return readCounts;
        }

        public void setReadCounts(int readCounts) {
            this.readCounts = readCounts;
        }

        public long getReadTime() {
            return readTime;
        }

        public void setReadTime(long time) {
            this.readTime = time;
        }

        public int getPagesHasRead() {
            return pagesHasRead;
        }

        public void setPagesHasRead(int pagesHasRead) {
            this.pagesHasRead = pagesHasRead;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public HashMap<String, PageInfo> getPageInfo() {
            return pageInfo;
        }

        public void setPageInfo(HashMap<String, PageInfo> pageInfo) {
            this.pageInfo = pageInfo;
        }

        public long getRecognTimeStamp() {
            return recognTimeStamp;
        }

        public void setRecognTimeStamp(long timeStamp) {
            this.recognTimeStamp = timeStamp;
        }
    }

}
