package com.zaltator.secondary.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops repeated taps on the same view within MIN_CLICK_DELAY_TIME.
 */
public abstract class OnViolentClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 500;

    /**
     * Starting at -500 lets the first click through even when elapsedRealtime is still small.
     */
    private long mLastClickTime = -MIN_CLICK_DELAY_TIME;
    private String mLastClickTag = "";

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // One timestamp serves every view this listener is set on.
        if (now - mLastClickTime < MIN_CLICK_DELAY_TIME) {
            return;
        }
        mLastClickTime = now;
        String lastClickTag = mLastClickTag;
        // Updated only for accepted clicks, so dropped taps leave the previous tag unchanged.
        mLastClickTag = v == null || v.getTag() == null ? "" : String.valueOf(v.getTag());
        onClick(v, lastClickTag);
    }

    /**
     * @param lastClickTag the tag of the view at the previous accepted click, "" if none
     */
    public abstract void onClick(View v, String lastClickTag);
}
