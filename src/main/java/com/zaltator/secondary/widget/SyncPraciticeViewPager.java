package com.zaltator.secondary.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the sync practice pages; it can also move to a page with no scroll time, as when a
 * page is picked from the content list.
 */
public class SyncPraciticeViewPager extends ViewPager {

    public SyncPraciticeViewPager(Context context) {
        super(context);
    }

    public SyncPraciticeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves to the item at once; the page-selected callback is sent as for a smooth move.
     */
    public void setCurrentItemNoDuration(int item, boolean smoothScroll) {
        setCurrentItem(item, false);
    }
}
