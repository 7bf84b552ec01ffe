package com.garsavel.huiben.fragment;

import android.widget.TextView;

import com.garsavel.huiben.R;
import com.garsavel.huiben.VTBRNoU3dActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AndroidHost;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void theDrawerShowsTheVersionAndChecksForAnUpgradeWithBugly() {
        AndroidHost host = new AndroidHost();
        host.setPreference("series", "SN0001");
        VTBRNoU3dActivity screen = host.start(VTBRNoU3dActivity.class);
        host.run(500);
        host.find(R.id.iv_setting).performClick();
        assertEquals("绘本乐园 版本 5.2019.0906", ((TextView) host.find(R.id.tv_version_name)).getText().toString());

        host.find(R.id.ll_check).performClick(); // Beta cannot reach Bugly's servers here
        host.run(1000);
        assertEquals(screen, host.top());
        host.finishAll();
    }
}
