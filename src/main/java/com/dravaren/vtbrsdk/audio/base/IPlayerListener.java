/*
 * Callbacks a player uses to report preparation, errors and completion by url.
 */
package com.dravaren.vtbrsdk.audio.base;

public interface IPlayerListener {
    void onPrepared(String url, int audioId);

    void onError(String url, int errorCode, String errorMsg);

    void onComplete(String url, int audioId);
}
