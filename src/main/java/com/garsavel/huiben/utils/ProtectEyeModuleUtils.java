/*
 * Dims a background overlay after a spell without touches while eye-protect mode is on, and
 * brightens it again on touch. touchWindow fades the overlay out and posts a delayed message;
 * VTHandler darkens it again only if no newer touch came. switchDark and closeOpenEyeMode turn the
 * mode on or off and persist it, and every fade runs through setViewBgAlpha's one shared animator.
 */
package com.garsavel.huiben.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

public class ProtectEyeModuleUtils {



    public static final String TAG = ProtectEyeModuleUtils.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ProtectEyeModuleUtils instance;
    /**
     * Built with the default Handler constructor, so it binds to the Looper of the thread that
     * first calls getInstance; that thread needs a Looper.
     */
    private VTHandler vtHandler = new VTHandler();


    /**
     * With brightness fixed at 1.0, the dark alpha is (int)(0.8 * 255) = 204 of 255.
     */
    private static final float WINDOW_DARK_SCALE = 0.8F;
    private static final int MESSAGE_WINDOW_DARK = 2;



    /**
     * Milliseconds without touches before darkening; also each dark message's delay.
     */
    private static final int WINDOW_DARK_INTERVAL = 7000;

    private Activity activity;
    private View viewBg;

    private boolean isDark;

    /**
     * Static and shared by every fade, so starting any fade ends the one still running.
     */
    private static ValueAnimator valueAnimator;
    private boolean openProtectEyeMode;

    private ProtectEyeModuleUtils() {
    }

    public static ProtectEyeModuleUtils getInstance() {
        if (instance == null) {
            synchronized (ProtectEyeModuleUtils.class) {
                if (instance == null) {
                    instance = new ProtectEyeModuleUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Always 1.0, so the window argument, null included, never changes the dark alpha.
     */
    private float getWindowBrightness(Window window) {
        return 1.0f;
    }

    /**
     * Fades the view to alpha 204 over 2 seconds; does nothing for a null view or while the mode
     * is off.
     */
    private void windowDark(View view) {
        Logger.getLogger().d(TAG + "windowDark:");

        if (view == null || !openProtectEyeMode) {
            return;
        }
        Logger.getLogger().d(TAG + "windowDark:>>> openProtectEyeMode：true");
        if (activity != null) {
            setViewBgAlpha(view,
                    getWindowBrightness(activity.getWindow()) * WINDOW_DARK_SCALE,
                    2000, null);
        } else {
            setViewBgAlpha(view,
                    getWindowBrightness(null) * WINDOW_DARK_SCALE,
                    2000, null);
        }
    }


    /**
     * Turns the mode on and persists it, then fades the stored overlay to 204 over 2 seconds; a
     * null activity changes nothing.
     */
    public void switchDark(Activity activity){
        if(activity == null){
            return;
        }
        SharedPreferencesUtils.getInstance(activity).setIsOpenEyeMode(true);
        // Zero makes any pending dark message pass its elapsed-time check, since now minus 0 is
        // far above 7000.
        lastTouchTime = 0;
        // isDark stays true until the fade ends or is cancelled, and touchWindow ignores touches
        // during that time; with no overlay to fade it is not set.
        isDark = viewBg != null && viewBg.getBackground() != null;
        openProtectEyeMode = true;
        Logger.getLogger().d(TAG + "switchDark: true");
        setViewBgAlpha(
                viewBg,
                getWindowBrightness(activity.getWindow()) * WINDOW_DARK_SCALE,
                2000, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        isDark = false;
                        Logger.getLogger().d(TAG + "onAnimationCancel: ");
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        isDark = false;
                        Logger.getLogger().d(TAG + "onAnimationEnd: ");
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        super.onAnimationRepeat(animation);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }
                });
    }

    /**
     * Needs both the activity and an overlay stored by an earlier touchWindow or openWindowLight,
     * otherwise the mode stays on; clearing the flag makes pending dark messages do nothing.
     */
    public void closeOpenEyeMode(Activity activity) {
        Logger.getLogger().d(TAG + "closeOpenEyeMode: ");
        if (activity == null || viewBg == null) {
            return;
        }
        openProtectEyeMode = false;
        SharedPreferencesUtils.getInstance(activity).setIsOpenEyeMode(false);
        setViewBgAlpha(viewBg,
                0.f,
                500, null);
        Logger.getLogger().d(TAG + "closeOpenEyeMode: " + ">> " + "activity" + (activity != null) );
    }

    public void windowLight(View view) {
        setViewBgAlpha(view,
                0.f,
                500, null);
    }

    long lastTouchTime;

    /**
     * Brightens the overlay and restarts the 7-second countdown; touches while the mode is off or
     * while switchDark's fade runs are ignored.
     */
    public void touchWindow(Activity activity, View viewBg) {


        Logger.getLogger()
                .d(TAG + "touchWindow: >>>>>>> openProtectEyeMode : " + openProtectEyeMode + "\t" +
                        "isDark：" + isDark);

        if (!openProtectEyeMode || isDark) {
            return;
        }
        if (viewBg != null) {
            this.viewBg = viewBg;
        }
        this.activity = activity;
        windowLight(viewBg);
        lastTouchTime = System.currentTimeMillis();
        Logger.getLogger()
                .d(TAG + "touchWindow: " + " " +
                        "openProtectEyeMode>>>" + openProtectEyeMode +
                        "\t" +
                        "isDark : " + isDark + "\t" +
                        "lastTouchTime：" + lastTouchTime);
        // Earlier messages stay queued, but each checks lastTouchTime: with touches at 0 and 5000
        // ms, the message at 7000 ms sees 2000 ms elapsed and is skipped, and the one at 12000 ms
        // darkens.
        if (vtHandler != null) {
            vtHandler.sendEmptyMessageDelayed(MESSAGE_WINDOW_DARK, WINDOW_DARK_INTERVAL);
        }
    }

    /**
     * Stores overlay and activity, brightens, then applies the given mode; when on, windowDark at
     * once replaces the 500 ms brighten with the 2-second dark fade.
     */
    public void openWindowLight(Activity activity, View viewBg, boolean openProtectEyeMode) {
        this.viewBg = viewBg;
        this.activity = activity;
        windowLight(viewBg);
        setOpenProtectEyeMode(openProtectEyeMode);
        Logger.getLogger()
                .d(TAG + "openWindowLight ：openProtectEyeMode >>>> " + openProtectEyeMode);
        if (this.openProtectEyeMode) {
            windowDark(viewBg);
        }
    }

    private void setOpenProtectEyeMode(boolean openProtectEyeMode) {
        this.openProtectEyeMode = openProtectEyeMode;
    }


    /**
     * Animates the background alpha from its current value to newFactor * 255 over duration; views
     * without a background are skipped, and the optional listener is attached before start.
     */
    private void setViewBgAlpha(View view, float newFactor, long duration
            , AnimatorListenerAdapter animatorListenerAdapter) {
        if (view == null || view.getBackground() == null) {
            return;
        }
        int currentAlpha = view.getBackground().getAlpha();

        // The start alpha was read above, before ending the running fade, so ending jumps the
        // drawable to that fade's target and the new fade then starts from the earlier mid-fade
        // value.
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.end();
        }

        int newAlpha = (int) (newFactor * 255);
        valueAnimator = ValueAnimator.ofInt(
                currentAlpha,
                newAlpha
        );
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(animation -> {
            int alpha = (int) animation.getAnimatedValue();
            view.getBackground().setAlpha(alpha);
        });
        if (animatorListenerAdapter != null) {
            valueAnimator.addListener(animatorListenerAdapter);
        }
        valueAnimator.start();
    }


    public class VTHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_WINDOW_DARK) {
                Logger.getLogger()
                        .d(TAG + "handleMessage: " + "openProtectEyeMode："
                                + openProtectEyeMode + "\t" +
                                "currentTime：" + System.currentTimeMillis() + "\t" +
                                "lastTouchTime："+lastTouchTime);
                if (openProtectEyeMode &&
                        System.currentTimeMillis() -
                                lastTouchTime >=
                                WINDOW_DARK_INTERVAL
                ) {
                    windowDark(viewBg);
                }
            }
            super.handleMessage(msg);
        }
    }
}
