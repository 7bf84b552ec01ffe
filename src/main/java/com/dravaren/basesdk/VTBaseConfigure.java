/*
 * Holds static SDK settings that other classes read: the udid type used when the device id is
 * built, a finger-reading flag, and setters that pass a custom device id and brand to
 * DeviceIdManager.
 */
package com.dravaren.basesdk;

import com.dravaren.basesdk.common.UdidType;
import com.dravaren.basesdk.device.DeviceIdManager;

/**
 * Description: Sdk的配置文件
 */
public class VTBaseConfigure {
    /**
     * Read by attach and VTBaseSDKManagerExt.initialize when they compute the device id, so set it
     * before either runs.
     */
    private static UdidType udidType = UdidType.DRAVAREN_ID;
    private static boolean fingerDdEnable = true;

    public static UdidType getUdidType() {
        return udidType;
    }

    public static void setUdidType(UdidType udidType) {
        VTBaseConfigure.udidType = udidType;
    }

    /**
     * Only has an effect if set before the first initDeviceId call while no id is stored yet.
     */
    public static void customizeDeviceID(String customDeviceId) {
        DeviceIdManager.setCustomDeviceId(customDeviceId);
    }

    public static void customizeDeviceBrand(String deviceBrand) {
        DeviceIdManager.setCustomDeviceBrand(deviceBrand);
    }

    /*获取是否开启had等算法的设置值。若开启了点读、指读功能，返回True, 否则返回False*/
    public static boolean isFingerDdEnable() {
        return fingerDdEnable;
    }

    public static void setFingerDdEnable(boolean fingerDdEnable) {
        VTBaseConfigure.fingerDdEnable = fingerDdEnable;
    }
}
