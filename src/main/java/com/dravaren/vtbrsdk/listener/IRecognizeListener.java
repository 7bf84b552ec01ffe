package com.dravaren.vtbrsdk.listener;

import com.dravaren.vtbrsdk.model.VTBRBookDataModel;

/**
 * Recognition results; returning true from a success callback stops the SDK's own handling.
 */
public interface IRecognizeListener {
    boolean onRecognizeSuccess(VTBRBookDataModel data);

    void onRecognizeFail(int code, String msg);

    boolean onGetBookInfoSuccess(int bookId, boolean needUpdate);

    void onGetBookInfoFail(int code, String msg);
}
