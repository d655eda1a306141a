package com.zaltator.secondary.listener;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;

/**
 * Turns list scrolling into the scrolled distance from the top of the list, summing the heights
 * of the rows already scrolled past.
 */
public abstract class OnScrollYListener implements AbsListView.OnScrollListener {

    private final AbsListView mListView;
    private final SparseIntArray mItemHeights = new SparseIntArray();

    public OnScrollYListener(AbsListView listView) {
        mListView = listView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View firstView = mListView.getChildAt(0);
        // An empty list has no child, so nothing is reported then.
        if (firstView == null) {
            return;
        }
        // A height is recorded only while that row is first on screen; rows never seen there count
        // as 0.
        mItemHeights.put(firstVisibleItem, firstView.getHeight());
        // Example: rows 0 and 1 are 100 px each, and row 2 is first with top -30, which gives 100
        // + 100 + 30 = 230.
        int scrolledY = -firstView.getTop();
        for (int i = 0; i < firstVisibleItem; i++) {
            scrolledY += mItemHeights.get(i);
        }
        onScrollY(scrolledY);
    }

    public abstract void onScrollY(int scrolledY);
}
