/*
 * Single callback, hideView, given a layoutShow value chosen by the caller.
 */
package com.zaltator.secondary.listener;

public interface OnHideViewListener {

    void hideView(int layoutShow);
}
