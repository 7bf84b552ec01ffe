/*
 * Abstract activity base that hosts a UnityPlayer and forwards lifecycle, memory, configuration,
 * focus and input events to it. The player is created in onCreate and stored in the static
 * U3DClass.mUnityPlayer, which every override reads, so the newest instance replaces any earlier
 * one. Back does not close the activity; it sends the task to the background.
 */
package com.garsavel.huiben.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.garsavel.huiben.fragment.MainFragment;
import com.unity3d.player.UnityPlayer;

public abstract class UnityPlayerActivity extends BRBaseActivity {

    private static final String TAG = UnityPlayerActivity.class.getSimpleName();

    /**
     * <summary>Method called on Activity</summary>
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Must run before any content view is set, so it comes before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Created before super.onCreate, so the player already exists when the base class's
        // onCreate runs.
        U3DClass.mUnityPlayer = new UnityPlayer(this);
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBX_8888);
    }

    /**
     * <summary>Method called on Activity</summary>
     */
    @Override
    protected void onResume() {
        super.onResume();
        U3DClass.mUnityPlayer.resume();
    }

    /**
     * <summary>Method called on Activity</summary>
     */
    @Override
    protected void onPause() {
        super.onPause();
        U3DClass.mUnityPlayer.pause();
    }

    /**
     * <summary>Method called on Activity</summary>
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        // Only replaces the stored intent so that getIntent returns the newest one; super is not
        // called.
        setIntent(intent);
    }


    /**
     * <summary>Method called on Activity</summary>
     */
    @Override
    protected void onDestroy() {
        // The player quits before the activity's own teardown.
        U3DClass.mUnityPlayer.quit();
        super.onDestroy();
    }


    /**
     * <summary>Method called on Activity</summary>
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        U3DClass.mUnityPlayer.lowMemory();
    }


    /**
     * <summary>Method called on Activity</summary>
     *
     * @param level
     */
    @Override
    public void onTrimMemory(final int level) {
        super.onTrimMemory(level);
        // Only the critical running level is forwarded to Unity as low memory; other trim levels
        // go to the base class alone.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            U3DClass.mUnityPlayer.lowMemory();
        }
    }


    /**
     * <summary>Method called on Activity</summary>
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        U3DClass.mUnityPlayer.configurationChanged(newConfig);
    }


    /**
     * <summary>Method called on Activity</summary>
     *
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        U3DClass.mUnityPlayer.windowFocusChanged(hasFocus);
    }


    /**
     * <summary>Method called on Activity</summary>
     *
     * @param event
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // ACTION_MULTIPLE events go straight to Unity; down and up events take the normal path,
        // which reaches onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return U3DClass.mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }


    /**
     * <summary>Method called on Activity</summary>
     *
     * @param keyCode
     * @param event
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        return U3DClass.mUnityPlayer.injectEvent(event);
    }


    /**
     * <summary>Method called on Activity</summary>
     *
     * @param keyCode
     * @param event
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is consumed and the task moves behind others, so the activity and its player stay
        // alive instead of finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return U3DClass.mUnityPlayer.injectEvent(event);
    }


    /**
     * <summary>Method called on Activity</summary>
     *
     * @param event
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return U3DClass.mUnityPlayer.injectEvent(event);
    }


    /**
     * <summary>Method called on Activity</summary>
     *
     * @param event
     */
    @Override
    public boolean onGenericMotionEvent(final MotionEvent event) {
        return U3DClass.mUnityPlayer.injectEvent(event);
    }

    /**
     * Finds the MainFragment added with its class's simple name as tag and asks it to show its
     * view; if that fragment is absent, nothing happens.
     */
    public void notifySplashAnimEnd() {
        MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(MainFragment.class.getSimpleName());
        if (mainFragment != null) {
            mainFragment.shouldShowView();
        }
    }
}
