package com.garsavel.huiben.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dravaren.basesdk.device.DeviceIdManager;
import com.garsavel.huiben.Reading;
import com.garsavel.huiben.VTBRU3dActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import host.AndroidHost;
import host.Frames;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceLogoutDialogFragmentTest {
    private final List<String> chosen = new ArrayList<>();

    @Test
    public void aLoggedOutDeviceIsToldSoOnThePictureBookScreen() throws Exception {
        AndroidHost host = new AndroidHost();
        Reading.start(host, VTBRU3dActivity.class);
        AndroidHost.server().logOutDevice(DeviceIdManager.getDefaultDeviceId());
        int from = host.played().size();
        Reading.hold(host, Frames.page(60));

        assertTrue(host.texts().containsAll(asList("本设备已在别处登录，当前已退出。", "继续阅读", "退出")));
        assertEquals(asList("sys_logout_tips.mp3"), Reading.clipsFrom(host, from));
        host.finishAll();
    }

    @Test
    public void continueReadingAndLeavingEachReachTheListener() {
        assertEquals("[continue]", choose(DialogInterface.BUTTON_POSITIVE).toString());
        chosen.clear();
        assertEquals("[exit]", choose(DialogInterface.BUTTON_NEGATIVE).toString());
    }

    private List<String> choose(int button) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        DeviceLogoutDialogFragment dialog = new DeviceLogoutDialogFragment();
        dialog.setDialogListener(new DeviceLogoutDialogFragment.ILogoutDialogListener() {
            @Override
            public void onContinueRead() {
                chosen.add("continue");
            }

            @Override
            public void onExitApp() {
                chosen.add("exit");
            }
        });
        dialog.show(activity.getFragmentManager(), null);
        activity.getFragmentManager().executePendingTransactions();
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return chosen;
    }
}
