package com.garsavel.huiben.fragment;

import com.dravaren.basesdk.device.DeviceIdManager;
import com.garsavel.huiben.Reading;
import com.garsavel.huiben.VTBRU3dActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AndroidHost;
import host.Frames;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Its own class: the stand-in server keeps the device logged out for the rest of the JVM. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLogoutDialogFragmentTest {

    @Test
    public void aLoggedOutDeviceIsToldSoOnThePictureBookScreen() throws Exception {
        AndroidHost host = new AndroidHost();
        Reading.start(host, VTBRU3dActivity.class);
        AndroidHost.server().logOutDevice(DeviceIdManager.getDefaultDeviceId());
        int from = host.played().size();
        Reading.hold(host, Frames.page(60));

        assertTrue(host.texts().containsAll(asList("本设备已在别处登录，当前已退出。", "继续阅读", "退出")));
        assertEquals(asList("sys_logout_tips.mp3"), Reading.clipsFrom(host, from));
    }
}
