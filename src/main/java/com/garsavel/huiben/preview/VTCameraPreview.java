/*
 * An aspect-ratio surface view that exposes its SurfaceHolder and passes the holder's create,
 * change and destroy events on to an optional SurfaceStateCallback. When no callback is set, each
 * event is ignored apart from the background reset on creation.
 */
package com.garsavel.huiben.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.garsavel.huiben.R;
import com.garsavel.huiben.view.ratio.AspectRatioSurfaceView;

public class VTCameraPreview extends AspectRatioSurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = VTCameraPreview.class.getSimpleName();

    private Context mContext;
    private SurfaceHolder mSurfaceHolder;
    private SurfaceStateCallback mSurfaceStateCallback;

    /**
     * Every constructor registers this view as its own holder callback and makes the background
     * transparent, so surface events reach the methods below.
     */
    public VTCameraPreview(Context context) {
        super(context);
        mContext = context;
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        setBackgroundResource(R.color.transparent);
    }

    public VTCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        setBackgroundResource(R.color.transparent);
    }

    public VTCameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        setBackgroundResource(R.color.transparent);
    }

    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceHolder;
    }

    /**
     * Reapplies the transparent background each time a surface is created, then notifies the
     * listener if one is set.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        setBackgroundResource(R.color.transparent);
        if (mSurfaceStateCallback != null) {
            mSurfaceStateCallback.onSurfaceCreated();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
        if (mSurfaceStateCallback != null) {
            mSurfaceStateCallback.onSurfaceChanged();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (mSurfaceStateCallback != null) {
            mSurfaceStateCallback.onSurfaceDestroyed();
        }
    }

    /**
     * Holds one listener; a later call replaces it, and null stops forwarding.
     */
    public void setSurfaceStateCallback(SurfaceStateCallback callback) {
        mSurfaceStateCallback = callback;
    }

    public interface SurfaceStateCallback {

        void onSurfaceCreated();

        void onSurfaceChanged();

        void onSurfaceDestroyed();

    }

}
