/*
 * Lets OkHttp store and send cookies per host by delegating both directions to TokenStore. Cookies
 * set by one response are therefore replayed on later requests to the same host.
 */
package com.dravaren.basesdk.network.cookie;

import com.dravaren.basesdk.login.session.TokenStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class LoginCookieJar implements CookieJar {
    private static final String TAG = LoginCookieJar.class.getSimpleName();
    private final Map<String, List<Cookie>> cookieStore = new HashMap<>();

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        //  按 host 保存cookies信息
        TokenStore.saveCookies(url.host(),cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return TokenStore.getCookies(url.host());
    }
}
