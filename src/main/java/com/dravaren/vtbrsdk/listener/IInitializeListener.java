package com.dravaren.vtbrsdk.listener;

/**
 * Result of VTBRSDKManager.initialize.
 */
public interface IInitializeListener {
    void onInitSuccess();

    void onInitFail(int errCode, String msg);
}
