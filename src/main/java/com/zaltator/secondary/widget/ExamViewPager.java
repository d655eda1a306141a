/*
 * View pager whose swiping can be switched off from XML through the attribute at index 0 of the
 * ExamViewPager styleable, default true.
 */
package com.zaltator.secondary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltator.secondary.R;

public class ExamViewPager extends ViewPager {

    private boolean isAllowDrag;
    public ExamViewPager(Context context) {
        this(context, null);
    }

    public ExamViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVar(context, attrs);
    }

    /**
     * The flag is read once at inflation and has no setter, so it cannot change afterwards.
     */
    private void initVar(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ExamViewPager);
        isAllowDrag = array.getBoolean(0, true);
        array.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isAllowDrag){
            return super.onTouchEvent(ev);
        }
        // When dragging is off, both methods return false: the pager neither intercepts its
        // children's touches nor consumes its own, so swipes never change the page.
        return isAllowDrag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isAllowDrag){
            return super.onInterceptTouchEvent(ev);
        }
        return isAllowDrag;
    }
}
