/*
 * Keeps the process-wide login session in static fields: cookies per URL, the token and openId
 * from login, the fingerRead value from the edge config and a login status. The token and openId
 * getters return "" until set, and getCookieString reads the cookies saved under the first URL
 * ever saved.
 */
package com.dravaren.basesdk.login.session;

import io.reactivex.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

/**
 * 登录信息管理
 */

public class TokenStore {
    private final static String TAG = TokenStore.class.getSimpleName();

    private static Map<String, List<Cookie>> cookieStore = new HashMap<>();
    private static String cookieKey = null;
    private static String token = null;
    private static String openId = null;
    private static String fingerRead = null;
    /**
     * Stays -1 until login sets it; only 0 counts as success.
     */
    private static int loginStatus = -1;

    public static void saveCookies(String url, List<Cookie> cookies) {
        // The first URL saved becomes the key that getCookieString uses; later saves never change
        // it.
        if (cookieKey == null) {
            cookieKey = url;
        }

        List<Cookie> oldCookie = cookieStore.get(url);
        if (oldCookie != null) {
            cookieStore.remove(url);
        }
        // The new list for the URL replaces the old one rather than being merged with it.
        cookieStore.put(url, cookies);
    }

    public static List<Cookie> getCookies(String url) {
        List<Cookie> cookies = cookieStore.get(url);

        if (cookies == null) {
            // An unknown URL, including a null key before any save, gives a new empty list, so
            // callers never get null.
            cookies = new ArrayList<>();
        }

        return cookies;
    }

    public static String getCookieString() {
        List<Cookie> cookies = getCookies(cookieKey);
        if (cookies.isEmpty()) {
            return "";
        } else {
            return toCookieString(cookies);
        }
    }

    private static String toCookieString(List<Cookie> cookies) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, size = cookies.size(); i < size; i++) {
            // Cookies a=1 and b=2 give "a=1; b=2".
            if (i > 0) {
                sb.append("; ");
            }

            Cookie cookie = cookies.get(i);
            sb.append(cookie.name());
            sb.append('=');
            sb.append(cookie.value());
        }
        return sb.toString();
    }

    public static String getToken() {
        if (token == null) return "";
        return token;
    }

    public static void setToken(String token) {
        TokenStore.token = token;
    }

    public static String getOpenId() {
        if (openId == null) return "";
        return openId;
    }

    public static void setOpenId(String openId) {
        TokenStore.openId = openId;
    }

    /**
     * Unlike token and openId, this stays null until the edge config supplies a value.
     */
    @Nullable
    public static String getFingerRead() {
        return fingerRead;
    }

    public static void setFingerRead(String fingerRead) {
        TokenStore.fingerRead = fingerRead;
    }

    public static void setLoginStatus(int loginStatus) {
        TokenStore.loginStatus = loginStatus;
    }

    public static boolean isLoginSuccess() {
        return (loginStatus == 0);
    }
}
