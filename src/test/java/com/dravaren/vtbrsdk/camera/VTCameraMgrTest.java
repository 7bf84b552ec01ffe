package com.dravaren.vtbrsdk.camera;

import android.app.Activity;
import android.os.Environment;

import com.dravaren.vtbrsdk.VTBRSDKManager;
import com.dravaren.vtbrsdk.utils.PathUtil;
import com.garsavel.huiben.GrantedLicence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.AndroidHost;
import host.Frames;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VTCameraMgrTest {

    @Test
    public void theSdksOwnCameraHandsItsFramesToTheRecognizer() throws Exception {
        AndroidHost host = new AndroidHost();
        PathUtil.customizeAppFilesPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/sdk");
        VTBRSDKManager sdk = new VTBRSDKManager(Robolectric.setupActivity(Activity.class));
        sdk.init();
        GrantedLicence.grant();
        sdk.startRecognize();
        sdk.openCamera();
        for (int i = 0; i < 5; i++) {
            host.feed(Frames.page(100));
            host.run(100);
        }
        host.run(300);
        assertTrue(host.requests().toString(), host.requests().contains("POST /api-brs/recognize"));
    }
}
