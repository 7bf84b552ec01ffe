/*
 * Declares the recognition API that RecognizeManager implements: callers register callbacks, call
 * init, feed frames through processFrame, and steer the current book.
 */
package com.dravaren.basesdk.recognize;

import com.dravaren.basesdk.api.BookInfoCallback;
import com.dravaren.basesdk.api.FingerDetectCallback;
import com.dravaren.basesdk.api.RecognizeCallback;

public interface Recognizer {
    void start();
    void setBookId(int bookId);
    /**
     * In RecognizeManager, setBookId replaces the current book directly, while selectBook sends
     * the chosen book once with the next upload and requests a reinit.
     */
    void selectBook(int bookId);
    /**
     * 设置识别回调
     */
    void setRecognizeCallback(RecognizeCallback recognizeCb);
    /**
     * 设置定位回调
     */
    void setFingerDetectCallback(FingerDetectCallback fingerDetectCb);
    /**
     * 送入一帧视频数据
     */
    void processFrame(byte[] frame);
    /**
     * 获取书的信息
     */
    void fetchBookInfo(String bookId, BookInfoCallback callback);

    /**
     * 当切换识别部分书籍时，调用该函数重新初始化
     */
    void requestReinit();

    /**
     * 由定位库混合点位ID
     */
    int[] mixPointIds(float[][] shapes, int[] types, float x, float y);
    void init();
    /**
     * Forgets the previous session's book and recognition state.
     */
    void reset();
    void release();
}
