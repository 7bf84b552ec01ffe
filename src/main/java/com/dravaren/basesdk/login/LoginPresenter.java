package com.dravaren.basesdk.login;

import android.content.Context;

import com.dravaren.basesdk.api.InitializeCallback;

/**
 * Login by licence: initialize reports through the callback, isInitialized tells whether the
 * device config has been fetched.
 */
public interface LoginPresenter {
    void initialize(Context context, String license, InitializeCallback callback);

    boolean isInitialized();

    void release();
}
