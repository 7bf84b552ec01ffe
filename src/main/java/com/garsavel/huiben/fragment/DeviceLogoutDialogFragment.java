package com.garsavel.huiben.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.garsavel.huiben.R;

/**
 * Tells that the device was logged out and asks whether to read on (log in again) or leave.
 */
public class DeviceLogoutDialogFragment extends DialogFragment {
    private ILogoutDialogListener mListener;

    public interface ILogoutDialogListener {
        void onContinueRead();

        void onExitApp();
    }

    public void setDialogListener(ILogoutDialogListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.logout_message)
                .setPositiveButton(R.string.logout_continue, (dialog, which) -> {
                    if (mListener != null) {
                        mListener.onContinueRead();
                    }
                })
                .setNegativeButton(R.string.logout_exit, (dialog, which) -> {
                    if (mListener != null) {
                        mListener.onExitApp();
                    }
                })
                .create();
    }
}
