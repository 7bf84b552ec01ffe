package com.garsavel.huiben;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.util.Scanner;
import java.util.zip.ZipInputStream;

import host.AndroidHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    private final AndroidHost host = new AndroidHost();

    @After
    public void finish() {
        host.finishAll();
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        AndroidHost.server().setLatestVersion("9.0");
        GrantedLicence.start(host, LDVTBRU3dActivity.class);
        ShadowLog.clear();
        host.run(3000);
        assertInstalled("BRMainU3dActivityindex=");
    }

    /** The main screen checks its version when the network returns. */
    @Test
    public void theMainScreenUpdatesWhenTheNetworkReturns() throws Exception {
        AndroidHost.server().setLatestVersion("9.0");
        GrantedLicence.start(host, VTBRNoU3dActivity.class);
        host.network(false);
        ShadowLog.clear();
        host.network(true);
        host.run(3000);
        assertInstalled("BRMainNoU3dActivityindex=");
    }

    /** The update was downloaded with progress (changeUI(progress, -1) logged under the prefix) and installed. */
    private void assertInstalled(String progressLog) throws Exception {
        assertTrue(host.requests().contains("GET /api-client/app/version/check?version=5.2019.0906"));
        boolean progress = false;
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("huiben")) {
            progress |= line.msg.startsWith(progressLog);
        }
        assertTrue(progress);
        assertEquals(1, host.foreignIntents().size());
        Intent install = host.foreignIntents().get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri apk = install.getData();
        assertEquals("content://com.garsavel.huiben.fileprovider", apk.getScheme() + "://" + apk.getAuthority());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(apk);
             ZipInputStream zip = new ZipInputStream(in)) {
            zip.getNextEntry();
            assertEquals("versionName=9.0", new Scanner(zip, "UTF-8").nextLine());
        }
        assertTrue(host.events().contains("process ended"));
    }
}
