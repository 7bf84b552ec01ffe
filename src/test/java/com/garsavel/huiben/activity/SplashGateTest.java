package com.garsavel.huiben.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ImageView;

import com.garsavel.huiben.R;
import com.garsavel.huiben.VTBRNoU3dActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import host.AndroidHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashGateTest {

    @Test
    public void grantedPermissionsShowTheSplashThenTheReadingScreen() {
        AndroidHost host = new AndroidHost();
        host.setPreference("series", "SN0001");
        host.start(SplashActivity.class);
        host.run(500);
        assertEquals(SplashActivity.class, host.top().getClass());
        assertTrue(host.texts().contains("学王智读"));

        host.run(700);
        assertEquals(VTBRNoU3dActivity.class, host.top().getClass());
    }

    @Test
    public void openViewOneSkipsTheSplash() {
        AndroidHost host = new AndroidHost();
        host.setPreference("series", "SN0001");
        host.setPreference("openView", 1);
        host.start(SplashActivity.class);
        host.run(100);
        assertEquals(VTBRNoU3dActivity.class, host.top().getClass());
        // the pager holds only the preview page, and the indicator marks it
        ImageView preview = (ImageView) host.find(R.id.iv_preview);
        assertEquals(R.mipmap.select_icon, shadowOf(preview.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void refusedPermissionsShowAWarningWhoseButtonFinishes() {
        AndroidHost host = new AndroidHost();
        host.answerPermissions(false);
        SplashActivity splash = host.start(SplashActivity.class);
        host.run(100);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请确认权限是否全部打开", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(50);
        assertTrue(splash.isFinishing());
    }
}
