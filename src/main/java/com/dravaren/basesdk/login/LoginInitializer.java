/*
 * Runs SDK start-up in two network steps and reports the outcome to an InitializeCallback.
 * initialize derives a license and app code locally, then logs in. A successful login stores
 * token, openId and login status in TokenStore and, on a first run, requests the device config. A
 * successful config response saves the config, starts the edge-config request without waiting for
 * it, marks the instance initialized and calls onInitSuccess. Once initialized, a later login
 * success reports success at once without fetching the config again. Failures pass on the server's
 * code and message, or -1 and -2 for local generation and config errors.
 */
package com.dravaren.basesdk.login;

import android.content.Context;
import android.util.ArrayMap;

import com.dravaren.basesdk.api.InitializeCallback;
import com.dravaren.basesdk.common.DeviceConfig;
import com.dravaren.basesdk.logger.LogUtil;
import com.dravaren.basesdk.device.DeviceIdManager;
import com.dravaren.basesdk.login.session.TokenStore;
import com.dravaren.basesdk.network.NetworkManager;
import com.dravaren.basesdk.network.base.BaseObserver;
import com.dravaren.basesdk.network.entity.BaseEntity;
import com.dravaren.basesdk.network.entity.DeviceConfigEntity;
import com.dravaren.basesdk.network.entity.LoginEntity;

public class LoginInitializer implements LoginPresenter {
    private final static String TAG = LoginInitializer.class.getSimpleName();

    private InitializeCallback callback;
    private boolean initialized = false;
    /**
     * Filled by generateLicense under the keys "license" and "appCode", which the login call
     * reads, so generateLicense must run first.
     */
    private ArrayMap<String, String> licenseParams = new ArrayMap<>();

    public LoginInitializer() {
    }

    @Override
    public void initialize(Context context, String license, InitializeCallback callback) {
        // Stored so the asynchronous observers can reach the caller; a later initialize call
        // replaces it.
        this.callback = callback;

        // 生成login参数
        boolean genRet = generateLicense(context, license);
        if (!genRet) {
            LogUtil.e(TAG, "generate login info error");

            if (callback != null) {
                callback.onInitFail(-1, "generate login info error");
            }
        }

        // call login
        NetworkManager.getInstance()
                .login(licenseParams.get("license"),
                        licenseParams.get("appCode"),
                        DeviceIdManager.getAppVersionName(context),
                        "2.0.0")
                .subscribe(new BaseObserver<LoginEntity>() {
                    @Override
                    protected void onSuccess(BaseEntity<LoginEntity> resEntity, long timeDelta) {
                        TokenStore.setToken(resEntity.getData().getToken());
                        TokenStore.setOpenId(resEntity.getData().getOpenId());
                        // The login entity's getFingerRead value becomes the login status;
                        // TokenStore.isLoginSuccess is true only when it is 0.
                        TokenStore.setLoginStatus(resEntity.getData().getFingerRead());

                        if (initialized && LoginInitializer.this.callback != null) {
                            LoginInitializer.this.callback.onInitSuccess();
                        } else {
                            fetchDeviceConfig();
                        }
                    }

                    @Override
                    protected void onFailure(int errCode, String errMsg) {
                        LogUtil.d(TAG, "authLicenseSync# errMsg=" + errMsg);
                        // Uses the callback passed to this initialize call, while onSuccess reads
                        // the field, which a later initialize call may have replaced.
                        if (callback != null) {
                            callback.onInitFail(errCode, errMsg);
                        }
                    }
                });
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void release() {
    }

    private void fetchDeviceConfig() {
        NetworkManager.getInstance()
                .getDeviceConfig()
                .subscribe(new BaseObserver<DeviceConfigEntity>() {
                    @Override
                    protected void onSuccess(BaseEntity<DeviceConfigEntity> value, long timeDelta) {
                        // Success needs both code 0 and a data object; code 0 with no data still
                        // fails with -2.
                        boolean success = (value.getCode() == 0) && (value.getData() != null);
                        if (success) {
                            DeviceConfig.setConfig(value.getData());
                            // Started without waiting; its result lands in TokenStore later and
                            // does not affect the callback.
                            NetworkManager.getInstance().fetchDeviceEdgeConfig();

                            // Set only here, so later logins skip the config request.
                            initialized = true;

                            if (callback != null) {
                                callback.onInitSuccess();
                            }
                        } else {
                            if (callback != null) {
                                callback.onInitFail(-2, "get device params error");
                            }
                        }
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        if (callback != null) {
                            callback.onInitFail(code, msg);
                        }
                    }
                });
    }

    /**
     * generate login params, local authorization
     *
     * @param ctx 上下文对象
     * @return true
     */
    private boolean generateLicense(Context ctx, String aseKey) {
        String testDeviceId = DeviceIdManager.getStoredDeviceId(ctx);
        String testDeviceKey = DeviceIdManager.getDefaultDeviceId();

        LicenseGenerator licenseGenerator = LicenseGenerator.getInstance();
        String licenseInfo = licenseGenerator.generate(aseKey, testDeviceId, testDeviceKey);
        // Expects the generator's output to hold at least two parts separated by "|", escaped
        // because split takes a regex; with no "|", reading index 1 throws
        // ArrayIndexOutOfBoundsException.
        String[] licenseInfoArray = licenseInfo.split("\\|");
        licenseParams.put("license", licenseInfoArray[0]);
        licenseParams.put("appCode", licenseInfoArray[1]);

        return true;
    }
}
