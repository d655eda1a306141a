/*
 * Draws three fading rings behind its children while a repeating animator runs. On each frame the
 * animator's value 0..1 is copied to mPhase and a redraw is requested; onDraw turns the phase into
 * a radius and an alpha for each ring. stopRippleAnimation, also called when the view leaves the
 * window, cancels and drops the animator. onDraw draws no rings while the animator is null.
 */
package com.zaltator.secondary.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that, while started, draws rings spreading out from its centre behind its
 * children (the recording button sits in the middle). Starting again while running does nothing.
 */
public class RippleRelativeView extends RelativeLayout {

    private static final int RIPPLE_COUNT = 3;
    private static final long RIPPLE_DURATION = 1500;
    private static final int RIPPLE_COLOR = 0xFF3DC48B;

    private final Paint mPaint;
    private ValueAnimator mAnimator;
    //动画进度 0..1
    private float mPhase;

    public RippleRelativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(RIPPLE_COLOR);
        // A RelativeLayout skips its own onDraw by default; without this the rings would never be
        // drawn.
        setWillNotDraw(false);
    }

    public void startRippleAnimation() {
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(RIPPLE_DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopRippleAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            // onDraw checks this null, so the following invalidate redraws the layout without
            // rings.
            mAnimator = null;
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the infinite animator so it does not keep invalidating a view that is no longer
        // shown.
        stopRippleAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAnimator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        //波纹从半径一半处向外扩散并逐渐变淡，三圈错开相位
        float minRadius = maxRadius / 2f;
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // The rings are a third of a cycle apart: with mPhase 0.5 they sit at 0.5, 0.83 and
            // 0.17.
            float p = (mPhase + (float) i / RIPPLE_COUNT) % 1f;
            // Alpha falls from 120 to 0 as a ring grows from half the max radius out to half the
            // smaller side.
            mPaint.setAlpha((int) (120 * (1 - p)));
            canvas.drawCircle(cx, cy, minRadius + (maxRadius - minRadius) * p, mPaint);
        }
    }
}
