package com.dravaren.basesdk.network.base;

/**
 * Local codes that BaseObserver gives transport errors, as opposed to codes sent by a server.
 */
public class HttpErrCode {
    public static final int UNKNOWN = 120;
    public static final int HTTP_STATUS = 126;

    public static boolean isHttpErr(int code) {
        return code >= UNKNOWN && code <= HTTP_STATUS;
    }
}
