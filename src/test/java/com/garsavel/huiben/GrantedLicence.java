package com.garsavel.huiben;

import android.app.Activity;

import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.basesdk.common.DeviceConfig;
import com.dravaren.basesdk.login.session.TokenStore;
import com.dravaren.basesdk.network.NetworkManager;
import com.dravaren.basesdk.network.entity.BaseEntity;
import com.dravaren.basesdk.network.entity.DeviceConfigEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import host.AndroidHost;

/**
 * Test-only: completes the SDK's initialisation the way a granted licence would (the licence
 * server never grants), so that tests can begin behind the licence.
 */
public final class GrantedLicence {
    private GrantedLicence() {
    }

    /**
     * Starts a reading screen as the tests of jobs behind the licence begin: a stored licence and
     * device serial, the refused login, then the grant.
     */
    public static <T extends Activity> T start(AndroidHost host, Class<T> screen) throws Exception {
        host.setPreference("license", "KEY");
        host.setPreference("series", "SN0001");
        T activity = host.start(screen);
        host.run(1500);
        grant();
        return activity;
    }

    public static void grant() throws Exception {
        String url = AndroidHost.server().baseUrl() + "api-client/device/deviceConfigParameters";
        try (InputStreamReader reader = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
            BaseEntity<DeviceConfigEntity> config = new Gson().fromJson(reader,
                    new TypeToken<BaseEntity<DeviceConfigEntity>>() { }.getType());
            DeviceConfig.setConfig(config.getData());
        }
        TokenStore.setToken("granted-token");
        TokenStore.setOpenId("granted-open-id");
        TokenStore.setLoginStatus(0);
        NetworkManager.getInstance().fetchDeviceEdgeConfig();
        VTBaseSDKManager sdk = VTBaseSDKManager.getInstance();
        Object login = field(sdk, "mLoginPresenter");
        Field initialized = login.getClass().getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(login, true);
        sdk.onInitSuccess();
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
