package com.dravaren.basesdk.login;

/**
 * Builds the login parameters from the licence key and the device: "license|appCode", where the
 * app code names the device by its stored id and its model id. It checks nothing; the licence
 * server decides.
 */
public class LicenseGenerator {
    private static final LicenseGenerator instance = new LicenseGenerator();

    public static LicenseGenerator getInstance() {
        return instance;
    }

    public String generate(String key, String deviceId, String deviceKey) {
        return key + "|" + deviceId + "," + deviceKey;
    }
}
