package com.garsavel.huiben.activity;

import android.view.View;
import android.widget.TextView;

import com.garsavel.huiben.R;
import com.garsavel.huiben.fragment.UnityFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AndroidHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    /** A Unity screen of a caller: the abstract activity with its one missing hook. */
    public static class UnityScreen extends UnityPlayerActivity {
        @Override
        protected void changeUI(int index, int type) {
        }
    }

    @Test
    public void theUnityPlayerRunsInAUnityFragmentAndItsSplashEndRevealsTheSettings() {
        AndroidHost host = new AndroidHost();
        host.setPreference("series", "SN0001");
        UnityScreen screen = host.start(UnityScreen.class);
        screen.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, UnityFragment.newInstance()).commitNow();
        host.run(300);
        assertTrue(host.texts().contains("Unity (stand-in): running"));

        assertNotEquals(View.VISIBLE, host.find(R.id.iv_setting).getVisibility());
        screen.notifySplashAnimEnd();
        host.run(100);
        assertEquals(View.VISIBLE, host.find(R.id.iv_setting).getVisibility());

        host.finishAll();
        assertEquals("Unity (stand-in): quit", ((TextView) U3DClass.mUnityPlayer.getChildAt(0)).getText().toString());
    }
}
