package com.garsavel.huiben.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {
    /**
     * The app's version name, or an empty string when the package info cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
