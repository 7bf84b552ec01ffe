/*
 * Static setters and getters that forward SDK configuration straight to the base SDK's
 * configuration class, except the operation-data directory, which goes to the path utility.
 * Nothing is stored here, so every value lives wherever the forwarding target keeps it.
 */
package com.dravaren.vtbrsdk;

import com.dravaren.basesdk.VTBaseConfigure;
import com.dravaren.basesdk.common.UdidType;
import com.dravaren.vtbrsdk.utils.PathUtil;

/**
 * VTBR SDK的配置类
 */
public class VTBRConfigure {
    /**
     * Passes the UDID type through unchanged; no null or range check happens at this level.
     */
    public static void setUdidType(UdidType udidType) {
        VTBaseConfigure.setUdidType(udidType);
    }

    /**
     * 自定义SDK的操作数据存放地址
     *
     * @param filePath 自定义存放地址
     */
    public static void customizeAppFilesPath(final String filePath) {
        PathUtil.customizeAppFilesPath(filePath);
    }

    /**
     * 自定义设备ID
     *
     * @param deviceId 自定义设备ID
     */
    public static void customizeDeviceID(final String deviceId) {
        VTBaseConfigure.customizeDeviceID(deviceId);
    }

    /**
     * 自定义设备品牌、型号
     *
     * @param customDeviceBrand 自定义设备品牌、型号
     */
    public static void customizeDeviceBrand(final String customDeviceBrand) {
        VTBaseConfigure.customizeDeviceBrand(customDeviceBrand);
    }

    /**
     * 自定义指尖检测开关
     *
     * @return boolean 为true,进行指尖检测操作 为false,不进行指尖检测操作
     */
    public static boolean isFingerDdEnable() {
        // Reads the base SDK's current flag, so it also reflects a value set there directly.
        return VTBaseConfigure.isFingerDdEnable();
    }

    /**
     * 设置是否启动指尖检测开关
     *
     * @param fingerDdEnable 为true,进行指尖检测操作 为false,不进行指尖检测操作
     */
    public static void setFingerDdEnable(boolean fingerDdEnable) {
        VTBaseConfigure.setFingerDdEnable(fingerDdEnable);
    }
}
