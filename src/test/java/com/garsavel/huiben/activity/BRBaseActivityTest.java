package com.garsavel.huiben.activity;

import android.hardware.Camera;
import android.widget.ProgressBar;

import com.garsavel.huiben.GrantedLicence;
import com.garsavel.huiben.R;
import com.garsavel.huiben.Reading;
import com.garsavel.huiben.VTBRU3dActivity;
import com.garsavel.huiben.fragment.PreviewFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AndroidHost;
import host.Frames;
import host.HostCamera;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BRBaseActivityTest {
    private static final String RECOGNIZE = "POST /api-brs/recognize";

    private final AndroidHost host = new AndroidHost();

    @After
    public void finish() {
        host.finishAll();
    }

    @Test
    public void startAppOpensTheCameraOnThePreviewAndRecognizesAfterThePrologue() throws Exception {
        host.setPreference("series", "SN0001");
        host.setPreference("license", "KEY");
        host.start(VTBRU3dActivity.class);
        host.run(1500);
        assertNull(HostCamera.lastOpened());

        GrantedLicence.grant();
        Camera camera = HostCamera.lastOpened();
        assertSame(PreviewFragment.newInstance().getSurfaceHolder(), shadowOf(camera).getPreviewDisplay());
        assertTrue(shadowOf(camera).isPreviewing());
        for (int i = 0; i < 5; i++) {
            host.feed(Frames.page(60));
        }
        assertFalse(host.requests().contains(RECOGNIZE));

        host.run(800);
        assertEquals(asList("sys_startup_license_false.mp3", "sys_br_prologue.wav", "bgm_sys_start.mp3",
                "sys_br_start.mp3"), host.played());
        Reading.hold(host, Frames.page(60));
        assertTrue(host.requests().contains(RECOGNIZE));
    }

    @Test
    public void downloadProgressStopsAt95UntilThePackIsUnzipped() {
        host.setPreference("series", "SN0001");
        VTBRU3dActivity screen = host.start(VTBRU3dActivity.class);
        host.run(100);
        ProgressBar bar = (ProgressBar) host.find(R.id.pb_download_progress);

        screen.onDownloading(98, 101, true);
        assertEquals(95, bar.getProgress());
        screen.onUnzipComplete(101, true);
        assertEquals(100, bar.getProgress());
    }
}
