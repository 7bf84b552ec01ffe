/*
 * Activity built on LDBRBaseActivity that adds nothing to creation, and whose changeUI hook only
 * logs the index and type it receives without changing any view.
 */
package com.garsavel.huiben.activity;

import android.os.Bundle;

import com.garsavel.huiben.utils.Logger;

public class BRMainNoU3dActivity extends LDBRBaseActivity {

    private static final String TAG = BRMainNoU3dActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void changeUI(int index, int type) {
        Logger.getLogger().d(TAG + "index=" + index + ", type=" + type);
    }
}
