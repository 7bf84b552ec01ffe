package com.garsavel.huiben.activity;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.garsavel.huiben.R;
import com.garsavel.huiben.VTBRNoU3dActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.List;

import javax.imageio.ImageIO;

import androidx.test.platform.app.InstrumentationRegistry;
import host.AndroidHost;
import host.Frames;
import host.HostCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private final AndroidHost host = new AndroidHost();

    @After
    public void closeApp() {
        host.finishAll();
    }

    @Test
    public void aPhotoFromTheSettingsDrawerIsUploadedAsJpeg() throws Exception {
        openFeedbackFromTheSettingsDrawer();
        int sent = AndroidHost.server().feedbackImages().size();
        host.find(R.id.tv_photo_feedback).performClick();
        host.feed(Frames.page(100));
        host.run(500);
        List<byte[]> images = AndroidHost.server().feedbackImages();
        assertEquals(sent + 1, images.size());
        BufferedImage jpeg = ImageIO.read(new ByteArrayInputStream(images.get(sent)));
        assertEquals(640, jpeg.getWidth());
        assertEquals(480, jpeg.getHeight());
        TextView tip = (TextView) host.find(R.id.tv_success_tip);
        assertEquals("反馈成功，谢谢！", tip.getText().toString());
        assertEquals(View.VISIBLE, tip.getVisibility());
        host.run(2000);
        assertEquals(View.GONE, tip.getVisibility());

        host.find(R.id.tv_cancel_feedback).performClick();
        host.run(300);
        assertEquals(VTBRNoU3dActivity.class, host.top().getClass());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size()); // the reading screen's only
    }

    @Test
    public void aPhotoHasThePreviewSizeTheScreenWasOpenedWith() throws Exception {
        host.setPreference("series", "SN0001");
        Activity screen = host.start(VTBRNoU3dActivity.class);
        host.run(500);
        screen.startActivity(new Intent(screen, FeedBackActivity.class)
                .putExtra(FeedBackActivity.INTENT_KEY_CAMERA_ID, 1)
                .putExtra(FeedBackActivity.INTENT_KEY_CAMERA_WIDTH, 320)
                .putExtra(FeedBackActivity.INTENT_KEY_CAMERA_HEIGHT, 240));
        host.run(300);
        int sent = AndroidHost.server().feedbackImages().size();
        host.find(R.id.tv_photo_feedback).performClick();
        host.feed(Frames.frame(320, 240, 100));
        host.run(500);
        BufferedImage jpeg = ImageIO.read(new ByteArrayInputStream(AndroidHost.server().feedbackImages().get(sent)));
        assertEquals(320, jpeg.getWidth());
        assertEquals(240, jpeg.getHeight());
    }

    @Test
    public void thePreviewRunsAgainWhenTheUserComesBack() {
        host.grantAllPermissions();
        openFeedbackFromTheSettingsDrawer();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(host.top());
        instrumentation.callActivityOnResume(host.top());
        assertTrue(shadowOf(HostCamera.lastOpened()).isPreviewing());
    }

    @Test
    public void offlineThePhotoIsNotSentAndTheFailureTipShows() {
        openFeedbackFromTheSettingsDrawer();
        int sent = AndroidHost.server().feedbackImages().size();
        host.network(false);
        host.find(R.id.tv_photo_feedback).performClick();
        host.feed(Frames.page(100));
        host.run(300);
        assertEquals(sent, AndroidHost.server().feedbackImages().size());
        assertEquals("反馈失败，请检查网络后重试", ((TextView) host.find(R.id.tv_success_tip)).getText().toString());
    }

    @Test
    public void goingBackRightAfterTheFeedbackTapOpensNothing() {
        tapFeedbackInTheSettingsDrawer();
        host.find(R.id.back).performClick();
        host.run(300);
        assertFalse(host.events().contains("started FeedBackActivity"));
    }

    private void openFeedbackFromTheSettingsDrawer() {
        tapFeedbackInTheSettingsDrawer();
        host.run(300);
        assertEquals(FeedBackActivity.class, host.top().getClass());
    }

    private void tapFeedbackInTheSettingsDrawer() {
        host.setPreference("series", "SN0001");
        host.start(VTBRNoU3dActivity.class);
        host.run(500);
        host.find(R.id.iv_setting).performClick();
        host.find(R.id.ll_feedback).performClick();
    }
}
