/*
 * Wraps one shared MediaPlayer in a lazily created singleton that plays one audio URI at a time
 * and reports start, pause, stop, continue and completion to a listener. play releases the
 * previous player, builds a new one through initMediaPlay, prepares it asynchronously and starts
 * it from the prepared callback, then waits up to about 400 ms for that start. mCurrStatu and
 * wasStart are shared by the methods and the callbacks: the prepared callbacks start playback only
 * while the state is still PLAY_PREPARE. continuePlay resumes from a position, rebuilding the
 * player from the saved URI when there is no player or tryCount is negative.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;

import com.zaltator.secondary.listener.OnAudioPlayStateChanageListener;

import java.io.IOException;

public class AudioPlayUtils {
	/**
	 * Singleton instance, created on the first getInstance call.
	 */
	private static AudioPlayUtils mAudioPlay = null;

	private MediaPlayer mMediaPlayer;
	private OnAudioPlayStateChanageListener mPlayStateChanageListener;

	private static final int PLAY_IDEL = 1;// 初始状态
	private static final int PLAY_STOP = 2;// 停止中
	private static final int PLAY_PAUSE = 3;// 暂停中
	private static final int PLAY_PLAY = 4;// 播放中
	private static final int PLAY_COMMPLETE = 5;// 播放完成
	private static final int PLAY_PREPARE = 6; // 准备中
	/**
	 * Distinct from PLAY_PREPARE, so state checks can tell the two apart.
	 */
	private static final int PLAY_RELEASE = 7; //释放

	/**
	 * One of the PLAY_* codes; isPlaying and the prepared callbacks read it to decide whether the
	 * player may be queried or started.
	 */
	private int mCurrStatu;
	/**
	 * Counts the 100 ms waits in play and continuePlay; it is reset to 0 before each wait, so at
	 * most four sleeps happen.
	 */
	private int index = 0;

	/** 是否真正开始播放 **/
	private boolean wasStart;

	/**
	 * Saved by play so that continuePlay can rebuild a player for the same audio.
	 */
	private Uri mPlayUri;
	private Context mContext;


	/**
	 * 设置状态改变的监听
	 * @param playStateChanageListener
	 */
	public void setPlayStateChanageListener(
			OnAudioPlayStateChanageListener playStateChanageListener) {
		this.mPlayStateChanageListener = playStateChanageListener;
	}

	/**
	 * Creates the instance at most once under the class lock; the inner null check stops a second
	 * thread that passed the outer check from building another player.
	 */
	public static AudioPlayUtils getInstance() {
		if (null == mAudioPlay) {
			synchronized (AudioPlayUtils.class) {
				if (null == mAudioPlay) {
					mAudioPlay = new AudioPlayUtils();
				}
			}
		}
		return mAudioPlay;
	}

	private AudioPlayUtils() {
		initMediaPlay();
	}

	/**
	 * Creates a fresh player on the music stream with the completion hook and resets the state to
	 * PLAY_IDEL; the old reference is overwritten, so callers release any previous player first.
	 */
	private void initMediaPlay() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		mMediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Set before the listener runs, so a track started from the callback
						// keeps its own state.
						mCurrStatu = PLAY_COMMPLETE;
						if (mPlayStateChanageListener != null) {
							mPlayStateChanageListener.onCompleteListener();
						}
					}
				});
		mCurrStatu = PLAY_IDEL;
	}

	/**
	 * 播放
	 * 
	 * @param mPlayUri
	 * @param mContext
	 */
	public void play(Uri mPlayUri, Context mContext) {
		play(mPlayUri, mContext, null);
	}

	

	/**
	 * 调整时间
	 * 
	 * @param time
	 */
	public void seekTo(final int time) {
		try {
			if (mMediaPlayer != null) {
				// Clamps the target into 0..getDuration(); with a 90000 ms track, a request for
				// 95000 seeks to 90000.
				int turnTime = time;
				if (turnTime < 0) {
					turnTime = 0;
				} else if (turnTime > getDuration()) {
					turnTime = getDuration();
				}
				mMediaPlayer.seekTo(turnTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 暂停
	 */
	public int pause() {
		// The state is set before touching the player, so it records the pause even without a
		// player; the return value is the position reached, or -1 without a player.
		mCurrStatu = PLAY_PAUSE;
		if (mMediaPlayer != null) {

			mMediaPlayer.pause();
		}
		if (null != mPlayStateChanageListener) {
			mPlayStateChanageListener.onMediaPlayPause();
		}
		return getCurrentProgress();
	}

	/**
	 * 停止
	 */
	public void stop() {
		try {
			// Releases only when playback really started and is still running; otherwise the
			// player is kept and only the state and the listener are affected.
			if (mMediaPlayer != null && wasStart && isPlaying()) {
				mMediaPlayer.release();
				mMediaPlayer = null;
				wasStart = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If the first release threw, tries once more and drops the reference anyway, so later
			// calls see no player.
			try {
				if (mMediaPlayer != null) {
					mMediaPlayer.release();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			mMediaPlayer = null;
			wasStart = false;
		}
		// A released instance stays in PLAY_RELEASE; any other state becomes PLAY_STOP.
		if (mCurrStatu != PLAY_RELEASE) {
			mCurrStatu = PLAY_STOP;
		}

		if (mPlayStateChanageListener != null) {
			try {
				mPlayStateChanageListener.onMediaPlayStop();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * position is in milliseconds. With a live player and tryCount of 0 or more, it seeks and
	 * starts at once; otherwise it rebuilds the player from mPlayUri and seeks and starts in the
	 * prepared callback.
	 */
	public void continuePlay(int position,int tryCount) {
		// Cleared first so the wait loop below runs until a start has happened.
		wasStart = false;
		if (mMediaPlayer != null && tryCount>-1) {
			mMediaPlayer.seekTo(position);
			mMediaPlayer.start();
			wasStart = true;
			if (mPlayStateChanageListener != null) {
				mPlayStateChanageListener
						.onMediaPlayContinueStart();
			}
		} else {
			try {
				index = 0;

				if (mMediaPlayer != null) {
					mMediaPlayer.release();
				}
				initMediaPlay();

				// Uses the URI and context saved by play; after release, which clears the context,
				// the application's context.
				mMediaPlayer.setDataSource(mContext != null ? mContext : UIUtils.getContext(), mPlayUri);

				// Set before prepareAsync because the callback acts only in PLAY_PREPARE.
				mCurrStatu = PLAY_PREPARE;
				mMediaPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								if (mCurrStatu == PLAY_PREPARE) {
									wasStart = true;
									mCurrStatu = PLAY_PLAY;
									mMediaPlayer.seekTo(position);
									mMediaPlayer.start();
									if (null != mPlayStateChanageListener) {

										mPlayStateChanageListener
												.onMediaPlayContinueStart();
									}

								}
							}
						});
				mMediaPlayer.prepareAsync();
				// Blocks the calling thread for at most 400 ms, ending early once the callback has
				// set wasStart; preparation may still finish later.
				while (!wasStart && index < 4) {
					SystemClock.sleep(100);
					index++;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// Drops the player, the saved context and the listener; mPlayUri is kept, so continuePlay
		// can still rebuild.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		mMediaPlayer = null;
		mContext = null;
		mPlayStateChanageListener = null;
		mCurrStatu = PLAY_RELEASE;
	}

	/**
	 * 获取音频时长
	 * 
	 * @return
	 */
	public int getDuration() {
		try {
			if (mMediaPlayer != null) {
				return mMediaPlayer.getDuration();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 获取当前播放进度
	 * 
	 * @return
	 */
	public int getCurrentProgress() {
		return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : -1;
	}

	/**
	 * 是否在播放
	 */
	public boolean isPlaying() {
		try {
			// While preparing or after release this returns false without asking the player;
			// exceptions from the player also read as not playing.
			if (mMediaPlayer != null && mCurrStatu != PLAY_PREPARE
					&& mCurrStatu != PLAY_RELEASE) {
				return mMediaPlayer.isPlaying();
			}
		} catch (Exception e) {
		}
		return false;
	}

	public void clearListener() {
		mPlayStateChanageListener = null;
	}

	public void play(Uri uri, Context baseContext,
			final OnAudioPlayStateChanageListener audioPlayStateChanageListener) {
		try {
			index = 0;

			// release clears the listener, so the new one is installed only after it.
			release();

			this.mPlayStateChanageListener = audioPlayStateChanageListener;

			initMediaPlay();
			mPlayUri = uri;
			mContext = baseContext;
			mMediaPlayer.setDataSource(baseContext, uri);
			// 是否真正开始播放
			wasStart = false;
			mCurrStatu = PLAY_PREPARE;
			mMediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							// Any other state here means pause, stop or release came first, so the
							// prepared player is left unstarted.
							if (mCurrStatu == PLAY_PREPARE) {
								wasStart = true;
								mCurrStatu = PLAY_PLAY;
								try {
									mp.start();
									// Notifies the listener passed to this call, even if
									// setPlayStateChanageListener has replaced the field since.
									if (audioPlayStateChanageListener != null) {
										audioPlayStateChanageListener
												.onMediaPlayStart();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
			mMediaPlayer.prepareAsync();
			while (!wasStart && index < 4) {
				SystemClock.sleep(100);
				index++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
