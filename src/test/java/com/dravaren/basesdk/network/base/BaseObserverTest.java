package com.dravaren.basesdk.network.base;

import android.accounts.NetworkErrorException;

import com.dravaren.basesdk.network.entity.BaseEntity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseObserverTest {
    private int failureCode;
    private String failureMsg;
    private BaseEntity<String> success;

    private final BaseObserver<String> observer = new BaseObserver<String>() {
        @Override
        protected void onFailure(int code, String msg) {
            failureCode = code;
            failureMsg = msg;
        }

        @Override
        protected void onSuccess(BaseEntity<String> result, long requestTime) {
            success = result;
        }
    };

    @Test
    public void transportErrorsMapToLocalHttpCodes() {
        HttpException http = new HttpException(Response.error(500,
                ResponseBody.create(MediaType.parse("text/plain"), "down")));
        assertCode(126, http);
        assertCode(125, new JsonParseException("bad json"));
        assertCode(121, new ConnectException("refused"));
        assertCode(122, new SocketTimeoutException("slow"));
        assertCode(123, new NetworkErrorException("no network"));
        assertCode(124, new UnknownHostException("no such host"));
        assertCode(120, new IllegalStateException("other"));
    }

    @Test
    public void aServerCodeOtherThanZeroIsAFailureWithTheServersMessage() {
        observer.onNext(entity("{\"code\":2001,\"msg\":\"licence refused\"}"));
        assertEquals(2001, failureCode);
        assertEquals("licence refused", failureMsg);
        assertFalse(HttpErrCode.isHttpErr(failureCode));

        observer.onNext(entity("{\"code\":0,\"data\":\"ok\"}"));
        assertEquals("ok", success.getData());
    }

    private void assertCode(int code, Throwable error) {
        observer.onError(error);
        assertEquals(code, failureCode);
        assertTrue(HttpErrCode.isHttpErr(code));
    }

    private static BaseEntity<String> entity(String json) {
        return new Gson().fromJson(json, new com.google.gson.reflect.TypeToken<BaseEntity<String>>() { }.getType());
    }
}
