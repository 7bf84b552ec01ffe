package com.garsavel.huiben.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in the "preference" file.
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "preference";
    private static final String KEY_OPEN_VIEW = "openView";
    private static final String KEY_EYE_MODE = "isOpenEyeMode";

    private final SharedPreferences preferences;

    private SharedPreferencesUtils(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtils getInstance(Context context) {
        return new SharedPreferencesUtils(context);
    }

    public static String getString(Context context, String key, String defValue) {
        return getInstance(context).getString(key, defValue);
    }

    /**
     * Page the app opens on: 0 the preview (after the splash), 1 the home page.
     */
    public int getOpenView() {
        return preferences.getInt(KEY_OPEN_VIEW, 0);
    }

    public boolean isOpenEyeMode() {
        return preferences.getBoolean(KEY_EYE_MODE, false);
    }

    public void setIsOpenEyeMode(boolean open) {
        preferences.edit().putBoolean(KEY_EYE_MODE, open).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
