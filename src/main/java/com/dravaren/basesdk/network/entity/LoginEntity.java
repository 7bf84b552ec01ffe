package com.dravaren.basesdk.network.entity;

public class LoginEntity {
    private String token;
    private String openId;
    /**
     * Login status of the finger-read service; 0 means logged in.
     */
    private int fingerRead;

    public String getToken() {
        return token;
    }

    public String getOpenId() {
        return openId;
    }

    public int getFingerRead() {
        return fingerRead;
    }
}
