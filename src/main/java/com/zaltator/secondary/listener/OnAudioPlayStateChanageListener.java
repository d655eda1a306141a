package com.zaltator.secondary.listener;

/**
 * Play state callbacks of AudioPlayUtils; empty defaults, so callers override only what they need.
 */
public abstract class OnAudioPlayStateChanageListener {

    public void onMediaPlayStart() {
    }

    public void onMediaPlayContinueStart() {
    }

    public void onMediaPlayPause() {
    }

    public void onMediaPlayStop() {
    }

    /**
     * Gets the what and extra codes of the playback error; does nothing unless overridden.
     */
    public void onMediaPlayError(int what, int extra) {
    }

    public void onCompleteListener() {
    }
}
