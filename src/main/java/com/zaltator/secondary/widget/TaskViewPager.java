package com.zaltator.secondary.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the task tab: one page each for unfinished, finished and expired homework.
 */
public class TaskViewPager extends ViewPager {

    public TaskViewPager(Context context) {
        // Code-created pagers take the same constructor path as inflated ones.
        this(context, null);
    }

    public TaskViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
