package com.dravaren.vtbrsdk.recognize;

import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.garsavel.huiben.Reading;
import com.garsavel.huiben.VTBRU3dActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import host.AndroidHost;
import host.Frames;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Recognition results on the picture-book screen, from camera frames to the page audio. */
@RunWith(RobolectricTestRunner.class)
public class VTRecognizeMgrTest {
    private static final String BOOK_QUERY = "GET /api-client/book/query/sec-101";

    private final AndroidHost host = new AndroidHost();

    @After
    public void finish() {
        host.finishAll();
    }

    @Test
    public void aNewBookIsDownloadedAndItsPagesPlayOnce() throws Exception {
        Reading.start(host, VTBRU3dActivity.class);
        int from = host.played().size();
        Reading.hold(host, Frames.page(60));
        host.run(1500);
        assertTrue(host.requests().containsAll(asList(BOOK_QUERY, "GET /files/books/101.zip")));
        assertEquals(asList("sys_download_start.mp3", "bgm_sys_download.mp3", "101/p1011.mp3", "101/bg.mp3",
                "sys_br_ef_cover.mp3"), Reading.clipsFrom(host, from));

        from = host.played().size();
        Reading.hold(host, Frames.page(80));
        Reading.hold(host, Frames.page(80));
        assertEquals(asList("101/p1012.mp3"), Reading.clipsFrom(host, from));

        Reading.hold(host, Frames.page(60));
        host.run(200);
        assertEquals(2, Collections.frequency(host.requests(), BOOK_QUERY));
        assertEquals(asList("101/p1012.mp3", "101/p1011.mp3", "101/bg.mp3", "sys_br_ef_cover.mp3"),
                Reading.clipsFrom(host, from));

        // the cover again, recognized without book info: its page plays from the stored pack
        Reading.hold(host, Frames.page(80));
        from = host.played().size();
        Reading.hold(host, Frames.page(45));
        host.run(200);
        assertEquals(asList("101/p1011.mp3", "101/bg.mp3", "sys_br_ef_cover.mp3"), Reading.clipsFrom(host, from));

        from = host.played().size();
        int asked = host.requests().size();
        Reading.hold(host, Frames.page(30));
        host.run(200);
        assertEquals(asList("POST /api-brs/recognize"), host.requests().subList(asked, host.requests().size()));
        assertEquals(asList(), Reading.clipsFrom(host, from));
    }

    @Test
    public void aNewBatchOfAudioDropsTheDelayedStartOfTheLastOne() throws Exception {
        Reading.start(host, VTBRU3dActivity.class);
        int from = host.played().size();
        VTAudioCtrl audio = VTAudioCtrl.getInstance();
        audio.playSysAudio(new AudioItem.Builder().setFilePath("sys_br_nextpage1.mp3").setStartTime(0.5f).setPriority(900).build());
        audio.playSysAudio(new AudioItem.Builder().setFilePath("sys_br_nextpage2.mp3").setPriority(900).build());
        host.run(1000);
        List<String> clips = Reading.clipsFrom(host, from);
        assertTrue(clips.contains("sys_br_nextpage2.mp3"));
        assertFalse(clips.contains("sys_br_nextpage1.mp3"));
    }

    @Test
    public void aFingerPlaysTheFrameWhoseShapeHoldsIt() throws Exception {
        Reading.start(host, VTBRU3dActivity.class);
        Reading.hold(host, Frames.page(80));
        host.run(1500);
        int from = host.played().size();
        // image point (425, 200), page point (850, 400): inside the triangle of frame 2, not frame 1
        Reading.hold(host, Frames.pageWithFinger(80, 419, 194));
        host.run(300);
        List<String> clips = Reading.clipsFrom(host, from);
        assertEquals(asList("sys_finger_hotzone_ef.mp3", "101/f2.mp3"), clips.subList(0, 2));
    }
}
