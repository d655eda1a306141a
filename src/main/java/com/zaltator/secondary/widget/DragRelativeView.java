/*
 * Lets the user drag a view up and down inside a parent by changing its bottom margin, and reports
 * each new margin to an optional listener. setParentView must be called first: it supplies the
 * parent whose height bounds the drag and registers this view as its own touch listener, so the
 * dragged view is this view. Each move keeps the margin at zero or above and keeps at least 48dp
 * free above the view.
 */
package com.zaltator.secondary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zaltator.secondary.utils.DisplayUtils;

public class DragRelativeView extends RelativeLayout implements View.OnTouchListener {

    private int lastY;
    private View mRlayout;
    private int minMarginTop = 0;

    private OnDragViewPositionListener onDragViewPositionListener;

    public DragRelativeView(Context context) {
        this(context, null);
    }

    public DragRelativeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragRelativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        minMarginTop = DisplayUtils.dp2Px(48);
    }

    public void setParentView(View parentview) {
        minMarginTop = DisplayUtils.dp2Px(48);
        this.mRlayout = parentview;
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y is used, so the reading does not shift as the view moves under the
                // finger.
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) event.getRawY() - lastY;

                // The cast requires FrameLayout.LayoutParams, so this view has to sit inside a
                // FrameLayout.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                int b = layoutParams.bottomMargin - dy;
                if (b < 0) {
                    b = 0;
                }
                // This runs after the zero clamp, so the top gap wins when both limits conflict.
                // Example: parent 1000 px, view 400 px, 48dp = 144 px caps b at 456.
                if (mRlayout.getHeight() - v.getHeight() - b < minMarginTop) {
                    b = mRlayout.getHeight() - v.getHeight() - minMarginTop;
                }
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = 0;
                layoutParams.rightMargin = 0;
                layoutParams.bottomMargin = b;

                v.setLayoutParams(layoutParams);

                // Resetting lastY makes each MOVE apply only the change since the previous one.
                lastY = (int) event.getRawY();
                v.postInvalidate();

                if (onDragViewPositionListener != null) {
                    onDragViewPositionListener.positionVertical(b);
                }
                break;
        }
        return true;
    }

    public interface OnDragViewPositionListener {

        void positionVertical(int marginBottom);
    }

    public void setOnDragViewPositionListener(OnDragViewPositionListener onDragViewPositionListener) {
        this.onDragViewPositionListener = onDragViewPositionListener;
    }
}
