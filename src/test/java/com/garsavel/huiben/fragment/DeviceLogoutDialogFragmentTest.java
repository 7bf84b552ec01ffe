package com.garsavel.huiben.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeviceLogoutDialogFragmentTest {
    private final List<String> chosen = new ArrayList<>();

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
