package com.dravaren.basesdk.common;

/**
 * Source of the device id that DeviceIdManager builds.
 */
public enum UdidType {
    DRAVAREN_ID,
    MAC_ADDRESS,
    SERIAL_NUMBER
}
