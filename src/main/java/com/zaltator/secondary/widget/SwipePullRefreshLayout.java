package com.zaltator.secondary.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Pull-down refresh plus pull-up load more: when loading is enabled, not already running, and the
 * list is at its bottom, an upward drag calls OnLoadListener once per gesture. The caller marks
 * the load with setIsLoading and turns it off with setEnableLoad when nothing is left.
 */
public class SwipePullRefreshLayout extends SwipeRefreshLayout {

    private final int mTouchSlop;
    private OnLoadListener mOnLoadListener;
    private boolean mEnableLoad = false;
    private boolean mIsLoading = false;
    private float mDownY;
    //本次手势是否已触发加载
    private boolean mLoadFired;

    public SwipePullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        mOnLoadListener = onLoadListener;
    }

    public void setEnableLoad(boolean enableLoad) {
        mEnableLoad = enableLoad;
    }

    public void setIsLoading(boolean isLoading) {
        mIsLoading = isLoading;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLoadFired = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // mDownY - y is positive for an upward drag, and it must exceed the touch slop.
                if (!mLoadFired && mDownY - ev.getY() > mTouchSlop && canLoad()) {
                    // Set before the callback, so later moves in the same gesture don't call
                    // onLoad again.
                    mLoadFired = true;
                    mOnLoadListener.onLoad();
                }
                break;
            default:
                break;
        }
        // Always passed on, so the list still scrolls and pull-to-refresh still works.
        return super.dispatchTouchEvent(ev);
    }

    private boolean canLoad() {
        if (!mEnableLoad || mIsLoading || mOnLoadListener == null || getChildCount() == 0) {
            return false;
        }
        View target = getChildAt(0);
        // False when the first child can't scroll further down, that is, when it is at its bottom.
        return !target.canScrollVertically(1);
    }

    public interface OnLoadListener {
        /**
         * 上拉加载更多
         */
        void onLoad();
    }
}
