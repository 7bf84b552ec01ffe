package com.dravaren.basesdk.login;

import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.basesdk.api.InitializeCallback;
import com.dravaren.basesdk.device.DeviceIdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import host.AndroidHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LicenceLoginTest {
    private int failCode;
    private boolean succeeded;

    @Test
    public void theLicenceServerRefusesTheLoginAndTheSdkStaysUninitialised() throws Exception {
        AndroidHost host = new AndroidHost();
        VTBaseSDKManager sdk = VTBaseSDKManager.getInstance();
        sdk.attach(RuntimeEnvironment.getApplication());
        sdk.initialize("KEY-1", new InitializeCallback() {
            @Override
            public void onInitSuccess() {
                succeeded = true;
            }

            @Override
            public void onInitFail(int code, String message) {
                failCode = code;
            }
        });
        host.run(1500);

        assertEquals(2001, failCode);
        assertFalse(succeeded);
        String login = host.requests().get(0);
        String appCode = sdk.getDeviceID() + "," + DeviceIdManager.getDefaultDeviceId();
        assertTrue(login, login.startsWith("GET /api-client/login/license?license=KEY-1&appCode="
                + URLEncoder.encode(appCode, "UTF-8") + "&"));
    }
}
