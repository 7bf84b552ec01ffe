/*
 * BRBaseActivity subclass whose changeUI hook only writes a debug log line; its two animation
 * fields start at zero and nothing here changes them.
 */
package com.garsavel.huiben.activity;

import com.garsavel.huiben.utils.Logger;

public class BRMainU3dActivity extends BRBaseActivity {

    private static final String TAG = BRMainU3dActivity.class.getSimpleName();
    private int mCurAnimIndex = 0;
    private int mCurAnimType = 0;


    @Override
    protected void changeUI(int index, int type) {
        Logger.getLogger().d(TAG + "index=" + index + ", type=" + type);
    }
}
