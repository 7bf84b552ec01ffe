/*
 * Declares the single recognition endpoint: a POST with a caller-built body and per-call token and
 * Cookie headers, answered with a RecognizeEntity inside BaseEntity.
 */
package com.dravaren.basesdk.network.api;

import com.dravaren.basesdk.network.entity.BaseEntity;
import com.dravaren.basesdk.network.entity.RecognizeEntity;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface RecognizeService {

    @POST("recognize")
    Observable<BaseEntity<RecognizeEntity>> recognize(@Header("token") String token,@Header("Cookie") String cookie, @Body RequestBody requestBody);
}
