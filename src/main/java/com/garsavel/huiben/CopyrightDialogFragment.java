package com.garsavel.huiben;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Shows the copyright notice.
 */
public class CopyrightDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.copyright_title)
                .setMessage(R.string.copyright)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
