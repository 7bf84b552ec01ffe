package com.garsavel.huiben;

import android.telephony.TelephonyManager;

import com.dravaren.vtbrsdk.audio.VTAudioCtrl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.AndroidHost;
import host.Frames;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Network and phone events on the reading screens: recognition stops offline and comes back. */
@RunWith(RobolectricTestRunner.class)
public class LDVTBRU3dActivityTest {
    private static final String VERSION_CHECK = "GET /api-client/app/version/check?version=5.2019.0906";
    private static final String RECOGNIZE = "POST /api-brs/recognize";
    private final AndroidHost host = new AndroidHost();

    @After
    public void finish() {
        host.finishAll();
    }

    @Test
    public void recognitionStopsOfflineRestartsASecondAfterTheNetworkAndACallInterruptsTheAudio() throws Exception {
        Reading.start(host, LDVTBRU3dActivity.class);
        Reading.hold(host, Frames.page(80));
        host.run(1500);

        dropTheNetworkAndReadASecondAfterItReturns(100, "101/p1013.mp3");
        assertFalse(VTAudioCtrl.getInstance().isVoiceStop());
        host.callState(TelephonyManager.CALL_STATE_RINGING);
        host.run(60);
        assertTrue(VTAudioCtrl.getInstance().isVoiceStop());
        int from = host.played().size();
        host.callState(TelephonyManager.CALL_STATE_IDLE);
        Reading.hold(host, Frames.page(100));
        assertEquals(asList("101/p1013.mp3"), Reading.clipsFrom(host, from));
    }

    /** The main screen checks its version when the network first returns; later drops resume as above. */
    @Test
    public void theMainScreenChecksItsVersionOnTheFirstReturnThenReadsAgain() throws Exception {
        Reading.start(host, VTBRNoU3dActivity.class);
        Reading.hold(host, Frames.page(160));
        host.run(1500);

        int from = host.played().size();
        int asked = host.requests().size();
        host.network(false);
        host.network(true);
        host.run(1500);
        assertEquals(asList(VERSION_CHECK), host.requests().subList(asked, host.requests().size()));
        assertTrue(Reading.clipsFrom(host, from).contains("sys_br_prologue.wav"));
        from = host.played().size();
        Reading.hold(host, Frames.page(180));
        host.run(500);
        assertEquals(asList(VERSION_CHECK, RECOGNIZE), host.requests().subList(asked, host.requests().size()));
        assertTrue(Reading.clipsFrom(host, from).contains("fd@0")); // its click-read voice
        host.run(1500);

        dropTheNetworkAndReadASecondAfterItReturns(200, "fd@0");
        host.callState(TelephonyManager.CALL_STATE_RINGING);
        host.run(60);
        asked = host.requests().size();
        host.callState(TelephonyManager.CALL_STATE_IDLE);
        Reading.hold(host, Frames.page(200));
        assertEquals(asList(RECOGNIZE), host.requests().subList(asked, host.requests().size()));
    }

    /** Nothing is asked while the network is down; the page held is read about a second after it returns. */
    private void dropTheNetworkAndReadASecondAfterItReturns(int page, String clip) {
        int from = host.played().size();
        int asked = host.requests().size();
        host.network(false);
        Reading.hold(host, Frames.page(page));
        host.network(true);
        Reading.hold(host, Frames.page(page));
        assertEquals(asked, host.requests().size());
        assertEquals(asList("sys_network_disconnection.mp3"), Reading.clipsFrom(host, from));
        host.run(600);
        for (int i = 0; i < 50 && !Reading.clipsFrom(host, from).contains(clip); i++) {
            host.feed(Frames.page(page));
            host.run(20);
        }
        List<String> clips = Reading.clipsFrom(host, from);
        assertEquals(asList("sys_network_disconnection.mp3", clip), clips.subList(0, Math.min(2, clips.size())));
        assertEquals(RECOGNIZE, host.requests().get(asked));
    }
}
