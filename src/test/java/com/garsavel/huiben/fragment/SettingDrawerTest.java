package com.garsavel.huiben.fragment;

import android.view.View;

import com.garsavel.huiben.R;
import com.garsavel.huiben.VTBRNoU3dActivity;
import com.garsavel.huiben.utils.SharedPreferencesUtils;
import com.garsavel.huiben.view.SwitchButtonView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AndroidHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingDrawerTest {
    private static final int DARK_ALPHA = 204;

    @Test
    public void theEyeSwitchDimsTheScreenAndIsKeptAfterARestart() {
        AndroidHost host = new AndroidHost();
        host.grantAllPermissions();
        host.setPreference("series", "SN0001");
        VTBRNoU3dActivity screen = host.start(VTBRNoU3dActivity.class);
        host.run(200);
        host.find(R.id.iv_setting).performClick();
        host.run(500);
        assertTrue(host.texts().contains("绘本乐园 版本 5.2019.0906"));

        SwitchButtonView eyeSwitch = (SwitchButtonView) host.find(R.id.switch_eye);
        assertFalse(eyeSwitch.isOpened());
        eyeSwitch.performClick();
        host.run(2500);
        assertTrue(SharedPreferencesUtils.getInstance(screen).isOpenEyeMode());
        assertEquals(DARK_ALPHA, overlayAlpha(host));

        host.find(R.id.vp).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0,
                android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        host.run(1000);
        assertEquals(0, overlayAlpha(host));
        host.run(8500);
        assertEquals(DARK_ALPHA, overlayAlpha(host));

        host.finishAll();
        host.start(VTBRNoU3dActivity.class);
        host.run(2500);
        assertTrue(((SwitchButtonView) host.find(R.id.switch_eye)).isOpened());
        assertEquals(DARK_ALPHA, overlayAlpha(host));
    }

    private static int overlayAlpha(AndroidHost host) {
        View overlay = host.find(R.id.translate);
        return overlay.getBackground().getAlpha();
    }
}
