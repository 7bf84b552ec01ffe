package com.dravaren.basesdk.api;

import com.dravaren.basesdk.network.entity.RecognizeEntity;

public interface RecognizeCallback {
    void onRecognizeSuccess(RecognizeEntity.BrsBean brsEntity, long elapsedTime);

    void onRecognizeFail(int code, String msg);
}
