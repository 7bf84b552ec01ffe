package com.dravaren.basesdk.api;

public interface UploadReadRecordCallback {
    void onUploadReadRecordSuccess();

    void onUploadReadRecordFail(int code, String msg);
}
