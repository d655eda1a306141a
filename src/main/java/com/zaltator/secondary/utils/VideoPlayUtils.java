/*
 * Plays one media Uri at a time through a single shared MediaPlayer, optionally drawing onto an
 * ExamSurfaceView. playVideo stops current playback and stores the view and Uri in prepare.
 * initHolder then either attaches the surface at once or waits for surfaceCreated, and startPlay
 * sets the data source and prepares synchronously. onPrepared seeks to the start position and
 * starts, and the VideoPlayListener is told after the seek completes. Pause and stop save the
 * position in mCurrPosi so continuePlay can rebuild playback from it.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.zaltator.secondary.widget.ExamSurfaceView;
import com.zaltator.secondary.widget.ExamSurfaceView.SurfaceViewStateChanageListener;

public class VideoPlayUtils {
	/**
	 * Created lazily by getInstance; every caller shares this one instance and therefore one
	 * player and one listener.
	 */
	public static VideoPlayUtils mInstance;
	private MediaPlayer mMediaPlayer;
	private Uri mMediaUri;
	private ExamSurfaceView mExamSurfaceView;
	private int mDuration;
	/**
	 * Last position in milliseconds, saved by pausePlay or stopPlay; continuePlay and the error
	 * retry resume from it.
	 */
	private int mCurrPosi;
	private boolean mWasPlay;//持有多媒体
	private VideoPlayListener mVideoPlayListener;
	/**
	 * Retries left for startPlay; each fresh initHolder call resets it to 5, but the
	 * error-listener path does not.
	 */
	private int repeatPlayCount = 5;

	/**
	 * 单例
	 */
	public static VideoPlayUtils getInstance() {
		if (mInstance == null) {
			synchronized (VideoPlayUtils.class) {
				if (mInstance == null) {
					mInstance = new VideoPlayUtils();
				}
			}
		}
		return mInstance;
	}

	// 构造器私有化 防止 new操作调用
	private VideoPlayUtils() {
		getMediaPlay();
	}

	public int getVideoWidth() {
		return mMediaPlayer.getVideoWidth();
	}

	public int getVideoHeight() {
		return mMediaPlayer.getVideoHeight();
	}

	/**
	 * 设置声音大小
	 */
	public void setVolume(long progress) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setVolume(progress, progress);
		}
	}

	/**
	 * 跳转进度
	 * 
	 * @param time milliseconds
	 */
	public void seekTo(int time) {
		if (mMediaPlayer != null) {
			// Clamps into 0..duration, so -500 becomes 0 and 90000 on a 60000 ms clip becomes
			// 60000.
			if (time < 0) {
				time = 0;
			} else if (time > mMediaPlayer.getDuration()) {
				time = mMediaPlayer.getDuration();
			}
			mMediaPlayer.seekTo(time);
		}
	}

	private MediaPlayer getMediaPlay() {
		recyleMediaPlay();
		initMediaPlay();
		return mMediaPlayer;
	}

	private void initMediaPlay() {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(final MediaPlayer mp, int what, int extra) {
					// Only MEDIA_ERROR_UNKNOWN is handled: the player is reset if playing, and
					// initHolder replays the same Uri from mCurrPosi with wasError true, keeping
					// the retry count; returning true tells MediaPlayer the error was handled,
					// while other codes return false.
					if (MediaPlayer.MEDIA_ERROR_UNKNOWN == what) {
						try {
							if (mp.isPlaying()) {
								mp.reset();
							}
							initHolder(UIUtils.getContext(), mCurrPosi, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return MediaPlayer.MEDIA_ERROR_UNKNOWN == what;
				}
			});
			mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Reset after each completion returns the player to idle, so it needs a new
					// data source before it can play again.
					mp.reset();
				}
			});
		}
	}

	/**
	 * 播放媒体
	 * 
	 * @param uri
	 * @param view
	 * @param context
	 * @param startPosi
	 * @param videoPlayListener
	 * @throws Exception
	 */
	public void playVideo(Uri uri, ExamSurfaceView view, Context context, int startPosi,
			VideoPlayListener videoPlayListener) throws Exception {
		mVideoPlayListener = videoPlayListener;
		if (mMediaPlayer == null) {
			getMediaPlay();
		}
		stopPlay();
		prepare(view, uri, context, startPosi);
		mWasPlay = true;
	}

	/**
	 * 静止播放
	 */
	public void stopPlay() {
		mWasPlay = false;
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mCurrPosi = mMediaPlayer.getCurrentPosition();
			mMediaPlayer.stop();
			mMediaPlayer.reset();
		}
	}

	/**
	 * 暂停播放
	 */
	public void pausePlay() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mCurrPosi = mMediaPlayer.getCurrentPosition();
			mMediaPlayer.pause();
		}
	}

	public void continuePlay() {
		continuePlay(mCurrPosi);
	}

	/**
	 * Replays the stored Uri and view through the whole playVideo path, so the source is set and
	 * prepared again before seeking to currentPosi.
	 */
	public void continuePlay(int currentPosi) {
		try {
			playVideo(mMediaUri, mExamSurfaceView, UIUtils.getContext(), currentPosi, mVideoPlayListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 回收播放器
	 */
	private void recyleMediaPlay() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
		}
		mMediaUri = null;
		mWasPlay = false;
	}

	public void releaseRes() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mMediaUri = null;
		mWasPlay = false;
	}

	// 加载播放器所需参数
	public void prepare(ExamSurfaceView view, Uri uri, Context context, int startPosi) throws Exception {
		mExamSurfaceView = view;
		mMediaUri = uri;
		initHolder(context, startPosi, false);
	}

	private void initHolder(final Context context, final int startPosi, boolean wasError) throws Exception {
		if (!wasError) {
			repeatPlayCount = 5;
		}
		// With no view, video output is detached and playback starts at once, giving sound only.
		if (mExamSurfaceView == null) {
			mMediaPlayer.setDisplay(null);
			startPlay(context, startPosi);
		} else {
			boolean isCreate = mExamSurfaceView.holderWasCreated();
			// If the surface does not exist yet, playback waits for surfaceCreated; errors there
			// go to playError because no caller is left to throw to.
			if (!isCreate) {
				mExamSurfaceView.setmSurfaceViewStateChanageListener(new SurfaceViewStateChanageListener() {
					@Override
					public void surfaceDestroyed(SurfaceHolder holder) {
						try {
							mMediaPlayer.setDisplay(null);
						} catch (Exception e) {
						}
					}

					@Override
					public void surfaceCreated(SurfaceHolder holder) {
						try {
							mMediaPlayer.setDisplay(holder);
							startPlay(context, startPosi);
						} catch (Exception e) {
							if (mVideoPlayListener != null) {
								mVideoPlayListener.playError(mMediaUri, e);
							}
						}
					}

					@Override
					public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
					}
				});
			} else {
				try {
					mExamSurfaceView.requestLayout();
					mMediaPlayer.setDisplay(mExamSurfaceView.getHolder());
					startPlay(context, startPosi);
				} catch (Exception e) {
					throw e;
				}
			}
		}
	}

	private void startPlay(final Context context, final int startPosi) throws Exception {
		try {
			mMediaPlayer.setDataSource(context, mMediaUri);
			mMediaPlayer.prepare();// 准备播放
			mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					int tempStartPosi = startPosi;
					// A start beyond the clip moves one second before the end, falling back to 10
					// ms for clips under a second: start 45000 on a 30000 clip gives 29000, and
					// start 2000 on a 500 clip gives -500 and so 10.
					if (mp.getDuration() < startPosi) {
						tempStartPosi = mp.getDuration() - 1000;
						if (tempStartPosi < 0) {
							tempStartPosi = 10;
						}
					}
					// 判断跳播是否成功
					mp.setOnSeekCompleteListener(new OnSeekCompleteListener() {
						@Override
						public void onSeekComplete(MediaPlayer seekMp) {
							seekMp.setOnSeekCompleteListener(null);
							if (mVideoPlayListener != null) {
								// Reports the requested startPosi, not the clamped one.
								mVideoPlayListener.startPlay(seekMp.getDuration(), startPosi);
							}
						}
					});
					mp.seekTo(tempStartPosi);// 跳秒
					mp.start();// 播放
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			// Reset returns the player to idle so setDataSource may be called again; with the
			// counter at 5, the first failure is followed by up to five retries, six attempts in
			// all, before the exception reaches the caller.
			mMediaPlayer.reset();
			// 最多重试5次，如果没播放成功，则放弃
			if (repeatPlayCount <= 0) {
				throw e;
			} else {
				repeatPlayCount--;
				startPlay(context, startPosi);
			}
		}
	}

	public int getDuration() {
		if (mMediaPlayer != null) {
			mDuration = mMediaPlayer.getDuration();
		}
		return mDuration;
	}

	public int getCurrentPosition() {
		// Without a player this falls back to the last duration cached by getDuration.
		return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : mDuration;
	}

	public boolean isPlaying() {
		return mMediaPlayer == null ? false : mMediaPlayer.isPlaying();
	}

	public interface VideoPlayListener {
		void startPlay(int duration, int startPosi);

		void playError(Uri uri, Throwable e);
	}
}
