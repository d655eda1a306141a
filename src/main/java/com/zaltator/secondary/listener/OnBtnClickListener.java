package com.zaltator.secondary.listener;

/**
 * Row taps report the position of the row and which part of it was tapped.
 */
public interface OnBtnClickListener {

    /**
     * @param type 0 for the row, 1 for its score area
     */
    void onItemViewClick(int position, int type);
}
