/*
 * Serves as the single public entry point for network requests, holding one AccountApi and one
 * RecognizeApi created with the singleton. Recognition goes to RecognizeApi and every other
 * request to AccountApi, with arguments passed through unchanged; cancelAll reaches both clients.
 */
package com.dravaren.basesdk.network;

import com.dravaren.basesdk.network.entity.BaseEntity;
import com.dravaren.basesdk.network.entity.BookInfoEntity;
import com.dravaren.basesdk.network.entity.DeviceConfigEntity;
import com.dravaren.basesdk.network.entity.LoginEntity;
import com.dravaren.basesdk.network.entity.RecognizeEntity;
import com.dravaren.basesdk.network.entity.VersionCheckEntity;

import io.reactivex.Observable;

import java.util.HashMap;

public class NetworkManager {
    private static final String TAG = NetworkManager.class.getSimpleName();

    private AccountApi accountApi;
    private RecognizeApi recognizeApi;

    private NetworkManager() {
        // Building both API objects creates their HTTP clients and Retrofit services, so the first
        // getInstance call does that work.
        accountApi = new AccountApi();
        recognizeApi = new RecognizeApi();
    }

    public static NetworkManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Holder idiom: sInstance is created when getInstance first loads this class.
     */
    public static class SingletonHolder {
        private static final NetworkManager sInstance = new NetworkManager();
    }

    public String getLoginToken() {
        // Blocks the calling thread on a synchronous login and returns the token TokenStore then
        // holds, or "" if none.
        return accountApi.loginSync();
    }

    public void fetchDeviceEdgeConfig() {
        // Asynchronous; the result goes into TokenStore rather than back to the caller.
        accountApi.getDeviceEdgeConfig();
    }

    public void cancelAll() {
        // Cancels queued and running calls on the account client, then on the recognition client.
        accountApi.cancelAll();
        recognizeApi.cancelAll();
    }

    public Observable<BaseEntity<LoginEntity>> login(String license, String appCode, String deviceId, String deviceKey) {
        return accountApi.login(license, appCode, deviceId, deviceKey);
    }

    public Observable<BaseEntity<DeviceConfigEntity>> getDeviceConfig() {
        return accountApi.getDeviceConfig();
    }

    public Observable<BaseEntity<RecognizeEntity>> recognize(HashMap<String, String> params, byte[] bitmapByte) {
        return recognizeApi.recognize(params, bitmapByte);
    }

    public Observable<BaseEntity<BookInfoEntity>> getBookInfo(String openBookId) {
        return accountApi.getBookInfo(openBookId);
    }

    public Observable<BaseEntity<VersionCheckEntity>> getVersionCheck(String clientVersion) {
        return accountApi.getVersionCheck(clientVersion);
    }

    public Observable<BaseEntity<String>> authorize(String machineId, String cpuId, String appCode) {
        return accountApi.authorize(machineId, cpuId, appCode);
    }

    public Observable<BaseEntity<Object>> postJson(String jsonString) {
        return accountApi.postJson(jsonString);
    }

    public Observable<BaseEntity<Object>> sendFeedback(String deviceType, String userDeviceId, int feedbackType,
                                                       byte[] bitmapByte, String content) {
        return accountApi.sendFeedback(deviceType, userDeviceId, feedbackType, bitmapByte, content);
    }
}
