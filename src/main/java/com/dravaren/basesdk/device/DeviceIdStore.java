/*
 * Persists the device id in the app's private shared preferences under a fixed file name and key;
 * loadDeviceId returns null until saveDeviceId has run.
 */
package com.dravaren.basesdk.device;

import android.content.Context;
import android.support.annotation.Nullable;

class DeviceIdStore {

    static void saveDeviceId(Context context, String deviceId) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // an immediate load sees the new value.
        context.getSharedPreferences("dravaren", Context.MODE_PRIVATE)
                .edit()
                .putString("deviceId", deviceId)
                .apply();
    }

    @Nullable
    static String loadDeviceId(Context context) {
        return context.getSharedPreferences("dravaren", Context.MODE_PRIVATE)
                .getString("deviceId", null);
    }
}
