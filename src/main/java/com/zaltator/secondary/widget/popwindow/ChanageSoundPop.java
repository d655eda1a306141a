/*
 * Shows a full-width volume popup whose seek bar sets the music stream volume through
 * AudioManager. It can also show previous, play/stop and next buttons that forward to an exam
 * helper. Construction inflates the layout, wires the listeners and sizes the bar from the
 * stream's maximum and current volume. Each showAtLocation call with a play flag re-reads the
 * volume and refreshes the play button icon before showing. The isPaly and wasRecord flags
 * together choose that icon, so wasRecord should be set before showing.
 */
package com.zaltator.secondary.widget.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.zaltator.secondary.R;
import com.zaltator.secondary.ui.learn.helper.ExamViewOperHelper;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.UIUtils;

/**
 * 设置声音弹出控件
 */

public class ChanageSoundPop extends PopupWindow {

    private SeekBar mSbSound;  //声音改变滚动条
    private AudioManager mAudioManager;
    /**
     * Null with the one-argument constructor; the three control buttons then do nothing.
     */
    private ExamViewOperHelper mPracticeExamViewOperHelper; //考试操作帮助类
    private ImageView mIvPlayOrStop;  //播放或暂停按钮
    /**
     * Starts true in initView. It is toggled by playOrStop, forced true by previous/next, and
     * overwritten by showAtLocation and setIsPaly.
     */
    private boolean isPaly;           //控制播放状态标志位
    private Activity mAttachAct;
    private RelativeLayout mLayoutSeekbar;   //声音控制背景
    private RelativeLayout mLayoutPlayStatus;   //播放控制按钮容器
    /**
     * Read only when choosing the play button icon; when true, the playing state gets its own
     * record icon.
     */
    private boolean wasRecord = false;    //是否录音

    public ChanageSoundPop(Activity activity) {
        super(activity);
        mAttachAct = activity;
        initView();
    }

    public ChanageSoundPop(ExamViewOperHelper practiceExamViewOperHelper, Activity activity) {
        super(activity);
        mAttachAct = activity;
        this.mPracticeExamViewOperHelper = practiceExamViewOperHelper;
        initView();
    }

    private void initView() {
        isPaly = true;
        // Volume is read from and written to STREAM_MUSIC only, using the context from UIUtils.
        mAudioManager = (AudioManager) UIUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
        View mPopuWindowView = UIUtils.getViewByLayoutId(R.layout.dlg_sound_setting_pop_window);

        View mViewBg = mPopuWindowView.findViewById(R.id.v_bg);
        // A press on the background view dismisses the popup. ACTION_DOWN is reported handled, and
        // other actions fall through unhandled.
        mViewBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handler = false;
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    dismiss();
                    handler = true;
                }
                return handler;
            }
        });

        mLayoutSeekbar = (RelativeLayout) mPopuWindowView.findViewById(R.id.layout_seekbar);   //声音控制背景
        mLayoutPlayStatus = (RelativeLayout) mPopuWindowView.findViewById(R.id.layout_playstatus);   //播放控制按钮容器

        // The control row starts hidden; setPlayStatusBtnVisiable(true) brings it back with the
        // spaced layout.
        setPlayStatusBtnVisiable(false);

        View mIvPreStep = mPopuWindowView.findViewById(R.id.iv_prev);
        mIvPreStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preStep();
            }
        });

        mIvPlayOrStop = (ImageView) mPopuWindowView.findViewById(R.id.iv_play);
        mIvPlayOrStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playOrStop();
            }
        });

        ImageView mIvNextStep = (ImageView) mPopuWindowView.findViewById(R.id.iv_next);
        mIvNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });

        mSbSound = (SeekBar) mPopuWindowView.findViewById(R.id.sb_phone_size);  //声音调节
        // Max is set before progress because SeekBar clamps progress to the current max. For
        // example, a stream max of 15 and volume 7 shows 7 of 15.
        mSbSound.setMax(getAudioMaxVolume());
        mSbSound.setProgress(getAudioCurrentVolume());
        mSbSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so programmatic setProgress in showAtLocation and
                // chanageVolume also writes the volume back to the stream.
                soundChanage(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, with a background drawable and outside touches enabled, so a touch outside
        // the window dismisses the popup.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setContentView(mPopuWindowView);
    }

    /**
     * Returns without showing if UIUtils reports the activity is not in the foreground. Otherwise
     * it stores the play flag and resyncs the bar with the system volume, which may have changed
     * while hidden. It then updates the icon and shows; any exception from showing is logged and
     * swallowed.
     */
    public void showAtLocation(View parent, int gravity, int x, int y, boolean isPaly) {
        if (UIUtils.isActForeground(mAttachAct) == false) {
            return;
        }
        this.isPaly = isPaly;
        if (mSbSound != null && mAudioManager != null) {
            mSbSound.setProgress(getAudioCurrentVolume());
        }
        changPlayOrStatu();
        try {
            super.showAtLocation(parent, gravity, x, y);
        } catch (Exception e) {
            FileLogUtils.i("ChanageSoundPop", "showAtLocation Exception");
        }
    }

    /**
     * 当前项目是否录音
     *
     * @param wasRecord true 录音 false 未录音
     */
    public void wasRecord(boolean wasRecord) {
        this.wasRecord = wasRecord;
    }

    /**
     * 修改播放与暂停的状态
     */
    public void changPlayOrStatu() {
        // Icon choice: recording and playing uses the record stop icon. Recording and stopped, or
        // not recording and playing, uses the stop icon. Not recording and stopped uses the play
        // icon.
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                if (wasRecord) {
                    if (isPaly) {
                        mIvPlayOrStop.setImageResource(R.drawable.selector_stop_record_step);
                    } else {
                        mIvPlayOrStop.setImageResource(R.drawable.selector_stop_step);
                    }
                } else {
                    if (isPaly) {
                        mIvPlayOrStop.setImageResource(R.drawable.selector_stop_step);
                    } else {
                        mIvPlayOrStop.setImageResource(R.drawable.selector_play_step);
                    }
                }
            }
        });
    }

    private void soundChanage(int progress) {
        // Flags 0 shows no system volume UI. Progress maps one-to-one to volume steps because the
        // bar's max is the stream max.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    }

    /**
     * 播放当前项目的下一道题
     */
    private void nextStep() {
        if (mPracticeExamViewOperHelper != null) {
            mPracticeExamViewOperHelper.nextStep();
            // Moving to another question counts as playing, so the icon is forced to the playing
            // state.
            chanagePlayStatuOnPlay();
        }
    }

    //如果在点击上一道或者下一道时,必须是已播放状态
    private void chanagePlayStatuOnPlay() {
        // The icon is refreshed only when the state actually changes.
        if (!isPaly) {
            isPaly = true;
            changPlayOrStatu();
        }
    }

    /**
     * 播放或停止当前的播放操作
     */
    private void playOrStop() {
        if (mPracticeExamViewOperHelper != null) {
            // The flag is flipped before the helper call so the icon set afterwards reflects the
            // new state.
            isPaly = !isPaly;
            mPracticeExamViewOperHelper.playOrStop();
            changPlayOrStatu();
        }
    }

    /**
     * 播放当前项目的上一道题
     */
    private void preStep() {
        if (mPracticeExamViewOperHelper != null) {
            mPracticeExamViewOperHelper.preStep();
            chanagePlayStatuOnPlay();
        }
    }

    /**
     * 设置播放状态
     *
     * @param isPaly true 正在播放 false 播放停止
     */
    public void setIsPaly(boolean isPaly) {
        // Only stores the flag; the icon changes at the next showAtLocation or button action.
        this.isPaly = isPaly;
    }

    /**
     * 调节音量
     *
     * @param currVolume
     */
    public void chanageVolume(int currVolume, int maxVolume) {
        // Values outside 0..max are ignored rather than clamped. A valid value also sets the
        // stream volume through the seek bar listener.
        if (currVolume >= 0 && currVolume <= mSbSound.getMax()) {
            mSbSound.setProgress(currVolume);
        }
    }

    /**
     * 控制播放和停止按钮的显示
     *
     * @param isPlayVisiable
     */
    public void setPlayStatusBtnVisiable(boolean isPlayVisiable) {
        // Visible: the bar area wraps content with 80dp top and 30dp bottom margins to make room
        // for the control row. Hidden: fixed 87dp height with no margins. The cast assumes the bar
        // container's parent is a FrameLayout.
        if (isPlayVisiable) {
            mLayoutPlayStatus.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLayoutSeekbar.getLayoutParams();
            lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            lp.bottomMargin = DisplayUtils.dp2Px(30);
            lp.topMargin = DisplayUtils.dp2Px(80);
        } else {
            mLayoutPlayStatus.setVisibility(View.GONE);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLayoutSeekbar.getLayoutParams();
            lp.height = DisplayUtils.dp2Px(87);
            lp.bottomMargin = 0;
            lp.topMargin = 0;
        }
    }

    /**
     * 获取手机最大音量
     *
     * @return
     */
    private int getAudioMaxVolume() {
        int vol = 0;
        try {
            // Falls back to 0 if the call throws, which leaves the bar with no range.
            vol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vol;
    }

    /**
     * 获取手机当前音量
     *
     * @return
     */
    private int getAudioCurrentVolume() {
        int vol = 0;
        try {
            // Falls back to 0 if the call throws, so the bar then starts at its minimum.
            vol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vol;
    }
}
