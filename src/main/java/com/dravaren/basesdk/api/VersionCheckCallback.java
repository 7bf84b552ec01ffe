package com.dravaren.basesdk.api;

import com.dravaren.basesdk.network.entity.VersionCheckEntity;

public interface VersionCheckCallback {
    void onVerCheckSuccess(VersionCheckEntity entity);

    void onVerCheckFail(int code, String errMsg);
}
