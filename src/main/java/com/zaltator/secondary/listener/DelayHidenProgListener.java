/*
 * One-method callback, delayFinshed, called when a delay has ended.
 */
package com.zaltator.secondary.listener;

public interface DelayHidenProgListener {

    void delayFinshed();
}
