/*
 * Surface view that records whether its drawing surface currently exists and forwards the holder's
 * three lifecycle callbacks to one optional listener. The flag is set before surfaceCreated is
 * forwarded and cleared before surfaceDestroyed is forwarded, so a listener that reads
 * holderWasCreated inside those callbacks sees the new state.
 */
package com.zaltator.secondary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ExamSurfaceView extends SurfaceView {

    /**
     * A listener set after the surface already exists misses surfaceCreated; callers can check
     * holderWasCreated instead.
     */
    private boolean isHolderCreate = false;
    private SurfaceViewStateChanageListener mSurfaceViewStateChanageListener;

    public ExamSurfaceView(Context context) {
        this(context, null);
    }

    public ExamSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExamSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                isHolderCreate = true;
                if (mSurfaceViewStateChanageListener != null) {
                    mSurfaceViewStateChanageListener.surfaceCreated(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (mSurfaceViewStateChanageListener != null) {
                    mSurfaceViewStateChanageListener.surfaceChanged(holder, format, width, height);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                isHolderCreate = false;
                if (mSurfaceViewStateChanageListener != null) {
                    mSurfaceViewStateChanageListener.surfaceDestroyed(holder);
                }
            }
        });
        // Legacy holder type for surfaces fed by camera or media producers; newer platform
        // versions choose the type automatically.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Only one listener is kept: a new call replaces the previous one, and null stops forwarding.
     */
    public void setmSurfaceViewStateChanageListener(SurfaceViewStateChanageListener mSurfaceViewStateChanageListener) {
        this.mSurfaceViewStateChanageListener = mSurfaceViewStateChanageListener;
    }

    /**
     * holder是否被创建
     */
    public boolean holderWasCreated() {
        return this.isHolderCreate;
    }

    public interface SurfaceViewStateChanageListener {
        void surfaceCreated(SurfaceHolder holder);

        void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

        void surfaceDestroyed(SurfaceHolder holder);
    }
}
