package com.dravaren.basesdk.network.entity;

public class DeviceEdgeConfigEntity {
    /**
     * Base of the read-record page that the read-record QR code links to.
     */
    private String huibenUrl;

    public String getHuibenUrl() {
        return huibenUrl;
    }
}
