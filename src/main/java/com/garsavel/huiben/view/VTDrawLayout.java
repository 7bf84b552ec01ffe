/*
 * Lays out a content pane between a left and a right drawer, each held in a FrameLayout created at
 * construction and later filled with a view or a fragment. The open calls never open a drawer
 * while the opposite one is open; they close that one instead. After a drawer opens, the opposite
 * edge stays locked until a close call unlocks every edge. Drawer events from the layout itself
 * are forwarded to an optional page listener for the left pane only, and settings fragments placed
 * on the left are hooked to the eye-protection methods here.
 */
package com.garsavel.huiben.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.garsavel.huiben.R;
import com.garsavel.huiben.fragment.SettingFragment;
import com.garsavel.huiben.listener.LeftMenuListener;
import com.garsavel.huiben.utils.Logger;
import com.garsavel.huiben.utils.ProtectEyeModuleUtils;
import com.garsavel.huiben.utils.ScreenUtil;

public class VTDrawLayout extends DrawerLayout implements LeftMenuListener, DrawerLayout.DrawerListener {

    public static final String TAG = VTDrawLayout.class.getSimpleName();
    private OnPageChangeListener onPageChangeListener;
    /**
     * Used to build the containers and cast to Activity by the eye-protection methods, so the
     * layout has to be constructed with an Activity context.
     */
    private Context context;
    /**
     * left menu contain
     */
    private FrameLayout mLeftView;

    /**
     * right menu contain
     */
    private FrameLayout mRightView;
    /**
     * main container
     */
    private FrameLayout mMainView;

    /**
     * The given listener is added next to the one registered in the constructor; it does not
     * replace it.
     */
    public void setListener(DrawerListener listener) {
        addDrawerListener(listener);
    }

    public VTDrawLayout(@NonNull Context context) {
        this(context, null);
    }

    public VTDrawLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VTDrawLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
        // Self-registration is what drives onDrawerOpened and onDrawerClosed below.
        addDrawerListener(this);
    }

    public interface OnPageChangeListener {
        void onPageOpened(int type);

        void onPageClosed(int type);
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    /**
     * The containers get fixed ids so fragment transactions can target them and onDrawerOpened can
     * tell the left pane apart; the START and END gravities make DrawerLayout treat the side
     * containers as drawers.
     */
    private void initView() {
        mMainView = new FrameLayout(context);
        mMainView.setId(R.id.drawer_main);
        LayoutParams mMainLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mMainView.setLayoutParams(mMainLayoutParams);
        addView(mMainView);

        mLeftView = new FrameLayout(context);
        mLeftView.setId(R.id.drawer_left);
        LayoutParams mLeftLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mLeftLayoutParams.gravity = Gravity.START;
        // On a landscape screen 1920 pixels wide the left drawer becomes 640 pixels wide; in
        // portrait it keeps MATCH_PARENT.
        if (ScreenUtil.isLand(context)) {
            mLeftLayoutParams.width = ScreenUtil.getScreenSize(context).widthPixels / 3;
        }
        mLeftView.setLayoutParams(mLeftLayoutParams);
        addView(mLeftView);

        mRightView = new FrameLayout(context);
        mRightView.setId(R.id.drawer_right);
        LayoutParams mRightLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mRightLayoutParams.gravity = Gravity.END;
        // The right drawer always spans the full screen width, whatever the orientation.
        mRightLayoutParams.width = ScreenUtil.getScreenSize(context).widthPixels;
        mRightView.setLayoutParams(mRightLayoutParams);
        addView(mRightView);
    }

    public void addMainView(View view) {
        if (null == view || null == mMainView) {
            return;
        }
        // The container keeps one view at a time: earlier children are cleared before the new view
        // is added, and a null view changes nothing.
        if (mMainView.getChildCount() > 0) {
            mMainView.removeAllViews();
        }
        mMainView.addView(view);
    }

    public void addMainFragment(FragmentManager fragmentManager, Fragment mainFragment, String tag) {
        if (null == fragmentManager || null == mainFragment || null == mLeftView) {
            return;
        }
        // A fragment not yet added goes into the container by id under the given tag; an added one
        // is only shown, and commit applies either change asynchronously.
        if (!mainFragment.isAdded()) {
            fragmentManager.beginTransaction().add(mMainView.getId(), mainFragment, tag).commit();
        } else {
            fragmentManager.beginTransaction().show(mainFragment).commit();
        }
    }


    public void addLeftView(View view) {
        if (null == view || null == mLeftView) {
            return;
        }
        if (mLeftView.getChildCount() > 0) {
            mLeftView.removeAllViews();
        }
        mLeftView.addView(view);
    }

    public void addRightView(View view) {
        if (null == view || null == mRightView) {
            return;
        }
        if (mRightView.getChildCount() > 0) {
            mRightView.removeAllViews();
        }
        mRightView.addView(view);
    }

    public void addLeftFragment(FragmentManager fragmentManager, Fragment leftFragment, String tag) {
        if (null == fragmentManager || null == leftFragment || null == mLeftView) {
            return;
        }
        if (!leftFragment.isAdded()) {
            fragmentManager.beginTransaction().add(mLeftView.getId(), leftFragment, tag).commit();
        } else {
            fragmentManager.beginTransaction().show(leftFragment).commit();
        }
        // When the fragment is a SettingFragment with no listener yet, this layout becomes its
        // listener so eye-protection toggles reach it; a listener already set is left alone.
        if (leftFragment instanceof SettingFragment && null == ((SettingFragment) leftFragment).getListener()) {
            ((SettingFragment) leftFragment).setListener(this);
        }
    }

    public void addRightFragment(FragmentManager fragmentManager, Fragment rightFragment, String tag) {
        if (null == fragmentManager || null == rightFragment || null == mRightView) {
            return;
        }
        if (!rightFragment.isAdded()) {
            fragmentManager.beginTransaction().add(mRightView.getId(), rightFragment, tag).commit();
        } else {
            fragmentManager.beginTransaction().show(rightFragment).commit();
        }
    }

    /**
     * Right is closed before left, so the call ends with onPageOpened(1) fired and every edge
     * unlocked.
     */
    public void closeAllMenu() {
        closeRight();
        closeLeft();
    }

    public void openRight() {
        if (null == mRightView) {
            return;
        }
        // An open left drawer is only closed here, with an early return, so opening the right
        // drawer takes another call.
        if (null != mLeftView && isDrawerOpen(mLeftView)) {
            closeLeft();
            return;
        }
        openDrawer(mRightView);
        // The left edge is locked closed while the right drawer is open; closeRight or closeLeft
        // unlocks it.
        if (null != mLeftView) {
            setDrawerLockMode(LOCK_MODE_LOCKED_CLOSED, Gravity.START);
        }
    }

    public void closeRight() {
        if (null == mRightView) {
            return;
        }
        if (isDrawerOpen(mRightView)) {
            closeDrawer(mRightView);
        }
        // With no gravity argument every edge is unlocked, which also clears the lock from
        // openLeft.
        setDrawerLockMode(LOCK_MODE_UNLOCKED);
    }

    public void openLeft() {
        if (null == mLeftView) {
            return;
        }
        if (null != mRightView && isDrawerOpen(mRightView)) {
            closeRight();
            return;
        }
        openDrawer(mLeftView);
        if (null != mRightView) {
            setDrawerLockMode(LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        }
    }

    public void closeLeft() {
        if (null == mLeftView) {
            return;
        }
        if (isDrawerOpen(mLeftView)) {
            closeDrawer(mLeftView);
        }
        // Fires onPageOpened(1) each time past the null check, even when the left drawer was
        // already closed.
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageOpened(1);
        }
        setDrawerLockMode(LOCK_MODE_UNLOCKED);
    }

    /**
     * False if either drawer is open, true otherwise; a missing container is treated as closed.
     */
    public boolean isAllClose() {
        if (null != mLeftView && isDrawerOpen(mLeftView)) {
            return false;
        }
        if (null != mRightView && isDrawerOpen(mRightView)) {
            return false;
        }
        return true;
    }

    //DrawerListener
    @Override
    public void onDrawerSlide(@NonNull View view, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(@NonNull View view) {
        Logger.getLogger().d(TAG + "view=" + view);
        // The page listener hears only about the left pane, with type -1; right-drawer events are
        // only logged.
        if (onPageChangeListener != null && view.getId() == R.id.drawer_left) {
            onPageChangeListener.onPageOpened(-1);
        }
    }

    @Override
    public void onDrawerClosed(@NonNull View view) {
        Logger.getLogger().d(TAG + "view=" + view);
        if (onPageChangeListener != null && view.getId() == R.id.drawer_left) {
            onPageChangeListener.onPageClosed(-1);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }
    //DrawerListener

    //LeftMenuListener
    @Override
    public void closeProtectEyeMode() {
        // Casts the stored context to Activity, so a non-Activity context throws
        // ClassCastException here.
        ProtectEyeModuleUtils.getInstance().closeOpenEyeMode((Activity) context);
    }

    @Override
    public void openProtectEyeMode() {
        ProtectEyeModuleUtils.getInstance().switchDark((Activity) context);
    }
    //LeftMenuListener
}
