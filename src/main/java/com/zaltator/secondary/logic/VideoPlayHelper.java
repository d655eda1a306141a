/*
 * Keeps one bound connection to VideoService and forwards playback calls to its binder.
 * getInstance binds and starts the service whenever no connection is held; until
 * onServiceConnected delivers the binder, play only records the request and sets a flag, and the
 * connection callback replays it. stop saves the current position so continuePlay resumes there.
 * release unbinds, clears the connection and stops the service, so the next getInstance call binds
 * again.
 */
package com.zaltator.secondary.logic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;

import com.zaltator.secondary.service.VideoService;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.LogUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.utils.VideoPlayUtils;
import com.zaltator.secondary.widget.ExamSurfaceView;

import java.io.File;

public class VideoPlayHelper {

	public final String LOG_TAG = "VideoPlayHelper";
	private VideoServiceConn mVideoServiceConn;
	private VideoService.VideoServiceBinder mVideoPlayBind;
	private static VideoPlayHelper mVideoPlayHelper;
	private File mVideoFile;
	private ExamSurfaceView mExamSurfaceView;
	private VideoPlayUtils.VideoPlayListener mVideoPlayListener;
	/**
	 * Position saved by stop and handed to continuePlay.
	 */
	private int mStartPosi;
	/**
	 * Start position of a play request made before the binder arrived; only the deferred replay
	 * reads it.
	 */
	private int mPendingStartPosi;
	/**
	 * Set when play finds no binder; cleared by a direct play or by init.
	 */
	private boolean isConnSuccessAudoPlay;

	private class VideoServiceConn implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mVideoPlayBind = (VideoService.VideoServiceBinder) service;
			// 如果绑定服务进行播放
			if (isConnSuccessAudoPlay) {
				// The pending replay starts at the requested startPosi, using the last listener
				// passed to play.
				play(mVideoFile, mExamSurfaceView, mPendingStartPosi, mVideoPlayListener);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// After a disconnect, play defers again until a new binder arrives.
			mVideoPlayBind = null;
		}

	}

	private VideoPlayHelper() {
	}

	public static VideoPlayHelper getInstance() {
		if (mVideoPlayHelper == null) {
			synchronized (VideoPlayHelper.class) {
				if (mVideoPlayHelper == null) {
					mVideoPlayHelper = new VideoPlayHelper();
				}
			}
		}
		// Binds and starts the service only when no connection is currently held.
		if (mVideoPlayHelper.mVideoServiceConn == null) {
			mVideoPlayHelper.init();
		}
		return mVideoPlayHelper;
	}

	private void init() {
		Context context = UIUtils.getContext();
		Intent intent = new Intent(context, VideoService.class);
		mVideoServiceConn = new VideoServiceConn();
		context.bindService(intent, mVideoServiceConn, Context.BIND_AUTO_CREATE);
		context.startService(intent);
		// A fresh connection starts with no pending request.
		isConnSuccessAudoPlay = false;
	}

	public void play(File videoFile, ExamSurfaceView surfaceView, int startPosi, VideoPlayUtils.VideoPlayListener videoPlayListener) {
		// File, view and listener are stored on every call, even a deferred one, so the replay
		// after connecting uses them; an exception from the binder goes to the listener's
		// playError.
		mVideoFile = videoFile;
		mExamSurfaceView = surfaceView;
		mVideoPlayListener = videoPlayListener;
		Uri uri = Uri.fromFile(mVideoFile);
		try {
			if (mVideoPlayBind != null) {
				isConnSuccessAudoPlay = false;
				mVideoPlayBind.play(uri, surfaceView, startPosi, videoPlayListener);
			} else {
				// 标注连接服务成功后自动播放
				mPendingStartPosi = startPosi;
				isConnSuccessAudoPlay = true;
			}
		} catch (Exception e) {
			LogUtils.e("AudioPlayHelper", "play[" + videoFile.getAbsolutePath() + ";]");
			if (videoPlayListener != null) {
				videoPlayListener.playError(uri, e);
			}
		}
	}

	public void stop() {
		if (mVideoPlayBind != null) {
			// Position is read before stopping so continuePlay can resume from it; with no binder
			// nothing is saved.
			mStartPosi = mVideoPlayBind.getCurrPosi();
			mVideoPlayBind.stop();
		}
	}

	public int getDuring() {
		int during = 0;
		if (mVideoPlayBind != null) {
			during = mVideoPlayBind.getDuring();
		}

		return during;
	}

	public void continuePlay() {
		try {
			// Needs a binder from an earlier connection; any exception, including one from a
			// missing binder, is only logged.
			mVideoPlayBind.continuePlay(mStartPosi);
		} catch (Exception e) {
			LogUtils.e("AudioPlayHelper", "play[" + mVideoFile.getAbsolutePath() + ";" + mStartPosi + "]");
		}
	}

	public void seekTo(int seekPosi) {
		// Requires a connected binder; nothing here catches the exception thrown when it is null.
		mVideoPlayBind.seekTo(seekPosi);
	}

	public void play(File videoFile, int startPosi, VideoPlayUtils.VideoPlayListener videoPlayListener) {
		mVideoPlayListener = videoPlayListener;
		play(videoFile, null, startPosi, videoPlayListener);
	}

	public boolean isPlaying() {
		return mVideoPlayBind != null && mVideoPlayBind.isPlaying();
	}

	public void release() {
		Context context = UIUtils.getContext();
		if (mVideoServiceConn != null) {
			try {
				context.unbindService(mVideoServiceConn);
				// The field is cleared only after a successful unbind, which lets getInstance bind
				// a new connection.
				mVideoServiceConn = null;
			} catch (Exception e) {
				FileLogUtils.i(LOG_TAG, "release " + e.getMessage());
			}
		}

		Intent intent = new Intent(context, VideoService.class);
		// The service is stopped even when no connection was held.
		context.stopService(intent);
	}
}
