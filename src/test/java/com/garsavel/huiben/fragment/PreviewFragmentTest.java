package com.garsavel.huiben.fragment;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.garsavel.huiben.R;
import com.garsavel.huiben.Reading;
import com.garsavel.huiben.VTBRU3dActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.AndroidHost;
import host.Frames;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The preview of the picture-book screen: book details, states and the play buttons. */
@RunWith(RobolectricTestRunner.class)
public class PreviewFragmentTest {
    private final AndroidHost host = new AndroidHost();

    @Test
    public void showsTheBookItsDownloadAndReadingAndPausesResumesAndReplays() throws Exception {
        Reading.start(host, VTBRU3dActivity.class);
        List<String> states = holdNotingStates(Frames.page(60), 3000);
        assertEquals("no book", states.get(0));
        assertEquals(asList("download 100", "read"), states.subList(states.size() - 2, states.size()));
        assertTrue(states.size() > 3);
        for (String state : states.subList(1, states.size() - 2)) {
            assertTrue(state, state.matches("download ([0-8]?\\d|9[0-5])"));
        }
        assertEquals("书名：小熊和他的彩虹气球大...", text(R.id.tv_bookName));
        assertEquals("作者：林小雨", text(R.id.tv_author));
        assertEquals("出版社：晨光童书出版社", text(R.id.tv_publisher));
        assertTrue(host.requests().contains("GET /files/covers/101.png"));
        assertNotNull(((ImageView) host.find(R.id.iv_cover_image)).getDrawable());

        View playCtrl = host.find(R.id.iv_play_ctrl);
        for (int i = 0; i < 50 && (!host.played().toString().contains("p1013.mp3") || playCtrl.getTag() == null
                || VTAudioCtrl.getInstance().isVoiceStop()); i++) {
            host.feed(Frames.page(100));
            host.run(20);
        }
        playCtrl.performClick();
        host.run(400);
        assertEquals("播放", text(R.id.tv_play_ctrl));
        playCtrl.performClick();
        host.run(100);
        assertEquals("暂停", text(R.id.tv_play_ctrl));

        int from = host.played().size();
        host.find(R.id.iv_replay).performClick();
        host.run(400);
        Reading.hold(host, Frames.page(100));
        host.run(500);
        assertEquals(asList("sys_btn_ef_click.mp3", "101/p1013.mp3"), Reading.clipsFrom(host, from));
    }

    private String text(int id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /** Holds a page for about the time, running the app a task at a time and noting each new state. */
    private List<String> holdNotingStates(byte[] page, long millis) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        List<String> states = new ArrayList<>(asList(state()));
        for (long ran = 0; ran < millis; ran += 5) {
            if (ran % 100 == 0) {
                host.feed(page);
            }
            while (!looper.isIdle()) {
                looper.runOneTask();
                if (!state().equals(states.get(states.size() - 1))) {
                    states.add(state());
                }
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            Thread.sleep(5);
        }
        return states;
    }

    private String state() {
        if (host.find(R.id.ll_download_state).getVisibility() == View.VISIBLE) {
            return "download " + ((ProgressBar) host.find(R.id.pb_download_progress)).getProgress();
        }
        return host.find(R.id.ll_read_state).getVisibility() == View.VISIBLE ? "read"
                : host.find(R.id.ll_no_book_state).getVisibility() == View.VISIBLE ? "no book" : "none";
    }
}
