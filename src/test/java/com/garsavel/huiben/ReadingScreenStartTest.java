package com.garsavel.huiben;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AndroidHost;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReadingScreenStartTest {
    private final AndroidHost host = new AndroidHost();

    @Test
    public void theRefusedLicencePlaysTheLicencePromptAndATransportErrorTheNetworkOne() {
        host.grantAllPermissions();
        host.setPreference("series", "SN0001");
        host.setPreference("license", "KEY");
        VTBRNoU3dActivity screen = host.start(VTBRNoU3dActivity.class);
        host.run(1500);
        assertTrue(host.requests().get(0).startsWith("GET /api-client/login/license?license=KEY&"));
        assertEquals(asList("sys_startup_license_false.mp3"), host.played());

        screen.onInitFail(121, "connect failed");
        host.run(300);
        assertEquals("sys_network_licenselow.mp3", host.played().get(1));
        host.finishAll();
    }

    @Test
    public void offlineAtTheStartTheOfflinePromptPlays() {
        host.grantAllPermissions();
        host.setPreference("series", "SN0001");
        host.network(false);
        host.start(VTBRNoU3dActivity.class);
        host.run(300);
        assertEquals(asList("sys_startup_network_off.mp3"), host.played());
        assertTrue(host.requests().isEmpty());
        host.finishAll();
    }

    @Test
    public void withoutTheDeviceSerialTheScreenCloses() {
        host.grantAllPermissions();
        host.start(VTBRNoU3dActivity.class);
        host.run(200);
        assertEquals(null, host.top());
    }
}
