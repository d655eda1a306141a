/*
 * Plays recorded audio through AudioPlayService, which runs as a started and bound service and is
 * reached through its MusicPlayBind binder. A single shared helper binds to the service when it is
 * first created. Calls that arrive before the binder is connected are either remembered as a
 * pending action, which onServiceConnected replays, or skipped. release tears down the binding and
 * the service and clears the shared instance. checkUrlValid separately probes a remote recording
 * on a worker thread and posts RecordExpiredEvent on a 404.
 */
package com.zaltator.secondary.logic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;

import com.zaltator.secondary.listener.OnAudioPlayStateChanageListener;
import com.zaltator.secondary.model.event.RecordExpiredEvent;
import com.zaltator.secondary.service.AudioPlayService;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.LogUtils;
import com.zaltator.secondary.utils.ThreadUtils;
import com.zaltator.secondary.utils.UIUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class AudioPlayHelper {

    /**
     * Shared instance returned by getInstance; release sets it back to null so the next
     * getInstance builds a new helper and binds again.
     */
    public static AudioPlayHelper mAudioPlayHelper;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected, which is why every
     * call checks it before use.
     */
    public AudioPlayService.MusicPlayBind mMusicPlayBind;
    private AudioPlayServiceConn mAudioPlayServiceConn;
    public static final int PLAY_AUDIO = 1;
    public static final int CONTINUE_PLAY_AUDIO = 2;
    // action to run once the service is bound
    private int mConnectionSuccessAction = -1;
    private File mAudioFile;
    public final String LOG_TAG = "AudioPlayHelper";
    private int mStartPosi;
    private OnAudioPlayStateChanageListener mOnAudioPlayStateChanageListener ; 

    private AudioPlayHelper() {
        startService();
    }

    /**
     * The first call creates the helper, which starts binding at once; later calls return the same
     * object until release.
     */
    public static AudioPlayHelper getInstance() {
        if (mAudioPlayHelper == null) {
            synchronized (AudioPlayHelper.class) {
                if (mAudioPlayHelper == null) {
                    mAudioPlayHelper = new AudioPlayHelper();
                }
            }
        }
        return mAudioPlayHelper;
    }

    /**
     * bindService delivers the binder asynchronously, and startService keeps the service running
     * apart from this binding until release calls stopService.
     */
    private void startService() {
        Context context = UIUtils.getContext();
        Intent intent = new Intent(context, AudioPlayService.class);
        mAudioPlayServiceConn = new AudioPlayServiceConn();
        context.bindService(intent, mAudioPlayServiceConn, Context.BIND_AUTO_CREATE);
        context.startService(intent);
    }

    /**
     * When unbound, the file is kept and PLAY_AUDIO is recorded, so only the most recent file
     * requested before connection gets played.
     */
    public void play(File audioFile) {
        mAudioFile = audioFile;
        if (mMusicPlayBind != null) {
            play();
        } else {
            mConnectionSuccessAction = PLAY_AUDIO;
        }
    }

    /**
     * The listener is stored as well as passed, so a deferred play started from onServiceConnected
     * can reuse it.
     */
    public void play(File audioFile ,  OnAudioPlayStateChanageListener  onAudioPlayStateChanageListener) {
        mAudioFile = audioFile;
        mOnAudioPlayStateChanageListener = onAudioPlayStateChanageListener ; 
        if (mMusicPlayBind != null) {
            play(onAudioPlayStateChanageListener);
        } else {
            mConnectionSuccessAction = PLAY_AUDIO;
        }
    }

    public void play(Uri uri) {
        play(uri, null);
    }

    /**
     * Unlike the file variants, a Uri play is not deferred: it does nothing while unbound, and a
     * failure is logged and shown to the user as a toast.
     */
    public void play(Uri uri , OnAudioPlayStateChanageListener onAudioPlayStateChanageListener) {
        if (mMusicPlayBind != null) {
            try {
                mMusicPlayBind.play(uri , onAudioPlayStateChanageListener);
            } catch (Exception e) {
                LogUtils.e(LOG_TAG, "play[" + uri + ";]");
                UIUtils.showShortToast("\u8fdc\u7a0b\u5f55\u97f3\u6587\u4ef6\u4e0d\u5b58\u5728.");
            }
        }
    }

    /**
     * Reports false while unbound rather than querying the service.
     */
    public boolean isPlaying() {
        return mMusicPlayBind != null ? mMusicPlayBind.isPlaying() : false;
    }

    /**
     * Needs mAudioFile to be set and the binder to be non-null; both public entry points ensure
     * this before calling.
     */
    private void play() {
        Uri uri = Uri.fromFile(mAudioFile);
        try {
            mMusicPlayBind.play(uri);
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "play[" + mAudioFile.getAbsolutePath() + ";]");
        }
    }

    private void play(OnAudioPlayStateChanageListener onAudioPlayStateChanageListener) {
        Uri uri = Uri.fromFile(mAudioFile);
        try {
            mMusicPlayBind.play(uri , onAudioPlayStateChanageListener);
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "play[" + mAudioFile.getAbsolutePath() + ";]");
        }
    }

    public void stop() {
        if (mMusicPlayBind != null) {
            mMusicPlayBind.stop();
        }
    }

    /**
     * Falls back to a fixed 5 when no binder is connected.
     */
    public int getDuring() {
        return mMusicPlayBind != null ? mMusicPlayBind.getDuring() : 5;
    }

    /**
     * Resumes from mStartPosi; while unbound it records CONTINUE_PLAY_AUDIO, and
     * onServiceConnected then calls back into this method.
     */
    public void continuePlay() {
        try {
            if (mMusicPlayBind == null) {
                mConnectionSuccessAction = CONTINUE_PLAY_AUDIO;
            } else {
                mMusicPlayBind.continuePlay(mStartPosi);
            }
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "play[" + mAudioFile.getAbsolutePath() + ";" + mStartPosi
                    + "]");
        }

    }

    public void seekTo(int seekPosi) {
        if (mMusicPlayBind != null) {
            mMusicPlayBind.seekTo(seekPosi);
        }
    }

    /**
     * If unbinding throws, the error is logged and the service is still stopped and the instance
     * cleared.
     */
    public void release() {
        Context context = UIUtils.getContext();
        if (mAudioPlayServiceConn != null) {
            try {
                context.unbindService(mAudioPlayServiceConn);
                mAudioPlayServiceConn = null;
            } catch (Exception e) {
                FileLogUtils.i(LOG_TAG, "release " + e.getMessage());
            }
        }
        context.stopService(new Intent(context, AudioPlayService.class));
        mAudioPlayHelper = null;

    }

    private class AudioPlayServiceConn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast directly, so the service must return a MusicPlayBind from onBind.
            mMusicPlayBind = (AudioPlayService.MusicPlayBind) service;
            if (mConnectionSuccessAction != -1) {
                if (mConnectionSuccessAction == PLAY_AUDIO) {
                	// Picks the listener overload only when the listener-taking play(File,
                	// listener) stored one.
                	if(mOnAudioPlayStateChanageListener == null){
                		play();
                	}else{
                		play(mOnAudioPlayStateChanageListener);
                	}
                    
                } else if (mConnectionSuccessAction == CONTINUE_PLAY_AUDIO) {
                    continuePlay();
                }
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Once cleared, later calls either skip or defer until a new connection arrives.
            mMusicPlayBind = null;
        }

    }

    /**
     * The HTTP request runs through ThreadUtils because Android forbids network I/O on the main
     * thread.
     */
    public void checkUrlValid(final String uri) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                HttpURLConnection conn = null;
                try {
                    url = new URL(uri);
                    conn = (HttpURLConnection) url.openConnection();
                    // getResponseCode sends the request; only 404 counts as expired, and other
                    // codes or exceptions leave the recording treated as valid.
                    if (conn.getResponseCode() == 404) {
                        UIUtils.showShortToast("\u5f55\u97f3\u5df2\u8fc7\u671f");
                        EventBus.getDefault().post(new RecordExpiredEvent());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

}
