/*
 * Shows an inflated layout resource in a popup sized from the host activity's display, with a
 * transparent background and the app's popup animation style. The constructor stores the layout
 * id, inflates the layout and then configures the window, and both steps depend on that order.
 */
package com.garsavel.huiben.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.garsavel.huiben.R;

public class CustomPopupWindow extends PopupWindow {
    private static final String TAG = CustomPopupWindow.class.getSimpleName();

    private View mPopView;
    private Activity myContext;
    private float width = 200;
    private float height = 200;
    private int id = 0;

    /**
     * The id is assigned before initUp because inflation reads it, and initUp must run before
     * setPopupWindow because that method installs mPopView as the content view.
     */
    public CustomPopupWindow(Activity context, int id, float width, float height) {
        super(context);
        this.id = id;
        this.myContext = context;
        initUp(context);
        setPopupWindow();

        this.width = width;
        this.height = height;
    }

    private void initUp(Activity context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mPopView = inflater.inflate(id, null);

        mPopView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Log.e("aaa", "onViewAttachedToWindow");
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    private void setPopupWindow() {
        this.setContentView(mPopView);
        int h = myContext.getWindowManager().getDefaultDisplay().getHeight();
        int w = myContext.getWindowManager().getDefaultDisplay().getWidth();

        int width = w > h ? h : w;

        // Width and height are both half of the smaller display side, which makes the popup
        // square; a 1080 by 1920 display gives 540 by 540.
        this.setWidth((int) (width * 5d / 10));
        this.setHeight((int) ((width * 5d / 10)));

        //设置SelectPicPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        //实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        //设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);

    }


    public void dismissPop() {
        this.dismiss();
    }
}
