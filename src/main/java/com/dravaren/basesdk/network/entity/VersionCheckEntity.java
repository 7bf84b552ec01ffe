package com.dravaren.basesdk.network.entity;

public class VersionCheckEntity {
    private boolean hasNewVersion;
    private String downloadUrl;

    public boolean isHasNewVersion() {
        return hasNewVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
