package com.garsavel.huiben.activity;

import com.garsavel.huiben.VTBRU3dActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AndroidHost;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WebSplashActivityTest {
    private final AndroidHost host = new AndroidHost();

    @Test
    public void anUnauthorisedDeviceIsSentToTheQrScan() {
        host.setPreference("isAppAuth", true);
        host.start(WebSplashActivity.class);
        host.run(300);
        assertEquals(QRCodeScanActivity.class, host.top().getClass());
    }

    @Test
    public void anAuthorisedDeviceOpensThePictureBookScreen() {
        host.setPreference("series", "SN0001");
        host.setPreference("isAppAuth", true);
        host.setPreference("license", "KEY");
        host.start(WebSplashActivity.class);
        host.run(300);
        assertEquals(VTBRU3dActivity.class, host.top().getClass());
        host.finishAll();
    }
}
