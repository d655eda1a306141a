/*
 * Passes an item click on to the two-argument onItemClick only when at least 500 ms of
 * SystemClock.elapsedRealtime have passed since the last click that got through. Dropped taps do
 * not restart the window.
 */
package com.zaltator.secondary.listener;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener that drops repeated taps within MIN_CLICK_DELAY_TIME.
 */
public abstract class OnViolentItemClickListener implements AdapterView.OnItemClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 500;

    /**
     * Starting at minus the delay lets the first click through even when elapsedRealtime is still
     * below 500.
     */
    private long mLastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < MIN_CLICK_DELAY_TIME) {
            return;
        }
        // Only accepted clicks move the time. Taps at 0, 300 and 600 ms: the one at 300 is dropped
        // and the one at 600 passes.
        mLastClickTime = now;
        onItemClick(view, position);
    }

    public abstract void onItemClick(View view, int position);
}
