/*
 * Sends images for recognition to the BRS base URL as multipart uploads. Its own OkHttp client has
 * an 8-second call limit and a TokenRefreshInterceptor but no cookie jar, so the cookie string
 * from TokenStore is passed to each request along with the token. The request comes back as an
 * Observable through wrap, and cancelAll stops this client's calls.
 */
package com.dravaren.basesdk.network;

import com.dravaren.basesdk.logger.LogUtil;
import com.dravaren.basesdk.login.session.TokenStore;
import com.dravaren.basesdk.network.api.RecognizeService;
import com.dravaren.basesdk.network.base.BaseApi;
import com.dravaren.basesdk.network.entity.BaseEntity;
import com.dravaren.basesdk.network.entity.RecognizeEntity;
import com.dravaren.basesdk.network.interceptor.TokenRefreshInterceptor;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 识别请求类
 */

class RecognizeApi extends BaseApi {
    private static final String TAG = RecognizeApi.class.getSimpleName();
    private static final String baseUrl;

    static {
        // Read once when the class loads; ApiUrls lets a JVM system property override it.
        baseUrl = ApiUrls.getBrsBaseUrl();
    }

    private OkHttpClient client;
    private Retrofit retrofit;
    private RecognizeService service;

    RecognizeApi() {
        // An 8-second call limit, shorter than the account client's 15.
        client = new OkHttpClient.Builder()
                .callTimeout(8, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new TokenRefreshInterceptor())
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        LogUtil.d(TAG, "BASE_URL： " + baseUrl);
        service = retrofit.create(RecognizeService.class);
    }

    Observable<BaseEntity<RecognizeEntity>> recognize(HashMap<String, String> params, byte[] bitmapByte) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // The file name is the current time in milliseconds plus ".jpg".
        String fileName = System.currentTimeMillis() + ".jpg";
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpg"), bitmapByte);
        builder.setType(MultipartBody.FORM).addFormDataPart("image", fileName, fileBody);

        // Each entry becomes a text form part after the image, in HashMap iteration order, which
        // is unspecified.
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addFormDataPart(param.getKey(), param.getValue());
        }

        MultipartBody requestBody = builder.build();
        // Token and cookie string are read when the request is built; before any cookies are
        // saved, the cookie string is "".
        return wrap(service.recognize(TokenStore.getToken(),
                TokenStore.getCookieString(),
                requestBody));
    }

    void cancelAll() {
        if (client == null) {
            return;
        }

        // Cancels waiting calls first, then calls in flight.
        for (Call call : client.dispatcher().queuedCalls()) {
            call.cancel();
        }

        for (Call call : client.dispatcher().runningCalls()) {
            call.cancel();
        }
    }
}
