/*
 * Runs a read-along challenge over the sentences of one DialoguePaperBean. It shows a three-second
 * countdown, then for each sentence lets a FlowWorkManager run its play, wait and record steps,
 * and draws their progress from callbacks into MyExamViewOperHelper and from 200 ms ticks on
 * mMainHandler. Once both the step sequence and the score callback for a sentence have arrived, it
 * colors the sentence, shows a score panel and plays feedback audio. It then retries the sentence
 * (intelligent mode, below 80, first attempt) or moves to the next one. After the last sentence it
 * uploads every answer in one batch request and opens BookRepeatScoreDetailAct; a set of boolean
 * fields keeps these asynchronous events in order, and for homework a one-second timer counts and
 * reports use time.
 */
package com.zaltator.secondary.ui.learn.bookrepeat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.logic.AudioPlayHelper;
import com.zaltator.secondary.logic.AudioStreamPointManager;
import com.zaltator.secondary.logic.FlowWorkManager;
import com.zaltator.secondary.logic.ScoreTextManager;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.ChildPaperBean;
import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.model.bean.DialoguePaperBean;
import com.zaltator.secondary.model.bean.DialoguePaperItemBean;
import com.zaltator.secondary.model.bean.SyncPraciticeScoreBean;
import com.zaltator.secondary.model.event.SyncAnswerFinshedEvent;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.receiver.SoundChanageRecevier;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.homework.SetUseTimeRequest;
import com.zaltator.secondary.request.point.AudioBatchSyncMobileRequest;
import com.zaltator.secondary.request.point.AudioSyncMobileRequestBean;
import com.zaltator.secondary.request.point.AudioSyncMobileRes;
import com.zaltator.secondary.request.report.LogCollectorReportRequest;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.learn.helper.ExamViewOperHelper;
import com.zaltator.secondary.ui.main.LightingScreenAct;
import com.zaltator.secondary.utils.DateUtils;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.SchemaUtils;
import com.zaltator.secondary.utils.ScoreUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CircleProgressCenterStatuImg;
import com.zaltator.secondary.widget.ExamSurfaceView;
import com.zaltator.secondary.widget.LineProgressOnRect;
import com.zaltator.secondary.widget.RatingbarView;
import com.zaltator.secondary.widget.RippleRelativeView;
import com.zaltator.secondary.widget.TextDialogueScorllView;
import com.zaltator.secondary.widget.TextEssayScrollView;
import com.zaltator.secondary.widget.popwindow.ChanageSoundPop;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The what codes below are handled by dispatchMsg through the mMainHandler built in initIntent.
 * FLAG_TIME_OUT_MSG belongs to the separate mTimeHandler, which is why it can share the value 1
 * with DATA_LOAD_FINSHED_WHAT without clashing.
 */
public class BookRepeatExamAct extends LightingScreenAct implements View.OnClickListener{

    /**
     * 进度条动画
     */
    private static final int PLAY_PROG_ANIM_WHAT = 19;
    /**
     * 停止评分提示的动画
     */
    private static final int STOP_PROG_ANIM_WAHT = 20;
    /**
     * 作业ID
     */
    private String mWorkId;
    /**
     * 资源ID
     */
    private String mWorkResId;
    /**
     * 跟读类型
     * 1：短文
     * 2：对话
     */
    private int mFollowType;
    /**
     * Filled when the page is opened from practice. initIntent reads it first, so when it is
     * present the work fields come from it and mWorkId stays null.
     */
    private SetMockBean mSetMockBean = null;
    /**
     * Non-null only for homework. It turns on the use-time timer (mTimeHandler is built only then)
     * and, after a sync, decides which local cache receives the scores and the average point.
     */
    private HomeworkListItemRes mHomeworkListItemRes = null;
    /**
     * 是否跳转到成绩单
     */
    private boolean wasJump2ScoreDetail;

    private View mLlRootView;
    private RippleRelativeView mPlayRipple;
    private TextEssayScrollView mLayoutEssay;
    private TextDialogueScorllView mLayoutDialogue;
    private LineProgressOnRect mLineProg;
    private CircleProgressCenterStatuImg mPlayView;
    /**
     * 是否开始计时
     */
    private boolean isStartTime;
    /**
     * Built in initData only for homework. startTimeout and resetTimeout test it for null;
     * stopTimeout relies on isStartTime, which is only set when it exists.
     */
    private Handler mTimeHandler;
    /**
     * Seconds of use counted by mTimeHandler; each tick also stores the value through
     * EtsUtils.setWorkUseTime so onRestart can continue from it.
     */
    private int mCurrentUseTime;

    private List<DialoguePaperItemBean> mData;
    private DialoguePaperBean mDialoguePaperBean;
    private ChildPaperBean mChildPaperBean;

    private FlowWorkManager mFlowWorkManager;
    private AudioPlayHelper mAudioPlayHelper;
    private String mEngineArea, mTag, mCourseType;
    /**
     * 总共播放的时间及已经播放的时间
     */
    private int mCurrMaxPlayTime, mCurrPlayTime;
    /**
     * 当前已播放的进度时间
     */
    private int mCurrProgMaxPlayTime;
    /**
     * Index into mData of the sentence being practised. It equals mData.size() after the last
     * sentence, and every use of mData.get is guarded against that value.
     */
    private int mCurrPlaySectenceIndex = 0;

    private static final int FLAG_TIME_OUT_MSG = 1;

    private static final int DATA_LOAD_FINSHED_WHAT = 1;
    private static final int PLAY_COUNT_DOWN_WHAT = 6;
    private static final int PLAY_TIMER_WHAT = 2;
    private static final int PLAY_WAIT_WHAT = 18;

    /**
     * Seconds still to show in the countdown overlay. playCountDownAnim decrements it, and
     * initData and resetChanage set it back to 3.
     */
    private int mCountDown;
    private TextView mTvCountDown;
    private FrameLayout mLayoutCountDown;
    /**
     * Mode in effect for the current sentence. It is read from EtsUtils at start, at each
     * jumpNextStep and on reset, so a toggle stored by toggleRepeatModel only takes effect on the
     * next sentence.
     */
    private boolean isIntelligentModel;
    private ImageView mIvRepeatModelMove;
    private TextView mTvRepeatModelIntelligent;
    private TextView mTvRepeatModelFastRead;
    private FrameLayout mLayoutRepeatModel;
    private SoundChanageRecevier mSoundChanageRecevier;
    private TextView mTvPlayTip;
    private RelativeLayout mLlContent;
    /**
     * 退出弹框布局
     */
    private LinearLayout mLayoutExit;
    private Button mBtnExitChanagle, mBtnResetChanagle, mBtnCancle;
    private ChanageSoundPop mChanageSoundPop;
    /**
     * True when a score became ready while the page was in the background. The next press on the
     * play view then shows that result instead of resuming playback.
     */
    private boolean wasShowAnswer;
    private View mPlayProg;
    /**
     * True while the intelligent-mode comment audio from playAnswerAnimAndAudio plays. togglePlay
     * ignores presses during that time, and playFinshed clears it.
     */
    private boolean wasPlayScoreAudio;
    /**
     * 当前的flowworkId
     */
    private String mFlowworkId = ";";
    /**
     * Over-time flag passed by the score callback. showAnswerData treats an over-time answer as
     * empty, and it also picks the feedback audio.
     */
    private boolean wasOverTime = false;
    /**
     * True while the correct or fail sound started in showAnswerData plays. When its timer ends,
     * playFinshed clears it and starts the score panel animation.
     */
    private boolean wasPlayTipsAudio;
    /**
     * Consecutive failed sync attempts. startSyncAnswer retries until this passes 3 and then shows
     * the retry dialog.
     */
    private int mFailCount = 0;
    private TextView mTvScore;
    private RatingbarView mRbvScoreProg;
    private LinearLayout mLayoutShowScore;
    /**
     * Set when the score panel animation ends during the final jump while the feedback audio is
     * still playing. playFinshed then opens the score page once the audio ends.
     */
    private boolean wasAnimPlayFinshed = false;
    /**
     * Set when a feedback audio timer completes. It is paired with wasAnimPlayFinshed, so the
     * score page opens only after both the audio and the panel animation have ended, in whichever
     * order they finish.
     */
    private boolean wasCorrectOrFailAudioPlayFinshed;
    /**
     * The score callback came before the step sequence finished, or a result was parked while the
     * page was in the background. finsheExam then shows the result straight away.
     */
    private boolean wasGetScoreFinshed;
    /**
     * The step sequence finished before the score callback came. finsheChildPaperExam in the
     * helper then shows the result straight away.
     */
    private boolean wasFinshedCurrFlowwork;
    /**
     * Tells playWait whether its countdown belongs to a record step (red ring, recording icon,
     * finshedStepOnDialogueRecord) or to a plain wait (finshedStep).
     */
    private boolean wasRecordWait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a practice bean or a homework bean there is nothing to practise, so the page
        // closes before any view or flow setup.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bookrepeat_exam);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initIntent();
        if (mSetMockBean == null && mHomeworkListItemRes == null) {
            FileLogUtils.i(LOG_TAG, "bean == null");
            finish();
        } else {
            initView();
            initData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers a sync that succeeded while the page was hidden: finsheChildPaperExam shows
        // results only in the foreground, and this opens the score page on return.
        if (wasJump2ScoreDetail) {
            jump2ScoreDetail();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts homework timing from the stored seconds. startTimeout ignores the call when
        // timing is already running.
        if (mHomeworkListItemRes != null) {
            startTimeout(true);
        }
    }

    /**
     * 初始化消息机制及获取Intent传递的数据
     */
    @SuppressLint("HandlerLeak")
    public void initIntent() {
        // Anonymous handler on the main looper. Every message, including the 200 ms progress
        // ticks, goes through dispatchMsg.
        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dispatchMsg(msg);
            }
        };
        Intent intent = getIntent();
        if (intent != null) {
            mSetMockBean = (SetMockBean) intent.getSerializableExtra("key_set_mock_bean");
            mHomeworkListItemRes = (HomeworkListItemRes) intent.getSerializableExtra("key_homework_item_bean");
            mDialoguePaperBean = (DialoguePaperBean) intent.getSerializableExtra("key_dialogue_paper_bean_key");
        }

        // Practice data wins when both beans are present. Only the homework branch sets mWorkId,
        // which later decides whether homework_id is sent.
        if (mSetMockBean != null) {
            mFollowType = mSetMockBean.getFollow_type();
            mWorkResId = mSetMockBean.getResId()+"";
            mEngineArea = mSetMockBean.getEngineArea();
            mCourseType = mSetMockBean.getmCourseType();
        } else if (mHomeworkListItemRes != null) {
            mFollowType = mHomeworkListItemRes.getFollow_type();
            mWorkId = mHomeworkListItemRes.getId();
            mWorkResId = mHomeworkListItemRes.getResource_id();
            mEngineArea = mHomeworkListItemRes.getEngine_area();
            mCourseType = mHomeworkListItemRes.getmCourseType();
        }
        mAudioPlayHelper = AudioPlayHelper.getInstance();
    }

    /**
     * 初始化控件
     */
    public void initView() {
        initTopBarView("", "挑战一下", "");
        mIvTopBarRight.setImageResource(R.mipmap.ic_top_more_black);
        mIvTopBarRight.setVisibility(View.VISIBLE);
        mLlRootView = findViewById(R.id.ll_root_view);
        ImageView mIvGradientTop = (ImageView) findViewById(R.id.iv_gradient_top);
        ImageView mIvGradientBottom = (ImageView) findViewById(R.id.iv_gradient_bottom);
        mLayoutEssay = (TextEssayScrollView) findViewById(R.id.layout_essay);
        mLayoutDialogue = (TextDialogueScorllView) findViewById(R.id.layout_dialogue);
        mLineProg = (LineProgressOnRect) findViewById(R.id.ll_action_prog);
        mLlContent = (RelativeLayout) findViewById(R.id.ll_content);
        mTvPlayTip = (TextView) findViewById(R.id.tv_play_tips);
        mPlayProg = findViewById(R.id.view_prog);
        mPlayView = (CircleProgressCenterStatuImg) findViewById(R.id.cpcsi_timer_progress1);
        mPlayRipple = (RippleRelativeView) findViewById(R.id.prv_btn);
        mLayoutExit = (LinearLayout) findViewById(R.id.ll_exit_tips);
        mBtnExitChanagle = (Button) findViewById(R.id.btn_exit_chanagle);
        mBtnResetChanagle = (Button) findViewById(R.id.btn_reset_chanagle);
        mBtnCancle = (Button) findViewById(R.id.btn_cancle_chanagle);
        mLayoutCountDown = (FrameLayout) findViewById(R.id.fl_count_down);
        mTvCountDown = (TextView) findViewById(R.id.iv_count_down);
        mLayoutShowScore = (LinearLayout) findViewById(R.id.ll_show_score);
        mTvScore = (TextView) findViewById(R.id.tv_score);
        mRbvScoreProg = (RatingbarView) findViewById(R.id.rbv_score_prog);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLayoutShowScore.getLayoutParams();
        // Parks the score panel one display height down, below the visible area.
        // playAnswerAnimAndAudio slides it up from there, and hideAnswerAnim puts it back.
        layoutParams.topMargin = DisplayUtils.getDisplayHeight();
        mPlayView.setCenterBg(R.mipmap.btn_play_icon);
        mIvRepeatModelMove = (ImageView) findViewById(R.id.iv_repeatmodel_move);
        mTvRepeatModelIntelligent = (TextView) findViewById(R.id.tv_repeatmodel_intelligent);
        mTvRepeatModelFastRead = (TextView) findViewById(R.id.tv_repeatmodel_fastread);
        mLayoutRepeatModel = (FrameLayout) findViewById(R.id.layout_repeatmodel);
        mLayoutCountDown.setOnClickListener(this);
        mLayoutTopBarRight.setOnClickListener(this);
        mBtnExitChanagle.setOnClickListener(this);
        mBtnResetChanagle.setOnClickListener(this);
        mBtnCancle.setOnClickListener(this);
        mPlayView.setOnClickListener(this);
        mLayoutRepeatModel.setOnClickListener(this);
        // Both text views share the same top and bottom gradient images, because only one of them
        // is visible for a given follow type.
        mLayoutEssay.setGradientView(mIvGradientTop, mIvGradientBottom);
        mLayoutDialogue.setGradientView(mIvGradientTop, mIvGradientBottom);

    }

    /**
     * 初始化数据及数据初始后的状态
     */
    @SuppressWarnings("unchecked")
    public void initData() {
        // The receiver is registered before the empty-paper check. If the page then finishes,
        // onDestroy still unregisters it because the field is set.
        registerSoundReceiver();
        if (PaperUtils.getInstance().isEmptyPaperBean(mDialoguePaperBean)) {
            finish();
            return;
        }
        // A separate list is kept so that the index-based progress, highlighting and answer
        // storage all walk the same sentence order.
        mData = new ArrayList<>();
        mData.addAll(mDialoguePaperBean.getmPaperItemList());
        // Follow type 1 shows the sentences as an essay and 2 as a dialogue. Any other value hides
        // both views, but the flow still runs.
        if (mFollowType == 1) {
            mLayoutEssay.setVisibility(View.VISIBLE);
            mLayoutDialogue.setVisibility(View.GONE);
            mLayoutEssay.setTitle(mDialoguePaperBean.getTitle());
            mLayoutEssay.setEasayText(mDialoguePaperBean.getmPaperItemList());
        } else if (mFollowType == 2) {
            mLayoutEssay.setVisibility(View.GONE);
            mLayoutDialogue.setVisibility(View.VISIBLE);
            mLayoutDialogue.setDialogueText(mDialoguePaperBean.getmPaperItemList());
            mLayoutDialogue.setTitle(mDialoguePaperBean.getTitle());
        } else {
            mLayoutEssay.setVisibility(View.GONE);
            mLayoutDialogue.setVisibility(View.GONE);
        }
        mCountDown = 3;

        // The manager gets the paper and subject ids. The helper's finsheChildPaperExam compares
        // these ids before it accepts a score.
        mFlowWorkManager = new FlowWorkManager(null, new MyExamViewOperHelper(),
                mDialoguePaperBean.getmPaperId(),
                mDialoguePaperBean.getmSubjectId());
        EtsUtils.setExamResArea(mWorkResId, mEngineArea);
        AudioStreamPointManager.start(mFlowWorkManager);
        mFlowWorkManager.setmWorkId(mWorkId);
        mFlowWorkManager.setWorkResId(mWorkResId);
        mFlowWorkManager.setmEngineArea(mEngineArea);
        mFlowWorkManager.setmExamType(mCourseType);
        // Reads the stored repeat mode once for the first sentence and passes it to the manager.
        // initRepeatModel then positions the slider to match.
        isIntelligentModel = EtsUtils.getRepeatMode();
        mFlowWorkManager.setRepeatModel(isIntelligentModel);
        initRepeatModel();
        EtsUtils.setStopRecordType(0);
        //数据加载完成
        mMainHandler.sendEmptyMessage(DATA_LOAD_FINSHED_WHAT);
        if (mHomeworkListItemRes != null) {
            mTimeHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case FLAG_TIME_OUT_MSG:
                            // Each tick adds one second, stores the total for onRestart, updates
                            // the top-bar label and schedules the next tick. A tick therefore
                            // keeps the chain going until stopTimeout or resetTimeout removes the
                            // pending message.
                            mCurrentUseTime ++;
                            mTimeHandler.sendEmptyMessageDelayed(FLAG_TIME_OUT_MSG, 1000);
                            EtsUtils.setWorkUseTime(mHomeworkListItemRes.getId(), mWorkResId, mCurrentUseTime);
                            setTimeout();
                            break;
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Each control is disabled only for the length of its own handler call, which runs
        // synchronously on the main thread.
        switch (v.getId()) {
            case R.id.layout_repeatmodel:
                mLayoutRepeatModel.setEnabled(false);
                toggleRepeatModel();
                mLayoutRepeatModel.setEnabled(true);
                break;
            case R.id.cpcsi_timer_progress1:
                mPlayView.setEnabled(false);
                togglePlay();
                mPlayView.setEnabled(true);
                break;
            case R.id.btn_exit_chanagle:
                mBtnExitChanagle.setEnabled(false);
                exitChangele();
                mBtnExitChanagle.setEnabled(true);
                break;
            case R.id.btn_reset_chanagle:
                mBtnResetChanagle.setEnabled(false);
                resetChanage();
                mBtnResetChanagle.setEnabled(true);
                break;
            case R.id.btn_cancle_chanagle:
                mBtnCancle.setEnabled(false);
                cancleChange();
                mBtnCancle.setEnabled(true);
                break;
            case R.id.layout_topbar_right:
                mLayoutTopBarRight.setEnabled(false);
                showPopWindow();
                mLayoutTopBarRight.setEnabled(true);
                break;
        }
    }

    /**
     * 处理消息
     *
     * @param msg
     */
    public void dispatchMsg(Message msg) {
        switch (msg.what) {
            case DATA_LOAD_FINSHED_WHAT:
                // Passing -1 to both text views before any sentence starts means no sentence index
                // is highlighted. The progress line starts at sentence 0 of mData.size().
                mLayoutEssay.setHightText(-1);
                mLayoutDialogue.setHightText(-1);
                mLineProg.initProgress(mData.size(), mCurrPlaySectenceIndex);
                playCountDownAnim();
                initChildJsonBean();
                break;
            case PLAY_COUNT_DOWN_WHAT:
                playCountDownAnim();
                break;
            case PLAY_TIMER_WHAT:
                playTime();
                break;
            case PLAY_WAIT_WHAT:
                playWait();
                break;
            case PLAY_PROG_ANIM_WHAT:
                playProgAnim();
                break;
            case STOP_PROG_ANIM_WAHT:
                stopProgAnim();
                break;
        }
    }


    private void playCountDownAnim() {
        // Trace from mCountDown = 3: the overlay shows 3, 2 and 1 one second apart, and on the
        // fourth call the value is 0, so the overlay hides and the first sentence starts. The
        // homework timer starts from zero at that moment.
        if (mCountDown > 0) {
            mLayoutCountDown.setVisibility(View.VISIBLE);
            mTvCountDown.setText(mCountDown + "");
            mCountDown--;
            mMainHandler.sendEmptyMessageDelayed(PLAY_COUNT_DOWN_WHAT, 1000);
        } else {
            mLayoutCountDown.setVisibility(View.GONE);
            startFlowwork();
            if (mHomeworkListItemRes != null) {
                startTimeout(false);
            }
        }
    }

    private void startFlowwork() {
        // Each start appends the index to mFlowworkId, which is what getPointCount counts as an
        // attempt. An index past the end starts nothing, but the finished flag is still cleared.
        if (mCurrPlaySectenceIndex < mData.size()) {
            mFlowworkId += mCurrPlaySectenceIndex + ";";
            initChildJsonBean();
            // In the background the manager is only loaded with the sentence and set to child step
            // 0, and the paused play icon is shown. A later press in togglePlay resumes from
            // there.
            if (UIUtils.isActForeground(this)) {
                mFlowWorkManager.startFlowWorkOnChildItemPaper(mChildPaperBean, mData.get(mCurrPlaySectenceIndex));
            } else {
                mFlowWorkManager.setmChildPaperBean(mChildPaperBean);
                mFlowWorkManager.setmDialoguePaperItemBean(mData.get(mCurrPlaySectenceIndex));
                mFlowWorkManager.setmCurrOperChildItemIndex(0);
                mPlayView.setCenterBg(R.mipmap.btn_play_icon);
                mPlayView.setProg(10, 0);
            }
            mLayoutEssay.setHightText(mCurrPlaySectenceIndex);
            mLayoutDialogue.setHightText(mCurrPlaySectenceIndex);
            wasOverTime = false;
        }
        wasFinshedCurrFlowwork = false;
    }

    /**
     * 初始化ChildBean
     */
    private void initChildJsonBean() {
        // In fast mode the step list is cut after the first record step, and the cut list is
        // stored back on the sentence's ChildPaperBean. For example [play, wait, record, play]
        // becomes [play, wait, record]; a list with no record step is kept whole.
        DialoguePaperItemBean dialoguePaperItemBean = mData.get(mCurrPlaySectenceIndex);
        mChildPaperBean = dialoguePaperItemBean.getChildPaperBean();
        if (!isIntelligentModel) {
            if (mChildPaperBean != null && mChildPaperBean.getmFlowWorkBeanList() != null) {
                List<ChildPaperItemBean> childPaperList = new ArrayList<>();
                for (ChildPaperItemBean childPaperItemBean : mChildPaperBean.getmFlowWorkBeanList()) {
                    if (SchemaUtils.isRecord(childPaperItemBean.getmType())) {
                        childPaperList.add(childPaperItemBean);
                        break;
                    } else {
                        childPaperList.add(childPaperItemBean);
                    }
                }
                mChildPaperBean.setmFlowWorkBeanList(childPaperList);
            }
        }
    }

    /**
     * 播放当前进度条
     */
    private void playTime() {
        // Each 200 ms tick moves both the step-relative time and the absolute elapsed time
        // forward. The absolute value is what togglePlay resumes from.
        mCurrPlayTime += 200;
        mCurrProgMaxPlayTime += 200;
        mPlayView.setmProgColor(this.getResources().getColor(R.color.system_color));
        mPlayView.setCenterBg(R.mipmap.play_step);
        // Once the step time reaches its maximum, the ring is filled, unless the scoring spinner
        // is up, and the step is handed to playFinshed.
        if (mCurrPlayTime >= mCurrMaxPlayTime) {
            if (mPlayProg.getVisibility() != View.VISIBLE) {
                mPlayView.setProg(mCurrMaxPlayTime, mCurrMaxPlayTime);
            }
            mMainHandler.removeCallbacksAndMessages(PLAY_TIMER_WHAT);
            playFinshed();
        } else {
            if (mPlayProg.getVisibility() != View.VISIBLE) {
                // When 200 ms or less remains, the ring is drawn full so the last tick does not
                // show a nearly full ring. For example with max 3000 and current 2800, the
                // remainder is 200, which is not above 200, so the ring shows 3000 of 3000.
                if ((mCurrMaxPlayTime - mCurrPlayTime) > 200) {
                    mPlayView.setProg(mCurrMaxPlayTime, mCurrPlayTime);
                } else {
                    mPlayView.setProg(mCurrMaxPlayTime, mCurrMaxPlayTime);
                }
            } else {
                // While the scoring spinner is visible, the ring is kept empty with a placeholder
                // range of 10.
                mPlayView.setProg(10, 0);
            }
            mMainHandler.sendEmptyMessageDelayed(PLAY_TIMER_WHAT, 200);
        }
        mTvPlayTip.setText(StringUtils.strEmpty(mTag) ? "" : mTag);
    }

    /**
     * 播放完成
     */
    private void playFinshed() {
        // Every finished playback marks the feedback audio as done, so the pairing with
        // wasAnimPlayFinshed works whichever of the two ends first.
        FileLogUtils.i(LOG_TAG, "playFinshed");
        wasCorrectOrFailAudioPlayFinshed = true;
        // When the scoring spinner is up, the finished audio is feedback: the correct or fail
        // sound leads to the panel animation, the comment audio leads to the next or repeat step,
        // and during the final jump it waits for the animation before opening the score page.
        if (mPlayProg.getVisibility() == View.VISIBLE) {
            //此处针对的是在打分或者已经打分但未跳成绩单的情况
            if (wasPlayTipsAudio) {
                wasPlayTipsAudio = false;
                playAnswerAnimAndAudio();
            } else {
                //跳成绩单
                if (wasJump2ScoreDetail) {
                    if (wasAnimPlayFinshed) {
                        jump2ScoreDetail();
                        wasCorrectOrFailAudioPlayFinshed = false;
                        wasAnimPlayFinshed = false;
                    }
                } else {
                    stopProgAnim();
                    mPlayView.setProg(10, 0);
                    playNextOrRepeatStep();
                }
            }
        } else {
            //跳成绩单
            if (wasJump2ScoreDetail) {
                if (wasAnimPlayFinshed) {
                    jump2ScoreDetail();
                    wasAnimPlayFinshed = false;
                }
            } else {
                // A normal step in the foreground is finished so the manager can go on. In the
                // background the step is stopped and the paused icon shown, so togglePlay can
                // resume it.
                if (UIUtils.isActForeground(this)) {
                    if (wasPlayTipsAudio) {
                        wasPlayTipsAudio = false;
                        playAnswerAnimAndAudio();
                    } else {
                        mFlowWorkManager.finshedStep();
                    }
                } else {
                    mFlowWorkManager.stopStep();
                    mPlayView.setCenterBg(R.mipmap.btn_play_icon);
                    mPlayView.setProg(10, 0);
                }
            }
        }
        wasPlayScoreAudio = false;
    }

    private void playNextOrRepeatStep() {
        FileLogUtils.e(LOG_TAG, "playNextOrRepeatStep");
        hideAnswerAnim();
        // The stored engine score is scaled by 20 and rounded. For example 3.9 gives 78.5, which
        // becomes 78 and counts as a fail, while 4.0 gives 80 and counts as a pass. A sentence
        // with no answer scores 0.
        DialoguePaperItemBean dialoguePaperItemBean = mData.get(mCurrPlaySectenceIndex);
        AnswerBean answerBean = dialoguePaperItemBean.getmAnswerBean();
        int intScore = 0;
        if (answerBean != null) {
            intScore = (int) ((answerBean.getmCurrScore() * 20) + 0.5F);
        }
        if (intScore < 80 && isIntelligentModel) {
            // In intelligent mode a failed sentence is retried only once. With ";0;0;" the count
            // for sentence 0 is already 2, so the page moves on.
            if (getPointCount() > 1) {
                jumpNextStep();
            } else {
                // The retry restarts the sentence's steps from child step 0 after the manager's
                // record index is reset. It also appends another attempt to mFlowworkId.
                mFlowWorkManager.resetRecordIndex();
                mFlowworkId += mCurrPlaySectenceIndex + ";";
                //重新跟读当前句子
                if (UIUtils.isActForeground(this)) {
                    mFlowWorkManager.continueFlowWorkOnChildItemPaper(0);
                } else {
                    mFlowWorkManager.stopStep();
                    mPlayView.setCenterBg(R.mipmap.recording);
                    //在后台时显示暂停提示
                    mTvPlayTip.setText("暂停中");
                }
            }
        } else {
            jumpNextStep();
        }
    }

    private void jumpNextStep() {
        FileLogUtils.i(LOG_TAG, "jumpNextStep " + mCurrPlaySectenceIndex);
        // The stored mode is read again here, so a toggle made during the sentence applies from
        // the next one.
        isIntelligentModel = EtsUtils.getRepeatMode();
        mFlowWorkManager.setRepeatModel(isIntelligentModel);
        mCurrPlaySectenceIndex++;
        mLineProg.initProgress(mData.size(), mCurrPlaySectenceIndex);
        // After the last sentence the index equals mData.size() and no flow starts. The sync is
        // started from playAnswerAnimAndAudio instead.
        if (mCurrPlaySectenceIndex < mData.size()) {
            startFlowwork();
        }
    }

    /**
     * 所有句子练习完成后同步分数
     */
    private void startSyncAnswer() {
        // Runs only when the current index is the last sentence. It is called again from retries
        // and from the dialog, and each call builds a fresh request from the answers in mData.
        if (mData != null && mData.size() - 1 == mCurrPlaySectenceIndex) {
            UIUtils.runUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mPlayProg.getVisibility() != View.VISIBLE) {
                        playProgAnim();
                        mTvPlayTip.setText("评分中...");
                    }
                    mLineProg.initProgress(mData.size(), mCurrPlaySectenceIndex + 1);
                }
            });
            // The outer bean carries set, homework and resource ids. Its list holds one entry per
            // sentence, so sentences without an answer are still sent, with zero scores and empty
            // file ids.
            AudioBatchSyncMobileRequest audioBatchSyncMobileRequest = new AudioBatchSyncMobileRequest(this);
            AudioSyncMobileRequestBean audioSyncMobileRequestBean = new AudioSyncMobileRequestBean();
            audioSyncMobileRequestBean.setSet_id(mDialoguePaperBean.getmPaperId());
            audioBatchSyncMobileRequest.setAudioSyncMobileRequestBean(audioSyncMobileRequestBean);
            for (DialoguePaperItemBean itemBean : mData) {
                AnswerBean answerBean = itemBean.getmAnswerBean();
                AudioSyncMobileRequestBean tmp = new AudioSyncMobileRequestBean();
                tmp.setClient_time();
                tmp.setSet_id(itemBean.getPaperId());
                tmp.setEntity_id(itemBean.getSubjectId());
                tmp.setOrder(itemBean.getmSeq() + "");
                if (answerBean == null) {
                    tmp.setScore("0");
                    tmp.setReal_score("0");
                    tmp.setScore_detail("0", "", "0", "0", "0", "0", "0",
                            itemBean.getmCategory()+"", itemBean.getmRepeatMode());
                    tmp.setUpload_file_id("");
                    tmp.setDetail_file_id("");
                    tmp.setRes_detail_file("");
                } else {
                    //评分
                    tmp.setScore(ScoreUtils.parseEngineScore(answerBean.getmCurrScore()) + "");
                    float maxScore = answerBean.getmMaxScore();
                    float realScore = ScoreUtils.parseShowScore(answerBean.getmCurrScore(), maxScore);
                    tmp.setReal_score(realScore + "");
                    tmp.setScore_detail(StringUtils.parseFloatD1(answerBean.getmCurrScore()) + "",
                            "",
                            answerBean.getmFluency() + "",
                            answerBean.getmAccuracy() + "",
                            answerBean.getmFull() + "",
                            answerBean.getmStandard() + "",
                            answerBean.getmStress() + "",
                            itemBean.getmCategory()+"",
                            itemBean.getmRepeatMode());
                    tmp.setUpload_file_id(answerBean.getmUploadFileId());
                    tmp.setUpload_file_url(answerBean.getmUploadFileUrl());
                    tmp.setDetail_file_id(answerBean.getmDetailFileId());
                    tmp.setDetail_file_url(answerBean.getmDetailFileUrl());
                    tmp.setRes_detail_file(answerBean.getmExamAnswer());
                    FileLogUtils.i(LOG_TAG, "Detail_file_id  = " + tmp.getDetail_file_id());
                    FileLogUtils.i(LOG_TAG, "Detail_file_url = " + tmp.getDetail_file_url());
                    FileLogUtils.i(LOG_TAG, "Upload_file_id  = " + tmp.getUpload_file_id());
                    FileLogUtils.i(LOG_TAG, "Upload_file_url = " + tmp.getUpload_file_url());
                }
                // The homework id and resource id are set on the outer bean once per sentence; the
                // values stay the same, so the repetition has no effect on the request.
                if (!StringUtils.strEmpty(mWorkId)) {
                    audioSyncMobileRequestBean.setHomework_id(mWorkId);
                }
                audioSyncMobileRequestBean.setResourceId(mWorkResId);
                audioSyncMobileRequestBean.audioSyncMobileRequestBeanList.add(tmp);
            }
            final List<AudioSyncMobileRequestBean> mUpdateList = audioSyncMobileRequestBean.audioSyncMobileRequestBeanList;
            audioBatchSyncMobileRequest.setUiDataListener(new UIDataListener<AudioSyncMobileRes>() {
                @Override
                public void onSuccess(AudioSyncMobileRes data) {
                    FileLogUtils.i(LOG_TAG, "startSyncAnswer.onSuccess : res data = " + data.toString());
                    // Success marks the page for the score page, updates the average point on
                    // whichever bean opened the page, caches the synced data, and posts both
                    // events before the result is shown.
                    wasJump2ScoreDetail = true;
                    EventBus.getDefault().post(new SyncScoreFinishedEvent(mDialoguePaperBean.getmPaperId(),
                            mWorkId, mCourseType, mCourseType, "", data));
                    if (mHomeworkListItemRes != null) {
                        mHomeworkListItemRes.setAvg_point(data.getAvg_point());
                        //缓存积分
                        EtsUtils.cacheWorkPoint2Local(mWorkId, data.getAvg_point() + "");
                    } else if (mSetMockBean != null) {
                        mSetMockBean.setScore_avg_point(data.getAvg_point());
                    }
                    if (mHomeworkListItemRes != null) {
                        EtsUtils.setBookRepeatUpdateDataFormWork(mHomeworkListItemRes.getmPaperId(), mWorkId, mWorkResId, data, mUpdateList);
                    } else if (mSetMockBean != null) {
                        EtsUtils.setBookrepeatUpdateDataFromLearn(mSetMockBean.getId(), mWorkResId, data, mUpdateList);
                    }
                    EventBus.getDefault().post(new SyncAnswerFinshedEvent(mDialoguePaperBean.getmPaperId(), mWorkId, mCourseType));
                    finsheChildPaperExam();
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    FileLogUtils.i(LOG_TAG, "startSyncAnswer.onError : errorCode = " + errorCode + ", errorMessage = " + errorMessage);
                    // Work-not-practice and exam-lock errors only show their dialogs. Any other
                    // error, except the pair "done" and "finish", schedules another attempt after
                    // 3 s.
                    if (EtsUtils.isWorkNotPractice(errorCode)) {
                        DialogUtils.showWorkIsNotPracticeDialog(BookRepeatExamAct.this);
                    } else if (EtsUtils.isExamUnClock(errorCode)) {
                        DialogUtils.showExamUnClockDialog(BookRepeatExamAct.this);
                    } else if (!errorCode.equals("done") || !errorMessage.equals("finish")){//忽略后台的完成状态码
                        wasJump2ScoreDetail = false;
                        // Trace: failures 1 to 4 raise mFailCount from 0 to 4 and each schedules a
                        // retry. The fifth failure sees 4 > 3, resets the count and shows the
                        // retry-or-give-up dialog through finsheChildPaperExam.
                        if (mFailCount > 3) {
                            mFailCount = 0;
                            finsheChildPaperExam();
                        } else {
                            mFailCount++;
                            mMainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startSyncAnswer();
                                }
                            }, 3000);
                        }
                    }

                }
            });
            audioBatchSyncMobileRequest.sendPostRequest();
        }
    }

    /**
     * 所有句子练习完成
     */
    private void finsheChildPaperExam() {
        FileLogUtils.i(LOG_TAG, "finsheChildPaperExam");
        // Runs on the UI thread because the sync callbacks may arrive on another thread. It always
        // stops the spinner first.
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                stopProgAnim();
                // In the background the flag stays set and nothing is shown, so onResume opens the
                // score page directly.
                if (wasJump2ScoreDetail) {
                    if (UIUtils.isActForeground(BookRepeatExamAct.this)) {
                        wasJump2ScoreDetail = true;
                        showAnswerData();
                    }
                } else {
                    // Retry resets mFailCount and syncs again; give up leaves the page through
                    // exitChangele.
                    DialogUtils.showOkCancelNotCancelableDlg(BookRepeatExamAct.this, "分数同步失败", "重试",
                            "放弃", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mFailCount = 0;
                                    startSyncAnswer();
                                    DialogUtils.hidDlg();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    exitChangele();
                                }
                            });
                    mPlayView.setCenterBg(R.mipmap.btn_play_icon);
                    mPlayView.setProg(10, 0);
                    mTvPlayTip.setText("");
                    // Clearing the manager's child bean makes isNotCurrFlowwork true, because the
                    // page's mChildPaperBean no longer matches it. Any late step callbacks are
                    // then ignored.
                    if (mFlowWorkManager != null) {
                        mFlowWorkManager.setmChildPaperBean(null);
                    }
                }
            }
        });
    }


    /**
     * 隐藏展示答案，针对切换模式，重做，及一句评分完成是动态切换三个操作
     */
    private void hideAnswerAnim() {
        // Runs only while the panel is visible. It lifts the panel by 10 dp while fading it out
        // over 400 ms, then parks it below the display height and stops the spinner.
        if (mLayoutShowScore.getVisibility() == View.VISIBLE) {
            AnimatorSet animatorSet = new AnimatorSet();
            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLayoutShowScore.getLayoutParams();
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, UIUtils.dip2px(10));
            final int initTopMargin = layoutParams.topMargin;
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float val = (float) valueAnimator.getAnimatedValue();
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLayoutShowScore.getLayoutParams();
                    layoutParams.topMargin = (int) (initTopMargin - val);
                    mLayoutShowScore.setLayoutParams(layoutParams);
                }
            });
            ObjectAnimator animator = ObjectAnimator.ofFloat(mLayoutShowScore, "alpha", 1, 0);
            animatorSet.playTogether(valueAnimator, animator);
            animatorSet.setDuration(400);
            animatorSet.start();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mLayoutShowScore.setVisibility(View.INVISIBLE);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLayoutShowScore.getLayoutParams();
                    layoutParams.topMargin = DisplayUtils.getDisplayHeight();
                    stopProgAnim();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    mLayoutShowScore.setVisibility(View.INVISIBLE);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLayoutShowScore.getLayoutParams();
                    layoutParams.topMargin = DisplayUtils.getDisplayHeight();
                    stopProgAnim();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    /**
     * 显示评分，因跳成绩单使用同一校验
     */
    private void showPointResult() {
        FileLogUtils.i(LOG_TAG, "showPointResult");
        // When the page is hidden, the result is parked instead of shown: wasShowAnswer and
        // wasGetScoreFinshed are set and the play icon is shown, so the next press in togglePlay
        // shows it.
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCurrPlaySectenceIndex < mData.size()) {
                    if (UIUtils.isActForeground(BookRepeatExamAct.this)) {
                        wasShowAnswer = false;
                        showAnswerData();
                    } else {
                        stopProgAnim();
                        wasShowAnswer = true;
                        wasGetScoreFinshed = true;
                        mPlayView.setCenterBg(R.mipmap.btn_play_icon);
                        mPlayView.setProg(10, 0);
                    }
                }
            }
        });
    }

    /**
     * 显示答案
     */
    private void showAnswerData() {
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCurrPlaySectenceIndex < mData.size()) {
                    // Clearing mTag empties the tip text on the next tick. The answer of the
                    // current sentence is scored here, and its sub-scores are written back for the
                    // sync request.
                    mTag = "";
                    DialoguePaperItemBean dialoguePaperItemBean = mData.get(mCurrPlaySectenceIndex);
                    SyncPraciticeScoreBean syncPraciticeScoreBean = new SyncPraciticeScoreBean();
                    AnswerBean answerBean = dialoguePaperItemBean.getmAnswerBean();
                    String colorText = "";
                    float score = 0;
                    boolean wasEmpty = false;
                    //处理分数
                    float full = 0, accuracy = 0, fluency = 0, stressed = 0, standard = 0;
                    if (answerBean != null) {
                        // dealResXmlFile reads the answer's result data into
                        // syncPraciticeScoreBean and returns whether the answer counts as empty.
                        // Newlines in the sentence become <br> so the colored text keeps its line
                        // breaks.
                        wasEmpty = ScoreTextManager.getInstance().dealResXmlFile(answerBean.getmExamAnswer(),
                                dialoguePaperItemBean.getmCategory(), syncPraciticeScoreBean);
                        String text = dialoguePaperItemBean.getmTextContent();
                        text = text.replaceAll("\n", "<br>");
                        if (wasOverTime) {
                            wasEmpty = true;
                        }
                        colorText = ScoreUtils.getSimpleReadSentenceColorText(text, syncPraciticeScoreBean, wasEmpty);
                        score = answerBean.getmCurrScore();
                        // An empty or over-time answer is forced to score 0 and keeps zero
                        // sub-scores. The answer is marked random, which later selects the
                        // feedback audio.
                        if (wasEmpty) {
                            score = 0;
                            answerBean.setmCurrScore(0);
                        } else {
                            full = syncPraciticeScoreBean.mFull;
                            accuracy = syncPraciticeScoreBean.mAccuracy;
                            fluency = syncPraciticeScoreBean.mFluency;
                            stressed = syncPraciticeScoreBean.mStressed;
                            standard = syncPraciticeScoreBean.mStandard;
                        }
                        answerBean.setRandom(wasEmpty);
                        answerBean.setmFull(full);
                        answerBean.setmAccuracy(accuracy);
                        answerBean.setmFluency(fluency);
                        answerBean.setmStress(stressed);
                        answerBean.setmStandard(standard);
                    }
                    if (!TextUtils.isEmpty(colorText)) {
                        mLayoutEssay.setColorText(mCurrPlaySectenceIndex, colorText);
                        mLayoutDialogue.setColorText(mCurrPlaySectenceIndex, colorText);
                    }
                    // The same ×20 rounding as playNextOrRepeatStep decides the background: 80 or
                    // more uses the high-score image. The shown number is converted separately by
                    // getExamScore.
                    int finalScore = (int) ((score * 20) + 0.5F);
                    if (finalScore >= 80) {
                        mLayoutShowScore.setBackgroundResource(R.mipmap.hig_score_tips);
                    } else {
                        mLayoutShowScore.setBackgroundResource(R.mipmap.low_score_tips);
                    }
                    score = ScoreUtils.getExamScore(100, score);
                    mRbvScoreProg.setProg(100, score);
                    String scoreText = score + "";
                    scoreText = StringUtils.removeLastZero(scoreText);
                    String showText = scoreText + "分";
                    //处理分值显示
                    int len = showText.length(), bigCharLen = showText.length() - 1;
                    Spannable wordtoSpan = new SpannableString(showText);
                    wordtoSpan.setSpan(new AbsoluteSizeSpan(20, true), 0, bigCharLen,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    wordtoSpan.setSpan(new AbsoluteSizeSpan(14, true), bigCharLen, len,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTvScore.setText(wordtoSpan);
                    //跳成绩单
                    if (wasJump2ScoreDetail) {
                        playAnswerAnimAndAudio();
                    } else {
                        wasCorrectOrFailAudioPlayFinshed = false;
                        File audioFile = EtsUtils.getAudioCorrectPath(finalScore >= 80);
                        if (isIntelligentModel && getPointCount() < 2) {
                            mFlowWorkManager.playAudioFile(audioFile, 0, "智能点评");
                        } else {
                            mFlowWorkManager.playAudioFile(audioFile, 0, "显示评分");
                        }
                        wasPlayTipsAudio = true;
                    }
                }
            }
        });
    }

    /**
     * 播放动画和语音
     */
    private void playAnswerAnimAndAudio() {
        FileLogUtils.e(LOG_TAG, "playAnswerAnimAndAudio");
        //初始动画位置
        AnimatorSet animatorSet = new AnimatorSet();
        // The panel slides from one display height down to the display height minus 50 dp and
        // minus twice mLlContent's height, while fading in.
        int minPadding = DisplayUtils.getDisplayHeight()
                - UIUtils.dip2px(50) - mLlContent.getHeight() - mLlContent.getHeight();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(DisplayUtils.getDisplayHeight(), minPadding);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float val = (float) valueAnimator.getAnimatedValue();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLayoutShowScore.getLayoutParams();
                layoutParams.topMargin = (int) val;
                mLayoutShowScore.setLayoutParams(layoutParams);
            }
        });
        ObjectAnimator animator = ObjectAnimator.ofFloat(mLayoutShowScore, "alpha", 0, 1);
        animatorSet.playTogether(valueAnimator, animator);
        DialoguePaperItemBean dialoguePaperItemBean = mData.get(mCurrPlaySectenceIndex);
        AnswerBean answerBean = dialoguePaperItemBean.getmAnswerBean();
        // With no answer, the defaults are score 0, all sub-scores 0 and random true; these choose
        // the feedback audio.
        int finalScore = 0;
        boolean finalIsRandom = true;
        float finalFull = 0, finalAccuracy = 0, finalFluency = 0, finalStressed = 0;
        if (answerBean != null) {
            finalScore = (int) ((answerBean.getmCurrScore() * 20) + 0.5F);
            finalIsRandom = answerBean.isRandom();
            finalFull = answerBean.getmFull();
            finalAccuracy = answerBean.getmAccuracy();
            finalFluency = answerBean.getmFluency();
            finalStressed = answerBean.getmStress();
        }
        wasAnimPlayFinshed = false;
        final File mAudioPath = EtsUtils.getAudioPathByScore(finalFluency, finalAccuracy, finalFull, finalStressed, wasOverTime, finalIsRandom, finalScore);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Only on the first intelligent-mode attempt is a comment audio played. Its end
                // reaches playFinshed, which moves to the next or repeat step.
                if (isIntelligentModel && getPointCount() < 2) {
                    wasCorrectOrFailAudioPlayFinshed = false;
                    mTvPlayTip.setText("智能点评");
                    wasPlayScoreAudio = true;
                    mFlowWorkManager.playAudioFile(mAudioPath, 0, "智能点评");
                } else {
                    mTvPlayTip.setText("显示评分");
                }
                mLayoutShowScore.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // During the final jump, the score page opens only when the feedback audio has
                // also ended. Otherwise wasAnimPlayFinshed is left for playFinshed to act on.
                if (wasJump2ScoreDetail) {
                    if (wasCorrectOrFailAudioPlayFinshed) {
                        wasAnimPlayFinshed = false;
                        jump2ScoreDetail();
                        wasCorrectOrFailAudioPlayFinshed = false;
                    } else {
                        //等提示音播放完成后再跳成绩单
                        wasAnimPlayFinshed = true;
                    }
                } else {
                    // In fast mode, or after a retry, the panel hides and the next sentence starts
                    // as soon as the animation ends. On the first intelligent attempt the comment
                    // audio drives the step instead.
                    if (!isIntelligentModel || getPointCount() > 1) {
                        hideAnswerAnim();
                        jumpNextStep();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (wasJump2ScoreDetail) {
                    if (wasCorrectOrFailAudioPlayFinshed) {
                        wasAnimPlayFinshed = false;
                        jump2ScoreDetail();
                        wasCorrectOrFailAudioPlayFinshed = false;
                    } else {
                        //等提示音播放完成后再跳成绩单
                        wasAnimPlayFinshed = true;
                    }
                } else {
                    if (!isIntelligentModel || getPointCount() > 1) {
                        hideAnswerAnim();
                        jumpNextStep();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // On the last sentence, when no retry will follow (fast mode, a score of 80 or more, or
        // already retried), the batch sync starts instead of the animation. The animation runs
        // later through showAnswerData once the sync succeeds.
        if (((mCurrPlaySectenceIndex == mData.size() - 1) && (!isIntelligentModel || finalScore >= 80 || getPointCount() > 1))
                && !wasJump2ScoreDetail) {
            startSyncAnswer();
        } else {
            animatorSet.start();
        }
        animatorSet.setDuration(500);
        mLayoutEssay.setHightText(mCurrPlaySectenceIndex);
        mLayoutDialogue.setHightText(mCurrPlaySectenceIndex);
    }

    /**
     * 跳到成绩单
     */
    private void jump2ScoreDetail() {
        FileLogUtils.i(LOG_TAG, "jump2ScoreDetail : begin");
        // The flag is cleared first so that onResume and the audio or animation paths cannot open
        // the score page a second time.
        wasJump2ScoreDetail = false;
        if (mHomeworkListItemRes != null) {
            // The homework timer stops and is reported with reset 1 and end 0.
            stopTimeout(1, 0);
        }
        Intent intent = new Intent(this, BookRepeatScoreDetailAct.class);
        intent.putExtra("key_set_mock_bean", mSetMockBean);
        intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
        intent.putExtra("key_is_jump_form_exam", true);
        // Request code 0; onActivityResult closes this page unless the score page returns
        // RESULT_CANCELED.
        startActivityForResult(intent, 0);
        FileLogUtils.i(LOG_TAG, "jump2ScoreDetail : end");
    }

    /**
     * 停止进度条动画
     */
    private void stopProgAnim() {
        FileLogUtils.i(LOG_TAG, "stopProgAnim : begin");
        // Posted to the UI thread because it is also reached from sync and animation callbacks. It
        // removes the spinner and empties the ring.
        try {
            UIUtils.runUiThread(new Runnable() {
                @Override
                public void run() {
                    mPlayProg.clearAnimation();
                    mPlayView.setProg(10, 0);
                    mPlayProg.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        FileLogUtils.i(LOG_TAG, "stopProgAnim : end");
    }

    /**
     * 播放进度条动画
     */
    private void playProgAnim() {
        FileLogUtils.i(LOG_TAG, "playProgAnim : begin");
        // A second call while the spinner is up does nothing. Otherwise pending ticks are dropped
        // and the current step is stopped, so no playback runs under the spinner.
        if (mPlayProg.getVisibility() == View.VISIBLE) {
            FileLogUtils.i(LOG_TAG, "playProgAnim : return as mPlayProg.VISIBLE");
        } else {
            mMainHandler.removeCallbacksAndMessages(PLAY_TIMER_WHAT);
            mMainHandler.removeCallbacksAndMessages(PLAY_WAIT_WHAT);
            if (mFlowWorkManager != null) {
                mFlowWorkManager.stopStep();
            }
            mPlayView.setProg(10, 0);
            mPlayProg.setVisibility(View.VISIBLE);
            mPlayProg.startAnimation(EtsUtils.getRotateAnimation());
            mTvPlayTip.setText("评分中...");
            FileLogUtils.i(LOG_TAG, "playProgAnim : end");
        }
    }

    private void playWait() {
        // The countdown runs from the start time down to 0 in 200 ms steps. For example a start of
        // 2 s takes ten ticks, and the ring shows the remaining part of the maximum.
        mCurrPlayTime -= 200;
        if (wasRecordWait) {
            mPlayView.setmProgColor(this.getResources().getColor(R.color.record_circle_prog_color));
            mPlayView.setCenterBg(R.mipmap.icon_recording1);
        } else {
            mPlayView.setmProgColor(this.getResources().getColor(R.color.system_color));
            mPlayView.setCenterBg(R.mipmap.play_step);
        }
        mTvPlayTip.setText(StringUtils.strEmpty(mTag) ? "" : mTag);
        // Below 200 ms remaining the ring is drawn empty, and at 0 or less the step is finished,
        // through the record or the wait path.
        if (mCurrPlayTime > 0) {
            if (mCurrPlayTime < 200) {
                mPlayView.setProg(mCurrMaxPlayTime, 0);
            } else {
                mPlayView.setProg(mCurrMaxPlayTime, mCurrPlayTime);
            }
            mMainHandler.sendEmptyMessageDelayed(PLAY_WAIT_WHAT, 200);
        } else {
            mPlayView.setProg(mCurrMaxPlayTime, 0);
            mMainHandler.removeMessages(PLAY_WAIT_WHAT);
            if (wasRecordWait) {
                mFlowWorkManager.finshedStepOnDialogueRecord();
            } else {
                mFlowWorkManager.finshedStep();
            }
        }
    }

    /**
     * 暂停和开始点击事件的处理
     */
    private void togglePlay() {
        FileLogUtils.i(LOG_TAG, "togglePlay : begin");
        // Presses are ignored when the manager has no current step, while comment audio plays or
        // while scoring is shown. The action is chosen by the step type and the current center
        // icon.
        EtsUtils.setStopRecordType(0);
        ChildPaperItemBean childPaperItemBean = mFlowWorkManager.getChildPaperItemBean();
        if (childPaperItemBean != null && !wasPlayScoreAudio && mPlayProg.getVisibility() != View.VISIBLE) {
            hideAnswerAnim();
            if (SchemaUtils.isRecord(childPaperItemBean.getmType())) {
                // On a record step, the recording icon means the recording was paused, so it
                // restarts the step from 0. Any other icon ends the recording early and hands it
                // to finshedStepOnDialogueRecord.
                if (mPlayView.getmCenterResId() == R.mipmap.recording) {
                    mPlayView.setCenterBg(R.mipmap.icon_recording1);
                    mFlowWorkManager.setWasDialogueStopRecord(false);
                    mFlowWorkManager.continueFlowWorkOnChildItemPaper(0);
                } else {
                    mMainHandler.removeCallbacksAndMessages(null);
                    mPlayView.setCenterBg(R.mipmap.recording);
                    mPlayView.setProg(10, 0);
                    mFlowWorkManager.finshedStepOnDialogueRecord();
                }
            } else {
                if (mPlayProg.getVisibility() != View.VISIBLE) {
                    mMainHandler.removeCallbacksAndMessages(null);
                    // The play-step icon means playback is running, so this pauses it. The play
                    // icon resumes it or shows a parked result. The recording icon restarts the
                    // step from 0.
                    if (mPlayView.getmCenterResId() == R.mipmap.play_step) {
                        mFlowWorkManager.stopStep();
                        mPlayView.setProg(10, 0);
                        mPlayView.setCenterBg(R.mipmap.btn_play_icon);
                    } else if (mPlayView.getmCenterResId() == R.mipmap.btn_play_icon) {
                        if (wasShowAnswer) {
                            wasShowAnswer = false;
                            playProgAnim();
                            showPointResult();
                        } else {
                            mPlayView.setCenterBg(R.mipmap.play_step);
                            wasFinshedCurrFlowwork = false;
                            // Playback resumes at the whole seconds already played. For example
                            // after 4200 ms elapsed it continues from second 4.
                            mFlowWorkManager.continueFlowWorkOnChildItemPaper(mCurrProgMaxPlayTime / 1000);
                        }
                    } else if (mPlayView.getmCenterResId() == R.mipmap.recording) {
                        mPlayView.setCenterBg(R.mipmap.play_step);
                        wasFinshedCurrFlowwork = false;
                        mFlowWorkManager.continueFlowWorkOnChildItemPaper(0);
                    } else if (mPlayView.getmCenterResId() == R.mipmap.icon_recording1) {
                        mPlayView.setCenterBg(R.mipmap.btn_play_icon);
                        mMainHandler.removeCallbacksAndMessages(null);
                    }
                }
            }
            FileLogUtils.i(LOG_TAG, "togglePlay : end");
        } else {
            FileLogUtils.i(LOG_TAG, "togglePlay : return first");
        }
    }

    /**
     * 退出
     */
    private void exitChangele() {
        // Dropping the child bean makes any late step callback fail isNotCurrFlowwork. Timing
        // stops with end set to 1 before the page finishes.
        mChildPaperBean = null;
        stopTimeout(0, 1);
        finish();
        hidenLoadProgress();
    }

    /**
     * 取消退出
     */
    private void cancleChange() {
        // Fades out the exit panel in 200 ms and leaves it invisible when the fade ends or is
        // cancelled.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mLayoutExit, "alpha", 1, 0);
        objectAnimator.setDuration(200);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mLayoutExit.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mLayoutExit.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimator.start();
    }

    /**
     * 重置
     */
    private void resetChanage() {
        // Reset clears every stored answer, drops all pending ticks, stops the current step and
        // reloads the repeat mode. It then reruns the countdown from 3 with the attempt record set
        // back to ";".
        EtsUtils.setStopRecordType(0);
        for (DialoguePaperItemBean dialoguePaperItemBean : mData) {
            dialoguePaperItemBean.setmAnswerBean(null);
        }
        mMainHandler.removeCallbacksAndMessages(null);
        isIntelligentModel = EtsUtils.getRepeatMode();
        mFlowWorkManager.setRepeatModel(isIntelligentModel);
        mFlowWorkManager.stopStep();
        mCurrPlayTime = 0;
        mFlowworkId = ";";
        wasJump2ScoreDetail = false;
        mPlayView.setCenterBg(R.mipmap.btn_play_icon);
        wasPlayTipsAudio = false;
        mCountDown = 3;
        playCountDownAnim();
        hideAnswerAnim();
        stopProgAnim();
        mFlowWorkManager.setmCurrOperChildItemIndex(0);
        mCurrPlaySectenceIndex = 0;
        mLineProg.initProgress(mData.size(), mCurrPlaySectenceIndex);
        mLayoutEssay.clearAllColorText();
        mLayoutEssay.setHightText(-1);
        // The dialogue text is rebuilt from mData to remove its colors, while the essay has its
        // colors cleared in place.
        mLayoutDialogue.setDialogueText(mData);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mLayoutExit, "alpha", 1, 0);
        objectAnimator.setDuration(200);
        objectAnimator.start();
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mLayoutExit.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mLayoutExit.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // The homework time used so far is reported as finished, and counting restarts from zero.
        resetTimeout();
    }

    @Override
    public void back() {
        // The exit panel opens only when no exit panel, countdown, score panel or dialog is
        // showing.
        if (mLayoutExit.getVisibility() != View.VISIBLE
                && mLayoutCountDown.getVisibility() != View.VISIBLE
                && mLayoutShowScore.getVisibility() != View.VISIBLE
                && !DialogUtils.isShow()) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mLayoutExit, "alpha", 0, 1);
            objectAnimator.setDuration(400);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    mLayoutExit.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            objectAnimator.start();
        }
    }

    /**
     * 注册音量广播
     */
    public void registerSoundReceiver() {
        // Volume changes are forwarded only while the volume popup is showing.
        mSoundChanageRecevier = new SoundChanageRecevier(new SoundChanageRecevier.SoundChanageListener() {
            @Override
            public void onChanageSound(int currVolumne, int maxVolume) {
                if (mChanageSoundPop != null && mChanageSoundPop.isShowing()) {
                    mChanageSoundPop.chanageVolume(currVolumne, maxVolume);
                }
            }
        }, this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(mSoundChanageRecevier, filter);
    }

    public void showPopWindow() {
        if (mChanageSoundPop == null) {
            mChanageSoundPop = new ChanageSoundPop(this);
        }
        // The popup's play-status button is hidden.
        mChanageSoundPop.setPlayStatusBtnVisiable(false);
        mChanageSoundPop.showAtLocation(mLlRootView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onStop() {
        FileLogUtils.i(LOG_TAG, "onStop");
        //倒计时或评分中时不清除消息
        if (mLayoutCountDown.getVisibility() != View.VISIBLE
                && mPlayProg.getVisibility() != View.VISIBLE) {
            mMainHandler.removeCallbacksAndMessages(null);
        }
        super.onStop();
        if (mChanageSoundPop != null && mChanageSoundPop.isShowing()) {
            mChanageSoundPop.dismiss();
        }
        if (mFlowWorkManager != null) {
            // A running step is stopped unless scoring is in progress. Stopping during a recording
            // is marked with stop-record type 1.
            if (mPlayProg.getVisibility() != View.VISIBLE) {
                if (mFlowWorkManager.isRecord()) {
                    EtsUtils.setStopRecordType(1);
                }
                mFlowWorkManager.stopStep();
            }
            // Running icons are switched to their paused versions, so togglePlay resumes playback
            // or the recording on return.
            if (mPlayView.getmCenterResId() == R.mipmap.play_step) {
                mPlayView.setCenterBg(R.mipmap.btn_play_icon);
                mPlayView.setProg(10, 0);
            } else if (mPlayView.getmCenterResId() == R.mipmap.icon_recording1) {
                mPlayView.setCenterBg(R.mipmap.recording);
                mPlayView.setProg(10, 0);
            }
        }
        // Timing stops and is reported with reset and end both 0; onRestart continues it.
        if (mHomeworkListItemRes != null) {
            stopTimeout(0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the point manager started in initData, clears the stop-record type and releases
        // the receiver and the audio player.
        AudioStreamPointManager.stop();
        EtsUtils.setStopRecordType(0);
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
        // Any result other than RESULT_CANCELED from the score page is passed on to the caller and
        // closes this page.
        if (resultCode != RESULT_CANCELED) {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * 获取评分次数
     *
     * @return
     */
    public int getPointCount() {
        // Counts entries of the current index in mFlowworkId. The search moves forward by key
        // length minus 1, so a shared semicolon can start the next match. For ";0;1;1;" and index
        // 1: a match at 2, then a match at 4, then none from 6, giving 2.
        String key = ";" + mCurrPlaySectenceIndex + ";";
        int index = 0;
        int count = 0;
        while (index < mFlowworkId.length()) {
            index = mFlowworkId.indexOf(key, index);
            if (index == -1) {
                break;
            }
            count += 1;
            index += key.length() - 1;
        }
        return count;
    }

    /**
     * value == true : intelligentModel , else fastModel
     */
    public void toggleRepeatModel() {
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mIvRepeatModelMove.getLayoutParams();
        int leftMinMargin = 0;
        int leftMaxMargin = DisplayUtils.dp2Px(36);
        // The slider is only handled when it rests at either end, so a press during the 300 ms
        // slide is ignored. Only the stored mode changes; the running sentence keeps its mode.
        if (layoutParams.leftMargin == leftMinMargin || layoutParams.leftMargin == leftMaxMargin) {
            ValueAnimator valueAnimator = null;
            if (EtsUtils.getRepeatMode()) {
                EtsUtils.setRepeatModel(false);
                valueAnimator = ValueAnimator.ofInt(leftMinMargin, leftMaxMargin);
                UIUtils.showShortToast("已切换速读模式，下个句子开始生效");
            } else {
                EtsUtils.setRepeatModel(true);
                valueAnimator = ValueAnimator.ofInt(leftMaxMargin, leftMinMargin);
                UIUtils.showShortToast("已切换智能模式，下个句子开始生效");
            }
            valueAnimator.setDuration(300);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    layoutParams.leftMargin = (int) valueAnimator.getAnimatedValue();
                    mIvRepeatModelMove.setLayoutParams(layoutParams);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    initRepeatModel();
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * 初始化智能跟读及速读
     */
    public void initRepeatModel() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mIvRepeatModelMove.getLayoutParams();
        // Sets label colors and the slider margin from the stored mode: intelligent puts the
        // slider at 0, fast puts it at 36 dp.
        if (EtsUtils.getRepeatMode()) {
            mTvRepeatModelIntelligent.setTextColor(0xFFFFFFFF);
            mTvRepeatModelFastRead.setTextColor(0xFFBBBBBB);
            layoutParams.leftMargin = 0;
        } else {
            mTvRepeatModelIntelligent.setTextColor(0xFFBBBBBB);
            mTvRepeatModelFastRead.setTextColor(0xFFFFFFFF);
            layoutParams.leftMargin = DisplayUtils.dp2Px(36);
        }
    }

    /**
     * Receives FlowWorkManager callbacks. Only play, wait, record, the finish and score callbacks,
     * the sound wave, the permission callback, the pack error, the highlight and the item lookup
     * do anything; the rest are empty or return fixed values.
     */
    class MyExamViewOperHelper implements ExamViewOperHelper {

        @Override
        public ExamSurfaceView getSurfaceView() {
            return null;
        }

        @Override
        public void play(int max, String tag, int startTime) {
            ChildPaperItemBean childPaperItemBean = mFlowWorkManager.getChildPaperItemBean();
            // The start time is given in seconds. When the step has a "from,to" play parameter,
            // the ring covers (to − from) seconds and the current time is shifted back by from,
            // but not below 0. For example "1.5,4.5" with a start of 0 gives current 0 and max
            // 3000.
            mCurrProgMaxPlayTime = startTime * 1000;
            mCurrPlayTime = mCurrProgMaxPlayTime;
            mTag = tag;
            if (childPaperItemBean != null && !StringUtils.strEmpty(childPaperItemBean.getmPlayParams())) {
                String dataArr[] = childPaperItemBean.getmPlayParams().split(",");
                if (dataArr.length == 2) {
                    mCurrPlayTime -= (int) (StringUtils.parseFloat(dataArr[0]) * 1000);
                    if (mCurrPlayTime < 0) {
                        mCurrPlayTime = 0;
                    }
                    mCurrMaxPlayTime = (int) ((StringUtils.parseFloat(dataArr[1]) - StringUtils.parseFloat(dataArr[0])) * 1000);
                }
            } else {
                // Without play parameters, the given maximum in seconds is used and the current
                // time stays at the start time.
                mCurrMaxPlayTime = max * 1000;
            }
            mMainHandler.sendEmptyMessageDelayed(PLAY_TIMER_WHAT, 200);
        }

        @Override
        public void clearMsg() {

        }

        @Override
        public void hidenSuferView() {

        }

        @Override
        public void showSuferView() {

        }

        @Override
        public void finsheExam() {
            FileLogUtils.i(LOG_TAG, "finsheExam:" + mCurrPlaySectenceIndex + "," + wasGetScoreFinshed);
            // Callbacks for a sentence that is no longer current are ignored. Otherwise the
            // spinner is started through the handler and the result is shown only if the score
            // callback came first.
            if (isNotCurrFlowwork()) {
                FileLogUtils.i(LOG_TAG, "finsheExam  isNotCurrFlowwork");
            } else {
                if (mCurrPlaySectenceIndex < mData.size()) {
                    mMainHandler.sendEmptyMessage(PLAY_PROG_ANIM_WHAT);
                    if (wasGetScoreFinshed) {
                        wasGetScoreFinshed = false;
                        wasFinshedCurrFlowwork = false;
                        showPointResult();
                    } else {
                        wasFinshedCurrFlowwork = true;
                    }
                }
            }
        }

        @Override
        public void setSubjectBg(String subjectBg) {

        }

        @Override
        public void wait(int startTime, int maxTime, String tag) {
            // The countdown runs from the start time in seconds; playWait ends it with
            // finshedStep.
            mCurrMaxPlayTime = maxTime * 1000;
            mCurrPlayTime = startTime * 1000;
            mTag = tag;
            wasRecordWait = false;
            mMainHandler.sendEmptyMessageDelayed(PLAY_WAIT_WHAT, 200);
        }

        @Override
        public void record(int startTime, int maxTime, String tag) {
            // Starting a record step clears the feedback and the score-arrived flags, so a score
            // left from an earlier attempt cannot be shown for this one.
            wasRecordWait = true;
            mCurrMaxPlayTime = maxTime * 1000;
            mCurrPlayTime = startTime * 1000;
            mTag = tag;
            wasPlayTipsAudio = false;
            wasGetScoreFinshed = false;
            mMainHandler.sendEmptyMessageDelayed(PLAY_WAIT_WHAT, 200);
        }

        @Override
        public void examPointFinshed() {

        }

        @Override
        public float chanageScore() {
            return 0;
        }

        @Override
        public void answerOver() {

        }

        @Override
        public void examPackError() {

        }

        @Override
        public void toastTips(String msg) {

        }

        @Override
        public void showSoundWave(long millisecond, final int mVolume) {
            UIUtils.runUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mPlayRipple != null) {
                        // The ripple runs only while recording and when the reported volume is
                        // above 2850.
                        if (mVolume > 2850 && mFlowWorkManager.isRecord()) {
                            mPlayRipple.startRippleAnimation();
                        } else {
                            mPlayRipple.stopRippleAnimation();
                        }
                    }
                }
            });
        }

        @Override
        public void showRecordPermissionForbidden() {
            // All pending ticks are dropped and the play view is reset before a report is sent and
            // the permission dialog is shown.
            mMainHandler.removeCallbacksAndMessages(null);
            UIUtils.runUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mChanageSoundPop != null) {
                        mChanageSoundPop.dismiss();
                    }
                    mPlayView.setCenterBg(R.mipmap.btn_play_icon);
                    mPlayView.setProg(10, 0);
                }
            });
            LogCollectorReportRequest.init().setType("practice").setRecordPermissionForbiddenParams().sendReport();
            DialogUtils.showRecordPermissionForbiddenDlg(BookRepeatExamAct.this, null);
        }

        @Override
        public void executePause(ChildPaperItemBean childPaperItemBean) {

        }

        @Override
        public int getCurrPageIndex() {
            return 0;
        }

        @Override
        public void finsheChildPaperExam(String paperId, String subjectId, boolean overTime, DialoguePaperItemBean dialoguePaperItemBean) {
            FileLogUtils.i(LOG_TAG, "finsheChildPaperExam  " + paperId + "," + subjectId + ","+wasFinshedCurrFlowwork);
            // The same stale-callback check as finsheExam. The over-time flag is stored before the
            // result is shown, because showAnswerData reads it.
            if (isNotCurrFlowwork()) {
                FileLogUtils.i(LOG_TAG, "finsheChildPaperExam  isNotCurrFlowwork");
            } else {
                if (!NetworkUtils.isNetworkConnected()) {
                    UIUtils.showShortToast("网络异常，请检查！");
                }
                wasOverTime = overTime;
                // The result is shown now only if the step sequence has already finished and the
                // paper and subject ids match. Otherwise wasGetScoreFinshed is set so that
                // finsheExam shows it.
                if (wasFinshedCurrFlowwork
                        && mDialoguePaperBean.getmPaperId().equals(paperId)
                        && mDialoguePaperBean.getmSubjectId().equals(subjectId)) {
                    wasFinshedCurrFlowwork = false;
                    wasGetScoreFinshed = false;
                    showPointResult();
                } else {
                    wasGetScoreFinshed = true;
                }
            }
        }

        @Override
        public void jumpNextFlowwork(ChildPaperItemBean childPaperItemBean) {
            UIUtils.runUiThread(new Runnable() {
                @Override
                public void run() {
                    // Marks the current sentence with the extra true flag in both views, on the UI
                    // thread.
                    if (mLayoutEssay != null) {
                        mLayoutEssay.setHightText(mCurrPlaySectenceIndex, true);
                    }
                    if (mLayoutDialogue != null) {
                        mLayoutDialogue.setHightText(mCurrPlaySectenceIndex, true);
                    }
                }
            });
        }

        @Override
        public void examPackErrorOnSelect(int type) {
            showPackError();
        }

        @Override
        public void chanageText(ChildPaperItemBean childPaperItemBean) {

        }

        @Override
        public void sectionScoreFinshed(ChildPaperItemBean childPaperItemBean) {

        }

        @Override
        public void sectionUploadPointFinshed(int currPageIndex, int currTextIndex) {

        }

        @Override
        public void scoreError(int sectionIndex, int sectionItemIndex, int currOperIndex, int type, String msg) {

        }

        @Override
        public void finsheSectionExam(int currPageIndex, int currTextIndex) {

        }

        @Override
        public void loadPager(ChildPaperItemBean childPaperItemBean) {

        }

        @Override
        public void nextStep() {

        }

        @Override
        public void preStep() {

        }

        @Override
        public void playOrStop() {

        }

        @Override
        public DialoguePaperItemBean getDialogueItemById(String paperId, String subjectId, String seq) {
            // Searches the paper's own list for the matching sequence and returns null when the
            // paper or subject differ or no item matches.
            if (mDialoguePaperBean.getmPaperId().equals(paperId) && mDialoguePaperBean.getmSubjectId().equals(subjectId)) {
                for (DialoguePaperItemBean dialoguePaperItemBean : mDialoguePaperBean.getmPaperItemList()) {
                    if (dialoguePaperItemBean.getmSeq().equals(seq)) {
                        return dialoguePaperItemBean;
                    }
                }
            }
            return null;
        }
    }

    /**
     * 资源包错误，退出本页
     */
    public void showPackError() {
        // Confirming sets result 214, finishes the page and deletes the paper's downloaded files.
        DialogUtils.showPackErrorDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(214);
                finish();
                PaperUtils.getInstance().deletePaperFileDir(mDialoguePaperBean);
            }
        });
    }

    /**
     * 当前的flowworkid是否与对话的一致
     *
     * @return
     */
    private boolean isNotCurrFlowwork() {
        // Compared by identity: a callback counts as current only if the manager still holds the
        // same child bean and the same sentence item as the page's current index. Any missing
        // object or an index past the end also counts as not current.
        return mChildPaperBean == null
                || mFlowWorkManager == null
                || mData == null
                || mData.size() == 0
                || mCurrPlaySectenceIndex >= mData.size()
                || mChildPaperBean != mFlowWorkManager.getmChildPaperBean()
                || mData.get(mCurrPlaySectenceIndex) != mFlowWorkManager.getmDialoguePaperItemBean();
    }

    private void setTimeout() {
        // Shows the used time in the second top-bar slot, formatted by DateUtils.
        mIvTopBarRightSecond.setVisibility(View.VISIBLE);
        mTvTopBarRightSecond.setVisibility(View.VISIBLE);
        mIvTopBarRightSecond.setImageResource(R.mipmap.ic_top_timeout);
        String textDownStr = DateUtils.getTimeCountFormat(mCurrentUseTime);
        mTvTopBarRightSecond.setText(textDownStr);
        mTvTopBarRightSecond.setTextSize(11);
        mTvTopBarRightSecond.setTextColor(ContextCompat.getColor(this, R.color.color_b1));
    }

    private void startTimeout(boolean isFromRestart) {
        // Guarded by isStartTime so repeated calls do not start a second tick chain. After a
        // restart it continues from the stored seconds; otherwise it starts at 0.
        if (!isStartTime && mTimeHandler != null) {
            isStartTime = true;
            if (isFromRestart) {
                mCurrentUseTime = EtsUtils.getWorkUseTime(mWorkId, mWorkResId);
            } else {
                mCurrentUseTime = 0;
            }
            setTimeout();
            mTimeHandler.removeMessages(FLAG_TIME_OUT_MSG);
            mTimeHandler.sendEmptyMessageDelayed(FLAG_TIME_OUT_MSG, 1000);
        }
    }

    private void stopTimeout(int reset, int end) {
        // Does nothing unless timing is running. It stops the ticks and reports the current
        // seconds with the given reset and end values.
        if (isStartTime) {
            isStartTime = false;
            mTimeHandler.removeMessages(FLAG_TIME_OUT_MSG);
            sendUseTime(reset, end);
        }
    }

    private void resetTimeout() {
        // Reports the time so far as ended, zeroes both the counter and the stored value, and
        // starts ticking again. isStartTime is left as it was.
        if (mTimeHandler != null) {
            mTimeHandler.removeMessages(FLAG_TIME_OUT_MSG);
            sendUseTime(0, 1);
            mCurrentUseTime = 0;
            EtsUtils.setWorkUseTime(mWorkId, mWorkResId, 0);
            setTimeout();
            mTimeHandler.sendEmptyMessageDelayed(FLAG_TIME_OUT_MSG, 1000);
        }
    }

    /**
     * 上传使用时间
     *
     * @param reset 是否重置学情
     */
    private void sendUseTime(int reset, int end) {
        // Sends the homework id, the resource id, the flags and the seconds; both response
        // callbacks are empty.
        SetUseTimeRequest request = new SetUseTimeRequest(this);
        request.setHomeworkId(mWorkId);
        request.setResourceId(mWorkResId);
        request.setReset(reset);
        request.setEnd(end);
        request.setUseTime(mCurrentUseTime);
        request.setUiDataListener(new UIDataListener<BaseRespone>() {
            @Override
            public void onSuccess(BaseRespone data) {

            }

            @Override
            public void onError(String errorCode, String errorMessage) {

            }
        });
        request.sendPostRequest();
    }
}
