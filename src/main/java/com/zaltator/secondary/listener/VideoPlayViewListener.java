/*
 * Video view callbacks: playback as a maximum and current progress value, or an error.
 */
package com.zaltator.secondary.listener;

public interface VideoPlayViewListener {

    void play(int maxProg, int currProg);

    void error();
}
