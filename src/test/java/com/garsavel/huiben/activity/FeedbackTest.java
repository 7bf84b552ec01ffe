package com.garsavel.huiben.activity;

import android.view.View;
import android.widget.TextView;

import com.garsavel.huiben.R;
import com.garsavel.huiben.VTBRNoU3dActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.List;

import javax.imageio.ImageIO;

import host.AndroidHost;
import host.Frames;

import static org.junit.Assert.assertEquals;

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

    private void openFeedbackFromTheSettingsDrawer() {
        host.setPreference("series", "SN0001");
        host.start(VTBRNoU3dActivity.class);
        host.run(500);
        host.find(R.id.iv_setting).performClick();
        host.find(R.id.ll_feedback).performClick();
        host.run(300);
        assertEquals(FeedBackActivity.class, host.top().getClass());
    }
}
