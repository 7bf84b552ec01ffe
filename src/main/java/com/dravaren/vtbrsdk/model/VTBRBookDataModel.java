package com.dravaren.vtbrsdk.model;

import com.dravaren.basesdk.network.entity.RecognizeEntity;

import java.util.List;

/**
 * One recognition result as the SDK hands it to the app; a bad result carries only the elapsed time.
 */
public class VTBRBookDataModel {
    public long elapsedTime;
    public int bookId;
    public int pageId;
    public int pageType;
    public int pagination;
    public int physicalIndex;
    public String extraData;
    public List<RecognizeEntity.BrsBean.DataBean.SimilarBooksBean> similarBooks;
    public RecognizeEntity.BrsBean.DataBean.BookBean bookInfo;

    @Override
    public String toString() {
        return "VTBRBookDataModel{bookId=" + bookId + ", pageId=" + pageId + ", pageType=" + pageType
                + ", physicalIndex=" + physicalIndex + ", extraData='" + extraData + "'}";
    }
}
