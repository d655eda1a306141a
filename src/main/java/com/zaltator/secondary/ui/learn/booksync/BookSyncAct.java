/*
 * Runs a practice screen that pages through the items of one paper, loaded from either a mock set
 * or a homework entry, and lets the learner listen, answer, record and review scores item by item.
 * Items are grouped by section: mTotalData holds one list per section, mData is the list at
 * mSectionIndex, and every section change rebuilds the ViewPager adapter in dealCurrentLocalData
 * before selectCurrentChildPaper sets up the page. Much of the UI work goes through mMainHandler
 * into dispatchMsg, so player, recorder, web view and flow-manager callbacks post message codes
 * instead of changing views. Simple-read pages record and stream audio for scoring, flow-work
 * sections hand step control to a FlowWorkManager through MyFlowWorkOperView, and the remaining
 * kinds play audio and submit answers parsed from the page's web view. Answers are written into
 * the paper's section items and sent through PointUtils, and for homework a one-second timer
 * stores and reports the time spent.
 */
package com.zaltator.secondary.ui.learn.booksync;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.BookSyncAdapter;
import com.zaltator.secondary.listener.HtmlLoaderListener;
import com.zaltator.secondary.listener.OnAudioPlayStateChanageListener;
import com.zaltator.secondary.listener.OnSyncAnswerListener;
import com.zaltator.secondary.logic.AudioPlayHelper;
import com.zaltator.secondary.logic.AudioStreamPointManager;
import com.zaltator.secondary.logic.FlowWorkManager;
import com.zaltator.secondary.logic.RecorderHelper;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.model.audiostream.AudioStreamScorePack;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.BookSyncPracticeContentBean;
import com.zaltator.secondary.model.bean.ChildPaperBean;
import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.model.bean.DialoguePaperItemBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.bean.SyncPraciticeScoreBean;
import com.zaltator.secondary.model.event.PointExamUnlockEvent;
import com.zaltator.secondary.model.event.RecordExpiredEvent;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.homework.SetUseTimeRequest;
import com.zaltator.secondary.request.point.AudioSyncMobileRequestHelper;
import com.zaltator.secondary.request.point.PointRequestHelper;
import com.zaltator.secondary.request.point.PointWorkIsNotPraticeEvent;
import com.zaltator.secondary.request.report.DataMarkReportRequest;
import com.zaltator.secondary.request.report.LogCollectorReportRequest;
import com.zaltator.secondary.request.report.PointTimeInfo;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.common.DoingExerciseTipsAct;
import com.zaltator.secondary.ui.learn.helper.ExamViewOperHelper;
import com.zaltator.secondary.ui.main.LightingScreenAct;
import com.zaltator.secondary.ui.main.WorkCommitTipsAct;
import com.zaltator.secondary.utils.AudioUtils;
import com.zaltator.secondary.utils.DateUtils;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileConstantUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.PointUtils;
import com.zaltator.secondary.utils.RecordUtils;
import com.zaltator.secondary.utils.SchemaUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SysSharePrefUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.ThreadUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CircleProgressCenterStatuImg;
import com.zaltator.secondary.widget.ExamSurfaceView;
import com.zaltator.secondary.widget.RippleRelativeView;
import com.zaltator.secondary.widget.popwindow.WordSelectPop;
import com.zaltator.secondary.widget.webview.WordExamWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles taps for every view wired in initView and the section picker's item callback;
 * mMainHandler, LOG_TAG, the top-bar views and initTopBarView are not declared here and come down
 * through the superclass chain.
 */
public class BookSyncAct extends LightingScreenAct implements View.OnClickListener, WordSelectPop.OnPopItemClickListener {
    /**
     * dispatchMsg matches these two as the literals 1 and 2: code 1 advances the playback rings
     * every mProgSpaceTime milliseconds, and code 2 stops playback once the ring reports it is
     * full.
     */
    public static final int PLAY_TIMER_WHAT = 1;
    public static final int STOP_PLAY = 2;
    /**
     * Message codes for the flow-work panel, sent by MyFlowWorkOperView or by the step timers
     * re-posting themselves; dispatchMsg routes each one to a single method such as playTimer,
     * recordStep or playWait.
     */
    private static final int FLOW_WORK_PLAY_WHAT = 22;
    private static final int FLOW_WORK_STOP_WHAT = 23;
    private static final int FLOW_WORK_STEP_FINSH_WHAT = 24;
    private static final int FLOW_WORK_PAUSE_WAHT = 25;
    private static final int FLOW_WORK_RECORD_WHAT = 32;
    private static final int FLOW_WORK_GET_SCOREING_WHAT = 33;
    private static final int FLOW_WORK_WAIT_WHAT = 34;
    private static final int FLOW_WORK_ANSWER_WHAT = 35;
    /**
     * Simple-read recording countdown pair: code 37 lowers mStartTime by mProgSpaceTime per tick
     * and re-posts itself, and once it reaches zero it posts code 38, which stops the recorder.
     */
    private static final int RECORD_SIMPLE_READ_TIMER_WHAT = 37;
    private static final int STOP_RECORD_SIMPLE_READ_TIMER_WHAT = 38;
    /**
     * Carries the page index in arg1, so the answer panel is only shown if that page is still the
     * current one when the message is handled.
     */
    private static final int SHOW_SIMPLE_READ_ANSWER = 39;
    /**
     * Posted after the server's answers have been merged into the paper, so every attached page is
     * redrawn on the main thread.
     */
    private static final int FLUSH_DISPLAY_SHOW_WHAT = 40;
    /**
     * Sent with a 2000 ms delay by showFirstFinshedTips when the homework shows a rank;
     * SyncScoreFinishedEvent removes it again if the server reports completion first.
     */
    private static final int SHOW_FIRST_FINISH_TIP = 41;
    /**
     * Same value as the literal 500 used in isCanSimpleAudioRecord as the minimum gap between
     * accepted simple-read taps.
     */
    private static final int SIMPLE_AUDIO_RECORD_SPACE = 500; //简单朗读再次录音时长


    /**
     * Set as the HTML loader listener on each adapter built in dealCurrentLocalData; when a page
     * finishes loading in score-review mode it replays the stored answers onto that page through
     * showHistory.
     */
    class MyLoadHistoryListener implements HtmlLoaderListener {
        @Override
        public void loaderFinshed(File htmlFilePath, View loadWebView, ChildPaperItemBean bean, int currentItemPosition) {
            // Outside review mode a loaded page is left blank for a fresh attempt.
            if (wasWorkClickScore) {
                showHistory();
            }
        }
    }
    /**
     * What code for mTimeHandler, a separate handler from mMainHandler, so sharing the value 1
     * with PLAY_TIMER_WHAT does not mix the two queues.
     */
    private static final int FLAG_TIME_OUT_MSG = 1;//超时标记
    /**
     * Label placed before the formatted seconds in mTvTips during flow-work play and wait steps;
     * play and wait store the tag they receive (empty when null), record stores a fixed prompt.
     */
    private String mTag;
    //当前小节的数据
    private List<BookSyncPracticeContentBean> mData;
    //装全部数据
    private List<List<BookSyncPracticeContentBean>> mTotalData;
    /**
     * Root layout that setLayoutObserver watches to detect the soft keyboard from how much of it
     * falls outside the visible window frame.
     */
    private LinearLayout layoutContent;

    private ViewPager mViewPager;
    private BookSyncAdapter mAdapter;
    private PaperBean mPaperBean;
    /**
     * Count of items over all sections, used as the denominator of the progress text; for section
     * sizes 4, 3 and 5 it is 12.
     */
    private int mPageCount;
    /**
     * Helper bar holding the commit button and a second play ring; layoutChanged shows it just
     * above the keyboard and hides it again when the keyboard goes.
     */
    private LinearLayout mLayoutHelper;
    private LinearLayout mLayoutHelperPlay;
    private TextView mTvSubjectProg, mTvHelperPlayerStatus;
    private TextView mTvPreBlank, mTvNextBlank, mTvCommit, mTvTips;
    private TextView mTvHelpCommit,mTvCheckAnswer,mTvNeedImprove,mTvGoodAnswer;
    private CircleProgressCenterStatuImg mPlayViewHelper,mPlayView_CheckAnswer;
    private LinearLayout mLayoutAnswerResult;
    private CircleProgressCenterStatuImg mPlayView;
    private CircleProgressCenterStatuImg mCpcsiPlayBtn, mCpcsSimpleReadPlay, mCpcsSimpleReadRecord; //播放按钮
    private View mVProg, mViewSimpleReadScoreProg;
    private ImageView mIvReExcirse;
    private ImageView mIvNextStep;
    private ImageView mTvRestart;
    /**
     * 上次所选择的题目
     */
    private int mCurrentSelectIndex = 0;
    /**
     * Panel for check-answer items, where the learner reveals the reference answer and then grades
     * the attempt as good or needing work.
     */
    private FrameLayout mLayoutCheckanswer;
    private AudioPlayHelper mAudioPlayHelper;
    private RecorderHelper mRecorderHelper;
    /**
     * True between startPlay and stopPlay; the main, check-answer and helper play rings use it to
     * decide whether a tap starts or stops the item audio.
     */
    private boolean isPlay = false;
    /**
     * The first ripple belongs to the flow-work record button and follows showSoundWave; the
     * second belongs to the simple-read record button and follows the recorder's volume callback.
     */
    private RippleRelativeView mRippleRelativeView, mRrvSimpleReadBtn;
    /**
     * Drop-down list of all sections opened from the title; its item callback is onPopItemClick.
     */
    private WordSelectPop wordSelectPop;
    /**
     * Index into mTotalData of the section on screen; the score and history callbacks compare it
     * with their own section index to decide whether to touch visible views.
     */
    private int mSectionIndex;
    private FrameLayout mFlWbContent,mFlSimpleRead;
    /**
     * Kinds of answer display; the same values are posted by showHistory as message codes and
     * passed by redictPage as arg1, where 36 selects the check-answer path instead of a web view
     * answer.
     */
    private final int SHOW_LISTENING_LYRICS = 3;// 听写歌词
    private final int SHOW_LISTEN_JUDGE = 4;//听力判断
    private final int SHOW_FILL_IN_THE_BLANKS_ANSWER = 5;//显示跟读、填空答案
    private final int SHOW_CHOOSE_ANSWER = 6;// 选择的正确答案
    private final int ANSWER_EXIST_ERROR = 7;// 标记答案有错误
    private final int ANSWER_ALL_CORRECT = 8;// 标记答案全部正确
    /**
     * Blank navigation states posted by the web view listener: 9 disables previous, 16 disables
     * next, 17 enables both, 18 disables both.
     */
    private final int NOT_PRE_BLANK = 9;// 没有上一个空
    private final int NOT_NEXT_BLANK = 16;// 没有下一个空
    private final int HAVE_BLANK = 17;// 有空
    private final int HAVE_NO_BLANK = 18;// 没空
    /**
     * Posted after the keyboard hides so the extra bottom div added for scrolling is taken out of
     * the page again.
     */
    private final int REMOVE_DIV_HEIGHT = 19;// 移除多余的Div
    private final int SHOW_CHECK_ANSWER = 36;//显示参考答案
    /**
     * Largest extra bottom padding set in the web view so far; scrollTop only grows it, and it is
     * zeroed on page change and keyboard hide so it can be measured afresh.
     */
    private int mInitDivHeight = 0;// 文本div 初始高度
    /**
     * Seconds spent on the homework; startTimeout starts it from the larger of the stored local
     * value and the server value, and each timer tick adds one.
     */
    private int mCurrentUseTime;    // 用户上次停留时间
    private int mStopPageIndex = 0;// 记录作答时退出时停留的页码
    /**
     * Tick length in milliseconds shared by several timers: startPlay sets 100 when audio starts,
     * the simple-read record start sets 1000, and the flow-work timers use it as the delay before
     * finishing a step.
     */
    private int mProgSpaceTime = 10;//进度条时间间隔
    /**
     * One counter reused by several timers, so starting one overwrites another's value: audio
     * position in milliseconds counting up, simple-read remaining record time in milliseconds
     * counting down, and flow-work seconds.
     */
    private int mStartTime = 0; //开始时间
    /**
     * Display height cached by setLayoutObserver; a third of it is the hidden height above which
     * the keyboard counts as shown.
     */
    private int height;
    /**
     * Keeps startTimeout from posting a second tick chain on repeated onRestart calls and lets
     * stopTimeout report the time only once per run.
     */
    private boolean isStartTime;
    private boolean keyboardIsShow = false;
    /**
     * Set when the layout's bottom sits above the visible frame's bottom (a negative hidden
     * height); layoutChanged adds it to the helper bar's bottom margin.
     */
    private int mHideKeyBoardKHeight;
    /**
     * Category of the section on screen, taken from its first item in dealCurrentLocalData; most
     * page setup and answer parsing branch on it.
     */
    private String mCategory = "";
    private String mTitleStr = "";//标题
    /**
     * States of the flow-work panel; playTimer, recordStep and playWait only act when the state
     * matches theirs, so changing the state ends a running tick chain at its next tick.
     */
    private final int PLAY_STATU = 1, STOP_STATU = 2, WAIT_PASUE_STATU = 3, RECORDING_STATU = 4, WAIT_STATU = 5;
    /**
     * Starts as PLAY_STATU and is changed by togglePlayBtn, executeFlowStop and the
     * MyFlowWorkOperView callbacks.
     */
    private int mCurrStatu = PLAY_STATU;
    /**
     * Same value as the literal 21 used with startActivityForResult for the first-run tips screen
     * and checked in onActivityResult.
     */
    private final static int SHOW_TIPS_REQ_CODE = 21;
    private LinearLayout mLlFlowControllerPanel;
    private FrameLayout mFlCommonPanel;
    /**
     * Created once in startFlowwork and reused for every flow section, with the section switched
     * through setmSectionIndex and loadChildPaperJson.
     */
    private FlowWorkManager mFlowWorkManager;
    /**
     * Paper section index the flow checks read (score flags, answer lookup, section end); set from
     * the page item before a flow starts.
     */
    private int mFlowWorkSectionIndex;

    // 听力答案本地播放地址
    private String mAnswerPlayFilePath = null;
    /**
     * Next buttons for the flow panel, the simple-read panel and the common panel, each leading to
     * a different move: next section, next page, next page after an answer.
     */
    private Button mBtnNextSubject, mBtnSimpleReadNextSubject, mBtnCommonNextSubject;
    private TextView mTvSimpleReadGetScoreTips;

    /**
     * Built in initData once the paper is loaded; it syncs server answers and sends both typed and
     * recorded answers for scoring.
     */
    private PointUtils mPointUtils;
    /**
     * Set in onStop and cleared in onResume and initData; the recorder callbacks skip showing the
     * scoring spinner while it is set.
     */
    private boolean wasBackStopRecord = false; //标记返回是否是退出录音操作。
    private String mWorkId, mWorkResId, mCourseType, mEngineArea, mBaseFileName;
    private String mAnswerId;
    /**
     * Created once by getOnOperatorListener and attached to every web view, so each callback
     * checks the page position it receives against mCurrentSelectIndex.
     */
    private WordExamWebView.GetOperatorListener mGetOperatorListener;
    private MyLoadHistoryListener mMyLoadHistoryListener;
    /**
     * Exists only for homework; it drives the one-second use-time tick separately from
     * mMainHandler.
     */
    private Handler mTimeHandler;
    /**
     * Time of the last simple-read tap accepted by isCanSimpleAudioRecord; it starts at 0 so the
     * first tap always passes.
     */
    private long mSimpleAudioRecordSpaceTime = 0L;
    // book参数

    private SetMockBean mSetMockBean = null;
    /**
     * One of the two launch sources; onCreate closes the screen when both are null, and when both
     * are set the homework values win in initIntent.
     */
    private HomeworkListItemRes mHomeworkListItemRes = null;

    //作业是否点击查看分数
    private boolean wasWorkClickScore;
    /**
     * A value of 1 blocks redoing items that already have answers: the commit, record, grading and
     * restart taps show showWorkNoReExamDialog instead.
     */
    private int mWorkExamType;

    /**
     * Order matters: initIntent fills the beans checked next, and initView must build the pager,
     * adapter and popup before initData fills them with the paper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.act_booksync);
        //设置黑色字体图标。
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        //加载初始化数据
        initIntent();
        // With neither source there is no paper to locate, so the screen closes without building
        // any views.
        if (mSetMockBean == null && mHomeworkListItemRes == null) {
            FileLogUtils.i(LOG_TAG, "bean == null");
            finish();
        } else {
            //初始化控件
            initView();
            //初始化数据
            initData();
        }
    }

    /**
     * Creates mMainHandler in onCreate, on the main thread, so every message it receives is
     * handled there by dispatchMsg; then reads the serialized extras and copies ids, engine area,
     * file name and course type from the source present.
     */
    public void initIntent() {
        // Each message is forwarded unchanged; the codes are listed as constants at the top of the
        // class and handled in dispatchMsg.
        mMainHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                dispatchMsg(msg);
            }
        };

        // getSerializableExtra returns null for a missing key, which onCreate then treats as no
        // source.
        Intent intent = getIntent();
        if (intent != null) {
            mSetMockBean = (SetMockBean) intent.getSerializableExtra("key_set_mock_bean");
            mHomeworkListItemRes = (HomeworkListItemRes) intent.getSerializableExtra("key_homework_item_bean");
        }


        // Only the homework path sets mWorkId, the review flag and the exam type; for a mock set
        // they stay null, false and 0.
        if(mHomeworkListItemRes != null){
            mWorkId = mHomeworkListItemRes.getId();
            //获取作业是否查看分数
            wasWorkClickScore = mHomeworkListItemRes.isScoreClick();
            mWorkExamType = mHomeworkListItemRes.getExam();
            mWorkResId = mHomeworkListItemRes.getResource_id();
            mEngineArea = mHomeworkListItemRes.getEngine_area();
            mBaseFileName = mHomeworkListItemRes.getFileName();
            mCourseType = mHomeworkListItemRes.getmCourseType();
        }else if (mSetMockBean != null) {
            // The mock set's resource id is turned into a String by concatenation so both paths
            // hand the same types to PointUtils and the flow manager.
            mWorkResId = mSetMockBean.getResId()+"";
            mEngineArea = mSetMockBean.getEngineArea();
            mBaseFileName = mSetMockBean.getFileName();
            mCourseType = mSetMockBean.getmCourseType();
        }

        // Both helpers are shared instances; onDestroy releases them.
        mAudioPlayHelper = AudioPlayHelper.getInstance();
        mRecorderHelper = RecorderHelper.getInstance();
    }


    /**
     * Looks up every panel and wires its click listener to onClick, then builds a first adapter
     * over the empty mData; mPaperBean is still null here because initData loads it afterwards,
     * and dealCurrentLocalData replaces this adapter.
     */
    public void initView() {
        // The title comes from the mock set when present, otherwise from the homework entry.
        if (mSetMockBean != null) {
            mTitleStr = mSetMockBean.getName();
        } else if (mHomeworkListItemRes != null) {
            mTitleStr = mHomeworkListItemRes.getName();
        }

        //初始化头部布局
        initTopBarView("", mTitleStr, "");
        //设置头部下拉图标
        Drawable rightDraw = ContextCompat.getDrawable(this, R.mipmap.ic_top_arrow_black_bottom);
        // setCompoundDrawables draws a drawable at the bounds it already has, so the arrow is
        // sized to 12 dp square first.
        if (rightDraw != null) {
            rightDraw.setBounds(0, 0, DisplayUtils.dp2Px(12), DisplayUtils.dp2Px(12));
        }
        mTvTopBarTitle.setCompoundDrawables(null, null, rightDraw, null);
        mTvTopBarTitle.setGravity(Gravity.CENTER);
        mTvTopBarTitle.setCompoundDrawablePadding(UIUtils.dip2px(5));

        // Both lists start empty; convertPaper2PageList fills mTotalData and points mData at one
        // of its sections.
        mData = new ArrayList<BookSyncPracticeContentBean>();
        mTotalData = new ArrayList<>();
        layoutContent = (LinearLayout) findViewById(R.id.layout_content);
        mTvSubjectProg = (TextView) findViewById(R.id.tv_subject_prog);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mPlayView = (CircleProgressCenterStatuImg) findViewById(R.id.mplayview);
        mTvRestart = (ImageView) findViewById(R.id.tv_restart);
        mTvCommit = (TextView) findViewById(R.id.tv_commit);
        mTvPreBlank = (TextView) findViewById(R.id.tv_pre_blank);
        mTvNextBlank = (TextView) findViewById(R.id.tv_next_blank);
        mTvHelpCommit = (TextView) findViewById(R.id.tv_helper_commit);
        mTvHelperPlayerStatus = (TextView) findViewById(R.id.tv_helper_player_status);
        mPlayViewHelper = (CircleProgressCenterStatuImg) findViewById(R.id.iv_helper_player);
        mLayoutHelper = (LinearLayout) findViewById(R.id.ll_helper);
        mLayoutHelperPlay = (LinearLayout) findViewById(R.id.layout_helper_play);

        mFlWbContent = (FrameLayout) findViewById(R.id.fl_wb_content);

        //simple read
        mFlSimpleRead = (FrameLayout) findViewById(R.id.layout_simple_read);
        mCpcsSimpleReadPlay = (CircleProgressCenterStatuImg) findViewById(R.id.cpcs_simple_read_play_statu);
        mRrvSimpleReadBtn = (RippleRelativeView) findViewById(R.id.prv_simple_read_btn);
        mCpcsSimpleReadRecord = (CircleProgressCenterStatuImg) findViewById(R.id.cpcs_simple_read_record_statu);
        mViewSimpleReadScoreProg = findViewById(R.id.view_simple_read_prog);
        mTvSimpleReadGetScoreTips = (TextView) findViewById(R.id.tv_simple_read_get_score_tips);
        mBtnSimpleReadNextSubject = (Button) findViewById(R.id.btn_simple_read_next_subject);

        mFlCommonPanel = (FrameLayout) findViewById(R.id.fl_common_fun_panel);
        mLlFlowControllerPanel = (LinearLayout) findViewById(R.id.ll_flow_controller_panel);
        mCpcsiPlayBtn = (CircleProgressCenterStatuImg) findViewById(R.id.cpcs_play_statu);
        mVProg = findViewById(R.id.view_prog);
        mIvReExcirse = (ImageView) findViewById(R.id.iv_restart);
        mTvTips = (TextView) findViewById(R.id.tv_tips);
        mIvNextStep = (ImageView) findViewById(R.id.iv_next_step);
        mBtnNextSubject = (Button) findViewById(R.id.btn_next_subject);
        mTvCommit = (TextView) findViewById(R.id.tv_commit);
        mRippleRelativeView = (RippleRelativeView) findViewById(R.id.prv_btn);

        mLayoutCheckanswer = (FrameLayout) findViewById(R.id.layout_checkanswer);
        mPlayView_CheckAnswer = (CircleProgressCenterStatuImg) findViewById(R.id.mplayview_checkanswer);
        mTvCheckAnswer = (TextView) findViewById(R.id.tv_checkanswer);
        mTvNeedImprove = (TextView) findViewById(R.id.tv_needimprove);
        mTvGoodAnswer = (TextView) findViewById(R.id.tv_goodanswer);
        mLayoutAnswerResult = (LinearLayout) findViewById(R.id.layout_answerresult);


        // Listeners for the flow-work panel: play or pause, restart the flow, and the two
        // next-section controls.
        mCpcsiPlayBtn.setOnClickListener(this);
        mIvReExcirse.setOnClickListener(this);
        mIvNextStep.setOnClickListener(this);
        mBtnNextSubject.setOnClickListener(this);

        // 36 dp of space between pages so neighbouring cards stay apart while swiping.
        mViewPager.setPageMargin(DisplayUtils.dp2Px(36));
        setCenterBg(R.mipmap.stop_step);
        // Installs the keyboard watcher; it reads layoutContent, which is looked up above.
        setLayoutObserver();
        wordSelectPop = new WordSelectPop(this);
        // This adapter gets a null paper; it is only a placeholder until dealCurrentLocalData
        // builds one with data.
        mAdapter = new BookSyncAdapter(this, mViewPager, mData, mPaperBean);
        // mMyLoadHistoryListener is created later in initData, so this first adapter gets whatever
        // the field holds at this point.
        mAdapter.setmHtmlLoaderListener(mMyLoadHistoryListener);
        mAdapter.setWasWorkScoreClick(wasWorkClickScore);
        mViewPager.setAdapter(mAdapter);
        mBtnCommonNextSubject = (Button) findViewById(R.id.btn_next_subject_common);
        mBtnCommonNextSubject.setOnClickListener(this);
        wordSelectPop.setOnPopItemClickListener(this);

        mTvRestart.setOnClickListener(this);
        mTvTopBarTitle.setOnClickListener(this);
        mTvNextBlank.setOnClickListener(this);
        mTvPreBlank.setOnClickListener(this);
        mTvCommit.setOnClickListener(this);
        mTvHelpCommit.setOnClickListener(this);
        mPlayView.setOnClickListener(this);
        mPlayViewHelper.setOnClickListener(this);
        mTvCheckAnswer.setOnClickListener(this);
        mTvGoodAnswer.setOnClickListener(this);
        mTvNeedImprove.setOnClickListener(this);
        mPlayView_CheckAnswer.setOnClickListener(this);
        mCpcsSimpleReadPlay.setOnClickListener(this);
        mRrvSimpleReadBtn.setOnClickListener(this);
        mCpcsSimpleReadRecord.setOnClickListener(this);
        mBtnSimpleReadNextSubject.setOnClickListener(this);

    }

    /**
     * 初始化朗读进度条
     *
     * @param tag 源头
     */
    private void showSimpleReadProg(String tag) {
        // Puts the simple-read panel into its scoring state: both rings reset to 0 of 10, the
        // record ring made INVISIBLE so it keeps its space, the ripple removed and a rotating
        // spinner with a scoring label shown; callers run it on the UI thread.
        FileLogUtils.i(LOG_TAG, "showSimpleReadProg " + tag);
        mCpcsSimpleReadPlay.setProg(10, 0);
        mCpcsSimpleReadRecord.setProg(10, 0);
        mCpcsSimpleReadRecord.setVisibility(View.INVISIBLE);
        mRrvSimpleReadBtn.setVisibility(View.GONE);
        mTvSimpleReadGetScoreTips.setVisibility(View.VISIBLE);
        mTvSimpleReadGetScoreTips.setText("评分中...");
        mViewSimpleReadScoreProg.setVisibility(View.VISIBLE);
        mViewSimpleReadScoreProg.startAnimation(EtsUtils.getRotateAnimation());
    }

    /**
     * 隐藏进度条
     *
     * @param tag 源头
     */
    private void hideSimpleReadProg(String tag) {
        // Wraps the view changes in UIUtils.runUiThread because scoring results and errors reach
        // this method from callbacks, not only from page setup.
        FileLogUtils.i(LOG_TAG, "hideSimpleReadProg " + tag);
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                mViewSimpleReadScoreProg.clearAnimation();
                mViewSimpleReadScoreProg.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 初始化朗读进度条
     *
     */
    private void showProg() {
        // Scoring state for the flow-work panel: the play ring and both next controls are hidden
        // and the spinner with a scoring label takes their place until showFlowWorkAnswer hides
        // it.
        mCpcsiPlayBtn.setProg(10, 0);
        mCpcsiPlayBtn.setVisibility(View.GONE);
        mBtnNextSubject.setVisibility(View.GONE);
        mIvNextStep.setVisibility(View.GONE);
        mTvTips.setVisibility(View.VISIBLE);
        mTvTips.setText("评分中...");
        mVProg.setVisibility(View.VISIBLE);
        mVProg.startAnimation(EtsUtils.getRotateAnimation());
        mPlayViewHelper.setVisibility(View.GONE);
    }

    /**
     * 隐藏进度条
     *
     */
    private void hideProg() {
        // Undoes showProg and resets the helper ring to 0 of 10.
        mVProg.clearAnimation();
        mVProg.setVisibility(View.GONE);
        mPlayViewHelper.setVisibility(View.VISIBLE);
        mPlayViewHelper.setProg(10, 0);
        mPlayViewHelper.setVisibility(View.VISIBLE);
    }


    /**
     * Loads the paper, builds PointUtils, starts the audio-stream scorer and turns the paper into
     * section lists; an empty current list opens the package-error dialog, otherwise the first
     * unfinished item is shown and the server answers are fetched in the background.
     */
    public void initData() {
        wasBackStopRecord = false;
        // The paper is read from local files using whichever launch bean is set and the course
        // type.
        mPaperBean = PaperUtils.getInstance().getLocalPaperBean(mSetMockBean, mHomeworkListItemRes, mCourseType);
        // PointUtils gets the paper and the ids read in initIntent; for a mock set mWorkId is
        // null.
        mPointUtils = new PointUtils(mPaperBean, this, mWorkId, mCourseType, mWorkResId, mEngineArea);

        //设置resId、resArea
        EtsUtils.setExamResArea(mWorkResId, mEngineArea);
        // Started once per screen and stopped in onDestroy; startRecord sends each recording's
        // item info and audio chunks to it.
        AudioStreamPointManager.start(mPointUtils);

        // Must exist before dealCurrentLocalData, which hands it to each new adapter.
        mMyLoadHistoryListener = new MyLoadHistoryListener();

        //转换数据
        convertPaper2PageList();
        // An empty current section means the paper held no usable items, so the error dialog
        // offers to close the screen and delete the paper files.
        if (mData.size() == 0) {
            //包错了
            showPackError();
        } else {
            //获取当前当前页小节索引
            getCurrentPageIndex(mPaperBean);
            //处理当前页数据
            dealCurrentLocalData();
            // No item has been answered in this visit yet, so wasJumpAnswer returns true until
            // showAnswerWebView sets this.
            mAnswerId = null;
            // The popup shares the mTotalData lists, so later changes to their items show up when
            // it redraws.
            wordSelectPop.setData(mTotalData);

            // Removes simple-read scoring flags stored in an earlier session, so initSimpleReadUi
            // does not open a page on a spinner for a score that will not arrive.
            clearGetScoreMark();
            // Homework fetches its stored answers by work id and starts the use-time timer; a mock
            // set fetches answers through the other PointUtils call; both report to
            // syncAnswerListener.
            if(mHomeworkListItemRes != null){
                /**
                 * 获取作业的答案，并显示。
                 */
                mPointUtils.syncServerWorkAnswer(this, mWorkId, syncAnswerListener,false,mCourseType);

                //开启每秒更新时间
                mTimeHandler = new Handler(new Handler.Callback() {
                    // Each tick adds a second, schedules the next tick in 1000 ms, stores the
                    // total locally under the homework and resource ids and redraws the top-bar
                    // timer.
                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (msg.what) {
                            case FLAG_TIME_OUT_MSG:
                                mCurrentUseTime += 1;
                                mTimeHandler.sendEmptyMessageDelayed(FLAG_TIME_OUT_MSG, 1000);
                                //存入本地
                                EtsUtils.setWorkUseTime(mHomeworkListItemRes.getId(), mWorkResId, mCurrentUseTime);
                                //重新设置超时
                                setTimeout();
                                break;
                        }
                        return true;
                    }
                });
                //开启计时
                startTimeout();

            }else if(mSetMockBean != null){
                //同步服务器答案
                mPointUtils.syncServcerAnswer(syncAnswerListener,this,mCourseType);
            }
        }
    }


    /**
     * 转换试卷为页列表展示
     */
    private void convertPaper2PageList() {

        // Rebuilds the section lists from the paper each time, so server answers merged into the
        // paper show up after syncPaperBeanFinshed calls this again.
        mTotalData.clear();
        mTotalData.addAll(PaperUtils.getInstance().getBookSyncData(mPaperBean));

        // A stale section index falls back to an empty list, which callers treat as a broken
        // package; for example with 3 sections and mSectionIndex 3 mData becomes empty.
        if (mSectionIndex >= mTotalData.size()) {
            mData = new ArrayList<>();
        } else {//防止越界
            mData = mTotalData.get(mSectionIndex);
        }
        // The adapter swap is posted to the pager's queue, so it runs on the UI thread after the
        // current call returns.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.setmData(mData);
            }
        });

        // Sums the sizes of every section list; sizes 4, 3 and 5 give 12.
        mPageCount = 0;
        for (List<BookSyncPracticeContentBean> bookSyncPracticeContentBeenList : mTotalData) {
            mPageCount += bookSyncPracticeContentBeenList.size();
        }
    }

    /**
     * Only a successful sync triggers a rebuild; on failure the locally loaded answers stay on
     * screen.
     */
    private OnSyncAnswerListener syncAnswerListener = new OnSyncAnswerListener() {
        @Override
        public void onResult(boolean isOk) {
            if (isOk) {
                syncPaperBeanFinshed();
            }
        }
    };

    /**
     * 同步服务器完成
     */
    private void syncPaperBeanFinshed() {
        //重新转换数据
        convertPaper2PageList();
        if (mData.size() == 0) {
            //包错了
            showPackError();
        } else {
            // The redraw goes through the handler so it runs on the main thread even when the sync
            // result arrives on another thread.
            mMainHandler.sendEmptyMessage(FLUSH_DISPLAY_SHOW_WHAT);
        }
    }

	/**
	 * 清除顺序阅读题目的评分标记
	 */
	private void clearGetScoreMark() {
		// Walks every simple-read section of the paper and removes the stored scoring flag of each
		// of its items; other section kinds are left alone.
		if (mPaperBean != null) {
			List<SectionBean> sectionBeenList = mPaperBean.getmSectionBeanList();
			for (SectionBean sectionBean : sectionBeenList) {
				if (SchemaUtils.isSimpleReader(sectionBean.getmCategory())) {
					List<SectionItemBean> sectionItemBeens = sectionBean.getmSectionItemBean();
					for (SectionItemBean sectionItemBean : sectionItemBeens) {
						String simpleReadKey = getSimpleReadKey(mPaperBean.getmId(), sectionItemBean.getmOperId());
						SysSharePrefUtils.remove(simpleReadKey);
					}
				}
			}
		}
	}
	/***
	 * 获取顺序阅读评分标记的key
	 */
	private String getSimpleReadKey(String paperId, String sectionOperId) {
		// Key under which a simple-read item's scoring-in-progress flag is stored; paper id p1 and
		// item id q2 give simple_read_p1_q2.
		StringBuilder stringBuilder = new StringBuilder();
		return stringBuilder.append("simple_read_").append(paperId).append("_").append(sectionOperId).toString();
	}

	@Override
	public void onClick(View v) {
		// Routes each tap by view id; several cases first check mWorkExamType 1 together with
		// isPraticePage so an item that already has an answer cannot be redone.
		switch (v.getId()) {
			case R.id.tv_topbar_title:
				titleClick();
				break;
			case R.id.tv_restart:
				// Restart reloads the current card, refreshes it and selects it again, which
				// resets its panel and replays its audio.
				if(mWorkExamType == 1){
					DialogUtils.showWorkNoReExamDialog(BookSyncAct.this);
				}else{
					// The same call is made before every page switch in selectPage, so the card is
					// redrawn from the item's data.
					mAdapter.updateShowView(mCurrentSelectIndex, getCurrView(mCurrentSelectIndex), true);
					flushCardView(mCurrentSelectIndex);
					// 重新选中当前子页面
		 			selectCurrentChildPaper(mCurrentSelectIndex);
				}
				break;
			case R.id.btn_next_subject:
				nextSubject();
				break;
			case R.id.btn_next_subject_common:
				nextSubjectCommon();
				break;
			case R.id.iv_restart:
				if(mWorkExamType == 1){
					DialogUtils.showWorkNoReExamDialog(BookSyncAct.this);
				}else{
					// Expired homework keeps its answers but cannot run the flow again.
					if(mHomeworkListItemRes != null && mHomeworkListItemRes.isExpired()){
						DialogUtils.showOkDlg(BookSyncAct.this,"当前练习已过期或失效，无法继续练习。", "我知道了");
					}else{
						reExcirseFlowWork();
					}
				}
				break;
			// The main and check-answer rings toggle the item audio on isPlay.
			case R.id.mplayview:
			case R.id.mplayview_checkanswer:
				if(isPlay){
					stopPlay();
				}else{
					startPlay();
				}
				break;
			// The helper bar's ring, shown above the keyboard, toggles the same audio.
			case R.id.iv_helper_player:
				if(isPlay){
					stopPlay();
				}else{
					startPlay();
				}
				break;
			// The learner's own recording of the item, played by playUserRecord.
			case R.id.iv_play_record_icon:
				playUserRecord();
				break;
			// The top-bar commit and the helper-bar commit both collect answers from the web view
			// through commitGetAnswer.
			case R.id.tv_commit:
			case R.id.tv_helper_commit:
				// Exam type 1 refuses a second submission once the item has an answer.
				if(mWorkExamType == 1 && isPraticePage(mCurrentSelectIndex)){
					DialogUtils.showWorkNoReExamDialog(BookSyncAct.this);
				}else{
					commitGetAnswer();
				}
				break;
			// Reveals the reference answer: audio stops, the check button gives way to the good
			// and needs-work pair, and the web view is told to show the answer.
			case R.id.tv_checkanswer:
				WordExamWebView webView1 = getWebView(mCurrentSelectIndex);
				stopPlay();
				if (webView1 != null) {
					mTvCheckAnswer.setVisibility(View.GONE);
					mLayoutAnswerResult.setVisibility(View.VISIBLE);
					// 设置用在查看答案上
					webView1.setCheckAnswer();
				}
				break;
			// Self-grading: good submits 1 and needs-work submits 0; parseToAnswer compares with
			// 1, so 1 earns the item's full score and 0 earns nothing.
			case R.id.tv_goodanswer:
				if(mWorkExamType == 1 && isPraticePage(mCurrentSelectIndex)){
					DialogUtils.showWorkNoReExamDialog(BookSyncAct.this);
				}else{
					if(SchemaUtils.isCheckAnswer(mCategory)){
						// Resets the playback position and drops the pending code-1 tick so the
						// check-answer ring stops moving.
						mStartTime=0;
						mMainHandler.removeMessages(1);
						// commitAndSave hands parsing and upload to a background thread and
						// returns, so the button is enabled again before the answer is scored.
						mTvGoodAnswer.setEnabled(false);
						commitAndSave("1", mCurrentSelectIndex, mCategory, 1);
						mTvGoodAnswer.setEnabled(true);
						mPlayView_CheckAnswer.setCenterBg(R.mipmap.stop_step);
						mPlayView_CheckAnswer.setProg(10f, 0f);
					}
				}
				break;	
			// Needs-work mirrors good with answer 0.
			case R.id.tv_needimprove:
				if(mWorkExamType == 1 && isPraticePage(mCurrentSelectIndex)){
					DialogUtils.showWorkNoReExamDialog(BookSyncAct.this);
				}else{
					if(SchemaUtils.isCheckAnswer(mCategory)){
						mStartTime=0;
						mMainHandler.removeMessages(1);
						mTvNeedImprove.setEnabled(false);
						commitAndSave("0", mCurrentSelectIndex, mCategory, 1);
						mTvNeedImprove.setEnabled(true);
						mPlayView_CheckAnswer.setCenterBg(R.mipmap.stop_step);
						mPlayView_CheckAnswer.setProg(10f, 0f);
						
					}
				}
				break;
			// Both simple-read buttons pass through isCanSimpleAudioRecord, which rejects taps
			// within 500 ms of the last accepted one; the tag is only written to the log.
			case R.id.cpcs_simple_read_play_statu:
				if(isCanSimpleAudioRecord("play")){
					startSimpleReadPlay();
				}
				break;
			// The record tap is throttled first and then blocked for answered items under exam
			// type 1.
			case R.id.cpcs_simple_read_record_statu:
				if(isCanSimpleAudioRecord("record")){
					if(mWorkExamType == 1 && isPraticePage(mCurrentSelectIndex)){
						DialogUtils.showWorkNoReExamDialog(BookSyncAct.this);
					}else{
						startSimpleRecord();
					}
				}
				break;
			// The flow panel's main button steps through the states in togglePlayBtn.
			case R.id.cpcs_play_statu:
				if(mWorkExamType == 1 && isPraticePage(mCurrentSelectIndex)){
					DialogUtils.showWorkNoReExamDialog(BookSyncAct.this);
				}else{
					togglePlayBtn();
				}
				break;
			// Blank navigation is forwarded to the current page's web view, which answers through
			// blankFocus or the no-next and no-previous callbacks.
			case R.id.tv_next_blank:
				WordExamWebView webView = getWebView(mCurrentSelectIndex);
				if (webView != null) {
					webView.nextBlank(mCurrentSelectIndex);
				}
				break;
			case R.id.tv_pre_blank:
				WordExamWebView webView2 = getWebView(mCurrentSelectIndex);
				if (webView2 != null) {
					webView2.preBlank(mCurrentSelectIndex);
				}
				break;
			case R.id.btn_simple_read_next_subject:
				nextSimpleReadSubject();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 播放录音
	 */
	private void playUserRecord(){
		// Plays the learner's recording of the current item from the first stored answer: a
		// network address is streamed, otherwise the local wav named from the item's record and
		// the paper id is played, and a toast reports when neither plays.
		if (mData != null && mData.size() > mCurrentSelectIndex) {
			stopPlay();
			mStartTime = 0;
			BookSyncPracticeContentBean bookSyncPracticeContentBean = mData.get(mCurrentSelectIndex);
			List<AnswerBean> answerBeen = bookSyncPracticeContentBean.getAnswerBeen();
			if (answerBeen != null && !answerBeen.isEmpty()) {
				// Only the first answer is used; a page with no answers does nothing.
				AnswerBean answerBean = answerBeen.get(0);
				String url = answerBean.getmAnswer();
				// A network address is checked with checkUrlValid and then played; any exception
				// is printed and nothing else happens.
				if (StringUtils.isNetRecord(url)) {
					try {
						Uri uri = Uri.parse(url);
						AudioPlayHelper.getInstance().checkUrlValid(url);
						AudioPlayHelper.getInstance().play(uri);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// The record name is rewritten with the paper id, giving a path under the user
					// directory of the form /record/<name>.wav.
					String record = bookSyncPracticeContentBean.getRecord();
					record = StringUtils.getNewRecordName(record, mPaperBean.getmId());
					String fileName = "/record/" + record + ".wav";
					File file = new File(SystemConstant.APP_BASE_USER_DIR, fileName);
					if (file.exists()) {
						try {
							AudioPlayHelper.getInstance().play(file);
							// Returning here skips the toast below, which is reached when the file
							// is missing or playback throws.
							return;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					UIUtils.showShortToast("用户录音不存在 ....");
				}
			}
		}
	}
	
	/**
	 * 顺序阅读下一题按钮点击
	 */
	private void nextSimpleReadSubject() {
		// Moves on when there is a later page in this section or a later section at all; on the
		// section's last page the index passed is one past mData, and setViewPagerCurrentItem adds
		// one more when the adapter has a leading page.
		if (mTotalData != null && ((mCurrentSelectIndex + 1) < mData.size() || (mSectionIndex + 1) < mTotalData.size())) {
			setViewPagerCurrentItem(mCurrentSelectIndex + 1);
		} else {
			UIUtils.showShortToast("没有下一题了→_→");
		}
	}

	/**
	 * The record ring's centre image serves as its state: wait_record means idle, so the tap
	 * starts a recording; any other image means a recording is running, so the tap stops it.
	 */
	private void startSimpleRecord() {
		mStartTime=0;
		// mStartTime is reset before the countdown takes it over in the recorder's start callback.
		int imgId = mCpcsSimpleReadRecord.getmCenterResId();
		mBtnSimpleReadNextSubject.setVisibility(View.GONE);
		mTvSimpleReadGetScoreTips.setVisibility(View.GONE);
		if (imgId == R.mipmap.wait_record) {
			startRecord();
			View tempView = getCurrView(mCurrentSelectIndex);
			// A score panel from an earlier attempt is hidden and the card redrawn, so the new
			// recording starts from a clean page.
			if (mAdapter.wasShowMulitPlanel(tempView)) {
				mAdapter.hideMulitPanel(tempView);
				resetHistoryBtn(mCurrentSelectIndex);
				mAdapter.updateShowView(mCurrentSelectIndex, getCurrView(mCurrentSelectIndex), true);
			}
		} else {
			// The countdown message is removed before stopping so it cannot post a second stop
			// after this one.
			if (mRecorderHelper != null) {
				FileLogUtils.i(LOG_TAG, "startSimpleRecord stopRecord");
				mMainHandler.removeMessages(RECORD_SIMPLE_READ_TIMER_WHAT);
				mRecorderHelper.stopRecord();
			}
			mCpcsSimpleReadRecord.setCenterBg(R.mipmap.wait_record);
			mCpcsSimpleReadRecord.setVisibility(View.GONE);
			mRrvSimpleReadBtn.setVisibility(View.GONE);
		}
	}


	/***音频流评分所需的题目信息***/
	private AudioStreamScorePack getAudioStreamScorePack(BookSyncPracticeContentBean syncPracticeContentBean) {
		// Maps the page item back into the paper through its section and section-item indexes and
		// copies the fields the stream scorer needs; new-structure items send the paper id 0.
		SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(syncPracticeContentBean.getSectionIndex());
		SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(syncPracticeContentBean.getSectionItemIndex());
		AudioStreamScorePack audioStreamScorePack = new AudioStreamScorePack();
		audioStreamScorePack.markText = sectionItemBean.getPointTxt();
		audioStreamScorePack.questId = sectionItemBean.getmOperId();
		audioStreamScorePack.category = sectionItemBean.getCategory();
		audioStreamScorePack.region = sectionItemBean.getRegion();
		audioStreamScorePack.paperId = sectionItemBean.isNewStruct() ? "0" : sectionItemBean.getPaperId();
		return audioStreamScorePack;
	}

	/***开始录音
	 * 录音的同时发送音频流进行评分
	 * **/

	private void startRecord() {
		// Does nothing without a valid current item, so the index read by the listener below is in
		// range when recording starts.
		if (mData == null || mCurrentSelectIndex < 0 || mData.size() <= mCurrentSelectIndex) {
			return;
		}
		FileLogUtils.i(LOG_TAG, "startRecord");
		// Item audio is stopped and its ring reset before recording, and the playback tick is
		// removed so it does not keep moving the play ring.
		stopPlay();
		mCpcsSimpleReadPlay.setCenterBg(R.mipmap.stop_step);
		mCpcsSimpleReadPlay.setProg(10f, 0f);
		mMainHandler.removeMessages(1);
		mCpcsSimpleReadRecord.setCenterBg(R.mipmap.icon_recording);
		mRrvSimpleReadBtn.setVisibility(View.VISIBLE);
		// Kept final so every recorder callback refers to the item recorded, even after the
		// learner changes page.
		final BookSyncPracticeContentBean contentBean = mData.get(mCurrentSelectIndex);
		String recordName = contentBean.getRecord();
		// Builds the file as <user dir>/record/<name>.wav with the name rewritten by the paper id,
		// the same path playUserRecord reads.
		recordName = StringUtils.getNewRecordName(recordName, mPaperBean.getmId());
		String recordFileName = "/record/" + recordName + ".wav";
		final File recordFile = new File(SystemConstant.APP_BASE_USER_DIR, recordFileName);
		// 保证文件路径存在
		File recordDirFile = recordFile.getParentFile();
		// The record folder is created on first use so the recorder can write into it.
		boolean exists = recordDirFile.exists();
		if (!exists) {
			recordDirFile.mkdirs();
		}
		// The item info goes to the stream scorer before recording starts, so the audio chunks
		// sent by streamData follow it; a failure here is only logged and recording goes on.
		try {
			// 发送评分题目信息
			AudioStreamScorePack audioStreamScorePack = getAudioStreamScorePack(contentBean);
			AudioStreamPointManager.setResId(mWorkResId, mEngineArea);
			AudioStreamPointManager.sendAudioStreamScorePack(audioStreamScorePack);
		} catch (Exception e) {
			e.printStackTrace();
			FileLogUtils.i(LOG_TAG, "startRecord Exception sendAudioStreamScorePack");
		}

		// position below is captured when the listener is built, so later callbacks can tell
		// whether the learner is still on the recorded page.
		RecorderHelper.getInstance().startRecord(recordFile, new RecordUtils.RecordListener() {
			// 开始录音的那个题目
			int position = mCurrentSelectIndex;
			// Runs for each volume reading; the ripple starts when the reading is above 2850 while
			// the button is visible and stops once the button is hidden.
			@Override
			public void recording(long millisecond, final int mVolume) {
				UIUtils.runUiThread(new Runnable() {
					@Override
					public void run() {
						if (mRrvSimpleReadBtn.getVisibility() == View.VISIBLE) {
							if (mVolume > 2850) {
								mRrvSimpleReadBtn.startRippleAnimation();
							}
						} else {
							mRrvSimpleReadBtn.stopRippleAnimation();
						}
					}
				});
			}

			// After recording ends: without a network the panel is reset and nothing is scored;
			// otherwise the spinner is shown if still on the same page and not stopped by onStop,
			// and the file goes to commitRecordGetScore.
			@Override
			public void finshRecord(File destFile, String oggFilePath, PointTimeInfo pointTimeInfo) {
				FileLogUtils.i(LOG_TAG, "startRecord finishRecord");
				mRrvSimpleReadBtn.stopRippleAnimation();
				// The offline path resets the panel to idle and skips scoring entirely.
				if (!NetworkUtils.isNetworkConnected()) {
					UIUtils.showShortToast("网络异常，不能评分");
					hideSimpleReadProg("startRecord finishRecord");
					showNormalRecord();
					FileLogUtils.i(LOG_TAG, "startRecord finishRecord : finished recording，but network donot connected, donot pint");
				} else {
					// The spinner is shown only if stopRecord has not already shown it.
					if (mViewSimpleReadScoreProg.getVisibility() != View.VISIBLE) {
						FileLogUtils.i(LOG_TAG, "startRecord finishRecord gone");
						UIUtils.runUiThread(new Runnable() {
							@Override
							public void run() {
								if (mCurrentSelectIndex == position && !wasBackStopRecord) {
									showSimpleReadProg("startRecord finishRecord");
								}
							}
						});
					}
					FileLogUtils.i(LOG_TAG, "startRecord finishRecord : finished recording to start pint");
					// useOggFile is true exactly when the recorder produced an ogg path.
					commitRecordGetScore(destFile, contentBean, oggFilePath != null, pointTimeInfo, position );
				}
			}

			// Marks the end of the audio stream, stores the item's scoring flag as true so a
			// revisit shows the spinner, and shows it now if still on that page.
			@Override
			public void stopRecord(File pcmRecordFile) {
				FileLogUtils.i(LOG_TAG, "startRecord.stopRecord : stop record");
				AudioStreamPointManager.addEndAudioStreamData();
				SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(contentBean.getSectionIndex());
				SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(contentBean.getSectionItemIndex());
				// The flag stays true until setScoreMark writes false when a score or error
				// arrives.
				SysSharePrefUtils.putBoolean(getSimpleReadKey(mPaperBean.getmId(), sectionItemBean.getmOperId()),
						true);
				UIUtils.runUiThread(new Runnable() {
					@Override
					public void run() {
						if (mCurrentSelectIndex == position && !wasBackStopRecord) {
							showSimpleReadProg("startRecord stopRecord");
						}
					}
				});
			}

			// Starts the countdown from the item's play time: 8 seconds gives mStartTime 8000 and
			// 1000 ms ticks, the first tick runs at once, and the stop is posted about 8 seconds
			// later.
			@Override
			public void startRecord(File destFile) {
				FileLogUtils.i(LOG_TAG, "startRecord.startRecord : start record");

				UIUtils.runUiThread(new Runnable() {
					@Override
					public void run() {
						// The ring's maximum is set to the same value, so it empties as the
						// countdown lowers mStartTime.
						mStartTime = contentBean.getPlaytime() * 1000;
						mProgSpaceTime = 1000;
						mCpcsSimpleReadRecord.setMaxProg(mStartTime);
						// 开始刷新录音进度
						mMainHandler.sendEmptyMessage(RECORD_SIMPLE_READ_TIMER_WHAT);
					}
				});
			}

			// Reports the failure with the resource id and area, then returns the panel to idle.
			@Override
			public void recordError() {
				FileLogUtils.i(LOG_TAG, "startRecord.recordError : record error");
				// 上报录音错误
				DataMarkReportRequest dataMarkReportRequest = new DataMarkReportRequest();
				dataMarkReportRequest.init();
				dataMarkReportRequest.setResArea(mWorkResId, mEngineArea);
				dataMarkReportRequest.sendPostRequest();
				showNormalRecord();
			}

			// The denial is reported and a dialog shown; closing the dialog resets the panel
			// again.
			@Override
			public void recordPermissionForbidden() {
				FileLogUtils.i(LOG_TAG, "startRecord.recordPermissionForbidden : donot have record permisssion");
				showNormalRecord();
				LogCollectorReportRequest.init().setType("sync")
						.setRecordPermissionForbiddenParams().sendReport();
				DialogUtils.showRecordPermissionForbiddenDlg(BookSyncAct.this, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showNormalRecord();
					}
				});
			}

			// An empty recording is not scored; the panel just returns to idle.
			@Override
			public void recordEmpty() {
				FileLogUtils.i(LOG_TAG, "startRecord.recordEmpty : record file is empty");
				showNormalRecord();
			}

			// Called for each recorded buffer; the chunk goes straight to the stream scorer, so
			// scoring can proceed while recording.
			@Override
			public void streamData(byte[] buffer, int len) {
				// 发送音频数据
				AudioStreamPointManager.addAudioStreamData(buffer, len);
			}
		});
	}

    /**
     * Sends a finished simple-read recording for scoring; each callback names its item by section
     * and section-item index, so the result lands on the right item even if the learner has moved
     * on, and visible views change only when that item is still on screen.
     */
    private void commitRecordGetScore(File recordFile, final BookSyncPracticeContentBean data, boolean useOggFile, PointTimeInfo pointTimeInfo, int currPageIndex) {
        if (data != null) {
            // Without a paper there is nothing to attach the score to.
            if (mPaperBean == null) {
                return;
            }
            mPointUtils.commitBookSyncRecordGetScore(recordFile, data, useOggFile, pointTimeInfo, new PointUtils.IPointStatuListener() {
                @Override
                public void getScoreFinshed(int sectionIndex, int sectionItemIndex, int pageIndex) {

                }

                // Clears the scoring flag and resets the panel if the item is on screen, then
                // shows a toast: type 2 asks for normal reading aloud, any other type reports a
                // timeout.
                @Override
                public void getScoreError(int sectionIndex, int sectionItemIndex, int pageIndex,int type,String msg) {
                    FileLogUtils.i(LOG_TAG, "commitRecordGetScore getScoreError [" + mSectionIndex + "," + mCurrentSelectIndex + "]" + "[" + sectionIndex + "," + sectionItemIndex + "]");
                    if (mData != null && mData.size() > pageIndex) {
                        setScoreMark(sectionIndex, sectionItemIndex);
                    }
                    if (mSectionIndex == sectionIndex && sectionItemIndex == mCurrentSelectIndex) {
                        setScoreMark(sectionIndex, sectionItemIndex);
                    }
                    if(2 == type){
                        UIUtils.showShortToast("请正常朗读");
                    } else {
                        UIUtils.showShortToast("评分超时");
                    }
                }

                // A failed answer upload clears the scoring flag so the item can be recorded
                // again.
                @Override
                public void syncAnswerError(int sectionIndex, int sectionItemIndex, int pageIndex, String answerId, String errMsg) {
                    //提交答案失败
                    FileLogUtils.i(LOG_TAG, "commitRecordGetScore syncAnswerError [" + mSectionIndex + "," + mCurrentSelectIndex + "]" + "[" + sectionIndex + "," + sectionItemIndex + "]");
                    setScoreMark(sectionIndex, sectionItemIndex);
                }

                // Copies the returned scores into the item's score bean in mTotalData, marks it
                // unviewed and stores the answers, then refreshes the card; if the item is on
                // screen the panel resets and its score panel opens.
                @Override
                public void syncAnswerFinshed(int sectionIndex, int sectionItemIndex, int pageIndex, List<AnswerBean> answerBeen, SyncPraciticeScoreBean bean) {
                    FileLogUtils.i(LOG_TAG, "commitRecordGetScore syncAnswerFinished [" + mSectionIndex + "," + mCurrentSelectIndex + "]" + "[" + sectionIndex + "," + sectionItemIndex + "]");
                    // A null score bean leaves the item unchanged, but the flag is still cleared
                    // below.
                    if (bean != null) {
                        // The item is taken from mTotalData by section index rather than from
                        // mData, so a result for another section still updates the right item.
                        List<BookSyncPracticeContentBean> list = mTotalData.get(sectionIndex);
                        BookSyncPracticeContentBean bookSyncPracticeContentBean = list.get(sectionItemIndex);
                        //标记为未查看
                        bookSyncPracticeContentBean.mSyncPraciticeScoreBean.isLooked = false;
                        // Overall, accuracy, fluency and standard scores and the per-word details
                        // are copied field by field into the existing bean, which the adapter
                        // already holds.
                        bookSyncPracticeContentBean.mSyncPraciticeScoreBean.mCurrScore = bean.mCurrScore;
                        bookSyncPracticeContentBean.mSyncPraciticeScoreBean.mMaxScore = bean.mMaxScore;
                        bookSyncPracticeContentBean.mSyncPraciticeScoreBean.mResPath = bean.mResPath;
                        bookSyncPracticeContentBean.mSyncPraciticeScoreBean.mSignalWordDetailList = bean.mSignalWordDetailList;
                        //综合
                        bookSyncPracticeContentBean.mSyncPraciticeScoreBean.mFull = bean.mFull;
                        //准确
                        bookSyncPracticeContentBean.mSyncPraciticeScoreBean.mAccuracy = bean.mAccuracy;
                        //流利
                        bookSyncPracticeContentBean.mSyncPraciticeScoreBean.mFluency = bean.mFluency;
                        //标准
                        bookSyncPracticeContentBean.mSyncPraciticeScoreBean.mStandard = bean.mStandard;
                        //服务器返回的答案: the item's answers kept, each with the engine's score
                        // (out of 5), as the answers read back from the server have it
                        bookSyncPracticeContentBean.setAnswerBeen(answerBeen);
                        // The adapter redraws the page at sectionItemIndex with the updated bean.
                        mAdapter.updatePosiIndex(sectionItemIndex, bookSyncPracticeContentBean);
                    }
                    // Visible views change only when the scored item is the one on screen.
                    if (mSectionIndex == sectionIndex && mCurrentSelectIndex == sectionItemIndex) {
                        showNormalRecord();
                        hideSimpleReadProg("commitRecordGetScore syncAnswerFinished");
                        showSimpleReadAnswerWebView(sectionItemIndex);
                    }
                    // The scoring-in-progress flag is cleared for every finished score, visible or
                    // not.
                    setScoreMark(sectionIndex, sectionItemIndex);
                }

                @Override
                public void syncAllAnswerFinshed() {

                }

            });
        }
    }

    /**
     * Ends the scoring state of one item: if it is on screen the spinner goes and the record
     * button returns, and its stored flag is set to false; a bad index throws inside the try and
     * is only logged.
     */
    private void setScoreMark(final int sectionIndex, final int sectionItemIndex) {
        //恢复录音状态并清除本地的评分标记
        try {
            // A section index past mTotalData does nothing.
            if (mTotalData != null && mTotalData.size() > sectionIndex) {
                List<BookSyncPracticeContentBean> list = mTotalData.get(sectionIndex);
                BookSyncPracticeContentBean bookSyncPracticeContentBean = list.get(sectionItemIndex);
                // The UI reset is limited to the item on screen; other items only have their flag
                // cleared.
                if (mSectionIndex == sectionIndex && mCurrentSelectIndex == sectionItemIndex) {
                    hideSimpleReadProg("setScoreMark");
                    showNormalRecord();
                }
                if (mPaperBean == null) {
                    return;
                }
                SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(bookSyncPracticeContentBean.getSectionIndex());
                SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(bookSyncPracticeContentBean.getSectionItemIndex());
                // Writing false rather than removing the key gives the same result in
                // initSimpleReadUi, which shows the spinner only for true.
                SysSharePrefUtils.putBoolean(getSimpleReadKey(mPaperBean.getmId(), sectionItemBean.getmOperId()), false);
            }

        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "setScoreMark Exception sectionIndex = " + sectionIndex + " , sectionItemIndex = " + sectionItemIndex);
            e.printStackTrace();
        }

    }

    /**
     * 显示录音的正常状态
     */
    private void showNormalRecord() {
        // Returns the simple-read panel to idle on the UI thread: ripple stopped, record ring
        // emptied and showing wait_record, spinner and tips hidden, and the countdown removed with
        // mStartTime zeroed.
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                mRippleRelativeView.stopRippleAnimation();
                mCpcsSimpleReadRecord.setProg(10, 0);
                // In score-review mode the record ring stays hidden.
                if (!wasWorkClickScore) {
                    mCpcsSimpleReadRecord.setVisibility(View.VISIBLE);
                }
                mCpcsSimpleReadRecord.setCenterBg(R.mipmap.wait_record);
                mViewSimpleReadScoreProg.setVisibility(View.GONE);
                mTvSimpleReadGetScoreTips.setVisibility(View.GONE);
                // Zeroing here also resets the shared counter used by the playback tick.
                mStartTime = 0;
                mMainHandler.removeMessages(RECORD_SIMPLE_READ_TIMER_WHAT);
            }
        });
    }

    /**
     * Toggles the simple-read audio, but not while recording, since both share the audio path.
     */
    private void startSimpleReadPlay() {
        if (mRecorderHelper != null && mRecorderHelper.isRecord()) {
            UIUtils.showShortToast("录音中");
            return;
        }

        int imgId = mCpcsSimpleReadPlay.getmCenterResId();
        // The play ring's centre image serves as its state: play_step means audio is running, so
        // the tap stops it.
        if (R.mipmap.play_step == imgId) {
            stopPlay();
        } else {
            startPlay();
        }

    }

    /**
     * 判断是否可以进行录音，主要防止重复点击
     */
    public boolean isCanSimpleAudioRecord(String tag) {
        // Throttles simple-read taps: with the last accepted tap at 10000 ms, a tap at 10300 is
        // refused without moving the mark, and one at 10600 is accepted and becomes the new mark.
        long curTime = System.currentTimeMillis();
        long spaceTime = curTime - mSimpleAudioRecordSpaceTime;
        FileLogUtils.i(LOG_TAG, "simple tag = " + tag + " time = " + mSimpleAudioRecordSpaceTime + " ,curTime = " + curTime + " , spaceTime = " + spaceTime);
        boolean isCan = false;
        // Only accepted taps move the mark, so a run of quick taps cannot stretch the blocked
        // period.
        if (spaceTime >= 500) {
            mSimpleAudioRecordSpaceTime = curTime;
            isCan = true;
        }
        return isCan;
    }

    /**
     * 标题点击事件
     */
    public void titleClick() {
        // The title is disabled while the popup data is built and enabled again at the end to
        // block double taps.
        mTvTopBarTitle.setEnabled(false);
        // An open popup only redraws; otherwise each item's answer list is rebuilt from the paper
        // before the popup opens.
        if (wordSelectPop != null && wordSelectPop.isShowing()) {
            wordSelectPop.notifyDataSetChange();
            wordSelectPop.showAsDropDown(mLayoutTopBarContent, 0, 0);
        } else {
            // Walks every item of every section and sets the answers the popup uses to mark each
            // item as done or not.
            int size = mTotalData.size();
            for (int i = 0; i < size; i++) {
                List<BookSyncPracticeContentBean> sectionContentList = mTotalData.get(i);
                for (BookSyncPracticeContentBean bookContentBean : sectionContentList) {
                    SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(bookContentBean.getSectionIndex());
                    // A flow item gets the combined answers of all sub-items only when each
                    // sub-item has as many answers as its item count; one incomplete sub-item
                    // empties the list.
                    if (SchemaUtils.wasExecuteFlow(sectionBean.getmCategory())) {
                        List<AnswerBean> bigAnswerList = new ArrayList<>();
                        List<SectionItemBean> mSectionItemBeans = sectionBean.getmSectionItemBean();
                        for (SectionItemBean sectionItemBean : mSectionItemBeans) {
                            // Entries that are not sub-items are skipped and do not affect
                            // completeness.
                            if (!SchemaUtils.isSubItem(sectionItemBean.getmCaption())) {
                                continue;
                            }

                            // For sub-items needing 2 and 3 answers with 2 and 1 stored, the
                            // second fails the check and the list is cleared.
                            if (sectionItemBean.getmHistoryAnswerBeanList() != null &&
                                    sectionItemBean.getmItemCount() == sectionItemBean.getmHistoryAnswerBeanList().size()) {
                                bigAnswerList.addAll(sectionItemBean.getmHistoryAnswerBeanList());

                            } else {
                                bigAnswerList.clear();
                                break;
                            }
                        }
                        // Each item in the flow section gets this combined list built for its own
                        // section.
                        bookContentBean.setAnswerBeen(bigAnswerList);
                    } else {
                        // Other items get their own section item's stored answers, which may be
                        // null.
                        SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(bookContentBean.getSectionItemIndex());
                        bookContentBean.setAnswerBeen(sectionItemBean.getmHistoryAnswerBeanList());
                    }
                }
            }
            // The popup gets the same lists with the answers just set.
            wordSelectPop.setData(mTotalData);
            wordSelectPop.showAsDropDown(mLayoutTopBarContent, 0, 0);
        }
        mTvTopBarTitle.setEnabled(true);
    }

    /**
     * Advances by whole sections without wrapping; used by the flow panel, whose section is one
     * card.
     */
    private void nextSubject() {
        // The last section shows a toast instead of moving.
        if (mTotalData == null || mSectionIndex + 1 >= mTotalData.size()) {
            UIUtils.showShortToast("没有下一题了→_→");
        } else {
            mSectionIndex++;
            // The flow manager is told to start the next section from its base state before the
            // pages are rebuilt.
            if (mFlowWorkManager != null) {
                mFlowWorkManager.setIsBaseSection(true);
            }
            dealCurrentLocalData();
        }
    }

    /**
     * Moves to the next page after an answer has been shown on this page; without one the tap is
     * ignored silently.
     */
    private void nextSubjectCommon() {
        if (wasJumpAnswer()) {
            return;
        }
        // The toast appears only on the last page of the last section.
        if (mTotalData == null || (mCurrentSelectIndex + 1 >= mData.size() && mSectionIndex + 1 >= mTotalData.size())) {
            UIUtils.showShortToast("没有下一题了→_→");
        } else {
            setViewPagerCurrentItem(mCurrentSelectIndex + 1);
        }
    }

    /**
     * Returns false only when showAnswerWebView has recorded an answer for the item now on screen;
     * mAnswerId is cleared on each section rebuild and card refresh.
     */
    private boolean wasJumpAnswer() {
        boolean wasJump = true;
        if (mData != null && mCurrentSelectIndex < mData.size()) {
            BookSyncPracticeContentBean bean = mData.get(mCurrentSelectIndex);
            // mAnswerId holds the paper item's id, compared here with the page item's section-item
            // id.
            if (mAnswerId != null && mAnswerId.equals(bean.getSectionItemId())) {
                wasJump = false;
            }
        }
        return wasJump;
    }

    /**
     * Restarts the current flow section from its first item and step: the panel is reset, score
     * flags cleared, the state set to paused and the manager rewound before startFlowwork runs.
     */
    private void reExcirseFlowWork() {
        initFlowWorkView();
        // Old score flags are cleared first so wasScoreFinshed does not report the previous
        // attempt as finished.
        clearScoreMark();
        //暂停状态
        mCurrStatu = STOP_STATU;
        mCpcsiPlayBtn.setCenterBg(R.mipmap.stop_step);
        mCpcsiPlayBtn.setProg(10, 0);
        mTvTips.setText("暂停中");
        // Both flags are passed as true; for flow sections updateHistroyBtnVisibility works them
        // out again from the stored answers.
        updateHistroyBtnVisibility(mCurrentSelectIndex, true, true);
        if (mFlowWorkManager != null) {
            // Rewinding to item 0 and step 0 here is repeated inside startFlowwork after the
            // section JSON loads.
            mFlowWorkManager.setmSectionItemIndex(0);
            mFlowWorkManager.setmCurrOperChildItemIndex(0);
            mFlowWorkManager.setIsBaseSection(true);
            startFlowwork(mCurrentSelectIndex);
        }
    }

    //用于用户手动点击之后，控制流程内容，暂停和继续的
    private void togglePlayBtn() {
        // mCurrStatu states as used here: PLAY_STATU is playing, STOP_STATU is paused, and the
        // other three are intermediate steps. Tapping in WAIT_PASUE_STATU or RECORDING_STATU ends
        // the current step, and tapping in WAIT_STATU pauses.
        // Each branch cancels the handler message that would otherwise advance that state.
        if (mCurrStatu == PLAY_STATU) {
            // Pausing from play: the ring shows stop, the manager stops the step and the code-1
            // tick is removed.
            mCpcsiPlayBtn.setCenterBg(R.mipmap.stop_step);
            mCurrStatu = STOP_STATU;
            // The manager may be null before the first flow has started.
            if (mFlowWorkManager != null) {
                //暂停当前的流程
                mFlowWorkManager.stopStep();
            }
            mTvTips.setText("暂停中");
            //去暂停倒计时的时间
            mMainHandler.removeMessages(1);
        } else if (mCurrStatu == STOP_STATU) {
            // Resuming from pause continues the flow from the elapsed time kept in mStartTime.
            mCpcsiPlayBtn.setCenterBg(R.mipmap.play_step);
            mCurrStatu = PLAY_STATU;
            if (mFlowWorkManager != null) {
                // Values above 1000 are divided by 1000 before resuming: 4000 resumes at 4, while
                // 800 is passed on as 800.
                int cTime = mStartTime;
                if (cTime > 1000) {
                    cTime = cTime / 1000;
                }
                mFlowWorkManager.continueFlowWork(cTime);
            }
        } else if (mCurrStatu == WAIT_PASUE_STATU) {
            // A tap during a pause step finishes that step and moves the flow on.
            mCurrStatu = PLAY_STATU;
            if (mFlowWorkManager != null) {
                mFlowWorkManager.finshedStep();
            }
        } else if (mCurrStatu == RECORDING_STATU) {
            // A tap during recording finishes the step early and removes the record countdown.
            mCurrStatu = PLAY_STATU;
            if (mFlowWorkManager != null) {
                mFlowWorkManager.finshedStep();
            }
            // Removing the countdown stops recordStep from finishing the same step a second time.
            mMainHandler.removeMessages(FLOW_WORK_RECORD_WHAT);
        } else if (mCurrStatu == WAIT_STATU) {
            // A tap during a wait step pauses instead of skipping and removes the wait countdown.
            mCpcsiPlayBtn.setCenterBg(R.mipmap.stop_step);
            mCurrStatu = STOP_STATU;
            mTvTips.setText("暂停中");
            if (mFlowWorkManager != null) {
                mFlowWorkManager.stopStep();
            }
            mMainHandler.removeMessages(FLOW_WORK_WAIT_WHAT);
        }
    }

    /**
     * Jumps to the section and page chosen in the popup; nothing happens without a paper or when
     * the section index is not below the paper's section count.
     */
    @Override
    public void onPopItemClick(int mSection, int pageIndex) {
        // The check uses the paper's section count while dealCurrentLocalData indexes mTotalData.
        if (mPaperBean == null || mPaperBean.getmSectionBeanList() == null || mPaperBean.getmSectionBeanList().size() <= mSection) {
            return;
        }
        mSectionIndex = mSection;
        mCurrentSelectIndex = pageIndex;
        dealCurrentLocalData();
        SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(mSectionIndex);
        // A flow section restarts from the manager's base state.
        if (SchemaUtils.wasExecuteFlow(sectionBean.getmCategory()) && mFlowWorkManager != null) {
            mFlowWorkManager.setIsBaseSection(true);
        }
    }

    /**
     * Builds the pager for mSectionIndex: category, item list, a new adapter and its listeners,
     * progress text and current page, then on first run the tips screen and otherwise the page
     * setup with audio.
     */
    public void dealCurrentLocalData() {
        int size = mTotalData.size();
        // Without lists, or with a stale section index, nothing changes.
        if (size == 0 || mSectionIndex >= size) {
            return;
        }
        // Answer tracking starts empty for the new section.
        mAnswerId = null;
        // Every page of a section is treated as having the category of its first item.
        mCategory = mTotalData.get(mSectionIndex).get(0).getCategory();
        mData = mTotalData.get(mSectionIndex);
        // A new adapter per section makes the pager drop the old section's pages.
        mAdapter = new BookSyncAdapter(this, mViewPager, mData,mPaperBean);
        mAdapter.setmHtmlLoaderListener(mMyLoadHistoryListener);
        mAdapter.setWasWorkScoreClick(wasWorkClickScore);
        // Sets whether the adapter adds a leading page leading to the previous section and a
        // trailing one leading to the next.
        setLoopViewPager();
        // Word buttons in the web view submit the tapped word at once as a single answer.
        mAdapter.setOnBtnClickListener(new WordExamWebView.OnBtnClickListener() {
            @Override
            public void btnClick(WordExamWebView wordExamWebView, int mPosition, String id, String word) {
                commitAndSave(word, mPosition, mCategory, 1);
            }
        });
        // Page, edge and history events from the adapter come back here.
        mAdapter.setOnPageSelectedListener(new BookSyncAdapter.OnPageSelectedListener() {
            @Override
            public void selectPage(int pageIndex) {
                //刷新之前选中页的显示，再切换到新页
                mAdapter.updateShowView(mCurrentSelectIndex, getCurrView(mCurrentSelectIndex), true);
                // The page is set up only when it really changed, but the card refresh runs every
                // time.
                if (pageIndex != mCurrentSelectIndex) {
                    selectCurrentChildPaper(pageIndex);
                }
                // flushCardView also clears mAnswerId and hides the common next button.
                flushCardView(pageIndex);
            }

            // Reaching the leading page moves to the previous section's last page, wrapping from
            // the first section to the last; with 3 sections, section 0 goes to section 2.
            @Override
            public void prePage() {
                // Queued flow recordings of the section being left are dropped before switching.
                removePreScoreOnQueue(mSectionIndex);
                // The wrap to the last section happens only here.
                if (mSectionIndex == 0) {
                    mSectionIndex = mTotalData.size() - 1;
                } else {
                    mSectionIndex--;
                }
                // The new section opens on its last page, so going back lands next to where the
                // learner was.
                mCurrentSelectIndex = mTotalData.get(mSectionIndex).size() - 1;
                dealCurrentLocalData();
            }

            // Reaching the trailing page opens the next section's first page, wrapping from the
            // last section back to section 0.
            @Override
            public void nextPage() {
                removePreScoreOnQueue(mSectionIndex);
                // The wrap to the first section happens only here.
                if (mSectionIndex == mTotalData.size() - 1) {
                    mSectionIndex = 0;
                } else {
                    mSectionIndex++;
                }
                mCurrentSelectIndex = 0;
                dealCurrentLocalData();
            }

            @Override
            public void onHistoryClick(int index) {
                showHistory();
            }

            // Looks up a paper item by its id with a linear scan over all sections; an empty id or
            // missing paper gives null.
            @Override
            public SectionItemBean getSectionItemBySectionItemId(String sectionItemId) {
                // strEmpty guards the equals call below against a null id.
                if (StringUtils.strEmpty(sectionItemId) || mPaperBean == null)
                    return null;
                List<SectionBean> mSectionBeanList = mPaperBean.getmSectionBeanList();
                for (SectionBean section : mSectionBeanList) {
                    List<SectionItemBean> mSectionItemBean = section.getmSectionItemBean();
                    for (SectionItemBean sectionItem : mSectionItemBean) {
                        if (sectionItemId.equals(sectionItem.getmOperId())) {
                            return sectionItem;
                        }
                    }
                }
                return null;
            }
        });
        // Setting the adapter makes the pager rebuild pages for the new list.
        mViewPager.setAdapter(mAdapter);
        // The overall position is recomputed from the section and page indexes.
        setSubjectProg();
        // Selecting the page goes through setViewPagerCurrentItem, which shifts the index past a
        // leading page.
        setViewPagerCurrentItem(mCurrentSelectIndex);
        // The first run in the app shows the tips screen instead of starting audio, then stores
        // that the tips were seen.
        boolean wasTips = EtsUtils.getExamWasTips();
        if (wasTips) {
            // Posted so the pager has attached the new pages before getCurrView looks for them by
            // tag.
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    selectCurrentChildPaper(mCurrentSelectIndex);
                }
            });

        } else {
            // First run: the page is set up without sound and the tips screen opens;
            // onActivityResult starts playback or the flow when it returns OK.
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    selectCurrentChildPaperNotPlay(mCurrentSelectIndex);
                    // Stored before the tips screen opens, so later rebuilds take the normal path.
                    EtsUtils.setExamWasTips(true);
                    Intent intent = new Intent(BookSyncAct.this, DoingExerciseTipsAct.class);
                    // 21 is the request code onActivityResult checks.
                    startActivityForResult(intent, 21);
                    overridePendingTransition(R.anim.dlg_bottom_in, 0);
                }
            });
        }
    }

    /**
     * For every page item of the given section whose paper section is a flow, marks each recording
     * step as bad and removes its file path from the scoring queue; a negative or past-the-end
     * index does nothing.
     */
    private void removePreScoreOnQueue(int selectIndex) {
        if (mTotalData != null && mTotalData.size() > selectIndex && mPaperBean != null && selectIndex >= 0) {
            List<BookSyncPracticeContentBean> bookSyncPracticeContentBeanList = mTotalData.get(selectIndex);
            for (BookSyncPracticeContentBean bookSyncPracticeContentBean : bookSyncPracticeContentBeanList) {
                int sectionIndex = bookSyncPracticeContentBean.getSectionIndex();
                SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(sectionIndex);
                // Only flow sections queue recordings per step, so other kinds are skipped.
                if (SchemaUtils.wasExecuteFlow(sectionBean.getmCategory())) {
                    for (SectionItemBean sectionItemBean : sectionBean.getmSectionItemBean()) {
                        if (SchemaUtils.isSubItem(sectionItemBean.getmCaption())
                                && sectionItemBean.getmChildPaperBean() != null
                                && sectionItemBean.getmChildPaperBean().getmFlowWorkBeanList() != null) {

                            for (ChildPaperItemBean childPaperItemBean : sectionItemBean.getmChildPaperBean()
                                    .getmFlowWorkBeanList()) {
                                if (SchemaUtils.isRecord(childPaperItemBean.getmType())) {
                                    // mRecordBad is set on the step bean itself, which the flow
                                    // manager also holds.
                                    childPaperItemBean.mRecordBad = true;
                                    String wovPath = getWovPath(childPaperItemBean, mPaperBean.getmId());
                                    // The queue entry is found by file path, which getWovPath
                                    // builds as the recorder named it.
                                    PointRequestHelper.getInstance().remove(wovPath);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Prefers the ".ogg" variant of the record file when it exists.
    private String getWovPath(ChildPaperItemBean childPaperItemBean, String id) {
        // Builds the recording's path from the step and paper id.
        File recordFile = RecorderHelper.getRecordFile(childPaperItemBean, id);
        String wovPath = recordFile.getPath();
        // Appends .ogg to the whole path, so x.wav is checked as x.wav.ogg; that file's absolute
        // path is returned when it exists, else the plain path.
        File oggFilePath = new File(wovPath.concat(".ogg"));
        if (oggFilePath.exists()) {
            wovPath = oggFilePath.getAbsolutePath();
        }
        return wovPath;
    }

    /**
     * Same page setup as selectCurrentChildPaper but without starting audio or a flow; used while
     * the first-run tips screen covers the page.
     */
    private void selectCurrentChildPaperNotPlay(int position) {
        // Out-of-range positions leave everything unchanged.
        if (position < mData.size()) {
            mLayoutCheckanswer.setVisibility(View.GONE);
            mTvRestart.setVisibility(View.GONE);
            mLayoutHelper.setVisibility(View.GONE);

            mCurrentSelectIndex = position;
            mBtnCommonNextSubject.setVisibility(View.GONE);

            mPlayView.setVisibility(View.GONE);
            mTvCommit.setVisibility(View.GONE);
            mFlSimpleRead.setVisibility(View.GONE);
            // In score-review mode the score panel stays open.
            if (!wasWorkClickScore) {
                hiddenMulitPanel();
            }

            // Simple read and check answer have their own panels; other kinds use the common panel
            // with a play ring.
            if (SchemaUtils.isSimpleReader(mCategory)) {
                initSimpleReadUi(position);
            } else if (SchemaUtils.isCheckAnswer(mCategory)) {
                initCheckAnswerView(position);
            } else {
                mFlCommonPanel.setVisibility(View.VISIBLE);
                mPlayView.setVisibility(View.VISIBLE);
                // Listen-judge pages get no commit button; their answer comes from the web view's
                // button, and commitGetAnswer returns early for that category.
                if (!SchemaUtils.isListenJudge(mCategory)) {
                    if (!wasWorkClickScore) {
                        mTvCommit.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Audio left over from the previous page is stopped.
            if (mAudioPlayHelper.isPlaying()) {
                stopPlay();
            }
            // The history button reflects answers already stored for this page.
            resetHistoryBtn(mCurrentSelectIndex);
            setSubjectProg();
            setCenterBg(R.mipmap.stop_step);
            setProg(100, 0);

            // The bottom padding is remeasured for the new page before the web view listener is
            // attached.
            mInitDivHeight = 0;
            setWebViewGetOperListener(mCurrentSelectIndex);
        }

    }

    /**
     * Hides the score panel of the current page.
     */
    private void hiddenMulitPanel() {
        hiddenMulitPanel(mCurrentSelectIndex);
    }

    /**
     * Does nothing without an adapter; a null view is passed on when the page is not attached.
     */
    private void hiddenMulitPanel(int position) {
        if (mAdapter != null) {
            // getCurrView finds the page by its tag, so only attached pages can be hidden.
            View view = getCurrView(position);
            mAdapter.hideMulitPanel(view);
        }
    }

    /**
     * Lays out the check-answer panel: without item audio the check button and grading pair are
     * centred; with audio they sit at the right with an 18 dp margin next to the play ring.
     */
    public void initCheckAnswerView(int position) {
        String audioPath = mData.get(position).getAudio();
        mLayoutCheckanswer.setVisibility(View.VISIBLE);
        // No audio: the play ring is hidden and the buttons take the wide sizes, 279 dp and 290
        // dp.
        if (TextUtils.isEmpty(audioPath)) {
            mPlayView_CheckAnswer.setVisibility(View.GONE);
            mTvCheckAnswer.setVisibility(View.VISIBLE);
            mLayoutAnswerResult.setVisibility(View.GONE);

            FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) mTvCheckAnswer.getLayoutParams();
            lp1.width = DisplayUtils.dp2Px(279f);
            lp1.height = DisplayUtils.dp2Px(50f);
            lp1.setMargins(0, 0, 0, 0);
            lp1.gravity = Gravity.CENTER;

            FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mLayoutAnswerResult.getLayoutParams();
            lp2.width = DisplayUtils.dp2Px(290f);
            lp2.height = DisplayUtils.dp2Px(50f);
            lp2.setMargins(0, 0, 0, 0);
            lp2.gravity = Gravity.CENTER;

            LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) mTvNeedImprove.getLayoutParams();
            lp3.setMargins(0, 0, DisplayUtils.dp2Px(30f), 0);

        } else {
            // With audio the buttons shrink to 104 dp and 224 dp to leave room for the play ring.
            mPlayView_CheckAnswer.setVisibility(View.VISIBLE);
            mTvCheckAnswer.setVisibility(View.VISIBLE);
            mLayoutAnswerResult.setVisibility(View.GONE);

            FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) mTvCheckAnswer.getLayoutParams();
            lp1.width = DisplayUtils.dp2Px(104f);
            lp1.height = DisplayUtils.dp2Px(50f);
            lp1.setMargins(0, 0, DisplayUtils.dp2Px(18f), 0);
            lp1.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

            FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mLayoutAnswerResult.getLayoutParams();
            lp2.width = DisplayUtils.dp2Px(224f);
            lp2.height = DisplayUtils.dp2Px(50f);
            lp2.setMargins(0, 0, DisplayUtils.dp2Px(18f), 0);
            lp2.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

            LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) mTvNeedImprove.getLayoutParams();
            lp3.setMargins(0, 0, DisplayUtils.dp2Px(16f), 0);
        }
    }

    /**
     * Resets the simple-read panel for a page: other panels hidden, both rings emptied, and the
     * scoring spinner shown only when the page's stored flag says a score is still pending.
     */
    private void initSimpleReadUi(int position) {
        mFlSimpleRead.setVisibility(View.VISIBLE);
        mLlFlowControllerPanel.setVisibility(View.GONE);
        mFlCommonPanel.setVisibility(View.GONE);
        mViewSimpleReadScoreProg.setVisibility(View.GONE);
        mTvSimpleReadGetScoreTips.setVisibility(View.GONE);
        mBtnSimpleReadNextSubject.setVisibility(View.GONE);
        mRrvSimpleReadBtn.setVisibility(View.GONE);
        // Outside score review the play ring shifts left by 45 dp so the record ring fits beside
        // it; showSimpleReadAnswerWebView sets the margin back to 0 in review mode.
        if (!wasWorkClickScore) {
            hiddenMulitPanel();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCpcsSimpleReadPlay
                    .getLayoutParams();
            layoutParams.rightMargin = UIUtils.dip2px(45f);
            mCpcsSimpleReadPlay.setLayoutParams(layoutParams);
            mCpcsSimpleReadRecord.setVisibility(View.VISIBLE);
        }
        // The play ring starts showing play_step, which startSimpleReadPlay reads as playing until
        // startPlay or stopPlay changes it.
        mCpcsSimpleReadPlay.setCenterBg(R.mipmap.play_step);
        mCpcsSimpleReadPlay.setmProgColor(getResources().getColor(R.color.system_color));
        mCpcsSimpleReadPlay.setCurrProg(0);
        mCpcsSimpleReadRecord.setCenterBg(R.mipmap.wait_record);
        mCpcsSimpleReadRecord.setmProgColor(getResources().getColor(R.color.record_circle_prog_color));
        mCpcsSimpleReadRecord.setCurrProg(0);

        // Reads mCurrentSelectIndex rather than position; both callers set it to position before
        // calling.
        if (mData != null && mData.size() > mCurrentSelectIndex && mCurrentSelectIndex > -1) {
            BookSyncPracticeContentBean contentBean = mData.get(mCurrentSelectIndex);
            if (mPaperBean != null) {
                SectionBean sectionBean = mPaperBean.getmSectionBeanList()
                        .get(contentBean.getSectionIndex());

                SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean()
                        .get(contentBean.getSectionItemIndex());

                // A true flag is left by stopRecord when a recording is still being scored.
                boolean isGetScore = SysSharePrefUtils.getBoolean(getSimpleReadKey(mPaperBean.getmId(),
                        sectionItemBean.getmOperId()));

                // A pending score shows the spinner; otherwise the panel returns to idle.
                if (isGetScore) {
                    showSimpleReadProg("initSimpleReadUi");
                } else {
                    hideSimpleReadProg("initSimpleReadUi");
                    showNormalRecord();
                }
            }
        }
        // Progress text and history button are refreshed for the page after the panel is reset.
        setSubjectProg();
        resetHistoryBtn(mCurrentSelectIndex);
    }

    /**
     * Resets the flow panel: other panels hidden, the next and restart controls gone, the spinner
     * stopped, and the ring emptied with play_step in the centre.
     */
    private void initFlowWorkView() {
        mFlSimpleRead.setVisibility(View.GONE);
        if (!wasWorkClickScore) {
            hiddenMulitPanel();
        }
        mLlFlowControllerPanel.setVisibility(View.VISIBLE);
        mFlCommonPanel.setVisibility(View.GONE);
        mBtnNextSubject.setVisibility(View.GONE);
        mIvNextStep.setVisibility(View.GONE);
        mIvReExcirse.setVisibility(View.GONE);
        mLayoutCheckanswer.setVisibility(View.GONE);
        // Clearing the animation before hiding stops a spinner left from a previous scoring.
        mVProg.clearAnimation();
        mVProg.setVisibility(View.GONE);
        mTvTips.setVisibility(View.VISIBLE);
        mCpcsiPlayBtn.setVisibility(View.VISIBLE);
        // The ring colour is reset because recordStep switches it to the record colour.
        mCpcsiPlayBtn.setCenterBg(R.mipmap.play_step);
        mCpcsiPlayBtn.setmProgColor(getResources().getColor(R.color.system_color));
        mCpcsiPlayBtn.setCurrProg(0);
    }

    /**
     * Runs after the first-run tips screen: on RESULT_OK the current page is selected again and
     * its flow or audio is started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results and request codes are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 21) {
                BookSyncPracticeContentBean bookSyncPracticeContentBean = mData
                        .get(mCurrentSelectIndex);
                // Re-selects the page in case the pager moved while the tips screen was open.
                setViewPagerCurrentItem(mCurrentSelectIndex);

                int sectionIndex = bookSyncPracticeContentBean.getSectionIndex();
                // The flow section is set before startFlowwork, which reads it.
                mFlowWorkSectionIndex = sectionIndex;
                SectionBean sectionBean = mPaperBean.getmSectionBeanList()
                        .get(sectionIndex);
                // Flow sections get the flow panel and start their steps; other pages start the
                // item audio.
                if (SchemaUtils.wasExecuteFlow(sectionBean.getmCategory())) {
                    initFlowWorkView();
                    startFlowwork(mCurrentSelectIndex);
                } else {
                    startPlay();
                }
            }
        }
    }

    /**
     * Shows the overall position: page index plus one plus the sizes of all earlier sections;
     * sizes 4, 3 and 5 with section 2 and page 1 give 2 + 4 + 3 = 9, shown as 9/12.
     */
    public void setSubjectProg() {
        int index = mSectionIndex;
        int tempCurrSelectIndex = mCurrentSelectIndex + 1;
        // The section index is never -1 in this class.
        if (index != -1) {
            for (int i = 0; i < index; i++) {
                tempCurrSelectIndex += mTotalData.get(i).size();
            }
        }
        mTvSubjectProg.setText(tempCurrSelectIndex + "/" + mPageCount);
    }

    /**
     * Handles every mMainHandler message on the main thread; the literal cases equal the named
     * constants above (1 and 2 playback, 3 to 8 answer display, 9 and 16 to 18 blank navigation,
     * 19 div removal).
     */
    private void dispatchMsg(Message msg) {
        switch (msg.what) {
            // Stop after full progress: centre image reset and audio stopped.
            case 2:
                setCenterBg(R.mipmap.stop_step);
                stopPlay();
                break;
            // Playback tick: with a 100 ms step the position grows by 100 and the rings update
            // until the main ring reports finished, then the rings fill and stop is posted one
            // step later.
            case 1:
                // Only the main play ring is asked, so all four rings end together.
                if (mPlayView.wasFinsh()) {
                    mStartTime = 0;
                    setProg(100, 100);
                    mMainHandler.sendEmptyMessageDelayed(
                            2, mProgSpaceTime);
                } else {
                    // mStartTime holds the elapsed milliseconds, so the progress survives a pause;
                    // startPlay seeks to it on the next start.
                    mStartTime += mProgSpaceTime;
                    setCurrProg(mStartTime);
                    mMainHandler.sendEmptyMessageDelayed(1,
                            mProgSpaceTime);
                }
                break;
            // Answer display requests from showHistory; each shows stored answers for its kind.
            case 3:
                showAnswerWebView(3);
                break;
            case 4:
                showAnswerWebView(4);
                break;
            case 5:
                showAnswerWebView(5);
                break;
            case 6:
                showAnswerWebView(6);
                break;
            // All answers correct: arg1 carries the kind, 36 shows the finish tips instead of a
            // web view answer, and the correct sound plays.
            case 8:
                int type1 = msg.arg1;
                // Check-answer pages have no answer to draw, so only the finish check runs.
                if (36 != type1) {
                    showAnswerWebView(type1);
                } else {
                    showFirstFinshedTips();
                }
                // The sound's completion decides whether to move to the next page.
                commitAllSubjectCorrect(type1);
                break;
            // Some answers wrong: same display, then the error sound, which only moves on for
            // check-answer pages.
            case 7:
                int type2 = msg.arg1;
                if (36 != type2) {
                    showAnswerWebView(type2);
                } else {
                    showFirstFinshedTips();
                }

                // arg1 is passed on so the error sound can tell a check-answer page.
                commitAllSubjectError(type2);
                break;
            // First blank focused: previous disabled, next enabled.
            case 9:
                mTvPreBlank.setEnabled(false);
                mTvNextBlank.setEnabled(true);
                break;
            case 16:
                mTvPreBlank.setEnabled(true);
                mTvNextBlank.setEnabled(false);
                break;
            // Middle blank: both directions enabled.
            case 17:
                mTvPreBlank.setEnabled(true);
                mTvNextBlank.setEnabled(true);
                break;
            // One blank or none: both directions disabled.
            case 18:
                mTvPreBlank.setEnabled(false);
                mTvNextBlank.setEnabled(false);
                break;
            // Keyboard gone: the extra bottom div goes and mInitDivHeight restarts from zero.
            case 19:
                WordExamWebView wordWebView = getWebView(mCurrentSelectIndex);
                if (wordWebView != null) {
                    wordWebView.kttbRmDivBottom();
                    mInitDivHeight = 0;
                }
                break;
            // Flow tick messages are re-posted by the methods they call, so each runs once per
            // second while its state holds.
            case FLOW_WORK_PLAY_WHAT:
                playTimer();
                break;
            case FLOW_WORK_STOP_WHAT:
                stopFlowWorkPlay();
                break;
            // Step finished after its last tick; the manager moves to the next step.
            case FLOW_WORK_STEP_FINSH_WHAT:
                if (mFlowWorkManager != null)
                    mFlowWorkManager.finshedStep();
                break;
            // A pause step carries its step bean in msg.obj.
            case FLOW_WORK_PAUSE_WAHT:
                pauseStep(msg);
                break;
            case FLOW_WORK_RECORD_WHAT:
                recordStep();
                break;
            case FLOW_WORK_WAIT_WHAT:
                playWait();
                break;
            // Scoring still running after a flow section ends; showProg appears only if wasFinshed
            // agrees.
            case FLOW_WORK_GET_SCOREING_WHAT:
                getScoreing();
                break;
            // Scoring done: the flow answer HTML is shown without forcing it.
            case FLOW_WORK_ANSWER_WHAT:
                showFlowWorkAnswer(false);
                break;
            case RECORD_SIMPLE_READ_TIMER_WHAT:
                // Counts the simple-read record progress down, then stops recording
                if (mStartTime <= 0) {
                    // The ring is emptied before the stop is posted.
                    mStartTime = 0;
                    mCpcsSimpleReadRecord.setCurrProg(mStartTime);
                    FileLogUtils.i(LOG_TAG, "dispatchMsg stopSimpleReadRecord");
                    mMainHandler.sendEmptyMessage(STOP_RECORD_SIMPLE_READ_TIMER_WHAT);
                } else {
                    // Counts down by the tick length; 8000 with 1000 ms ticks reaches zero after
                    // eight steps.
                    mStartTime -= mProgSpaceTime;
                    mCpcsSimpleReadRecord.setCurrProg(mStartTime);
                    mMainHandler.sendEmptyMessageDelayed(RECORD_SIMPLE_READ_TIMER_WHAT, mProgSpaceTime);
                }
                break;
            case STOP_RECORD_SIMPLE_READ_TIMER_WHAT:
                stopSimpleReadRecord();
                break;
            // The page index rides in arg1 so a late message for another page is ignored.
            case SHOW_SIMPLE_READ_ANSWER:
                int position = msg.arg1;
                showSimpleReadAnswerWebView(position);
                break;
            // Redraws attached pages after the server sync.
            case FLUSH_DISPLAY_SHOW_WHAT:
                flushDisplayShow();
                break;
            // Delayed finish tip: shown only if the homework is still below 100 percent when it
            // fires.
            case SHOW_FIRST_FINISH_TIP:
                // The field is non-null here because only homework code posts this message.
                if (mHomeworkListItemRes.getComplete() < 100) {
                    // Cached point data for the homework is cleared and the entry marked complete
                    // before opening the commit tips screen.
                    EtsUtils.cacheWorkPoint2Local(mWorkId, null);
                    mHomeworkListItemRes.setComplete(100);
                    Intent intent = new Intent(this, WorkCommitTipsAct.class);
                    intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
                    startActivity(intent);
                    overridePendingTransition(R.anim.dlg_bottom_in, R.anim.push_bottom_out);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Redraws every attached page from its data and resets the history button of each real item;
     * pages are found by the position tag the adapter sets.
     */
    private void flushDisplayShow() {
        if (mViewPager != null) {
            for (int i = 0; i < mViewPager.getChildCount(); i++) {
                View view = mViewPager.getChildAt(i);
                if (view != null) {
                    // The tag holds the page position, which may include the adapter's leading or
                    // trailing pages.
                    int position = (Integer) view.getTag(R.layout.item_booksync);
                    if (position < mAdapter.getCount() && position > -1) {
                        mAdapter.updateShowView(position, view, false);
                        // Positions past mData are adapter pages with no item behind them, so they
                        // get no history button.
                        if (position < mData.size()) {
                            resetHistoryBtn(position);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a flow section's answers once scoring is done: a history tap forces it, otherwise
     * every recording step must carry the finish flag; when not done the scoring spinner shows
     * instead.
     */
    private void showFlowWorkAnswer(boolean wasHistoryClick) {
        if (mPaperBean == null || mData == null || mData.size() <= mCurrentSelectIndex) {
            return;
        }

        // Video views are hidden before the HTML answer is drawn over the page.
        hidenSuferView();
        // A history tap skips the scoring check.
        boolean wasScoreFinshed = wasHistoryClick ? wasHistoryClick
                : wasScoreFinshed();
        // In normal mode the history button is reset to no answer while the answer view opens.
        if (mAdapter != null && !wasWorkClickScore) {
            mAdapter.updateHistoryView(mCurrentSelectIndex,
                    getCurrView(mCurrentSelectIndex), false, false);
        }
        // Finished: the spinner goes, flags are cleared, the answer HTML loads and the restart and
        // next controls replace the play ring.
        if (wasScoreFinshed) {
            hideProg();
            // Clearing the flags means a later restart is not treated as already scored.
            clearScoreMark();
            WordExamWebView wordExamWebView = getWebView(mCurrentSelectIndex);
            if (wordExamWebView != null) {
                mAnswerPlayFilePath = null;

                // The listener is attached before loading so audio taps in the answer page work at
                // once.
                wordExamWebView.initOperListener(mCurrentSelectIndex,
                        getOnOperatorListener());

                // The answer HTML is built for the flow section, not for the page item.
                SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(mFlowWorkSectionIndex);
                mAdapter.loaderFlowWorkAnswerHtml(wordExamWebView,
                        sectionBean, mFlowWorkSectionIndex);
                wordExamWebView.setVisibility(View.VISIBLE);
            }
            mTvTips.setVisibility(View.INVISIBLE);
            mVProg.setVisibility(View.GONE);
            mIvReExcirse.setVisibility(View.VISIBLE);
            mCpcsiPlayBtn.setVisibility(View.GONE);
            mBtnNextSubject.setVisibility(View.VISIBLE);
        } else {
            // Not finished yet: the spinner stays until the scoring callbacks post the answer
            // message.
            showProg();
        }
        // The homework completion check runs on both paths.
        showFirstFinshedTips();
    }

    /**
     * Opens the simple-read score panel for a page still on screen; its play control plays the
     * learner's recording, and review mode hides the record ring and re-centres the play ring.
     */
    private void showSimpleReadAnswerWebView(int position) {
        // A stale position from a late message does nothing.
        if (mCurrentSelectIndex == position && mData != null && position < mData.size()) {
            if (mPaperBean != null) {
                if (!wasWorkClickScore) {
                    mCpcsSimpleReadRecord.setVisibility(View.VISIBLE);
                }
                mBtnSimpleReadNextSubject.setVisibility(View.VISIBLE);

                if (mAdapter != null) {
                    // The score panel's click plays the recording through playUserRecord.
                    mAdapter.showMulitPanel(getCurrView(position), position,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    playUserRecord();
                                }
                            });
                }
                // Review mode sets the right margin back to 0, undoing the 45 dp shift from
                // initSimpleReadUi.
                if (wasWorkClickScore) {
                    mCpcsSimpleReadRecord.setVisibility(View.GONE);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCpcsSimpleReadPlay
                            .getLayoutParams();
                    layoutParams.rightMargin = 0;
                    mCpcsSimpleReadPlay.setLayoutParams(layoutParams);
                } else {
                    // Only outside review mode can a new score complete the homework.
                    showFirstFinshedTips();
                }
            }
        }
    }

    /**
     * Returning to the screen clears the stopped-by-leaving flag so recorder callbacks update the
     * UI again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        FileLogUtils.i(LOG_TAG, "onResume");
        wasBackStopRecord = false;
        // A stop-record type of 0 is stored each time the screen resumes.
        EtsUtils.setStopRecordType(0);
    }

    /**
     * Restarts the homework timer after the screen was stopped; onStop stops it and reports the
     * time.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mHomeworkListItemRes != null) {
            startTimeout();
        }
    }

    /**
     * Stops the simple-read recording and its countdown and shows the idle record ring; the
     * recorder's callbacks then send the file for scoring.
     */
    private void stopSimpleReadRecord() {
        FileLogUtils.i(LOG_TAG, "stopSimpleReadRecord stopRecord");
        RecorderHelper.getInstance().stopRecord();
        mStartTime = 0;
        mCpcsSimpleReadRecord.setCenterBg(R.mipmap.wait_record);
        mCpcsSimpleReadRecord.setProg(10, 0);
        mRrvSimpleReadBtn.setVisibility(View.GONE);
        mMainHandler.removeMessages(RECORD_SIMPLE_READ_TIMER_WHAT);
    }

    /**
     * Builds the web view listener once and returns the same instance on later calls.
     */
    private WordExamWebView.GetOperatorListener getOnOperatorListener() {
        // Every callback checks the page position, since neighbouring pages share this listener.
        if (mGetOperatorListener == null) {
            mGetOperatorListener = new WordExamWebView.GetOperatorListener() {
                @Override
                public void getCusorPosi(int y) {

                }

                // Events from pages other than the current one are ignored.
                @Override
                public void noNextBlank(int position) {
                    // Message 16 disables the next-blank button.
                    if (position == mCurrentSelectIndex) {
                        mMainHandler.sendEmptyMessage(16);
                    }
                }

                @Override
                public void noPreBlank(int position) {
                    if (position == mCurrentSelectIndex) {
                        mMainHandler.sendEmptyMessage(9);
                    }
                }

                // Picks the blank navigation state: max 1 disables both, max 3 with current 3
                // disables next, current 1 disables previous, and current 2 of 3 enables both.
                @Override
                public void blankFocus(int max, int curr, int position) {
                    if (position == mCurrentSelectIndex) {
                        // The max check comes first, so a single blank never reaches the curr
                        // checks.
                        if (max < 2) {
                            mMainHandler.sendEmptyMessage(18);
                        } else if (max == curr) {
                            mMainHandler.sendEmptyMessage(16);
                        } else if (curr == 1) {
                            mMainHandler.sendEmptyMessage(9);
                        } else {
                            mMainHandler.sendEmptyMessage(17);
                        }
                    }
                }

                // Keeps the focused blank visible: it pads the page bottom when the document is
                // too short to scroll and scrolls the page when the focus is near the top or would
                // fall behind the helper bar.
                @Override
                public void scrollTop(float y, float scroll_height, float document_height, int position, float dip) {
                    if (position == mCurrentSelectIndex) {
                        // Height of the frame holding the web view, in pixels.
                        int wvHeight = mFlWbContent.getBottom() - mFlWbContent.getTop();
                        // Scrollable overflow: a 1000 px document in an 800 px frame gives 200,
                        // and half the frame is 400.
                        int height = (int) (document_height - wvHeight);
                        int span = (wvHeight / 2);
                        WordExamWebView tswb = getWebView(position);

                        // 调整下部空白
                        if (height < span) {
                            // The padding is half the frame minus the overflow minus 35 dp, so 400
                            // - 200 - 35 dp in the example; it only grows, tracked by
                            // mInitDivHeight.
                            int divHeight = span - height - UIUtils.dip2px(35);
                            // A smaller value never shrinks the div already set.
                            if (divHeight > 0 && mInitDivHeight < divHeight) {
                                tswb.setDivHeight(divHeight, dip);
                                mInitDivHeight = divHeight;
                            }
                        }



                        // 准备调整滚动条的位置
                        if (y < UIUtils.dip2px(20)) {
                            // Focus within 20 dp of the top scrolls up to 25 dp above the current
                            // scroll position.
                            int scrollTop = (int) (scroll_height - UIUtils.dip2px(25));
                            // A negative y means the focus is already above the top, so the scroll
                            // goes further by that amount.
                            if (y < 0) {
                                scrollTop += y;
                            }
                            if (scrollTop > 0) {
                                tswb.scrollTop(scrollTop, dip);
                            }
                        } else {
                            // Focus lower down: its screen position is compared with the display
                            // height less the div and 5 dp.
                            int posiY = (int) (mFlWbContent.getTop() + y);
                            // The limit moves up by the padding added above.
                            int maxPosiY = DisplayUtils.getDisplayHeight()- mInitDivHeight
                                    - UIUtils.dip2px(5);
                            // Positive means the focus lies below the limit by that many pixels.
                            int spac = posiY - maxPosiY;
                            // Scrolls down by the overflow plus 5 dp.
                            if (spac > 0) {
                                // 准备往上滚
                                int scrollTop = (int) (spac + scroll_height + UIUtils.dip2px(5));
                                if (scrollTop > 0) {
                                    tswb.scrollTop(scrollTop, dip);
                                }
                            }else if (spac < 0 && -spac<UIUtils.dip2px(5)) {
                                // Focus less than 5 dp above the limit: the scroll is adjusted by
                                // the remaining gap; with a 5 dp gap of 10 px and spac -3 the
                                // target is scroll_height - 7.
                                int scrollTop = (int)(-UIUtils.dip2px(5)-spac+scroll_height);
                                if (scrollTop > 0) {
                                    tswb.scrollTop(scrollTop, dip);
                                }
                            }
                        }
                    }
                }

                // Plays an item's original audio from the unzipped package when tapped in the
                // page; a second tap on the same file only hides the icon, and taps during
                // recording are refused.
                @Override
                public void playOrgAudio(String orgAudioFileName, int position) {
                    // The file lives in the package's unzip folder under material/.
                    File file = new File(FileConstantUtils.getCacheUnZipDir()+mBaseFileName, "material/" + orgAudioFileName);
                    // Any running audio stops first, whichever path follows.
                    if (mAudioPlayHelper.isPlaying()) {
                        mAudioPlayHelper.stop();
                    }
                    // On the current page a view page pauses the flow or resets the play rings, so
                    // the two sounds do not overlap.
                    if (mCurrentSelectIndex == position && mData!=null
                            &&position<mData.size()) {
                        UIUtils.runUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BookSyncPracticeContentBean bookSyncPracticeContentBean = mData.get(position);
                                String category = bookSyncPracticeContentBean.getCategory();
                                WordExamWebView wordExamWebView = getWebView(mCurrentSelectIndex);
                                if (wordExamWebView != null) {
                                    String url = wordExamWebView.getUrl();
                                    // Only pages whose loaded URL contains /view/ make these
                                    // changes.
                                    if (url != null && url.contains("/view/")) {
                                        if (SchemaUtils.wasExecuteFlow(category)) {
                                            // Setting PLAY_STATU first makes togglePlayBtn take
                                            // its pause branch.
                                            mCurrStatu = PLAY_STATU;
                                            togglePlayBtn();
                                        } else {
                                            // Non-flow pages just reset the play rings.
                                            setCenterBg(R.mipmap.stop_step);
                                            setProg(100,0);
                                        }
                                    }
                                }
                            }
                        });
                    }
                    // The path of the file playing now; a match means this tap is the second one,
                    // so it acts as stop.
                    if (file.getAbsolutePath().equals(mAnswerPlayFilePath)) {
                        hiddenPlayIcon();
                    } else {
                        // Recording uses the audio path, so a play tap is refused.
                        if (mRecorderHelper != null && mRecorderHelper.isRecord()) {
                            hiddenPlayIcon();
                            UIUtils.showShortToast("\u5f55\u97f3\u4e2d");
                        } else {
                            // The path is stored before the existence check, so a tap on a missing
                            // file also counts as the first tap.
                            mAnswerPlayFilePath = file.getAbsolutePath();
                            // Completion hides the icon and clears the stored path.
                            if (file.exists()) {
                                mAudioPlayHelper.play(file, new OnAudioPlayStateChanageListener() {
                                    @Override
                                    public void onCompleteListener() {
                                        hiddenPlayIcon();
                                    }
                                });
                            }
                        }
                    }
                }

                // Plays one of the learner's flow recordings named by the page: a server URL from
                // the stored answers first, then the local cache file under its rewritten name,
                // then under its original name, with a toast when none exists.
                @Override
                public void playRecordAudio(String parentId, String recordFileName) {
                    // An empty name does nothing.
                    if (!StringUtils.strEmpty(recordFileName)) {
                        if (mAudioPlayHelper.isPlaying()) {
                            mAudioPlayHelper.stop();
                        }
                        // A second tap on the same recording acts as stop.
                        if (recordFileName.equals(mAnswerPlayFilePath)) {
                            hiddenPlayIcon();
                        } else {
                            // Recorded before playback so the second tap is recognised.
                            mAnswerPlayFilePath = recordFileName;

                            // The stored answer is found by name suffix or id prefix.
                            AnswerBean answerBean = getAnswerBeanOnRecordName(recordFileName);
                            // A URL answer is streamed; on success the method returns, and an
                            // exception falls through to the local files.
                            if (answerBean != null && StringUtils.isUrl(answerBean.getmAnswer())) {
                                try {
                                    Uri uri = Uri.parse(answerBean.getmAnswer());
                                    mAudioPlayHelper.checkUrlValid(answerBean.getmAnswer());
                                    mAudioPlayHelper.play(uri, new OnAudioPlayStateChanageListener() {
                                        @Override
                                        public void onCompleteListener() {
                                            super.onCompleteListener();
                                            hiddenPlayIcon();
                                        }
                                    });
                                    // Returning here skips the local file lookups.
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The name rewritten with the paper id is tried first.
                            String recordName = StringUtils.getNewRecordName(recordFileName, mPaperBean.getmId());
                            // Recordings are looked up in the cache record folder.
                            File file = new File(FileConstantUtils.getCacheRecordDir(), recordName);
                            if (file.exists()) {
                                mAudioPlayHelper.play(file, new OnAudioPlayStateChanageListener() {
                                    @Override
                                    public void onCompleteListener() {
                                        super.onCompleteListener();
                                        hiddenPlayIcon();
                                    }
                                });
                            } else if (!recordFileName.equals(recordName)) {
                                // 这里校验下原来的名字并且播放
                                File file1 = new File(FileConstantUtils.getCacheRecordDir(), recordFileName);
                                // The unrenamed name is the last try before the toast.
                                if (file1.exists()) {
                                    try {
                                        mAudioPlayHelper.play(file1, new OnAudioPlayStateChanageListener() {
                                            @Override
                                            public void onCompleteListener() {
                                                super.onCompleteListener();
                                                hiddenPlayIcon();
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Shown only when both the rewritten and the original names
                                    // are missing.
                                    UIUtils.showShortToast("\u5f55\u97f3\u6587\u4ef6\u4e0d\u5b58\u5728");
                                }

                            }
                        }
                    }
                }
            };
        }
        return mGetOperatorListener;
    }

    /**
     * Clears the playing-answer path and hides the play icon on the current page.
     */
    private void hiddenPlayIcon() {
        WordExamWebView wordExamWebView = getWebView(mCurrentSelectIndex);
        // Cleared even when the page is not attached, so the next tap starts playback.
        mAnswerPlayFilePath = null;
        if (wordExamWebView != null) {
            wordExamWebView.hiddenPlayIcon();
        }
    }

    /**
     * Finds the stored answer of the flow section whose answer text ends with the file name or
     * whose id starts the file name; for example answer text ending in abc.wav matches the name
     * abc.wav.
     */
    private AnswerBean getAnswerBeanOnRecordName(String recordFileName) {
        if (mPaperBean == null
                || mPaperBean.getmSectionBeanList().size() <= mFlowWorkSectionIndex) {
            return null;
        }
        SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(mFlowWorkSectionIndex);
        for (SectionItemBean sectionItemBean : sectionBean.getmSectionItemBean()) {
            if (sectionItemBean.getmHistoryAnswerBeanList() != null) {
                for (AnswerBean answerBean : sectionItemBean.getmHistoryAnswerBeanList()) {
                    // Answers with null text are skipped.
                    if (answerBean.getmAnswer() != null
                            && (answerBean.getmAnswer().endsWith(recordFileName)
                            || recordFileName.startsWith(answerBean.getmId()))) {
                        return answerBean;
                    }
                }
            }
        }
        return null;
    }

    /**
     * True only when every recording step of the flow section returns 1 from the finish-flag call;
     * a section with no recording steps returns true.
     */
    private boolean wasScoreFinshed() {
        boolean wasscorefinsh = false;
        if (mPaperBean == null
                || mPaperBean.getmSectionBeanList().size() <= mFlowWorkSectionIndex) {
            return wasscorefinsh;
        }
        SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(mFlowWorkSectionIndex);
        for (SectionItemBean sectionItemBean : sectionBean.getmSectionItemBean()) {
            // Items without a child paper have no steps to check.
            if (sectionItemBean.getmChildPaperBean() == null) {
                continue;
            }
            for (ChildPaperItemBean childPaperItemBean : sectionItemBean.getmChildPaperBean()
                    .getmFlowWorkBeanList()) {
                if (SchemaUtils.isRecord(childPaperItemBean.getmType())) {
                    // 这里判断下 判断评分的标志位
                    String val = EtsUtils.setBookSyncScoreFinshFlag(2, null,
                            mPaperBean.getmId(), childPaperItemBean);
                    // Any step not returning 1 ends the check with false.
                    if (!"1".equals(val)) {
                        return false;
                    }
                }
            }
        }
        // Reached only when every recording step passed.
        wasscorefinsh = true;
        return wasscorefinsh;
    }

    /**
     * Wait-step countdown: one second per tick while in WAIT_STATU; when the ring drops below 1
     * the label shows the final time, the ring fills, and the step finishes after one tick length.
     */
    private void playWait() {
        if (mCurrStatu == WAIT_STATU) {
            mCpcsiPlayBtn.setmProgColor(getResources().getColor(R.color.system_color));
            mCpcsiPlayBtn.setCenterBg(R.mipmap.play_step);
            // The ring's progress is checked, not mStartTime, so the last label shows the value
            // before it is zeroed.
            if (mCpcsiPlayBtn.getCurrProg() < 1) {
                String newTag = mTag + "  " + StringUtils.secondFormat(mStartTime);
                mTvTips.setText(newTag);
                mStartTime = 0;
                mCpcsiPlayBtn.setProg(10, 10);
                // The finish is delayed by mProgSpaceTime so the full ring is visible briefly.
                mMainHandler.sendEmptyMessageDelayed(FLOW_WORK_STEP_FINSH_WHAT, mProgSpaceTime);
            } else {
                // Counts down by one second; the label shows the remaining time after the
                // formatter.
                mStartTime = mStartTime - 1;
                String newTag = mTag + "  " + StringUtils.secondFormat(mStartTime);
                mTvTips.setText(newTag);
                mCpcsiPlayBtn.setCurrProg(mStartTime);
                mMainHandler.sendEmptyMessageDelayed(FLOW_WORK_WAIT_WHAT, 1000);
            }
        }
    }

    /**
     * Shows the scoring spinner when the last recording step of the flow section is flagged.
     */
    private void getScoreing() {
        boolean wasFinshed = wasFinshed();
        if (wasFinshed) {
            showProg();
        }
    }

    /**
     * Looks only at the last recording step of the last item in the flow section and returns
     * whether its point flag reads 1.
     */
    private boolean wasFinshed() {
        boolean wasFinshed = false;
        if (mPaperBean == null
                || mPaperBean.getmSectionBeanList().size() <= mFlowWorkSectionIndex) {
            return wasFinshed;
        }
        SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(mFlowWorkSectionIndex);
        SectionItemBean sectionItemBean = null;
        ChildPaperItemBean childPaperItemBean = null;

        // Only the section's last item is checked.
        int sectionItemIndex = sectionBean.getmSectionItemBean().size() - 1;
        sectionItemBean = sectionBean.getmSectionItemBean().get(sectionItemIndex);

        // Scans steps backwards so the first recording step found is the last one.
        for (int i = sectionItemBean.getmChildPaperBean().getmFlowWorkBeanList().size() - 1; i > -1; i--) {
            childPaperItemBean = sectionItemBean.getmChildPaperBean()
                    .getmFlowWorkBeanList().get(i);
            if (SchemaUtils.isRecord(childPaperItemBean.getmType())) {
                break;
            } else {
                childPaperItemBean = null;
            }
        }

        // A section whose last item has no recording step gives false.
        if (childPaperItemBean != null) {
            // 获取该题是否 评分中
            String val = EtsUtils.setPointMarkFlag(2, mPaperBean.getmId(), childPaperItemBean);
            // The flag is read with mode 2 here and cleared with mode 3 in clearScoreMark.
            wasFinshed = "1".equals(val);
        }
        return wasFinshed;
    }

    /**
     * Play-step count-up: adds a second per tick while in PLAY_STATU; when the ring reports full,
     * the final time is shown, the ring filled and the step finished after one tick length.
     */
    private void playTimer() {
        if (mCurrStatu == PLAY_STATU) {
            mCpcsiPlayBtn.setmProgColor(getResources().getColor(R.color.system_color));
            mCpcsiPlayBtn.setCenterBg(R.mipmap.play_step);
            // The ring decides when the step ends, using the maximum set by
            // MyFlowWorkOperView.play.
            if (mCpcsiPlayBtn.wasFinsh()) {
                String newTag = mTag + "  " + StringUtils.secondFormat(mStartTime);
                mTvTips.setText(newTag);
                mStartTime = 0;
                mCpcsiPlayBtn.setProg(10, 10);
                mMainHandler.sendEmptyMessageDelayed(FLOW_WORK_STEP_FINSH_WHAT, mProgSpaceTime);
            } else {
                // For play(10, tag, 0) the label shows 1, 2, and so on until the ring is full.
                mStartTime = mStartTime + 1;
                String newTag = mTag + "  " + StringUtils.secondFormat(mStartTime);
                mTvTips.setText(newTag);
                mCpcsiPlayBtn.setCurrProg(mStartTime);
                mMainHandler.sendEmptyMessageDelayed(FLOW_WORK_PLAY_WHAT, 1000);
            }
        }
    }

    /**
     * Record-step countdown: one second per tick while RECORDING_STATU; at below 1 the ring
     * empties and the step finishes at once.
     */
    private void recordStep() {
        if (mCurrStatu == RECORDING_STATU) {
            mCpcsiPlayBtn.setmProgColor(getResources().getColor(R.color.record_circle_prog_color));
            mCpcsiPlayBtn.setCenterBg(R.mipmap.icon_recording);
            // The ring's progress decides the end, so the last value set before reaching 0 is 1.
            if (mCpcsiPlayBtn.getCurrProg() < 1) {
                mStartTime = 0;
                mCpcsiPlayBtn.setProg(10, 0);
                mMainHandler.sendEmptyMessage(FLOW_WORK_STEP_FINSH_WHAT);
            } else {
                mTvTips.setText(mTag);
                // The ring shows the value before it is lowered.
                mCpcsiPlayBtn.setCurrProg(mStartTime);
                mStartTime = mStartTime - 1;
                mMainHandler.sendEmptyMessageDelayed(FLOW_WORK_RECORD_WHAT, 1000);
            }
        }
    }

    /**
     * Shows a pause step: the ring empties, and its icon and hint come from the step bean; a null
     * bean gets the record icon and a fixed record hint.
     */
    private void pauseStep(Message msg) {
        mCpcsiPlayBtn.setProg(10, 0);
        ChildPaperItemBean childPaperItemBean = (ChildPaperItemBean) msg.obj;
        // A null bean is treated as a record prompt.
        if (childPaperItemBean == null) {
            mCpcsiPlayBtn.setCenterBg(R.mipmap.wait_record);
            mTvTips.setText("\u70b9\u51fb\u5f00\u59cb\u5f55\u97f3");
        } else {
            String fileParams = childPaperItemBean.getmFileParams();
            // A step whose file parameter is record shows the record icon; others show the stop
            // icon.
            if ("record".equals(fileParams)) {
                mCpcsiPlayBtn.setCenterBg(R.mipmap.wait_record);
            } else {
                mCpcsiPlayBtn.setCenterBg(R.mipmap.stop_step);
            }
            String tips = childPaperItemBean.getmPlayHint();
            // A missing hint clears the label.
            if (tips == null) {
                tips = "";
            }
            mTvTips.setText(tips);
        }
    }

    /**
     * Stops only the play-step tick; other flow timers keep running.
     */
    private void stopFlowWorkPlay() {
        mMainHandler.removeMessages(FLOW_WORK_PLAY_WHAT);
    }

    /**
     * Watches each layout pass and measures how far the root's bottom lies below the visible
     * window frame, which layoutChanged treats as the keyboard.
     */
    public void setLayoutObserver() {
        // Cached once; a third of it is the keyboard threshold.
        height = DisplayUtils.getDisplayHeight();
        layoutContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                layoutContent.getWindowVisibleDisplayFrame(rect);
                // Pixels of the root hidden below the visible frame; 0 when nothing covers it.
                int rootInvisibleHeight = layoutContent.getBottom() - rect.bottom;
                // Negative means the frame reaches below the root, and that gap is kept for the
                // helper bar margin.
                if (rootInvisibleHeight < 0) {
                    mHideKeyBoardKHeight = -rootInvisibleHeight;
                }
                layoutChanged(rootInvisibleHeight);
            }
        });
    }

    /**
     * Shows the helper bar above a keyboard taller than a third of the display and hides it, with
     * the extra div, when the hidden height drops back; on a 1920 px display 800 hidden shows the
     * bar and 0 hides it.
     */
    public void layoutChanged(int rootInvisibleHeight) {
        // 800 > 640 shows the bar with a bottom margin of the stored gap plus 800.
        if (rootInvisibleHeight > height / 3) {
            keyboardIsShow = true;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLayoutHelper
                    .getLayoutParams();
            // The margin lifts the bar above the keyboard.
            layoutParams.bottomMargin = mHideKeyBoardKHeight + rootInvisibleHeight;
            mLayoutHelper.setVisibility(View.VISIBLE);
        }
        // keyboardIsShow stays true once set, so this block runs on every later layout pass below
        // the threshold.
        if (keyboardIsShow && rootInvisibleHeight < height / 3) {
            mLayoutHelper.setVisibility(View.GONE);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLayoutHelper
                    .getLayoutParams();
            layoutParams.bottomMargin = 0;
            mInitDivHeight = 0;
            // Posts the div removal so it runs after this layout pass.
            mMainHandler.sendEmptyMessage(19);
            blurInput();
        }
    }

    /**
     * Takes focus away from the current page's input so the web view drops its caret after the
     * keyboard hides.
     */
    private void blurInput() {
        if (mCurrentSelectIndex > -1) {
            WordExamWebView wordExamWebView = getWebView(mCurrentSelectIndex);
            if (wordExamWebView != null) {
                wordExamWebView.kttbInputBlur();
            }
        }
    }

    /**
     * Sets up a page that has become current: stops timers, audio and recording, then per category
     * prepares the simple-read, flow or common panel and starts audio or the flow.
     */
    public void selectCurrentChildPaper(int position) {
        FileLogUtils.i(LOG_TAG,"selectCurrentChildPaper position = "+position);
        // Out-of-range positions do nothing.
        if (position < mData.size()) {
            mStartTime = 0;
            // The playback and record ticks of the previous page are removed.
            mMainHandler.removeMessages(1);
            mMainHandler.removeMessages(RECORD_SIMPLE_READ_TIMER_WHAT);
            if (mAudioPlayHelper.isPlaying()) {
                stopPlay();
            }
            // A simple-read recording is stopped on page change; its callbacks check their
            // captured position before touching views.
            if (mRecorderHelper.isRecord()){
                stopSimpleReadRecord();
            }
            mCurrentSelectIndex = position;
            // In review mode the next buttons keep their state.
            if (!wasWorkClickScore) {
                mBtnCommonNextSubject.setVisibility(View.GONE);
                mBtnNextSubject.setVisibility(View.GONE);
            }
            // Simple-read pages start their audio at once.
            if (SchemaUtils.isSimpleReader(mCategory)) {
                initSimpleReadUi(position);
                startPlay();
            } else if (SchemaUtils.wasExecuteFlow(mCategory)) {
                initFlowWorkView();
                BookSyncPracticeContentBean bookSyncPracticeContentBean =
                        mData.get(mCurrentSelectIndex);
                // The flow section comes from the page item before its flags are cleared and the
                // flow started.
                mFlowWorkSectionIndex = bookSyncPracticeContentBean.getSectionIndex();
                // Clearing flags first makes the new run wait for fresh scores.
                clearScoreMark();
                resetHistoryBtn(mCurrentSelectIndex);
                if (mFlowWorkManager != null) {
                    mFlowWorkManager.setIsBaseSection(true);
                }
                startFlowwork(position);
            } else {
                // Common pages hide the video and other panels before laying out their own.
                hidenSuferView();
                mFlSimpleRead.setVisibility(View.GONE);
                mFlCommonPanel.setVisibility(View.VISIBLE);
                mLlFlowControllerPanel.setVisibility(View.GONE);
                mLayoutCheckanswer.setVisibility(View.GONE);
                mTvRestart.setVisibility(View.GONE);
                mLayoutHelper.setVisibility(View.GONE);
                mPlayView.setVisibility(View.GONE);
                mTvCommit.setVisibility(View.GONE);
                // Check-answer pages use their own panel; other kinds get the play ring and,
                // except listen judge, the commit button.
                if(SchemaUtils.isCheckAnswer(mCategory)){
                    initCheckAnswerView(position);
                } else {
                    mPlayView.setVisibility(View.VISIBLE);
                    if (!SchemaUtils.isListenJudge(mCategory)) {
                        if (!wasWorkClickScore) {
                            mTvCommit.setVisibility(View.VISIBLE);
                        }
                    }
                }
                setCenterBg(R.mipmap.stop_step);
                setProg(100, 0);
                setSubjectProg();
                // Review mode keeps the score panel open.
                if (!wasWorkClickScore) {
                    hiddenMulitPanel();
                    resetHistoryBtn(mCurrentSelectIndex);
                }
                // Audio starts after the panel is ready, so startPlay can change the rings.
                startPlay();
            }
            // The bottom padding is remeasured for the page before its listener is attached.
            mInitDivHeight = 0;
            setWebViewGetOperListener(mCurrentSelectIndex);
        }
    }

    /**
     * Clears both scoring flags for every recording step of the flow section by calling each flag
     * setter with mode 3.
     */
    private void clearScoreMark(){
        if (mPaperBean != null && mPaperBean.getmSectionBeanList().size() > mFlowWorkSectionIndex){
            SectionBean sectionBean =  mPaperBean.getmSectionBeanList().get(mFlowWorkSectionIndex);
            for (SectionItemBean sectionItemBean :sectionBean.getmSectionItemBean() ){
                if (sectionItemBean.getmChildPaperBean() != null){
                    for (ChildPaperItemBean childPaperItemBean :
                            sectionItemBean.getmChildPaperBean().getmFlowWorkBeanList()) {
                        if (SchemaUtils.isRecord(childPaperItemBean.getmType())){
                            // Both the point flag and the finish flag are cleared, so wasFinshed
                            // and wasScoreFinshed read false until new scores arrive.
                            EtsUtils.setPointMarkFlag(3, mPaperBean.getmId(), childPaperItemBean);
                            EtsUtils.setBookSyncScoreFinshFlag(3, null, mPaperBean.getmId(),
                                    childPaperItemBean);
                        }
                    }
                }
            }
        }
    }


    /**
     * Starts the flow for the current flow section: the manager is created once with the launch
     * values, then the section's child JSON is loaded, the manager rewound to item 0 and step 0,
     * the running step stopped and the flow started.
     */
    private void startFlowwork(final int position){

        // Later calls reuse the manager and switch its section below.
        if (mFlowWorkManager == null) {
            mFlowWorkManager = new FlowWorkManager(mPaperBean, mFlowWorkSectionIndex, false, new MyFlowWorkOperView());
            mFlowWorkManager.setSyncPractice(true);
            mFlowWorkManager.setmExamType(mCourseType);
            mFlowWorkManager.setmWorkId(mWorkId);
            mFlowWorkManager.setWorkResId(mWorkResId);
            mFlowWorkManager.setmEngineArea(mEngineArea);
        }
        // An out-of-range section or missing paper leaves the manager idle.
        if (mPaperBean != null && mFlowWorkSectionIndex > -1 && mFlowWorkSectionIndex < mPaperBean.getmSectionBeanList().size()) {
            mFlowWorkManager.loadChildPaperJson(mFlowWorkSectionIndex);
            mFlowWorkManager.setmSectionItemIndex(0);
            mFlowWorkManager.setmCurrOperChildItemIndex(0);
            mFlowWorkManager.setmSectionIndex(mFlowWorkSectionIndex);
            // Any running step is stopped before the new start so two steps do not run.
            mFlowWorkManager.stopStep();
            mFlowWorkManager.startFlowWork();
        }

    }

    /**
     * Plays the current item's audio on a background thread, resuming from mStartTime, and starts
     * the code-1 tick to move the rings; a missing file opens the package error dialog.
     */
    public void startPlay() {
        // Does nothing without a paper, items or a valid page.
        if (mPaperBean != null && mData.size() != 0 && mCurrentSelectIndex < mData.size()) {
            mMainHandler.removeMessages(1);
            mMainHandler.removeMessages(RECORD_SIMPLE_READ_TIMER_WHAT);
            BookSyncPracticeContentBean contentBean = mData.get(mCurrentSelectIndex);
            final String audioPath = contentBean.getAudio();
            // Items without audio disable the helper play controls.
            if(TextUtils.isEmpty(audioPath)){
                mPlayView.setVisibility(View.INVISIBLE);
                mTvHelperPlayerStatus.setEnabled(false);
                mPlayViewHelper.setCenterBg(R.mipmap.ic_play_disable);
                mLayoutHelperPlay.setEnabled(false);
            }else{
                mLayoutHelperPlay.setEnabled(true);
                mTvHelperPlayerStatus.setEnabled(true);
                // Check-answer pages use their own ring, so the main ring is hidden.
                if(SchemaUtils.isCheckAnswer(mCategory)){
                    mPlayView.setVisibility(View.GONE);
                }else {
                    mPlayView.setVisibility(View.VISIBLE);
                }
                WordExamWebView view = getWebView(mCurrentSelectIndex);
                // Clears the answer path so the next answer tap is treated as a first tap.
                mAnswerPlayFilePath = null;
                if (view != null) {
                    view.hiddenPlayIcon();
                }
                setCenterBg(R.mipmap.play_step);
                mCpcsSimpleReadPlay.setCenterBg(R.mipmap.play_step);
                mCpcsSimpleReadRecord.setCenterBg(R.mipmap.wait_record);
                // Set before the file is checked, so a tap on the ring goes to stopPlay.
                isPlay = true;
                // The file is <item path>/material/<audio>.
                File file = new File(contentBean.getFilePath(),
                        "material" + File.separator + audioPath);
                // A miss is retried with a case-insensitive lookup.
                if (!file.exists()) {
                    file = FileUtils.getIngoreCaseFile(file);
                }
                final File finalFile = file;
                // Still missing means the package is broken.
                if (!finalFile.exists()) {
                    showPackError();
                } else {
                    mTvHelperPlayerStatus.setText("放音中...");
                    // Playback starts off the main thread; the start callback posts the tick
                    // through the handler.
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            mAudioPlayHelper.play(finalFile, new OnAudioPlayStateChanageListener() {
                                @Override
                                public void onMediaPlayStart() {
                                    // Duration in milliseconds, used as the ring maximum.
                                    int playTime = mAudioPlayHelper.getDuring();
                                    mProgSpaceTime = 100;
                                    // A resume point past the end restarts from 0; 5000 in a 4000
                                    // ms clip gives 0.
                                    if (playTime < mStartTime) {
                                        mStartTime = 0;
                                    }
                                    // Seeks to the kept position so pausing and resuming continue.
                                    mAudioPlayHelper.seekTo(mStartTime);
                                    setMaxProg(playTime);
                                    mMainHandler.sendEmptyMessage(1);
                                }

                                @Override
                                public void onCompleteListener() {
                                }

                                @Override
                                public void onMediaPlayStop() {
                                    // Stopping removes the tick so the rings freeze.
                                    mMainHandler.removeMessages(1);
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    //停止音频播放
    private void stopPlay() {
        // Stops the item audio, removes the tick, resets the rings to stop and restores the helper
        // label.
        mStopPageIndex = mCurrentSelectIndex;
        if(mAudioPlayHelper!=null){
            mAudioPlayHelper.stop();
        }
        mMainHandler.removeMessages(1);
        if(mCurrentSelectIndex==mStopPageIndex){
            setCenterBg(R.mipmap.stop_step);
            setProg(100, 0);
        }
        // Restores the label changed by startPlay.
        mTvHelperPlayerStatus.setText("播放原文");
        isPlay = false;
    }

    /**
     * Keeps all four rings in step: the main ring, the helper bar ring, the simple-read ring and
     * the check-answer ring.
     */
    public void setProg(int max,int curr){
        mPlayView.setProg(max,curr);
        mPlayViewHelper.setProg(max,curr);
        mCpcsSimpleReadPlay.setProg(max,curr);
        mPlayView_CheckAnswer.setProg(max,curr);
    }

    /**
     * Sets the same maximum on all four rings.
     */
    public void setMaxProg(int max){
        mPlayView.setMaxProg(max);
        mPlayViewHelper.setMaxProg(max);
        mCpcsSimpleReadPlay.setMaxProg(max);
        mPlayView_CheckAnswer.setMaxProg(max);
    }

    /**
     * Moves all four rings together.
     */
    public void setCurrProg(int cur){
        mPlayView.setCurrProg(cur);
        mPlayViewHelper.setCurrProg(cur);
        mCpcsSimpleReadPlay.setCurrProg(cur);
        mPlayView_CheckAnswer.setCurrProg(cur);
    }

    /**
     * Sets the same centre image on all four rings.
     */
    public void setCenterBg(int id){
        mPlayView.setCenterBg(id);
        mPlayViewHelper.setCenterBg(id);
        mCpcsSimpleReadPlay.setCenterBg(id);
        mPlayView_CheckAnswer.setCenterBg(id);
    }

    //答错时播放提示音
    private void commitAllSubjectError(final int position) {
        // Plays the error sound, copying it from the app's assets into the common folder on first
        // use; for check-answer pages (36) the page then moves on after the sound.
        try {
            if (mAudioPlayHelper.isPlaying()) {
                mAudioPlayHelper.stop();
            }
            File file = new File(FileConstantUtils.getCommonDir(), "material/error.wav");
            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            // The copy happens once; later calls play the saved file.
            if (!file.exists()) {
                FileUtils.copyAssert2File(this, "error.wav", file);
            }
            mAudioPlayHelper.play(file, new OnAudioPlayStateChanageListener() {
                @Override
                public void onCompleteListener() {
                    // Only check-answer pages move on after a wrong answer.
                    if (position == 36) {
                        dealCheckAnswerJumpEvent(position);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //答对时播放提示音
    private void commitAllSubjectCorrect(final int position) {
        // Plays the correct sound, copying it from assets on first use; after it ends the page
        // moves on if the answer was shown on this page or the page is a check-answer page.
        try {
            if (mAudioPlayHelper.isPlaying()) {
                mAudioPlayHelper.stop();
            }
            File file = new File(FileConstantUtils.getCommonDir(), "material/correct.wav");
            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                FileUtils.copyAssert2File(this, "correct.wav", file);
            }
            mAudioPlayHelper.play(file, new OnAudioPlayStateChanageListener() {
                @Override
                public void onCompleteListener() {
                    // wasJumpAnswer false means showAnswerWebView has run for this page.
                    if (!wasJumpAnswer() || position == 36) {
                        if (position == 36) {
                            dealCheckAnswerJumpEvent(position);
                        } else {
                            // On the last page the index is one past mData, which
                            // setViewPagerCurrentItem maps to the trailing page.
                            if (mCurrentSelectIndex < mData.size()) {
                                setViewPagerCurrentItem(mCurrentSelectIndex + 1);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After grading a check-answer page, moves to the next page unless this is the last page with
     * no next section, where the check button returns.
     */
    public void dealCheckAnswerJumpEvent(int operId){
        if (operId == 36){
            if (mCurrentSelectIndex < mData.size()){
                // isNext reports whether the adapter has a trailing page for a next section.
                if (mAdapter.isNext() || mCurrentSelectIndex != mData.size() -1){
                    setViewPagerCurrentItem(mCurrentSelectIndex + 1);
                }else {
                    mTvCheckAnswer.setVisibility(View.VISIBLE);
                    mLayoutAnswerResult.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the stored answers of the current page in its web view for the given kind, records
     * mAnswerId, sets the next button and, outside review mode, shows the restart button and stops
     * audio.
     */
    public void showAnswerWebView(int operId) {
        WordExamWebView wordExamWebView = getWebView(mCurrentSelectIndex);
        if (wordExamWebView != null && mData != null && mPaperBean !=null) {
            BookSyncPracticeContentBean contentBean = mData.get(mCurrentSelectIndex);
            // Looks up the paper item through the page item's two indexes.
            SectionItemBean sectionItemBean = mPaperBean.getmSectionBeanList().get(contentBean.getSectionIndex()).getmSectionItemBean().get(contentBean.getSectionItemIndex());
            List<AnswerBean> answerBeanList =  sectionItemBean.getmHistoryAnswerBeanList();
            // Recorded so wasJumpAnswer returns false for this page.
            mAnswerId = sectionItemBean.getmOperId();
            if (!wasWorkClickScore) {
                // Check-answer pages move on through the sound callback, so their next button
                // stays hidden.
                if (operId == 36) {
                    mBtnCommonNextSubject.setVisibility(View.GONE);
                } else {
                    mBtnCommonNextSubject.setVisibility(View.VISIBLE);
                }
            }
            // Choice pages show the correct choices from PaperUtils, whether or not history
            // exists.
            if (6 == operId){
                List<AnswerBean> newAnswerBeanList = PaperUtils.getInstance().getNewAnswerBean(sectionItemBean);
                wordExamWebView.setChooseAnswer(newAnswerBeanList);
                mBtnCommonNextSubject.setVisibility(View.VISIBLE);
            }
            // The remaining kinds need stored answers.
            if(answerBeanList!=null&&answerBeanList.size()!=0){
                if (5 == operId) {
                    wordExamWebView.setFillInTheBlanksAnswer(answerBeanList);
                } else if (3 == operId) {
                    AnswerBean answerBean = answerBeanList.get(0);
                    if (answerBean != null) {
                        // A word answer counts as right only when its score equals the maximum.
                        if (answerBean.getmCurrScore() == answerBean.getmMaxScore()) {
                            wordExamWebView.setWord(answerBean.getmAnswer(), true);
                        } else {
                            wordExamWebView.setWord(answerBean.getmAnswer(), false);
                        }
                    }
                } else if(4 == operId){
                    AnswerBean answerBean = answerBeanList.get(0);
                    if(answerBean != null) {
                        int userAnswer;
                        // Judge answer a maps to 0 and anything else to 1.
                        if (StringUtils.equals2Str(answerBean.getmAnswer(), "a")) {
                            userAnswer = 0;
                        } else {
                            userAnswer = 1;
                        }
                        if (answerBean.getmCurrScore() == answerBean.getmMaxScore()) {
                            wordExamWebView.setJudge(userAnswer, true);
                        } else {
                            wordExamWebView.setJudge(userAnswer, false);
                        }
                    }
                }
            }
            // An answered page no longer offers commit.
            mTvCommit.setVisibility(View.GONE);
            if (wasWorkClickScore) {
                mTvRestart.setVisibility(View.GONE);
            } else {
                // The history button is set to no answer while the answer is on screen.
                updateHistroyBtnVisibility(mCurrentSelectIndex, false, false);
                mTvRestart.setVisibility(View.VISIBLE);
                stopPlay();
            }
            // Scroll and padding are reset so the whole answer is visible.
            wordExamWebView.scrollTop(0, 0.0F);
            wordExamWebView.setDivHeight(0, 0.0F);
        }
        // Checked on every call, also when no web view was found.
        showFirstFinshedTips();
    }


    /**
     * Routes a history request by category: the answer kinds post their message, flow sections
     * stop the step (outside review) and show the flow answer, and simple-read pages open the
     * score panel unless recording.
     */
    public void showHistory() {
        if(SchemaUtils.isFillInTheBlanks(mCategory)){
            mMainHandler.sendEmptyMessage(5);
        }else if(SchemaUtils.isChooseAnswer(mCategory)){
            mMainHandler.sendEmptyMessage(6);
        }else if(SchemaUtils.isListeningLyrics(mCategory)){
            mMainHandler.sendEmptyMessage(3);
        }else if(SchemaUtils.isListenJudge(mCategory)){
            mMainHandler.sendEmptyMessage(4);
        }else if (SchemaUtils.wasExecuteFlow(mCategory)){
            // Review mode leaves the flow manager alone.
            if (mFlowWorkManager != null && !wasWorkClickScore){
                mFlowWorkManager.stopStep();
            }
            showFlowWorkAnswer(true);
        } else if (SchemaUtils.isSimpleReader(mCategory)){
            // Recording blocks the score panel, and the history button is reset.
            if (mRecorderHelper != null && mRecorderHelper.isRecord()){
                UIUtils.showShortToast("录音中");
                if (!wasWorkClickScore){
                    resetHistoryBtn(mCurrentSelectIndex);
                }
            }else {
                // The page index goes in arg1 so the panel opens only if the page is still
                // current.
                Message msg = Message.obtain();
                msg.what = SHOW_SIMPLE_READ_ANSWER;
                msg.arg1 = mCurrentSelectIndex;
                mMainHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Works out whether the page has stored answers and whether every answer equals its expected
     * answer, then passes both to updateHistroyBtnVisibility, which recomputes them for flow and
     * simple-read pages.
     */
    private void resetHistoryBtn(int position){
        boolean isHasAnswer = false;
        boolean allAnswerIsOk = false;
        if (mData != null && mPaperBean !=null){
            // Check-answer pages always pass false and false here.
            if (!SchemaUtils.isCheckAnswer(mCategory)) {
                try {
                    BookSyncPracticeContentBean contentBean = mData.get(position);
                    SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(contentBean.getSectionIndex());
                    SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(contentBean.getSectionItemIndex());
                    List<AnswerBean> answerBeanList = sectionItemBean.getmHistoryAnswerBeanList();
                    if (answerBeanList != null && !answerBeanList.isEmpty()) {
                        isHasAnswer = true;
                        allAnswerIsOk = true;
                        for (AnswerBean answerBean : answerBeanList) {
                            // One mismatch marks the page not all correct; any exception leaves
                            // both flags at their last values.
                            if (!StringUtils.equals2Str(answerBean.getmAnswer(), answerBean.getmExamAnswer())){
                                allAnswerIsOk = false;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // Called even when the lookup failed.
        updateHistroyBtnVisibility(position,isHasAnswer,allAnswerIsOk);
    }

    /**
     * Sets the history button for a page: flow sections need every sub-item complete and more than
     * 60 percent of the summed maximum score, simple-read pages use their own scores, and other
     * kinds keep the flags passed in.
     */
    public void updateHistroyBtnVisibility(int position, boolean isHasAnswer, boolean allOk) {
        BookSyncPracticeContentBean dataBean = mData.get(position);
        if (null != dataBean) {
            int sectionIndex = dataBean.getSectionIndex();
            if (null == mPaperBean || mPaperBean.getmSectionBeanList().size() <= sectionIndex) {
                return;
            }
            SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(sectionIndex);
            // 6 out of 10 gives exactly 0.6, which is not more than 0.6, so only 7 out of 10 or
            // more counts as all right.
            if (SchemaUtils.wasExecuteFlow(sectionBean.getmCategory())) {
                AnswerBean answerBean;
                List<SectionItemBean> sectionItemBeen = sectionBean.getmSectionItemBean();
                float maxScore = 0;
                float currScore = 0;
                for (SectionItemBean sectionItemBean : sectionItemBeen) {
                    if (SchemaUtils.isSubItem(sectionItemBean.getmCaption())) {
                        List<AnswerBean> answerBeen = sectionItemBean.getmHistoryAnswerBeanList();
                        // One sub-item with a missing or short answer list clears isHasAnswer and
                        // ends the loop.
                        if (answerBeen == null || answerBeen.size() != sectionItemBean.getmItemCount()) {
                            isHasAnswer = false;
                            break;
                        }
                        isHasAnswer = true;
                        for (int i = 0; i < answerBeen.size(); i++) {
                            answerBean = answerBeen.get(i);
                            maxScore += answerBean.getmMaxScore();
                            currScore += answerBean.getmCurrScore();
                        }
                    }
                }
                if (isHasAnswer) {
                    // The ratio is only computed when every sub-item was complete.
                    if (1f * currScore / maxScore > 0.6f) {
                        allOk = true;
                    } else {
                        allOk = false;
                    }
                }
            } else if (SchemaUtils.isSimpleReader(sectionBean.getmCategory())) {
                // Simple-read pages read the answers stored on the page item by the scoring
                // result, not the paper item's history.
                List<AnswerBean> allAnswer = dataBean.getAnswerBeen();
                if (allAnswer != null && !allAnswer.isEmpty()) {
                    isHasAnswer = true;
                    float changeMaxScore = 0f;
                    for (int i = 0; i < allAnswer.size(); i++) {
                        AnswerBean answerBean = allAnswer.get(i);
                        // Each engine score (out of 5) counts as its share of the full score.
                        changeMaxScore = changeMaxScore + answerBean.getmCurrScore() / 5f;
                    }
                    // Here the threshold is applied to the summed shares themselves, not to a
                    // ratio, and 0.6 counts as a pass. For example, shares 0.3 and 0.3 sum to 0.6
                    // and pass.
                    if (StringUtils.parseFloatD2(changeMaxScore) >= 0.6f) {
                        allOk = true;
                    } else {
                        allOk = false;
                    }
                } else {
                    isHasAnswer = false;
                    allOk = false;
                }
            }
        }
        // Review mode leaves the history view as the adapter drew it.
        if (!wasWorkClickScore) {
            mAdapter.updateHistoryView(position, getCurrView(position), isHasAnswer, allOk);
        }
    }
    /**
     * Attaches the blank and audio listener only for kinds without their own handling: listen
     * judge, choice and flow pages are skipped.
     */
    private void setWebViewGetOperListener(int position) {
        if (!SchemaUtils.isListenJudge(mCategory)
                && !SchemaUtils.isChooseAnswer(mCategory)
                && !SchemaUtils.wasExecuteFlow(mCategory)) {
            WordExamWebView wordExamWebView = getWebView(mCurrentSelectIndex);
            if (wordExamWebView != null) {
                wordExamWebView.initOperListener(position, getOnOperatorListener());
            }
        }
    }
  
    /**
     * 显示数据包错误的提示框，确认后关闭页面并删除试卷文件
     */
    public void showPackError() {
        // The dialog's button closes the screen, resets the playback position and deletes the
        // paper files.
        DialogUtils.showPackErrorDialog(BookSyncAct.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                mStartTime = 0;
                PaperUtils.getInstance().deletePaperFileDir(mPaperBean);
            }
        });
    }

    /**
     * Asks the current web view for its answers; choice and fill answers go through showDialog,
     * word answers are submitted at once.
     */
    public void commitGetAnswer() {
        if (mPaperBean == null) {
            return;
        }
        // Listen-judge answers come from the page buttons instead.
        if (SchemaUtils.isListenJudge(mCategory)) {
            return;
        }
        final String type = mCategory;
        WordExamWebView wordExamWebView = getWebView(mCurrentSelectIndex);
        if (null != wordExamWebView) {
            // The web view answers through the listener below.
            wordExamWebView.getAnswerList(mCurrentSelectIndex, mCategory, new WordExamWebView.GetAnswerListener() {
                @Override
                public void getChooseAnswer(String answer, String operId, int count, int finshedCount, final int sectionIndex) {
                    showDialog(answer, sectionIndex, type, count, finshedCount);
                }

                @Override
                public void getFillInTheBlanksAnswer(final int sectionIndex, final String answer, final int count, final int finshedCount) {
                    showDialog(answer, sectionIndex, type, count, finshedCount);
                }

                // Word answers are submitted as one answer without a confirm dialog.
                @Override
                public void getWord(final String answerStr, String id, final int sectionIndex) {
                    commitAndSave(answerStr, sectionIndex, mCategory, 1);
                }
            });
        }
    }

    /**
     * Submits answers, asking first when some questions are blank; 3 of 5 answered opens the
     * confirm dialog, 5 of 5 submits at once.
     */
    public void showDialog(final String answerStr, final int position, final String type, final int count, final int finshedCount) {
        // Confirming submits with the answered count.
        if (finshedCount < count) {
            DialogUtils.showOkCancelDlg(BookSyncAct.this, null, "还有题目未作答,确认提交 ?", "提交", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commitAndSave(answerStr, position, type, finshedCount);
                }
            });
        } else {
            commitAndSave(answerStr, position, type, finshedCount);
        }
    }

    /**
     * Parses the answer for the category on a background thread, stores it on the paper item,
     * posts the right-or-wrong outcome through redictPage and sends the answers through
     * saveAnswer.
     */
    public void commitAndSave(final String answerStr, final int position, final String type, final int finshedCount) {
        if (StringUtils.strEmpty(answerStr)) {
            return;
        }
        // Nothing to save without items or a paper.
        if (null == mData || null == mPaperBean) {
            return;
        }
        // Parsing and upload run off the main thread; the outcome returns through mMainHandler.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                List<AnswerBean> answerBeanList = null;
                // 36, 3, 4, 5 and 6 are the kinds dispatchMsg uses to draw the answer.
                if (SchemaUtils.isCheckAnswer(type)) {
                    answerBeanList = parseToAnswer(answerStr, position, type);
                    redictPage(position, 36, answerBeanList);
                } else if (SchemaUtils.isListeningLyrics(type)) {
                    answerBeanList = parseListenAnswer(answerStr, position, type);
                    redictPage(position, 3, answerBeanList);
                } else if (SchemaUtils.isListenJudge(type)) {
                    answerBeanList = parseListenAnswer(answerStr, position, type);
                    redictPage(position, 4, answerBeanList);
                } else if (SchemaUtils.isFillInTheBlanks(type)) {
                    answerBeanList = parseAndAScoreAnswer(answerStr, position, type);
                    redictPage(position, 5, answerBeanList);
                } else if (SchemaUtils.isChooseAnswer(type)) {
                    answerBeanList = parseAndAScoreAnswer(answerStr, position, type);
                    redictPage(position, 6, answerBeanList);
                }
                
                // A stale position ends the work without saving.
                BookSyncPracticeContentBean bookSyncPracticeContentBean;
                try {
                    bookSyncPracticeContentBean = mData.get(position);
                } catch (Exception e) {
                    FileLogUtils.i(LOG_TAG, "commitAndSave saveAnswer Exception");
                    return;
                }
                // A category not matched above sends a null answer list.
                saveAnswer(answerBeanList, bookSyncPracticeContentBean);
            }
        });

    }

    /**
     * Builds the single answer for a lyrics or judge page, giving full score on an exact match and
     * 0 otherwise, and stores it as the paper item's history; any failure gives null.
     */
    public List<AnswerBean> parseListenAnswer(String answerStr, int position, String type) {

        if (StringUtils.strEmpty(answerStr) || null == mPaperBean) {
            return null;
        }
        List<AnswerBean> answerBeanList = null;
        try {
            BookSyncPracticeContentBean bookSyncPracticeContentBean = mData.get(position);
            int secIndex = bookSyncPracticeContentBean.getSectionIndex();
            int secItemIndex = bookSyncPracticeContentBean.getSectionItemIndex();
            SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(secIndex);
            SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(secItemIndex);
            answerBeanList = new ArrayList<>();
            // Lyrics answers compare with the page item's value.
            if (SchemaUtils.isListeningLyrics(type)) {
                AnswerBean answerBean = new AnswerBean(sectionItemBean.getmOperId(), answerStr);
                // The expected answer is stored on the bean so resetHistoryBtn can compare later.
                answerBean.setmExamAnswer(bookSyncPracticeContentBean.getValue());
                answerBean.setmMaxScore(sectionItemBean.getmMaxScore());
                answerBean.setmCurrScore(0f);
                if (StringUtils.equals2Str(answerStr, answerBean.getmExamAnswer())) {
                    answerBean.setmCurrScore(answerBean.getmMaxScore());
                }
                answerBeanList.add(answerBean);
            } else if (SchemaUtils.isListenJudge(type)) {
                // Judge answers take id and expected answer from the first correct answer; with
                // none the list stays empty.
                List<AnswerBean> answerBeen = sectionItemBean.getmCorrectAnswer();
                if (null != answerBeen && answerBeen.size() > 0) {
                    AnswerBean dbAnswerBean = answerBeen.get(0);
                    AnswerBean answerBean = new AnswerBean(dbAnswerBean.getmId(), answerStr);
                    answerBean.setmExamAnswer(dbAnswerBean.getmExamAnswer());
                    answerBean.setmMaxScore(sectionItemBean.getmMaxScore());
                    answerBean.setmCurrScore(0f);
                    if (StringUtils.equals2Str(answerStr, answerBean.getmExamAnswer())) {
                        answerBean.setmCurrScore(answerBean.getmMaxScore());
                    }
                    answerBeanList.add(answerBean);
                }
            }
            // The history is written even when empty.
            sectionItemBean.setmHistoryAnswerBeanList(answerBeanList);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure null is returned and the history keeps its last value.
            answerBeanList = null;
        }
        return answerBeanList;
    }

    /**
     * Builds the check-answer self-grade: expected answer 1, so 1 earns the item's maximum score
     * and 0 earns 0, stored as the item's history.
     */
    private List<AnswerBean> parseToAnswer(String answerStr, int position, String type) {

        if (StringUtils.strEmpty(answerStr) || null == mPaperBean) {
            return null;
        }
        List<AnswerBean> answerBeanList = null;
        try {
            BookSyncPracticeContentBean bookSyncPracticeContentBean = mData.get(position);
            int secIndex = bookSyncPracticeContentBean.getSectionIndex();
            int secItemIndex = bookSyncPracticeContentBean.getSectionItemIndex();
            SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(secIndex);
            SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(secItemIndex);
            answerBeanList = new ArrayList<>();
            AnswerBean answerBean = new AnswerBean(sectionItemBean.getmOperId(), answerStr);
            // Fixed expected answer: the good button sends 1.
            answerBean.setmExamAnswer("1");
            answerBean.setmMaxScore(sectionItemBean.getmMaxScore());
            answerBean.setmCurrScore(0f);
            if (StringUtils.equals2Str(answerStr, answerBean.getmExamAnswer())) {
                answerBean.setmCurrScore(answerBean.getmMaxScore());
            }
            answerBeanList.add(answerBean);
            sectionItemBean.setmHistoryAnswerBeanList(answerBeanList);
        } catch (Exception e) {
            e.printStackTrace();
            answerBeanList = null;
        }
        return answerBeanList;
    }

    /**
     * Parses a JSON array of id and answer pairs for fill and choice pages, scores each
     * correct-answer entry and stores the list as the item's history; unanswered entries get
     * answer Z and 0 points.
     */
    private List<AnswerBean> parseAndAScoreAnswer(String answerStr, int position, String type) {
        if (StringUtils.strEmpty(answerStr) || null == mPaperBean) {
            return null;
        }
        List<AnswerBean> answerBeanList = null;
        try {
            BookSyncPracticeContentBean bookSyncPracticeContentBean = mData.get(position);
            int secIndex = bookSyncPracticeContentBean.getSectionIndex();
            int secItemIndex = bookSyncPracticeContentBean.getSectionItemIndex();
            SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(secIndex);
            SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(secItemIndex);
            List<AnswerBean> answerBeens = sectionItemBean.getmCorrectAnswer();
            // A string that is not a JSON array throws, and the method returns null.
            JSONArray jArr = new JSONArray(answerStr);
            JSONObject jObj;
            answerBeanList = new ArrayList<>(answerBeens.size());
            for (AnswerBean cAnswer : answerBeens) {
                boolean matched = false;
                for (int i = 0; i < jArr.length(); i++) {
                    jObj = jArr.getJSONObject(i);
                    String id = jObj.getString("id");
                    // An entry matches when the correct id ends with the sent id or the sent id is
                    // choose_ plus the correct id; correct ids q1_b1 and q1_b2 with sent b1 match
                    // only the first.
                    if (cAnswer.getmId().endsWith(id) || id.equals("choose_" + cAnswer.getmId())) {
                        String answer = jObj.getString("answer");
                        // The beans added are the item's correct-answer beans, so their answer and
                        // score fields are overwritten.
                        cAnswer.setmAnswer(answer);
                        if (answerIsOk(cAnswer.getmExamAnswer(), answer, type)) {
                            cAnswer.setmCurrScore(cAnswer.getmMaxScore());
                        } else {
                            cAnswer.setmCurrScore(0f);
                        }
                        answerBeanList.add(cAnswer);
                        matched = true;
                        break;
                    }
                }
                // 未作答的题目记为 "Z" 且不得分
                if (!matched) {
                    cAnswer.setmCurrScore(0f);
                    cAnswer.setmAnswer("Z");
                    answerBeanList.add(cAnswer);
                }
            }
            // The history refers to the same beans as the correct answers.
            sectionItemBean.setmHistoryAnswerBeanList(answerBeanList);
        } catch (Exception e) {
            e.printStackTrace();
            answerBeanList = null;
        }
        return answerBeanList;
    }

    /**
     * 保存答案
     */
    private void saveAnswer(List<AnswerBean> answerBeanList, BookSyncPracticeContentBean bookSyncPracticeContentBean) {
        // The page index sent is mCurrentSelectIndex at send time, not the position answered.
        if (bookSyncPracticeContentBean != null) {
            mPointUtils.sendPointToServer(bookSyncPracticeContentBean.getSectionIndex()
                    , bookSyncPracticeContentBean.getSectionItemIndex()
                    , mCurrentSelectIndex
                    , answerBeanList
                    , null
                    , null
                    , null);
        }
    }

    /**
     * Decides whether the answers are all right and posts 8 (all right) or 7 (not) with the kind
     * in arg1, only when the page is still current.
     */
    private void redictPage(int position, int type, List<AnswerBean> answerBeanList) {
        BookSyncPracticeContentBean bookSyncPracticeContentBean;
        try {
            bookSyncPracticeContentBean = mData.get(position);
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "redictPage Exception");
            return;
        }
        SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(bookSyncPracticeContentBean.getSectionIndex());
        SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(bookSyncPracticeContentBean.getSectionItemIndex());
        boolean allCorrect = true;
        if (null != answerBeanList && !answerBeanList.isEmpty()) {
            // Fewer answers than the item's count is not all right; for count 3 with 2 answers the
            // result is false.
            if (sectionItemBean.getmItemCount() <= answerBeanList.size()) {
                for (AnswerBean answerBean : answerBeanList) {
                    if (answerBean.getmCurrScore() <= 0) {
                        allCorrect = false;
                        break;
                    }
                }
            } else {
                allCorrect = false;
            }
        } else {
            allCorrect = false;
        }
        // A late result for a page left behind posts nothing.
        if (position == mCurrentSelectIndex) {
            if (allCorrect) {
                Message msg = Message.obtain();
                msg.arg1 = type;
                msg.what = 8;
                mMainHandler.sendMessage(msg);
            } else {
                Message msg = Message.obtain();
                msg.arg1 = type;
                msg.what = 7;
                mMainHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Compares one answer: fill pages use equals2Str, choice pages compare trimmed lowercase, so "
     * B" matches "b"; an empty answer or expected answer gives false.
     */
    private boolean answerIsOk(String correctAnswer, String answer, String type) {
        boolean result = false;
        if (!StringUtils.strEmpty(answer) && !StringUtils.strEmpty(correctAnswer)) {
            if (SchemaUtils.isFillInTheBlanks(type)) {
                result = StringUtils.equals2Str(answer, correctAnswer);
            } else if (SchemaUtils.isChooseAnswer(type)) {
                // Other categories keep false.
                result = correctAnswer.trim().toLowerCase().equals(answer.trim().toLowerCase());
            }
        }
        return result;
    }

    /**
     * 刷新当前卡片最新的内容
     */
    private void flushCardView(int position) {
        // Redraws the current card from its data except on flow pages, whose content the flow
        // manager loads, then clears mAnswerId and hides the common next button.
        View itemView = getCurrView(position);
        if (itemView != null && !SchemaUtils.wasExecuteFlow(mCategory)) {
            mAdapter.updateShowView(position, itemView, false);
        }
        // Clearing it makes wasJumpAnswer true until the answer is shown again.
        mAnswerId = null;
        if (!wasWorkClickScore) {
            mBtnCommonNextSubject.setVisibility(View.GONE);
        }
    }



    /**
     * Returns the current page's web view, or null when the page is not attached.
     */
    public WordExamWebView getWebView(int position) {
        View itemView = getCurrView(position);
        if (itemView != null) {
            return (WordExamWebView) itemView.findViewById(R.id.wordwebview);
        }
        return null;
    }

    /**
     * Finds the attached page whose R.layout.item_booksync tag equals the position; pages the
     * pager has not created give null.
     */
    private View getCurrView(int position) {
        View itemView = null;
        final int childCount = mViewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = mViewPager.getChildAt(i);
            // The tag is the page position set by the adapter.
            if (view != null && position == (int) view.getTag(R.layout.item_booksync)) {
                return view;
            }
        }
        return itemView;
    }

    /**
     * 定位第一个未完成作答的大题和小题
     */
    public void getCurrentPageIndex(PaperBean paperBean) {
        if (paperBean == null || paperBean.getmSectionBeanList() == null || paperBean.getmSectionBeanList().size() == 0) {
            return;
        }
        // A copy of the section list is walked.
        List<SectionBean> mDataList = new ArrayList<>();
        for (SectionBean sectionBean : paperBean.getmSectionBeanList()
                ) {
            mDataList.add(sectionBean);
        }
        mSectionIndex = 0;
        mCurrentSelectIndex = 0;
        for (SectionBean sectionBean : mDataList
                ) {
            mCurrentSelectIndex = 0;
            List<SectionItemBean> mSectionItemBean = sectionBean.getmSectionItemBean();
            boolean findFirstNotDoWell = false;
            for (SectionItemBean sectionItemBean : mSectionItemBean
                    ) {
                // A sub-item with no answers or fewer answers than its count is the first
                // unfinished one.
                if (SchemaUtils.isSubItem(sectionItemBean.getmCaption())
                        && (sectionItemBean.getmHistoryAnswerBeanList() == null
                        || sectionItemBean.getmItemCount() != sectionItemBean.getmHistoryAnswerBeanList().size())) {
                    findFirstNotDoWell = true;
                    break;
                }
                // Every item before it counts, sub-item or not; in a section with one done item
                // and one not, the index is 1.
                mCurrentSelectIndex++;

            }
            if (findFirstNotDoWell) {
                break;
            }
            mSectionIndex++;
        }
        // No unfinished item pushes the section index past the end, which resets to the start.
        if (mSectionIndex > mDataList.size() - 1) {
            mSectionIndex = 0;
            mCurrentSelectIndex = 0;
        }
        // When the paper's first section is a flow, the page index is 0 whichever section was
        // chosen.
        if (!mDataList.isEmpty()) {
            SectionBean sectionBean = mDataList.get(0);
            if (SchemaUtils.wasExecuteFlow(sectionBean.getmCategory())) {
                mCurrentSelectIndex = 0;
            }
        }
    }

    /**
     * Sets the adapter's edge pages: the first section has no previous page, the last has no next,
     * middle sections have both, and a single section has neither.
     */
    public void setLoopViewPager() {
        if (mSectionIndex == 0) {
            mAdapter.setPreSelect(false);
            if (mTotalData.size() == 1) {
                mAdapter.setNextSelect(false);
            } else {
                mAdapter.setNextSelect(true);
            }
        } else if (mSectionIndex == (mTotalData.size() - 1)) {
            mAdapter.setPreSelect(true);
            mAdapter.setNextSelect(false);
        } else {
            mAdapter.setPreSelect(true);
            mAdapter.setNextSelect(true);
        }
    }

    /**
     * Shifts the page index by one when the adapter has a leading page; index 2 with a leading
     * page selects pager item 3.
     */
    public void setViewPagerCurrentItem(int mCurrentSelectIndex) {
        int size = 0;
        if (mAdapter.isPre()) {
            size += 1;
        }
        mViewPager.setCurrentItem(mCurrentSelectIndex + size);
    }

    /**
     * Leaving the screen stops audio and recording, drops every queued message, resets the rings,
     * pauses a running flow and stops the homework timer with a report.
     */
    @Override
    protected void onStop() {
        super.onStop();
        FileLogUtils.i(LOG_TAG, "onStop");
        // Set before stopping the recorder so its callbacks skip showing the spinner.
        wasBackStopRecord = true;
        if (mAudioPlayHelper != null) {
            mAudioPlayHelper.stop();
        }
        if (mRecorderHelper != null) {
            FileLogUtils.i(LOG_TAG, "onStop stopRecord");
            mRecorderHelper.stopRecord();
        }
        // A null token removes every message, including the delayed finish tip.
        mMainHandler.removeCallbacksAndMessages(null);
        setCenterBg(R.mipmap.stop_step);
        setProg(10, 0);
        isPlay = false;
        // Pauses the flow and sets the matching icon.
        executeFlowStop();
        // The timer only exists for homework.
        if (mHomeworkListItemRes != null) {
            stopTimeout();
        }
    }

    /**
     * Pauses the flow on the current page: the step stops, and unless a pause step is showing the
     * state becomes STOP_STATU with a record or stop icon.
     */
    private void executeFlowStop() {
        if (null == mData || mData.size() <= mCurrentSelectIndex) {
            return;
        }
        if (null == mPaperBean) {
            return;
        }
        BookSyncPracticeContentBean bookSyncPracticeContentBean = mData.get(mCurrentSelectIndex);
        if (SchemaUtils.wasExecuteFlow(bookSyncPracticeContentBean.getCategory())) {
            if (mFlowWorkManager != null) {
                mFlowWorkManager.stopStep();
            }
            // A pause step keeps its state, so the flow panel keeps its paused icon.
            if (mCurrStatu != WAIT_PASUE_STATU) {
                if (mCurrStatu == RECORDING_STATU) {
                    mCpcsiPlayBtn.setCenterBg(R.mipmap.wait_record);
                } else {
                    mCpcsiPlayBtn.setCenterBg(R.mipmap.stop_step);
                }
                mCurrStatu = STOP_STATU;
            }
        }
    }

    /**
     * Releases the shared players and the stream scorer.
     */
    @Override
    protected void onDestroy() {
        // Paired with start in initData.
        AudioStreamPointManager.stop();
        if (wordSelectPop != null && wordSelectPop.isShowing()) {
            wordSelectPop.dismiss();
        }

        if (mAudioPlayHelper != null) {
            mAudioPlayHelper.release();
        }
        if (mRecorderHelper != null) {
            mRecorderHelper.release();
        }
        super.onDestroy();
    }

    /**
     * Opens the commit tips once the homework's paper is finished while the screen is in front,
     * right away or after 2 seconds when a rank is shown; homework already at 100 percent skips
     * it.
     */
    private void showFirstFinshedTips(){
        if(mHomeworkListItemRes != null && mHomeworkListItemRes.getComplete() < 100 && UIUtils.isActForeground(this)){
            // paperFinshed decides whether every item of the paper has been done.
            boolean currFinshed = StringUtils.paperFinshed(mPaperBean);
            if(currFinshed){
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With a rank the tip waits for the server score and can be replaced by
                        // SyncScoreFinishedEvent.
                        if (mHomeworkListItemRes.isShowRank()) {
                            mMainHandler.sendEmptyMessageDelayed(SHOW_FIRST_FINISH_TIP, 2000);
                        } else {
                            mHomeworkListItemRes.setComplete(100);
                            Intent intent = new Intent(BookSyncAct.this, WorkCommitTipsAct.class);
                            intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
                            startActivity(intent);
                            overridePendingTransition(R.anim.dlg_bottom_in, R.anim.push_bottom_out);
                        }
                    }
                });
            }
        }
    }
    /**
     * Switches all attached pages to video: surface view visible and drawn on top, web view
     * hidden, page background transparent so the video shows.
     */
    private void showSurfaceView() {
        if(null == mViewPager){
            return;
        }

        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mViewPager.getChildCount(); i++) {
                    View view = mViewPager.getChildAt(i);
                    if (view != null) {
                        ExamSurfaceView sufaceView = (ExamSurfaceView) view.findViewById(R.id.sv_exam_video_play);

                        if (sufaceView != null) {
                            sufaceView.setVisibility(View.VISIBLE);
                            // Putting the surface on top keeps the video visible over the page.
                            sufaceView.setZOrderOnTop(true);
                        }


                        final WordExamWebView wordView = (WordExamWebView) view.findViewById(R.id.wordwebview);
                        if (wordView != null) {
                            wordView.setVisibility(View.INVISIBLE);
                        }
                        view.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
        });
    }

    /**
     * Hides the video on all attached pages and restores their background; web views reappear,
     * with sound set off, only once the flow manager is past the section's last step.
     */
    private void hidenSuferView() {
        if(null == mViewPager){
            return;
        }

        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mViewPager.getChildCount(); i++) {
                    View view = mViewPager.getChildAt(i);
                    if (view != null) {

                        ExamSurfaceView sufaceView = (ExamSurfaceView) view.findViewById(R.id.sv_exam_video_play);
                        if (sufaceView != null) {
                            sufaceView.setVisibility(View.GONE);
                        }

                        // Restores the card background cleared by showSurfaceView.
                        view.setBackgroundResource(R.mipmap.exam_content_bg);
                    }

                    // Without a manager the web views stay as they are.
                    if (mFlowWorkManager != null){
                        int sectionItemIndex = mFlowWorkManager.getCurrSectionItemIndex();
                        int childItemIndex = mFlowWorkManager.getmCurrOperChildItemIndex();
                        // The manager's item and step indexes decide whether the section is over.
                        if (wasSectionOver(sectionItemIndex, childItemIndex)){
                            AudioUtils.setAudioSound(false);
                            if (view != null) {
                                final WordExamWebView wordView = (WordExamWebView) view.findViewById(R.id.wordwebview);
                                if (wordView != null) {
                                    wordView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 判断当前流程大题是否已全部走完
     */
    private boolean wasSectionOver(int sectionItemIndex, int childPaperItemIndex){
        // True when the item index is past the last item and the step index is the last step of
        // the final item; with 4 items, index 4 and a final item of 6 steps, step 5 gives 6 <= 6,
        // so true.
        boolean isOver = false;
        if (mPaperBean != null){
            SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(mFlowWorkSectionIndex);
            List<SectionItemBean> sectionItemBeanList = sectionBean.getmSectionItemBean();
            // Any index within the items means the section is still running.
            if (sectionItemIndex >= sectionItemBeanList.size()){
                SectionItemBean sectionItemBean = sectionItemBeanList.get(sectionItemBeanList.size() - 1);
                ChildPaperBean childPaperBean = sectionItemBean.getmChildPaperBean();
                if ((childPaperBean != null && childPaperBean.getmFlowWorkBeanList() != null)
                        && childPaperBean.getmFlowWorkBeanList().size() <= childPaperItemIndex + 1){
                    isOver = true;
                }
            }
        }

        return isOver;
    }

    /**
     * A point-exam unlock event for this paper stops the flow's play tick and shows the unlock
     * dialog.
     */
    public void onEventMainThread(PointExamUnlockEvent event) {
        if (event != null && mPaperBean != null) {
            if (StringUtils.equals2Str(event.getmKeyPaperId(), mPaperBean.getmId())) {
                stopFlowWorkPlay();
                DialogUtils.showExamUnClockDialog(this);
            }
        }
    }

    /**
     * A not-practice event for this homework stops the play tick and shows its dialog.
     */
    public void onEventMainThread(PointWorkIsNotPraticeEvent event) {
        if (event != null) {
            if (StringUtils.equals2Str(event.getmKeyWorkId(), mWorkId)) {
                stopFlowWorkPlay();
                DialogUtils.showWorkIsNotPracticeDialog(this);
            }
        }
    }

    /**
     * Updates the homework's average score from the server; when the server reports 100 percent
     * for the first time the delayed tip is cancelled and the commit tips open at once.
     */
    public void onEventMainThread(SyncScoreFinishedEvent event) {
        if (event != null && mHomeworkListItemRes != null) {
            if (StringUtils.equals2Str(event.getHomeworkId(), mHomeworkListItemRes.getId())) {
                mHomeworkListItemRes.setAvg_point(event.getAudioSyncMobileRes().getAvg_point());
                // Completion only counts the first time, so the tips open once.
                if (mHomeworkListItemRes.getComplete() < 100 && event.getAudioSyncMobileRes().getComplete() == 100) {
                    mHomeworkListItemRes.setComplete(100);
                    mMainHandler.removeMessages(SHOW_FIRST_FINISH_TIP);
                    Intent intent = new Intent(this, WorkCommitTipsAct.class);
                    intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * True when the page already has answers: flow sections need every sub-item fully answered,
     * other pages need a non-empty history; errors give false.
     */
    public boolean isPraticePage(int position) {
        try {
            if (mPaperBean == null || mData == null || position >= mData.size()) {
                return false;
            }
            BookSyncPracticeContentBean bookContentBean = mData.get(position);
            SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(bookContentBean.getSectionIndex());
            // One sub-item with missing or short answers means the flow section counts as
            // unanswered.
            if (SchemaUtils.wasExecuteFlow(sectionBean.getmCategory())) {
                List<AnswerBean> bigAnswerList = new ArrayList<AnswerBean>();
                for (SectionItemBean sectionItemBean : sectionBean.getmSectionItemBean()) {
                    if (!SchemaUtils.isSubItem(sectionItemBean.getmCaption())) {
                        continue;
                    }

                    if (sectionItemBean.getmHistoryAnswerBeanList() == null) {
                        bigAnswerList.clear();
                        break;
                    } else if (sectionItemBean.getmItemCount() != sectionItemBean.getmHistoryAnswerBeanList().size()){
                        bigAnswerList.clear();
                        break;
                    } else {
                        bigAnswerList.addAll(sectionItemBean.getmHistoryAnswerBeanList());
                    }
                }

                //历史答案
                if (bigAnswerList.size() > 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // Non-flow pages only need any stored answer.
                SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(bookContentBean.getSectionItemIndex());
                if (sectionItemBean.getmHistoryAnswerBeanList() != null
                        && sectionItemBean.getmHistoryAnswerBeanList().size() > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置时间
     */
    private void setTimeout() {
        // Draws the use time in the top bar, formatted by DateUtils, with the timer icon, 11 sp
        // text and colour b1; called on every tick.
        mIvTopBarRight.setVisibility(View.VISIBLE);
        mTvTopBarRight.setVisibility(View.VISIBLE);
        mIvTopBarRight.setImageResource(R.mipmap.ic_top_timeout);
        String textDownStr = DateUtils.getTimeCountFormat(mCurrentUseTime);
        mTvTopBarRight.setText(textDownStr);
        mTvTopBarRight.setTextSize(11);
        mTvTopBarRight.setTextColor(ContextCompat.getColor(this, R.color.color_b1));
    }

    /**
     * 开始计时
     */
    private void startTimeout() {
        // Starts counting from the larger of the local and server times, so time spent offline is
        // kept; local 300 and server 250 start at 300.
        if (!isStartTime) {
            isStartTime = true;
            int localUseTime = EtsUtils.getWorkUseTime(mWorkId, mWorkResId);
            int serverUseTime = mHomeworkListItemRes.getUse_time();

            // Equal values take the server time.
            if (localUseTime > serverUseTime) {
                mCurrentUseTime = localUseTime;
            } else {
                mCurrentUseTime = serverUseTime;
            }

            setTimeout();
            // Removes a pending tick first, then posts the first one after a second.
            mTimeHandler.removeMessages(1);
            mTimeHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * 停止计时
     */
    private void stopTimeout() {
        // Stops the tick and sends the time once; a second call does nothing.
        if (isStartTime) {
            isStartTime = false;
            mTimeHandler.removeMessages(1);
            sendUseTime();
        }
    }


    /**
     * Sends the use time for the homework and resource with reset and end both 0; success and
     * error are ignored.
     */
    private void sendUseTime() {
        SetUseTimeRequest timeReq = new SetUseTimeRequest(BookSyncAct.this);
        timeReq.setHomeworkId(mWorkId);
        timeReq.setResourceId(mWorkResId);
        timeReq.setReset(0);
        timeReq.setEnd(0);
        timeReq.setUseTime(mCurrentUseTime);
        // Both callbacks are empty, so a failed request is not retried.
        timeReq.setUiDataListener(new UIDataListener<BaseRespone>() {

            @Override
            public void onSuccess(BaseRespone data) {
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
        timeReq.sendPostRequest();
    }

    /**
     * A recording that has expired hides its play icon and clears the playing path.
     */
    public void onEventMainThread(RecordExpiredEvent event) {
        hiddenPlayIcon();
    }

    /**
     * Receives the flow manager's callbacks and turns them into panel changes, mostly by setting
     * mCurrStatu and posting flow messages; several callbacks have empty bodies or return fixed
     * values.
     */
    class MyFlowWorkOperView implements ExamViewOperHelper {

        /**
         * Step navigation callbacks from the manager have no effect here.
         */
        @Override
        public void nextStep() {

        }

        @Override
        public void playOrStop() {

        }

        @Override
        public void preStep() {

        }

        /**
         * Shows a flow step on the current page: video steps show the surface and start unless a
         * video is playing, other steps load their HTML and start once the page reports the same
         * step loaded.
         */
        @Override
        public void loadPager(final ChildPaperItemBean childPaperItemBean) {
            if (childPaperItemBean != null) {
                View view = getCurrView(mCurrentSelectIndex);
                if (view != null) {
                    if (SchemaUtils.isVideo(childPaperItemBean.getmType())) {
                        //视屏播放
                        showSuferView();

                        // A video already playing is not restarted.
                        if (!mFlowWorkManager.isPlayingVideo()){
                            mFlowWorkManager.startCurrStep(childPaperItemBean, 0);
                        }
                    } else {
                        hidenSuferView();

                        // The step starts only after its HTML has loaded.
                        mAdapter.loaderFlowWorkHtml(mCurrentSelectIndex, childPaperItemBean, view, new HtmlLoaderListener() {
                            @Override
                            public void loaderFinshed(File htmlFilePath, View view, ChildPaperItemBean oChildPaperItemBean, int position) {
                                // A late load for another page or another step is ignored; the
                                // step beans are compared by identity.
                                if (position == mCurrentSelectIndex && childPaperItemBean == oChildPaperItemBean && mFlowWorkManager != null) {
                                    String type = oChildPaperItemBean.getmType();
                                    if (SchemaUtils.isHtml(type)) {
                                        mFlowWorkManager.newStartStep(childPaperItemBean);
                                    } else if (SchemaUtils.isVideo(type)) {
                                        mFlowWorkManager.startCurrStep(childPaperItemBean, 0);
                                    }
                                }

                            }
                        });
                    }
                }
            }
        }

        /**
         * Gives the manager the current page's video surface, or null when the page is not
         * attached.
         */
        @Override
        public ExamSurfaceView getSurfaceView() {
            View view = getCurrView(mCurrentSelectIndex);
            if (view == null) {
                return null;
            }

            ExamSurfaceView surfaceView = (ExamSurfaceView) view.findViewById(R.id.sv_exam_video_play);

            return surfaceView;
        }

        /**
         * Starts a play step: PLAY_STATU, the ring set to startTime of max, and the tick posted.
         */
        @Override
        public void play(int max, String tag, int startTime) {
            mCurrStatu = PLAY_STATU;
            mTag = tag == null ? "" : tag;
            mCpcsiPlayBtn.setProg(max, startTime);
            mStartTime = startTime;
            mMainHandler.sendEmptyMessage(FLOW_WORK_PLAY_WHAT);
        }

        /**
         * Removes the flow timers; pause, scoring and answer messages stay queued.
         */
        @Override
        public void clearMsg() {
            mMainHandler.removeMessages(FLOW_WORK_PLAY_WHAT);
            mMainHandler.removeMessages(FLOW_WORK_STOP_WHAT);
            mMainHandler.removeMessages(FLOW_WORK_STEP_FINSH_WHAT);

            mMainHandler.removeMessages(FLOW_WORK_RECORD_WHAT);
            mMainHandler.removeMessages(FLOW_WORK_WAIT_WHAT);
        }

        @Override
        public void hidenSuferView() {
            BookSyncAct.this.hidenSuferView();
        }

        @Override
        public void showSuferView() {
            BookSyncAct.this.showSurfaceView();
        }

        /**
         * After a flow section ends, shows the answer when no scoring is pending or the finish
         * value is 2, otherwise takes the scoring path; both messages carry the section and item
         * indexes.
         */
        @Override
        public void finsheSectionExam(int sectionIndex, int sectionItemIndex) {
            FileLogUtils.i(LOG_TAG, "finsheSectionExam  sectionIndex = " + sectionIndex + ",sectionItemIndex = " + sectionItemIndex + ",mPaperBean = null is " + (mPaperBean == null));
            if (mPaperBean != null) {
                Message message = Message.obtain();
                message.arg1 = sectionIndex;
                message.arg2 = sectionItemIndex;
                // The finish value is read with mode 2 and reset with mode 1 below.
                int pointFinishValue = EtsUtils.setPointFinishValueFlag(2, 0);

                int pointStatus = PointRequestHelper.getInstance().getPoint_status(mPaperBean.getmId());
                boolean hasSyncBean = AudioSyncMobileRequestHelper.getInstance().hasAudioSyncMobileRequestBean();
                boolean isNotRecordNotPoint = PointRequestHelper.getInstance().isNotRecordNotPoint();

                FileLogUtils.i(LOG_TAG, "finsheSectionExam  pointFinishValue = " + pointFinishValue + " ,pointStatus = " + pointStatus + " ,hasSyncBean = " + hasSyncBean + " ,isNotRecordNotPoint = " + isNotRecordNotPoint + " ,paperId = " + mPaperBean.getmId());

                // Answer now when the point status is 0 with no sync request and no recording left
                // unscored, or when the finish value is 2.
                if (((0 == pointStatus && !hasSyncBean && isNotRecordNotPoint) || (2 == pointFinishValue))) {
                    EtsUtils.setPointFinishValueFlag(1, 0);
                    message.what = FLOW_WORK_ANSWER_WHAT;
                    mMainHandler.sendMessage(message);
                } else {
                    message.what = FLOW_WORK_GET_SCOREING_WHAT;
                    mMainHandler.sendMessage(message);
                }
            }

        }

        @Override
        public void finsheExam() {

        }

        @Override
        public void setSubjectBg(String bgResName) {

        }

        /**
         * Always reports page 0 to the manager.
         */
        @Override
        public int getCurrPageIndex() { return 0; }

        /**
         * Starts a wait step: WAIT_STATU, mStartTime set to startTime and the tick posted, so
         * playWait counts down from startTime.
         */
        @Override
        public void wait(int startTime, int maxTime, String tag) {
            mCurrStatu = WAIT_STATU;
            mStartTime = startTime;
            // startTime is passed first and maxTime second to setProg, the reverse of record.
            mCpcsiPlayBtn.setProg(startTime, maxTime);
            mTag = tag == null ? "" : tag;
            mMainHandler.sendEmptyMessage(FLOW_WORK_WAIT_WHAT);
        }

        /**
         * Starts a record step: RECORDING_STATU, the ring set to startTime of maxTime and the
         * countdown posted.
         */
        @Override
        public void record(int startTime, int maxTime, String tag) {
            mCurrStatu = RECORDING_STATU;
            mStartTime = startTime;
            mCpcsiPlayBtn.setProg(maxTime, startTime);
            // The record label is fixed, whatever tag the manager passes.
            mTag = "点击提交录音";
            mMainHandler.sendEmptyMessage(FLOW_WORK_RECORD_WHAT);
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
        public void toastTips(String tips) {
            UIUtils.showShortToast(tips);
        }

        @Override
        public DialoguePaperItemBean getDialogueItemById(String paperId, String subjectId, String topicseq) {
            return null;
        }

        /**
         * Turns recording volume into the flow ripple on the UI thread: above 2850 while the
         * manager is recording it starts, otherwise it stops.
         */
        @Override
        public void showSoundWave(long time, final int mVolume) {
            UIUtils.runUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mRippleRelativeView != null) {
                        // Both conditions must hold for the ripple.
                        if (mVolume > 2850 && mFlowWorkManager.isRecord()) {
                            mRippleRelativeView.startRippleAnimation();
                        } else {
                            mRippleRelativeView.stopRippleAnimation();
                        }
                    }
                }
            });
        }

        /**
         * Record permission denied: every queued message is dropped, the state set to stop, the
         * failure reported and the permission dialog shown.
         */
        @Override
        public void showRecordPermissionForbidden() {
            mStartTime = 0;
            // Removing every message ends all running flow timers at once.
            mMainHandler.removeCallbacksAndMessages(null);
            mCurrStatu = STOP_STATU;
            mMainHandler.sendEmptyMessage(FLOW_WORK_STOP_WHAT);

            LogCollectorReportRequest.init()
                    .setType("special")
                    .setRecordPermissionForbiddenParams()
                    .sendReport();

            DialogUtils.showRecordPermissionForbiddenDlg(BookSyncAct.this, null);
        }

        @Override
        public void finsheChildPaperExam(String paperId, String subjectId, boolean overTime, DialoguePaperItemBean dialogueItemBean) {

        }

        /**
         * A broken package during step selection stops the step and opens the package error
         * dialog.
         */
        @Override
        public void examPackErrorOnSelect(int type) {
            if (mFlowWorkManager != null) {
                mFlowWorkManager.stopStep();
            }
            showPackError();
        }

        /**
         * A pause step sets WAIT_PASUE_STATU, so the next tap finishes it in togglePlayBtn, and
         * posts the bean for pauseStep.
         */
        @Override
        public void executePause(ChildPaperItemBean childPaperItemBean) {

            mCurrStatu = WAIT_PASUE_STATU;
            Message message = Message.obtain();
            message.what = FLOW_WORK_PAUSE_WAHT;
            message.obj = childPaperItemBean;
            mMainHandler.sendMessage(message);
        }

        @Override
        public void sectionScoreFinshed(ChildPaperItemBean currChildPaperItemBean) {

        }

        /**
         * Points for the section were uploaded, so the flow answer view is shown.
         */
        @Override
        public void sectionUploadPointFinshed(int sectionIndex, int sectionItemIndex) {
            Message message = Message.obtain();
            message.arg1 = sectionIndex;
            message.arg2 = sectionItemIndex;
            message.what = FLOW_WORK_ANSWER_WHAT;
            mMainHandler.sendMessage(message);
        }

        /**
         * A scoring error in the current flow section shows its message and restarts the flow for
         * the current page.
         */
        @Override
        public void scoreError(int sectionIndex, int sectionItemIndex, int currScoreIndex, int type, String msg) {
            if (sectionIndex == mFlowWorkSectionIndex) {
                UIUtils.showShortToast(msg);
                startFlowwork(mCurrentSelectIndex);
            }
        }

        @Override
        public void jumpNextFlowwork(ChildPaperItemBean currChildPaperItemBean) {

        }

        /**
         * Replaces the current page's text for the step and finishes the step at once, so the flow
         * goes straight to the next step.
         */
        @Override
        public void chanageText(final ChildPaperItemBean currChildPaperItemBean) {
            WordExamWebView webView = getWebView(mCurrentSelectIndex);
            if (webView != null) {
                webView.chanageText(currChildPaperItemBean);
            }

            // The manager may be null before any flow has started.
            if (mFlowWorkManager != null) {
                mFlowWorkManager.finshedStep();
            }

        }
    }
}
