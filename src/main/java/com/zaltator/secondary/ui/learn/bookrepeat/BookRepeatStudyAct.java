/*
 * Shows the listen-to-original screen for a retelling paper, where the user plays the paper audio
 * while the matching sentence of the essay or dialogue is highlighted. The paper bean from the
 * intent locates an unzipped directory and is turned into a paper item list with per-sentence
 * begin and end times in seconds. Playback is tracked by a main-thread handler that ticks every
 * 200 ms, feeding a millisecond counter to the seek bar, the time label and the highlight lookup.
 * The play button's view tag holds the play state, and the seek bar, handler, audio callbacks and
 * lifecycle methods all go through stopPlay and startPlay to keep that tag, the timer and the
 * player in step.
 */
package com.zaltator.secondary.ui.learn.bookrepeat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnAudioPlayStateChanageListener;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.logic.AudioPlayHelper;
import com.zaltator.secondary.model.bean.DialoguePaperBean;
import com.zaltator.secondary.model.bean.DialoguePaperItemBean;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.receiver.SoundChanageRecevier;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.main.LightingScreenAct;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileConstantUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.ScoreUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.widget.RatingbarView;
import com.zaltator.secondary.widget.TextDialogueScorllView;
import com.zaltator.secondary.widget.TextEssayScrollView;
import com.zaltator.secondary.widget.popwindow.ChanageSoundPop;

import java.io.File;
import java.util.List;

/**
 * function:复述-原文试听
 */
public class BookRepeatStudyAct extends LightingScreenAct {

    /**
     * Tag values stored on mIvPlay; togglePlayView reads the tag to decide whether to stop or
     * start.
     */
    private static final int TURN_OFF_STOP = 0;
    private static final int TURN_ON_PLAY = 1;
    //播放的定时器
    private static final int PLAY_TIMER_WHAT = 1;

    //UI
    private View mLlRootView;
    private Button mBtnToChallenge;//开始挑战
    private LinearLayout mLayoutHistoryScroe;//成绩历史

    private ImageView mIvPlay;//播放-暂停按钮
    private SeekBar mSbPlayProg;//播放进度条
    private TextView mTvPlayTime;//播放时间

    private RatingbarView mRateScoreProg;//复述-分数进度条
    private TextView mTvScore;//分数

    private TextEssayScrollView mLayoutEssay;//短文
    private TextDialogueScorllView mLayoutDialogue;//对话

    /**
     * Root of the unzipped paper; the audio file is looked up under its material subfolder.
     */
    private String mBaseDir = "";

    private SoundChanageRecevier mSoundChanageRecevier;
    private ChanageSoundPop mChanageSoundPop;//音量

    //当前播放进度
    private int mCurrentProgress = 0;
    //总时长
    private int mTotalProgress = 0;
    /**
     * Formatted total duration, computed once in initData and appended to every time label.
     */
    private String mTotalProgressStr = "";

    //音频名称
    private String mAudioStr = "";
    //文件名称
    private String mExamFileName;
    //跟读类型
    private int mFollowType;
    //音频是否处于播放状态
    private boolean isPlay = false;

    //复述的试卷数据
    private SetMockBean mSetMockBean = null;
    //试题数据
    private DialoguePaperBean mDialoguePaperBean;

    /**
     * Shared player instance; stopped on each stop and released in onDestroy.
     */
    private AudioPlayHelper mAudioPlayHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initIntent must run before the null check because it is what fills mSetMockBean;
        // initView must run before initData, which writes into the views it finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bookrepeat_study);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initIntent();
        if (mSetMockBean == null) {
            FileLogUtils.i(LOG_TAG, "bean == null");
            finish();
        } else {
            initView();
            initData();
        }
    }

    @SuppressLint("HandlerLeak")
    public void initIntent() {
        // Every message is routed to dispatchMsg on the main thread, so the timer can touch views
        // directly.
        mMainHandler = new Handler() {
            public void handleMessage(Message msg) {
                dispatchMsg(msg);
            }
        };
        Intent intent = getIntent();
        if (intent != null) {
            mSetMockBean = (SetMockBean) intent.getSerializableExtra("key_set_mock_bean");
        }

        mFollowType = 0;
        if (mSetMockBean != null) {
            mExamFileName = mSetMockBean.getFileName();
            mFollowType = mSetMockBean.getFollow_type();
        }

        mBaseDir = FileConstantUtils.getCacheUnZipDir() + mExamFileName;

        mAudioPlayHelper = AudioPlayHelper.getInstance();

    }

    /**
     * Advances the play counter by one tick and reschedules itself until the total is reached.
     * With a 1500 ms total the ticks show 0, 200, and so on up to 1400; the counter then becomes
     * 1600, which is not below 1500, so playback stops and the display resets to 0.
     */
    public void dispatchMsg(Message msg) {
        switch (msg.what) {
            case PLAY_TIMER_WHAT:
                if (mCurrentProgress < mTotalProgress) {
                    int mProgSpaceTime = 200;
                    mMainHandler.sendEmptyMessageDelayed(PLAY_TIMER_WHAT, mProgSpaceTime);
                    // The current value is shown first and advanced afterwards, so each tick
                    // displays the position it was scheduled for.
                    changPlayProgress(mCurrentProgress);
                    mCurrentProgress += mProgSpaceTime;
                } else {
                    stopPlay();
                    mCurrentProgress = 0;
                    changPlayProgress(mCurrentProgress);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the views, wires the click handlers and puts the play button into its stopped
     * state.
     */
    public void initView() {
        initTopBarView("", "原文试听", "");
        mIvTopBarRight.setImageResource(R.mipmap.ic_top_more_black);
        mIvTopBarRight.setVisibility(View.VISIBLE);

        mLlRootView = findViewById(R.id.ll_root_view);
        mBtnToChallenge = findViewById(R.id.tv_to_challenge);
        mLayoutHistoryScroe = findViewById(R.id.layout_history_scroe);

        mRateScoreProg = findViewById(R.id.rate_score_prog);
        mTvScore = findViewById(R.id.tv_bookrepeat_score);
        mTvPlayTime = findViewById(R.id.tv_bookrepeat_play_time);

        mIvPlay = findViewById(R.id.iv_bookrepeat_play_status);


        ImageView mIvGradientTop = findViewById(R.id.iv_gradient_top);
        ImageView mIvGradientBottom = findViewById(R.id.iv_gradient_bottom);
        mSbPlayProg = findViewById(R.id.sb_play_size);
        mLayoutEssay = findViewById(R.id.layout_essay);
        mLayoutDialogue = findViewById(R.id.layout_dialogue);

        mSbPlayProg.setOnSeekBarChangeListener(seekBarChangeListener);

        // The button is disabled only while the handler runs, so a second click during the call is
        // ignored.
        mBtnToChallenge.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mBtnToChallenge.setEnabled(false);
                toChallenge();
                mBtnToChallenge.setEnabled(true);
            }
        });
        mLayoutHistoryScroe.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mLayoutHistoryScroe.setEnabled(false);
                toHistory();
                mLayoutHistoryScroe.setEnabled(true);
            }
        });

        mLayoutTopBarRight.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mLayoutTopBarRight.setEnabled(false);
                showPopWindow();
                mLayoutTopBarRight.setEnabled(true);
            }
        });

        mIvPlay.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mIvPlay.setEnabled(false);
                togglePlayView();
                mIvPlay.setEnabled(true);
            }
        });

        // The tag must be set here because togglePlayView casts it to int and a missing tag would
        // fail on the first click.
        mIvPlay.setTag(TURN_OFF_STOP);
        mIvPlay.setImageResource(R.mipmap.ic_bookrepeat_play);

        mCurrentProgress = 0;
        isPlay = false;

        // Both text views share the same top and bottom gradient images; only one of them is
        // visible at a time.
        mLayoutEssay.setGradientView(mIvGradientTop, mIvGradientBottom);
        mLayoutDialogue.setGradientView(mIvGradientTop, mIvGradientBottom);
    }


    /**
     * Builds the paper from the bean and fills the visible text view; the screen closes if no
     * paper can be built.
     */
    public void initData() {
        setHistoryScore();
        registerSoundReceiver();
        mDialoguePaperBean = PaperUtils.getInstance().getBookRepeatPaperBean(mSetMockBean, null);

        if (mDialoguePaperBean == null) {
            finish();
        } else {

            List<DialoguePaperItemBean> mList = mDialoguePaperBean.getmPaperItemList();
            mAudioStr = mDialoguePaperBean.getmAudio();
            mTotalProgress = 0;
            // The total length is the last item's end time converted to milliseconds, so the item
            // list must not be empty here. An end time of 12.34 s becomes 12340 ms; the int cast
            // truncates any fraction.
            DialoguePaperItemBean itemBean = mList.get(mList.size() - 1);
            if (itemBean != null) {
                mTotalProgress = (int) (itemBean.getmEndTime() * 1000);
            }
            mTotalProgressStr = StringUtils.formatTimeOnMilliSecond(mTotalProgress);
            changPlayProgress(0);
            // Follow type 1 shows the essay view and 2 the dialogue view; any other value hides
            // both and only the audio controls remain.
            if (mFollowType == 1) {
                //短文
                mLayoutEssay.setVisibility(View.VISIBLE);
                mLayoutDialogue.setVisibility(View.GONE);
                mLayoutEssay.setTitle(mDialoguePaperBean.getTitle());
                mLayoutEssay.setEasayText(mDialoguePaperBean.getmPaperItemList());
            } else if (mFollowType == 2) {
                //对话
                mLayoutEssay.setVisibility(View.GONE);
                mLayoutDialogue.setVisibility(View.VISIBLE);
                mLayoutDialogue.setDialogueText(mDialoguePaperBean.getmPaperItemList());
                mLayoutDialogue.setTitle(mDialoguePaperBean.getTitle());
            } else {
                mLayoutEssay.setVisibility(View.GONE);
                mLayoutDialogue.setVisibility(View.GONE);
            }
        }
    }

    //根据播放的时间切换文字的选中状态
    public void changPlayProgress(int progress) {
        // The seek bar and time label are updated before the highlight is chosen.
        setPlayTimeProg(progress);
        // Position 0 passes -1 to both views to clear any highlight.
        if (progress == 0) {
            mLayoutEssay.setHightText(-1);
            mLayoutDialogue.setHightText(-1);
        } else {
            List<DialoguePaperItemBean> mList = mDialoguePaperBean.getmPaperItemList();

            for (int i = 0; i < mList.size(); i++) {
                DialoguePaperItemBean dialoguePaperItemBean = mList.get(i);
                if (dialoguePaperItemBean != null) {
                    int startTime = (int) (dialoguePaperItemBean.getmBeginTime() * 1000);
                    int entTime = (int) (dialoguePaperItemBean.getmEndTime() * 1000);
                    // Ranges are half-open: an item from 2.5 s to 4.0 s covers 2500 up to 3999 ms,
                    // so at exactly 4000 ms the next item wins. The first match returns early, and
                    // a position inside no range leaves the previous highlight unchanged.
                    if (progress >= startTime && progress < entTime) {
                        mLayoutEssay.setHightText(i);
                        mLayoutDialogue.setHightText(i);
                        return;
                    }
                }
            }
        }
    }

    //设置播放时间和进度条
    public void setPlayTimeProg(int current) {
        // Clamps overshoot from the 200 ms step, so 1600 with a 1500 total is shown as 1500/1500.
        if (current >= mTotalProgress) {
            current = mTotalProgress;
        }
        String startTimeStr = StringUtils.formatTimeOnMilliSecond(current);
        // The maximum is reset on every call so the bar always matches mTotalProgress.
        mSbPlayProg.setMax(mTotalProgress);
        mSbPlayProg.setProgress(current);
        String tips = startTimeStr + "/" + mTotalProgressStr;
        mTvPlayTime.setText(tips);
    }

    //toggle play
    public void togglePlayView() {
        // Any tag other than the two constants does nothing.
        int tag = (int) mIvPlay.getTag();
        if (tag == TURN_ON_PLAY) {
            stopPlay();
        } else if (tag == TURN_OFF_STOP) {
            startPlay(mCurrentProgress);
        }
    }

    //停止播放
    public void stopPlay() {
        // The timer is cancelled before the player stops so no tick arrives after the state is
        // switched off.
        mMainHandler.removeMessages(PLAY_TIMER_WHAT);
        isPlay = false;
        mIvPlay.setTag(TURN_OFF_STOP);
        mIvPlay.setImageResource(R.mipmap.ic_bookrepeat_play);
        if (mAudioPlayHelper != null) {
            mAudioPlayHelper.stop();
        }
    }

    //开始播放
    public void startPlay(final int current) {
        // The state and icon switch to playing before the file is checked.
        isPlay = true;
        mIvPlay.setTag(TURN_ON_PLAY);
        mIvPlay.setImageResource(R.mipmap.ic_bookrepeat_stop);

        File file = new File(mBaseDir, "material" + File.separator + mAudioStr);

        // Falls back to a case-insensitive lookup of the same path when the exact name is not
        // found.
        if (!file.exists()) {
            file = FileUtils.getIngoreCaseFile(file);
        }

        if (!file.exists()) {
            //资源包损坏
            showPackError();
        } else {

            mAudioPlayHelper.play(file, new OnAudioPlayStateChanageListener() {
                @Override
                public void onMediaPlayStart() {
                    // If stopPlay ran before the player started, isPlay is false and neither the
                    // seek nor the timer start.
                    if (isPlay) {
                        int playTime = mAudioPlayHelper.getDuring();
                        mCurrentProgress = current;
                        // A start position beyond the audio's duration restarts playback from the
                        // beginning.
                        if (playTime < mCurrentProgress) {
                            mCurrentProgress = 0;
                        }
                        mAudioPlayHelper.seekTo(mCurrentProgress);
                        // The first tick is sent without delay so the display updates as soon as
                        // playback begins.
                        mMainHandler.sendEmptyMessage(PLAY_TIMER_WHAT);
                    }
                }

                @Override
                public void onCompleteListener() {
                    stopPlay();
                }

                @Override
                public void onMediaPlayStop() {
                    // Only the timer is cancelled here; the play tag and icon are left for
                    // stopPlay to reset.
                    mMainHandler.removeMessages(PLAY_TIMER_WHAT);
                }
            });
        }

    }

    //资源包出错提示
    public void showPackError() {
        // Confirming the dialog closes the screen and deletes the cached paper directory when its
        // path is not empty.
        DialogUtils.showPackErrorDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                if (!StringUtils.strEmpty(mBaseDir)) {
                    //清理缓存文件夹
                    FileUtils.deleteFile(mBaseDir);
                }
            }
        });
    }

    //设置历史成绩
    public void setHistoryScore() {
        // A score is shown only when the bean reports one; the average score is drawn against a
        // maximum of 100.
        boolean isHasScore = false;
        int score = 0;
        if (mSetMockBean != null) {
            if (mSetMockBean.isScore_hasScore()) {
                isHasScore = true;
                score = mSetMockBean.getScore_avg_point();
            }
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBtnToChallenge.getLayoutParams();
        if (isHasScore) {
            // The challenge button's bottom margin is 0 dp when the history row is visible and 44
            // dp when it is hidden.
            layoutParams.bottomMargin = DisplayUtils.dp2Px(0);
            mRateScoreProg.setProg(100, score);
            String scoreTips = score + "分";
            mTvScore.setText(scoreTips);
            mTvScore.setTextColor(ScoreUtils.getCompositionScoreColor(score, 100));
            mLayoutHistoryScroe.setVisibility(View.VISIBLE);
        } else {
            mLayoutHistoryScroe.setVisibility(View.GONE);
            layoutParams.bottomMargin = DisplayUtils.dp2Px(44);
        }
    }

    //调整音量广播接收器--APP内音量
    public void registerSoundReceiver() {
        // Volume changes are forwarded only while the volume popup is showing; otherwise they are
        // dropped.
        mSoundChanageRecevier = new SoundChanageRecevier(new SoundChanageRecevier.SoundChanageListener() {
            @Override
            public void onChanageSound(int currVolumne, int maxVolume) {
                if (mChanageSoundPop != null && mChanageSoundPop.isShowing()) {
                    mChanageSoundPop.chanageVolume(currVolumne, maxVolume);
                }
            }
        }, this);
        IntentFilter filter = new IntentFilter();
        // Listens for the platform's volume-changed broadcast; the receiver is unregistered in
        // onDestroy.
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(mSoundChanageRecevier, filter);
    }

    //显示更多弹框
    public void showPopWindow() {

        // The popup is created on first use and reused afterwards; its play button is hidden on
        // this screen.
        if (mChanageSoundPop == null) {
            mChanageSoundPop = new ChanageSoundPop(this);
        }
        mChanageSoundPop.setPlayStatusBtnVisiable(false);
        mChanageSoundPop.showAtLocation(mLlRootView, Gravity.BOTTOM, 0, 0);
    }

    //拖动进度条
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        //在拖动条发生变化时被回调，fromUser表示是否用户发生的改变，如果是false则说明进度的改变是从别的地方引起的
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Called for user drags and for programmatic setProgress calls alike, so the time
            // label follows both.
            setPlayTimeProg(progress);
        }

        //在开始拖动时回调
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        //在停止拖动时回调
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Releasing the thumb stops playback, moves the counter to the new position, updates
            // the highlight and restarts from there.
            int progres = seekBar.getProgress();
            stopPlay();
            if (mCurrentProgress == seekBar.getMax()) {
                mCurrentProgress = 0;
            }
            mCurrentProgress = progres;
            changPlayProgress(mCurrentProgress);
            startPlay(mCurrentProgress);
        }
    };


    //跳转复述挑战页面
    public void toChallenge() {
        // Passes both the mock bean and the already built paper to the challenge screen.
        Intent intent = new Intent(this, BookRepeatExamAct.class);
        intent.putExtra("key_set_mock_bean", mSetMockBean);
        intent.putExtra("key_dialogue_paper_bean_key", mDialoguePaperBean);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 0);
    }

    //跳转成绩历史页面
    public void toHistory() {
        // Only the mock bean is passed to the score history screen.
        Intent intent = new Intent(this, BookRepeatScoreDetailAct.class);
        intent.putExtra("key_set_mock_bean", mSetMockBean);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 0);
    }

    /**
     * Applies a finished score sync to this paper only when the event carries a result and its
     * paper id matches the bean's id, then redraws the score row.
     */
    public void onEventMainThread(SyncScoreFinishedEvent event) {
        if (event != null) {
            if (event.getAudioSyncMobileRes() == null) return;
            if (mSetMockBean == null) return;
            if (StringUtils.equals2Str(event.getPaperId(), mSetMockBean.getId())) {
                EtsUtils.updateSetBean(mSetMockBean, event.getAudioSyncMobileRes());
                setHistoryScore();
            }
        }
    }

    @Override
    protected void onStop() {
        // Leaving the screen dismisses the volume popup and halts audio and the timer.
        super.onStop();
        if (mChanageSoundPop != null && mChanageSoundPop.isShowing()) {
            mChanageSoundPop.dismiss();
        }
        stopPlay();
    }

    @Override
    protected void onDestroy() {
        // The receiver field is cleared after unregistering so the call is not repeated.
        super.onDestroy();
        if (mSoundChanageRecevier != null) {
            unregisterReceiver(mSoundChanageRecevier);
            mSoundChanageRecevier = null;
        }
        if (mAudioPlayHelper != null) {
            mAudioPlayHelper.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen returning result code 220 or 214 closes this screen as well.
        if (resultCode == 220 || resultCode == 214) {
            finish();
        }
    }


}
