/*
 * Static helpers for the music stream's volume through one AudioManager, fetched from the
 * application context when the class loads. setMusicVolume clamps to the stream's range, and
 * setAudioSound mutes and unmutes while remembering the volume from before muting; the static
 * mCurrStatu makes repeated calls with the same flag do nothing.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.media.AudioManager;

public class AudioUtils {

    private static final int MUTE = 1;
    private static final int UNMUTE = 2;

    /**
     * Volume saved at the last mute; -1 until the first mute.
     */
    private static int mCurrVolumn = -1;

    private static  int mCurrStatu = UNMUTE;
    private static AudioManager mAudioManager = (AudioManager) UIUtils.getContext().getSystemService(Context.AUDIO_SERVICE);

    /**
     * 获取最大音量
     *
     * @return
     */
    public static int getMaxMusicVolume(){

        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getCurrMusicVolume(){

        return  mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * With a maximum of 15, a request of 20 becomes 15 and -3 becomes 0; flag 0 asks for no extra
     * UI.
     */
    public static void setMusicVolume(int voloum){
        if(voloum<0){
            voloum = 0;
        }else if(voloum>getMaxMusicVolume()){
            voloum = getMaxMusicVolume();
        }
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voloum, 0);
    }
    /**
     * 静音
     * @param qiutSound
     */
    public static void setAudioSound(boolean qiutSound) {
        if (mAudioManager != null) {
            if (qiutSound) {
                if(mCurrStatu!=MUTE){
                    mCurrVolumn = getCurrMusicVolume();
                    mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, qiutSound);
                    mCurrStatu = MUTE;
                }
            } else {
                if(mCurrStatu!=UNMUTE){
                    mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, qiutSound);
                    // Restores the saved level only when it is above 0, so a mute taken at volume
                    // 0 leaves the volume unchanged.
                    if(mCurrVolumn>0){
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,mCurrVolumn, 0);
                    }
                    mCurrStatu = UNMUTE;
                }
            }
        }
    }
}
