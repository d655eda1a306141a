/*
 * Wraps a shared AudioPlayUtils instance in a bound service so that clients control audio playback
 * through the MusicPlayBind binder. The player reference is fetched lazily. onStartCommand and
 * each play or continuePlay method on the binder fetch it if the field is still null, so a client
 * that only binds can still play. Query and control methods return 0 or false, or do nothing,
 * while no player is held. onDestroy stops and releases the player and clears the field.
 */
package com.zaltator.secondary.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.zaltator.secondary.listener.OnAudioPlayStateChanageListener;
import com.zaltator.secondary.utils.AudioPlayUtils;

/**
 * 音频播放服务
 *
 *
 */
public class AudioPlayService extends Service{

    private OnAudioPlayStateChanageListener mOnAudioPlayStateChanageListener;
    private AudioPlayUtils mAudioPlayUtils;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start command fetches the instance; later commands reuse the one already
        // held.
        if(mAudioPlayUtils == null){
            mAudioPlayUtils = AudioPlayUtils.getInstance();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is made for each bind, and every binder works on this service's single
        // player field.
        return new MusicPlayBind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is stopped before it is released, and the field is then nulled, so binder
        // calls take their null branches until a play call fetches the instance again.
        if(mAudioPlayUtils != null){
            mAudioPlayUtils.stop();
            mAudioPlayUtils.release();
            mAudioPlayUtils = null;
        }
    }

    /**
     * 绑定服务类
     *
     *
     */
    public class MusicPlayBind extends Binder {

        public void play(Uri uri) {
            if(mAudioPlayUtils == null){
                mAudioPlayUtils = AudioPlayUtils.getInstance();
            }
            // The service's base context is handed to the player, so playback does not depend on
            // the calling activity's context.
            mAudioPlayUtils.play(uri, getBaseContext());
        }

        public void continuePlay(int time) {
            if(mAudioPlayUtils == null){
                mAudioPlayUtils = AudioPlayUtils.getInstance();
            }
            mAudioPlayUtils.continuePlay(time,1);
        }

        public int getDuring() {
            // Returns 0 when no player is held, so a caller cannot tell this apart from a
            // zero-length track.
            return mAudioPlayUtils != null ? mAudioPlayUtils.getDuration() : 0;
        }

        public int getCurrPosition() {
            return mAudioPlayUtils != null ? mAudioPlayUtils.getCurrentProgress() : 0;
        }

        public boolean isPlaying() {
            return mAudioPlayUtils != null && mAudioPlayUtils.isPlaying();
        }

        public void pause() {
            if(mAudioPlayUtils != null){
                mAudioPlayUtils.pause();
            }
        }

        public void release() {
            if(mAudioPlayUtils != null){
                mAudioPlayUtils.release();
            }
        }

        public void stop() {
            if(mAudioPlayUtils != null){
                mAudioPlayUtils.stop();
            }
        }

        public void seekTo(int time) {
            if(mAudioPlayUtils != null){
                mAudioPlayUtils.seekTo(time);
            }
        }

        public void setListener(OnAudioPlayStateChanageListener listener) {
            // The listener is dropped if no player has been fetched yet; the two-argument play
            // below registers it after fetching.
            if(mAudioPlayUtils != null){
                mAudioPlayUtils.setPlayStateChanageListener(listener);
            }
        }

        public void clearListener() {
            if(mAudioPlayUtils != null){
                mAudioPlayUtils.clearListener();
            }
        }

        public void play(Uri curUri, OnAudioPlayStateChanageListener onAudioPlayStateChanageListener) {
            if(mAudioPlayUtils == null){
                mAudioPlayUtils = AudioPlayUtils.getInstance();
            }
            mAudioPlayUtils.play(curUri, getBaseContext(), onAudioPlayStateChanageListener);
        }
    }



}
