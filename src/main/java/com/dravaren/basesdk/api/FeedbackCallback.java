package com.dravaren.basesdk.api;

public interface FeedbackCallback {
    void onFeedbackSuccess();

    void onFeedbackFail(int code, String errMsg);
}
