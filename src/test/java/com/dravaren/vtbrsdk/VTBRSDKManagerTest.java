package com.dravaren.vtbrsdk;

import com.garsavel.huiben.GrantedLicence;
import com.garsavel.huiben.VTBRU3dActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.AndroidHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VTBRSDKManagerTest {

    @Test
    public void thePublicCallsFetchCheckAndPlayABookAndNameTheDeviceAndItsReadRecord() throws Exception {
        AndroidHost host = new AndroidHost();
        VTBRU3dActivity screen = GrantedLicence.start(host, VTBRU3dActivity.class);
        host.run(2000);
        VTBRSDKManager sdk = screen.getVTBRSDKManager();

        assertFalse(sdk.checkBookResExists(101));
        sdk.downloadBookRes("sec-101");
        host.run(3000);
        assertTrue(host.requests().contains("GET /files/books/101.zip"));
        assertTrue(sdk.checkBookResExists(101));

        assertTrue(sdk.playPageAudio(101, 1013, 5));
        host.run(100);
        List<String> played = host.played();
        assertTrue(played.get(played.size() - 1).endsWith("/p1013.mp3"));

        assertEquals("SN0001", sdk.getDeviceID());
        assertEquals(AndroidHost.server().baseUrl() + "readrecord?openId=granted-open-id&openId=granted-open-id&deviceId=SN0001",
                sdk.getReadRecordUrl());
        host.finishAll();
    }
}
