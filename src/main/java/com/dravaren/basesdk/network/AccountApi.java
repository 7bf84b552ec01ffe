/*
 * Makes account-side HTTP calls against the client base URL: login, device and edge config, book
 * info, version check, authorization, JSON records and feedback upload. One OkHttp client with a
 * cookie jar backs a Retrofit service. Its Observable-returning methods pass calls through wrap,
 * while loginSync blocks and updates TokenStore itself and getDeviceEdgeConfig runs asynchronously
 * and stores its result. Calls other than login, authorize and sendFeedback read the token from
 * TokenStore at the moment they are made, so a login must have stored one first.
 */
package com.dravaren.basesdk.network;

import com.dravaren.basesdk.logger.LogUtil;
import com.dravaren.basesdk.login.session.TokenStore;
import com.dravaren.basesdk.network.api.MainApi;
import com.dravaren.basesdk.network.base.BaseApi;
import com.dravaren.basesdk.network.cookie.LoginCookieJar;
import com.dravaren.basesdk.network.entity.BaseEntity;
import com.dravaren.basesdk.network.entity.BookInfoEntity;
import com.dravaren.basesdk.network.entity.DeviceConfigEntity;
import com.dravaren.basesdk.network.entity.DeviceEdgeConfigEntity;
import com.dravaren.basesdk.network.entity.LoginEntity;
import com.dravaren.basesdk.network.entity.VersionCheckEntity;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求类
 */

class AccountApi extends BaseApi {
    private static final String TAG = AccountApi.class.getSimpleName();
    private static final String baseUrl;

    static {
        // Read once when the class loads; ApiUrls lets a JVM system property override it.
        baseUrl = ApiUrls.getClientBaseUrl();
    }

    private OkHttpClient client;
    private Retrofit retrofit;
    private MainApi service;

    /**
     * Saved by login so loginSync can repeat the same login; before any login, license and appCode
     * are "" and deviceId and deviceKey are null.
     */
    private String license = "";
    private String appCode = "";
    private String deviceId;
    private String deviceKey;

    AccountApi() {
        // The 15-second limit covers the whole call, from connecting to reading the body.
        client = new OkHttpClient.Builder()
                .callTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .cookieJar(new LoginCookieJar())
                .build();

        // The RxJava2 adapter lets service methods return Observables, and Gson parses the JSON
        // bodies into BaseEntity.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        service = retrofit.create(MainApi.class);
    }

    String loginSync() {
        Call<BaseEntity<LoginEntity>> call =
                service.loginByLicenseCall(license, appCode, deviceId, deviceKey);

        Response<BaseEntity<LoginEntity>> response = null;
        try {
            // Runs on the calling thread and blocks until the response arrives or the 15-second
            // limit ends the call.
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.getMessage());
        }

        if (response != null) {
            saveLoginResult(response);
        }

        // Returns the stored token whether or not this request succeeded: after a network error, a
        // non-200 response or a nonzero code it is the previous token, or "" if there was none.
        return TokenStore.getToken();
    }

    private void saveLoginResult(Response<BaseEntity<LoginEntity>> response) {
        // Non-200 responses are dropped without logging.
        if (response.code() == 200) {
            BaseEntity<LoginEntity> value = response.body();
            if (value == null) {
                LogUtil.e(TAG, "body is null");
                return;
            }

            if (value.getCode() == 0) {
                TokenStore.setToken(value.getData().getToken());
                TokenStore.setOpenId(value.getData().getOpenId());

                // each login request set cookie to cookie-jar
            } else {
                LogUtil.e(TAG, "code=" + value.getCode() + ", msg=" + value.getMsg());
            }
        }
    }

    void getDeviceEdgeConfig() {
        LogUtil.d(TAG, "");

        // Token and openId are read now, so this must follow a login that stored them;
        // LoginInitializer calls it after the device config arrives.
        service.getEdgeConfig(TokenStore.getToken(), TokenStore.getOpenId())
                .enqueue(new Callback<BaseEntity<DeviceEdgeConfigEntity>>() {
                    @Override
                    public void onResponse(Call<BaseEntity<DeviceEdgeConfigEntity>> call, Response<BaseEntity<DeviceEdgeConfigEntity>> response) {
                        if (response.code() == 200) {
                            BaseEntity<DeviceEdgeConfigEntity> value = response.body();

                            if (value == null) {
                                return;
                            }

                            // Only code 0 with data updates fingerRead; otherwise the old value
                            // stays.
                            if (value.getCode() == 0 && value.getData() != null) {
                                TokenStore.setFingerRead(value.getData().getHuibenUrl());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseEntity<DeviceEdgeConfigEntity>> call, Throwable t) {
                        LogUtil.d(TAG, "#getDeviceEdgeConfig occur exception: " + t.toString());
                    }
                });
    }

    void cancelAll() {
        LogUtil.d(TAG, "");

        if (client == null) {
            return;
        }

        // Cancels waiting calls first, then calls in flight, on this client's dispatcher only.
        for (okhttp3.Call call : client.dispatcher().queuedCalls()) {
            call.cancel();
        }

        for (okhttp3.Call call : client.dispatcher().runningCalls()) {
            call.cancel();
        }
    }

    Observable<BaseEntity<LoginEntity>> login(String license, String appCode, String deviceId, String deviceKey) {
        // Kept for loginSync to reuse.
        this.license = license;
        this.appCode = appCode;
        this.deviceId = deviceId;
        this.deviceKey = deviceKey;

        return wrap(service.loginByLicense(license, appCode, deviceId, deviceKey));
    }

    Observable<BaseEntity<DeviceConfigEntity>> getDeviceConfig() {
        // The token is read when this method builds the request, not when the Observable is
        // subscribed, so a token stored in between is not used.
        return wrap(service.getDeviceConfig(TokenStore.getToken()));
    }

    Observable<BaseEntity<BookInfoEntity>> getBookInfo(String bookId) {
        return wrap(service.getBookInfo(TokenStore.getToken(), bookId));
    }

    Observable<BaseEntity<Object>> postJson(String jsonString) {
        // Sent as a JSON body with UTF-8 charset.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);

        return wrap(service.recordBook(TokenStore.getToken(), requestBody));
    }

    Observable<BaseEntity<VersionCheckEntity>> getVersionCheck(String clientVersion) {
        return wrap(service.checkVersion(TokenStore.getToken(), clientVersion));
    }

    Observable<BaseEntity<String>> authorize(String machineId, String cpuId, String appCode) {
        return wrap(service.getLicense(machineId, cpuId, appCode));
    }

    Observable<BaseEntity<Object>> sendFeedback(String deviceType, String userDeviceId, int feedbackType,
                                                byte[] bitmapByte, String content) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.addFormDataPart("deviceType", deviceType);
        builder.addFormDataPart("userDeviceId", userDeviceId);
        // A feedbackType of 3 becomes the text "3".
        builder.addFormDataPart("feedBackType", feedbackType + "");
        builder.addFormDataPart("content", content);

        // The file name is the current time in milliseconds plus ".jpg".
        String fileName = System.currentTimeMillis() + ".jpg";
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpg"), bitmapByte);
        builder.setType(MultipartBody.FORM).addFormDataPart("image", fileName, fileBody);
        MultipartBody requestBody = builder.build();

        return wrap(service.submitFeedback(requestBody));
    }
}
