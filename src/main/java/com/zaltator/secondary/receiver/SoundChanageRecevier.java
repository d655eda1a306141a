/*
 * The listener and AudioManager are fixed when the receiver is built. Each broadcast it receives
 * triggers a fresh read of both volume values, and the intent's action and extras are never
 * consulted.
 */
package com.zaltator.secondary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Registered by a screen for android.media.VOLUME_CHANGED_ACTION; hands the music stream's
 * current and maximum volume to the listener.
 */
public class SoundChanageRecevier extends BroadcastReceiver {

    public interface SoundChanageListener {
        void onChanageSound(int currVolumne, int maxVolume);
    }

    private SoundChanageListener mListener;
    private AudioManager mAudioManager;

    public SoundChanageRecevier(SoundChanageListener listener, Context context) {
        mListener = listener;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // If either the listener or the AudioManager is null, the broadcast does nothing.
        // Otherwise the listener gets the current volume, which lies between 0 and the maximum,
        // for example 7 of 15.
        if (mListener != null && mAudioManager != null) {
            mListener.onChanageSound(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                    mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        }
    }
}
