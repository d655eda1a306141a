/*
 * A ViewPager subclass that adds no behavior of its own and passes both constructor forms straight
 * to ViewPager.
 */
package com.zaltator.secondary.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AnswerViewPager extends ViewPager {

    public AnswerViewPager(Context context) {
        super(context);
    }

    public AnswerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
