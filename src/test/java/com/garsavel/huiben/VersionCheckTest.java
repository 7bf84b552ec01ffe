package com.garsavel.huiben;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import host.AndroidHost;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    @Test
    public void aFailedCheckPromptsAndChecksAgainUntilNoNewerVersionLetsTheAppStart() throws Exception {
        AndroidHost host = new AndroidHost();
        AndroidHost.server().setLatestVersion(null); // the version service fails
        GrantedLicence.start(host, LDVTBRU3dActivity.class);
        host.run(300);
        String check = "GET /api-client/app/version/check?version=5.2019.0906";
        assertTrue(host.played().contains("sys_network_timeout.mp3"));
        assertTrue(Collections.frequency(host.requests(), check) > 1);
        assertFalse(host.played().contains("sys_br_prologue.wav"));

        AndroidHost.server().setLatestVersion("5.2019.0906");
        host.run(1000);
        assertTrue(host.played().contains("sys_br_prologue.wav"));
        assertTrue(host.foreignIntents().isEmpty());
    }
}
