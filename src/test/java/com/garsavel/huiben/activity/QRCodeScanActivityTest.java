package com.garsavel.huiben.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AndroidHost;
import host.Frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QRCodeScanActivityTest {

    @Test
    public void aQrCodeHeldToTheCameraIsSentAndTheRefusalShown() throws Exception {
        AndroidHost host = new AndroidHost();
        host.grantAllPermissions();
        host.start(QRCodeScanActivity.class);
        host.run(200);
        host.feed(Frames.blank());
        host.feed(Frames.qr("QR-0001"));
        host.run(1000);

        assertEquals(1, host.requests().size());
        assertTrue(host.requests().get(0), host.requests().get(0).startsWith("GET /api-client/app/getLicense?QRCodeId=QR-0001&"));
        assertTrue(host.texts().toString(), host.texts().stream().anyMatch(t -> t.startsWith("授权失败：")));
        assertEquals(QRCodeScanActivity.class, host.top().getClass());

        host.feed(Frames.qr("QR-0002"));
        host.run(1000);
        assertEquals(2, host.requests().size());
    }
}
