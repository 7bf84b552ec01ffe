package com.garsavel.huiben;

import android.telephony.TelephonyManager;

import com.dravaren.vtbrsdk.audio.VTAudioCtrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AndroidHost;
import host.Frames;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Network and phone events on a reading screen whose start passes the version check. */
@RunWith(RobolectricTestRunner.class)
public class LDVTBRU3dActivityTest {
    private final AndroidHost host = new AndroidHost();

    @Test
    public void recognitionStopsOfflineRestartsASecondAfterTheNetworkAndACallInterruptsTheAudio() throws Exception {
        Reading.start(host, LDVTBRU3dActivity.class);
        Reading.hold(host, Frames.page(80));
        host.run(1500);

        int from = host.played().size();
        int asked = host.requests().size();
        host.network(false);
        Reading.hold(host, Frames.page(100));
        host.network(true);
        Reading.hold(host, Frames.page(100));
        assertEquals(asked, host.requests().size());
        assertEquals(asList("sys_network_disconnection.mp3"), Reading.clipsFrom(host, from));
        host.run(600);
        for (int i = 0; i < 50 && !(host.played().toString().contains("p1013.mp3")
                && !VTAudioCtrl.getInstance().isVoiceStop()); i++) {
            host.feed(Frames.page(100));
            host.run(20);
        }
        assertEquals(asList("sys_network_disconnection.mp3", "101/p1013.mp3"), Reading.clipsFrom(host, from));

        host.callState(TelephonyManager.CALL_STATE_RINGING);
        host.run(60);
        assertTrue(VTAudioCtrl.getInstance().isVoiceStop());
        from = host.played().size();
        host.callState(TelephonyManager.CALL_STATE_IDLE);
        Reading.hold(host, Frames.page(100));
        assertEquals(asList("101/p1013.mp3"), Reading.clipsFrom(host, from));
    }
}
