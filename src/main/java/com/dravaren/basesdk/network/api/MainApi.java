/*
 * Declares the Retrofit endpoints of the main service: license login, feedback, reading records,
 * device and edge configuration, book lookup, license fetching and version checks. Each path is
 * relative to the Retrofit base URL. Most authenticated calls send the session token as a "token"
 * header. Observable methods are for asynchronous RxJava use. The Call variants can be run
 * synchronously with execute().
 */
package com.dravaren.basesdk.network.api;

import com.dravaren.basesdk.network.entity.BaseEntity;
import com.dravaren.basesdk.network.entity.BookInfoEntity;
import com.dravaren.basesdk.network.entity.DeviceConfigEntity;
import com.dravaren.basesdk.network.entity.DeviceEdgeConfigEntity;
import com.dravaren.basesdk.network.entity.LoginEntity;
import com.dravaren.basesdk.network.entity.VersionCheckEntity;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Observable return types need an RxJava 2 call adapter registered on the Retrofit instance that
 * creates this interface.
 */
public interface MainApi {

    /**
     * Query keys do not follow the parameter names: sdkVersion is sent as "version" and
     * sdkVersionCode as "sdkVersion".
     */
    @GET("login/license")
    Observable<BaseEntity<LoginEntity>> loginByLicense(@Query("license") String license,@Query("appCode") String appCode,@Query("version") String sdkVersion,@Query("sdkVersion") String sdkVersionCode);

    /**
     * Same request as loginByLicense, but returned as a Call, so the caller chooses between
     * execute() and enqueue().
     */
    @GET("login/license")
    Call<BaseEntity<LoginEntity>> loginByLicenseCall(@Query("license") String license,@Query("appCode") String appCode,@Query("version") String sdkVersion,@Query("sdkVersion") String sdkVersionCode);

    @POST("userFeedBack")
    Observable<BaseEntity<Object>> submitFeedback(@Body RequestBody requestBody);

    @Headers({"Content-Type: application/json","Accept: application/json"})//需要添加请求头
    @POST("record/book")
    Observable<BaseEntity<Object>> recordBook(@Header("token") String token, @Body RequestBody requestBody);

    @GET("device/edgeconfig")
    Call<BaseEntity<DeviceEdgeConfigEntity>> getEdgeConfig(@Header("token") String token,@Query("openId") String openId);

    /**获取设备参数配置**/
    @GET("device/deviceConfigParameters")
    Observable<BaseEntity<DeviceConfigEntity>> getDeviceConfig(@Header("token") String token);

    /**
     * Retrofit URL-encodes id before substituting it into the path.
     */
    @GET("book/query/{id}")
    Observable<BaseEntity<BookInfoEntity>> getBookInfo(@Header("token") String token,@Path("id") String id);//绘本

    /**
     * Like loginByLicense and submitFeedback, this call sends no token header.
     */
    @GET("app/getLicense")
    Observable<BaseEntity<String>> getLicense(@Query("QRCodeId") String QRCodeId,@Query("machineId") String machineId,@Query("machineType") String machineType);

    @GET("app/version/check")
    Observable<BaseEntity<VersionCheckEntity>> checkVersion(@Header("token") String token,@Query("version") String version);
}
