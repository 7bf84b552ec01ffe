/*
 * Callback interface for UI changes keyed by index and type, book recognition results, and player
 * resets.
 */
package com.garsavel.huiben.listener;

import com.dravaren.vtbrsdk.model.VTBRBookDataModel;

public interface IMainActivityListener {

    void notifyUIChange(int index,int type);

    void notifyRecognizeResult(VTBRBookDataModel bookDataModel);
    //重置播放器
    void notifyResetPlayCtrl();
}
