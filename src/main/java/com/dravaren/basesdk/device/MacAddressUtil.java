package com.dravaren.basesdk.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class MacAddressUtil {
    private static final String UNKNOWN_MAC = "02:00:00:00:00:00";

    /**
     * The Wi-Fi MAC address, or the placeholder Android gives when it hides the address.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info == null || info.getMacAddress() == null) {
            return UNKNOWN_MAC;
        }
        return info.getMacAddress();
    }
}
