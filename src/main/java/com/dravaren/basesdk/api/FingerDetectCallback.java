package com.dravaren.basesdk.api;

import com.dravaren.basesdk.recognize.alg.Point2f;

public interface FingerDetectCallback {
    void onFingerDetectSuccess(Point2f[] originPoints, Point2f[] convertedPoints);

    void onFingerDetectFail(int code, String msg);
}
