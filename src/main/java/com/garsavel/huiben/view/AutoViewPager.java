package com.garsavel.huiben.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garsavel.huiben.utils.ProtectEyeModuleUtils;

/**
 * ViewPager whose swiping can be turned off; every touch wakes the eye-protection overlay.
 */
public class AutoViewPager extends android.support.v4.view.ViewPager {
    private boolean canMove = true;
    private View viewBg;

    public AutoViewPager(Context context) {
        super(context);
    }

    public AutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public void setViewBg(View viewBg) {
        this.viewBg = viewBg;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && getContext() instanceof Activity) {
            ProtectEyeModuleUtils.getInstance().touchWindow((Activity) getContext(), viewBg);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canMove && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canMove && super.onTouchEvent(ev);
    }
}
