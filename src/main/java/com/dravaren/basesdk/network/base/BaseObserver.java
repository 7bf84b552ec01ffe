/*
 * Turns RxJava callbacks for a BaseEntity response into one of two outcomes, onSuccess or
 * onFailure. onSubscribe records the start time. onNext checks the server code and reports the
 * elapsed time. onError maps the thrown exception to a numeric error code. Timing is kept in
 * instance fields, so each request needs its own observer instance.
 */
package com.dravaren.basesdk.network.base;

import android.accounts.NetworkErrorException;
import android.net.ParseException;

import com.google.gson.JsonParseException;
import com.dravaren.basesdk.logger.LogUtil;
import com.dravaren.basesdk.network.entity.BaseEntity;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

import retrofit2.HttpException;

public abstract class BaseObserver<T> implements Observer<BaseEntity<T>> {
    private static final String TAG = BaseObserver.class.getSimpleName();
    /** 记录接口请求起始时间戳 */
    private long startTime = 0;
    private long endTime = 0;

    @Override
    public void onNext(@NonNull BaseEntity<T> tBaseEntity) {
        handleResult(tBaseEntity);
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        startTime = System.currentTimeMillis();
        LogUtil.d(TAG,"startAtMillis="+ startTime);
    }

    /**
     * A code of 0 is success; any other code goes to onFailure with the server's message. Example:
     * subscribed at 1000 ms and answered at 1350 ms gives a requestTime of 350. If onSubscribe
     * never ran, startTime is still 0 and requestTime equals the whole current epoch time.
     */
    public void handleResult(BaseEntity<T> result) {
        /** 接口请求结束时间戳 */
        endTime = System.currentTimeMillis();
        LogUtil.d(TAG,"endAtMills="+ endTime);
        if (result.getCode() == 0) {
            onSuccess(result, endTime - startTime);
        } else {
            onFailure(result.getCode(), result.getMsg());
        }
    }

    protected abstract void onFailure(int code, String msg);

    protected abstract void onSuccess(BaseEntity<T> result, long requestTime);

    public long getStartTime() {
        return startTime;
    }

    @Override
    public void onError(@NonNull Throwable e) {
        handleError(e);
    }

    /**
     * Left empty: every outcome is already reported from onNext or onError.
     */
    @Override
    public void onComplete() {

    }

    /**
     * Checks run in order and the first matching type wins; any other exception keeps
     * HttpErrCode.UNKNOWN. The message passed on is the exception's own and may be null.
     */
    private void handleError(Throwable e) {
        String errorMsg = e.getMessage();
        int code = HttpErrCode.UNKNOWN;
        if (e instanceof HttpException) {
            //HTTP 错误
            // Every HTTP status error maps to 126; the status code itself is not passed on.
            code = HttpErrCode.HTTP_STATUS;

        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            //解析错误
            code = 125;

        } else if (e instanceof ConnectException) {
            //连接失败
            code = 121;

        } else if (e instanceof TimeoutException || e instanceof SocketTimeoutException) {
            //连接超时
            code = 122;

        } else if (e instanceof NetworkErrorException) {
            //网络异常
            code = 123;

        } else if (e instanceof UnknownHostException) {
            // 域名解析失败
            code = 124;

        }
        onFailure(code, errorMsg);
    }

}
