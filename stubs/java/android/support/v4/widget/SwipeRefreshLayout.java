// Stand-in for the support library's SwipeRefreshLayout: holds one scrolling child and, when the
// child is at its top and is pulled down far enough, shows a ring and calls its OnRefreshListener.
// Called members only.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mIsBeingDragged;
    private float mInitialY;
    private float mPull;
    private final int mTouchSlop;
    private final float mTriggerDistance;
    private final float mRadius;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRing = new RectF();

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = 64 * density;
        mRadius = 12 * density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * density);
        mPaint.setColor(Color.DKGRAY);
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Only the first color is used, as one fixed stroke color, while the library's spinner cycles
     * through every color it is given.
     */
    public void setColorSchemeResources(int... colorResIds) {
        if (colorResIds.length > 0) {
            mPaint.setColor(getContext().getColor(colorResIds[0]));
            invalidate();
        }
    }

    /**
     * Shows or hides the refresh ring; the listener is called only by the pull gesture.
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mPull = 0;
        invalidate();
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    private View getTarget() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean canChildScrollUp() {
        View target = getTarget();
        return target != null && target.canScrollVertically(-1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View target = getTarget();
        if (target != null) {
            target.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = getTarget();
        if (target != null) {
            target.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + target.getMeasuredWidth(), getPaddingTop() + target.getMeasuredHeight());
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Like the library, a child without nested scrolling (a ListView) cannot stop the pull.
        View target = getTarget();
        if (target == null || target.isNestedScrollingEnabled()) {
            super.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || canChildScrollUp()) {
            return false;
        }
        // Only one pointer is tracked, from the first down, while the library follows the active
        // pointer across pointer down and pointer up events.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && ev.getY() - mInitialY > mTouchSlop) {
                    mIsBeingDragged = true;
                    mInitialY += mTouchSlop;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && ev.getY() - mInitialY > mTouchSlop) {
                    mIsBeingDragged = true;
                    mInitialY += mTouchSlop;
                }
                if (mIsBeingDragged) {
                    mPull = Math.max(0, (ev.getY() - mInitialY) * 0.5f);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean trigger = mIsBeingDragged && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && mPull > mTriggerDistance;
                mIsBeingDragged = false;
                mPull = 0;
                // The listener is called at once on release, while the library calls it only after
                // its spinner has animated into place.
                if (trigger) {
                    mRefreshing = true;
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
                invalidate();
                return false;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The ring is a still arc drawn straight on the canvas, while the library shows a spinning
        // progress drawable inside a child circle view.
        if (mRefreshing || mPull > 0) {
            float fraction = mRefreshing ? 1f : Math.min(1f, mPull / mTriggerDistance);
            float cx = getWidth() / 2f;
            float cy = getPaddingTop() + mRadius * 2 * (mRefreshing ? 1f : fraction);
            mRing.set(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius);
            canvas.drawArc(mRing, -90, 360 * fraction, false, mPaint);
        }
    }
}
