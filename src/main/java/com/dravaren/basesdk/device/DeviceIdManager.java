/*
 * Computes, persists and reports device identifiers, keeping all state in static fields.
 * initDeviceId builds an in-memory id from the chosen UdidType and stores it through
 * DeviceIdStore. If a custom id was set, that is stored instead, and nothing is written once a
 * value already exists. getStoredDeviceId returns that persisted value, while getDefaultDeviceId
 * produces a separate brand_model label that a custom brand overrides. Custom values must
 * therefore be set before initDeviceId.
 */
package com.dravaren.basesdk.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;

import com.dravaren.basesdk.common.UdidType;

public class DeviceIdManager {
    private static final String TAG = DeviceIdManager.class.getSimpleName();
    private static boolean demoMode = false;
    /**
     * Written only by initDeviceId and used there for saving; callers read the stored copy
     * instead.
     */
    private static String deviceId = null;
    private static String customDeviceId = null;
    private static String customDeviceBrand = null;
    private static String udidCache = null;

    public static void initDeviceId(Context context, UdidType udidType) {
        switch (udidType) {
            case DRAVAREN_ID:
            // default shares the DRAVAREN_ID branch, so any unlisted type yields MAC + "_" +
            // Android id, for example M and A giving "M_A"; a null udidType makes the switch throw
            // NullPointerException.
            default:
                DeviceIdManager.deviceId = MacAddressUtil.getMacAddress(context) + "_" + getAndroidId(context);
                break;
            case MAC_ADDRESS:
                DeviceIdManager.deviceId = MacAddressUtil.getMacAddress(context);
                break;
            case SERIAL_NUMBER:
                DeviceIdManager.deviceId = getSerialNumber();
                break;
        }

        // only the first generated (or customized) id is persisted
        String mStoredDevId = getStoredDeviceId(context);
        // Because an existing value is kept, a later custom id or a different udid type leaves the
        // persisted id as it was.
        if (null == mStoredDevId) {
            if (customDeviceId != null) {
                DeviceIdStore.saveDeviceId(context, customDeviceId);
            } else {
                DeviceIdStore.saveDeviceId(context, deviceId);
            }
        }
    }

    public static String getAppVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName = null;
        // Any failure, including a missing package, leaves versionName null, so callers must
        // handle a null return.
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable ignored) {
        }

        return versionName;
    }

    @Nullable
    public static String getStoredDeviceId(Context context) {
        return DeviceIdStore.loadDeviceId(context);
    }

    public static void setCustomDeviceId(String udid_ext) {
        customDeviceId = udid_ext;
    }

    public static void setCustomDeviceBrand(String brand) {
        customDeviceBrand = brand;
    }

    private static String getDeviceModel() {
        String model = Build.MODEL;
        // Strips spaces and lowercases, for example "Model A 1" becoming "modela1".
        String deviceModel = model.replaceAll(" ", "");
        return deviceModel.toLowerCase();
    }

    public static String getDefaultDeviceId() {
        if (customDeviceBrand != null) {
            return customDeviceBrand;
        }

        String demoLabel, demoBrand, demoDevModel, demoBorad, demoVer;

        // Models containing "rk312x" use Build.ID in place of the brand, for example ID "Ab 1"
        // with model "X Y" giving "ab1_xy".
        if (getDeviceModel().replaceAll(" ", "").toLowerCase().contains("rk312x")) {
            demoLabel = "DEMO_I6s";
            demoBrand = Build.ID;
            demoDevModel = Build.MODEL;

            demoBorad = demoBrand.replaceAll(" ", "");
            demoVer = demoDevModel.replaceAll(" ", "");
            demoBorad = demoBorad.toLowerCase();
            demoVer = demoVer.toLowerCase();

            if (demoMode) {
                return demoLabel;
            }
            return demoBorad + "_" + demoVer;
        }

        // Other devices join brand and model with spaces removed and lowercase, for example brand
        // "Foo" and model "Tab 7" giving "foo_tab7".
        demoLabel = "USB_A3";
        demoBrand = Build.BRAND;
        demoDevModel = Build.MODEL;
        demoBorad = demoBrand.replaceAll(" ", "");
        demoVer = demoDevModel.replaceAll(" ", "");
        demoBorad = demoBorad.toLowerCase();
        demoVer = demoVer.toLowerCase();

        if (demoMode) {
            return demoLabel;
        }
        return demoBorad + "_" + demoVer;
    }

    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressLint("MissingPermission")
    private static String getSerialNumber() {
        String serialNumber;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and later Build.getSerial can throw SecurityException without the
                // phone-state permission; any exception yields the literal "unknown".
                serialNumber = Build.getSerial();
            } else {
                serialNumber = Build.SERIAL;
            }
        } catch (Exception ignored) { // ignored reason: get device serial fail
            serialNumber = "unknown";
        }

        return serialNumber;
    }
}
