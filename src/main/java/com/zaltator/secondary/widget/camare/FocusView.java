/*
 * Draws a stroked frame around the view's bounds, white while focusing and green otherwise;
 * CameraPreview flips the state through setFocusing, which triggers a redraw.
 */
package com.zaltator.secondary.widget.camare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 对焦框：对焦中为白色，对焦完成后为绿色
 */
public class FocusView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mFocusing = false;

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
    }

    public void setFocusing(boolean focusing) {
        mFocusing = focusing;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(mFocusing ? Color.WHITE : Color.GREEN);
        // Inset by half the stroke so the 4-pixel line stays inside the view: a 100x100 view gets
        // a rectangle from 2 to 98.
        float half = mPaint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mPaint);
    }
}
