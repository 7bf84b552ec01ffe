/*
 * Inspects each response for the server code that marks an expired token. When found, it refreshes
 * the token synchronously and replays the request once with fresh token and Cookie headers.
 * readBody peeks at the body without consuming it, isPlainText keeps binary content out of the
 * check, and isTokenExpired parses only the code field. The retried response is returned
 * unchecked, so each call retries at most once.
 */
package com.dravaren.basesdk.network.interceptor;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dravaren.basesdk.logger.LogUtil;
import com.dravaren.basesdk.login.session.TokenStore;
import com.dravaren.basesdk.network.NetworkManager;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * 刷新TOKEN拦截器
 */
public class TokenRefreshInterceptor implements Interceptor {
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    private static final String TAG = TokenRefreshInterceptor.class.getSimpleName();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // 获取服务端回调的 Body
        Response response = chain.proceed(request);
        // 判断服务端返回的 Body 的Token 是否过期
        String json = readBody(response);
        // 如果 Token 过期则重新赋值 Token
        if (isTokenExpired(json)) {
            LogUtil.d(TAG,"\u81ea\u52a8\u5237\u65b0Token,\u7136\u540e\u91cd\u65b0\u8bf7\u6c42\u6570\u636e");
            //同步请求方式，获取最新的Token
            refreshToken();
            // Built from the original request. The retry reads token and cookie from TokenStore,
            // so the refresh must have stored them there before it returns.
            Request newRequest = chain.request().newBuilder().addHeader("token", TokenStore.getToken())
                    .addHeader("Cookie",TokenStore.getCookieString()).build();
            //使用newRequest去继续请求网络
            return chain.proceed(newRequest);
        }
        //如果Token没有过期，直接返回原响应
        return response;
    }
    /**
     * 读取回调的 Body
     */
    private String readBody(Response response) throws IOException {
        // Returns null, which isTokenExpired treats as not expired, for a Content-Encoding other
        // than identity, an unsupported charset, binary data or a zero Content-Length.
        ResponseBody responseBody = response.body();
        long contentLength = responseBody.contentLength();
        if (!isContentEncoded(response.headers())) {
            BufferedSource source = responseBody.source();
            // Buffers the whole body without consuming it, so the caller still receives the full
            // body.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            Charset charset = UTF8_CHARSET;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                try {
                    charset = contentType.charset(UTF8_CHARSET);
                } catch (UnsupportedCharsetException e) {
                    return null;
                }
            }
            if (!isPlainText(buffer)) {
                return null;
            }
            // A length of -1, meaning unknown, still passes, so bodies without a declared length
            // are read too.
            if (contentLength != 0) {
                return buffer.clone().readString(charset);
            }
        }
        return null;
    }
    /**
     * 判断 Token 是否过期
     */
    private boolean isTokenExpired(String json) {
        // Starts from a default status with code 0, so a parse failure counts as not expired; the
        // null check covers the null that Gson returns for null or empty JSON.
        ResponseStatus responseBody = new ResponseStatus();
        try {
            responseBody = new Gson().fromJson(json, ResponseStatus.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        // Only code 1001 triggers a refresh. For example, {"code":1001,"msg":"x"} returns true.
        return responseBody != null && responseBody.getCode() == 1001;
    }
    /**
     * 同步请求方式，去刷新Token
     */
    private String refreshToken() {
        Log.w(TAG, "refreshToken");
        //返回新的 Token
        return NetworkManager.getInstance().getLoginToken();
    }
    /**
     * 根据 Content-Encoding 头，判断返回内容是否经过编码压缩
     */
    private boolean isContentEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }
    /** 根据缓冲区前缀判断内容是否是纯文本 */
    private static boolean isPlainText(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // Inspects at most the first 64 bytes and, within them, at most 16 code points; a
            // 10-byte body, for example, is copied whole.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                // Control characters other than whitespace, such as NUL, mark the body as binary;
                // tabs and newlines are allowed.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            // A UTF-8 sequence cut off by the 64-byte limit ends here and is treated as not plain
            // text.
            return false;
        }
    }

    class ResponseStatus {
        private int code;

        public int getCode() {
            return code;
        }
    }

}
