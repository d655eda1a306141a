package com.zaltator.secondary.ui.learn.booksync;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.BookSyncAdapter;
import com.zaltator.secondary.listener.HtmlLoaderListener;
import com.zaltator.secondary.listener.OnSyncAnswerListener;
import com.zaltator.secondary.logic.AudioPlayHelper;
import com.zaltator.secondary.logic.AudioStreamPointManager;
import com.zaltator.secondary.logic.FlowWorkManager;
import com.zaltator.secondary.logic.RecorderHelper;
import com.zaltator.secondary.model.bean.BookSyncPracticeContentBean;
import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.main.LightingScreenAct;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.PointUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CircleProgressCenterStatuImg;
import com.zaltator.secondary.widget.RippleRelativeView;
import com.zaltator.secondary.widget.popwindow.WordSelectPop;
import com.zaltator.secondary.widget.webview.WordExamWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookSyncAct extends LightingScreenAct implements View.OnClickListener, WordSelectPop.OnPopItemClickListener {
    public static final int PLAY_TIMER_WHAT = 1;
    public static final int STOP_PLAY = 2;
    private static final int FLOW_WORK_PLAY_WHAT = 22;
    private static final int FLOW_WORK_STOP_WHAT = 23;
    private static final int FLOW_WORK_STEP_FINSH_WHAT = 24;
    private static final int FLOW_WORK_PAUSE_WAHT = 25;
    private static final int FLOW_WORK_RECORD_WHAT = 32;
    private static final int FLOW_WORK_GET_SCOREING_WHAT = 33;
    private static final int FLOW_WORK_WAIT_WHAT = 34;
    private static final int FLOW_WORK_ANSWER_WHAT = 35;
    private static final int RECORD_SIMPLE_READ_TIMER_WHAT = 37;
    private static final int STOP_RECORD_SIMPLE_READ_TIMER_WHAT = 38;
    private static final int SHOW_SIMPLE_READ_ANSWER = 39;
    private static final int FLUSH_DISPLAY_SHOW_WHAT = 40;
    private static final int SHOW_FIRST_FINISH_TIP = 41;
    /**
     * The pause before a simple-read recording can start again, most likely in milliseconds when
     * compared against mSimpleAudioRecordSpaceTime.
     */
    private static final int SIMPLE_AUDIO_RECORD_SPACE = 500; //简单朗读再次录音时长


    class MyLoadHistoryListener implements HtmlLoaderListener {
        @Override
        public void loaderFinshed(File htmlFilePath, View loadWebView, ChildPaperItemBean bean, int currentItemPosition) {
            // History is shown only for homework whose score has already been opened; in every
            // other case loading the page does nothing more here.
            if (wasWorkClickScore) {
                showHistory();
            }
        }
    }
    private static final int FLAG_TIME_OUT_MSG = 1;//超时标记
    private String mTag;
    //当前小节的数据
    private List<BookSyncPracticeContentBean> mData;
    //装全部数据
    private List<List<BookSyncPracticeContentBean>> mTotalData;
    private LinearLayout layoutContent;

    private ViewPager mViewPager;
    private BookSyncAdapter mAdapter;
    private PaperBean mPaperBean;
    private int mPageCount;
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
    private FrameLayout mLayoutCheckanswer;
    private AudioPlayHelper mAudioPlayHelper;
    private RecorderHelper mRecorderHelper;
    private boolean isPlay = false;
    private RippleRelativeView mRippleRelativeView, mRrvSimpleReadBtn;
    private WordSelectPop wordSelectPop;
    private int mSectionIndex;
    private FrameLayout mFlWbContent,mFlSimpleRead;
    private final int SHOW_LISTENING_LYRICS = 3;// 听写歌词
    private final int SHOW_LISTEN_JUDGE = 4;//听力判断
    private final int SHOW_FILL_IN_THE_BLANKS_ANSWER = 5;//显示跟读、填空答案
    private final int SHOW_CHOOSE_ANSWER = 6;// 选择的正确答案
    private final int ANSWER_EXIST_ERROR = 7;// 标记答案有错误
    private final int ANSWER_ALL_CORRECT = 8;// 标记答案全部正确
    private final int NOT_PRE_BLANK = 9;// 没有上一个空
    private final int NOT_NEXT_BLANK = 16;// 没有下一个空
    private final int HAVE_BLANK = 17;// 有空
    private final int HAVE_NO_BLANK = 18;// 没空
    private final int REMOVE_DIV_HEIGHT = 19;// 移除多余的Div
    private final int SHOW_CHECK_ANSWER = 36;//显示参考答案
    private int mInitDivHeight = 0;// 文本div 初始高度
    private int mCurrentUseTime;    // 用户上次停留时间
    private int mStopPageIndex = 0;// 记录作答时退出时停留的页码
    private int mProgSpaceTime = 10;//进度条时间间隔
    private int mStartTime = 0; //开始时间
    private int height;
    private boolean isStartTime;
    private boolean keyboardIsShow = false;
    private int mHideKeyBoardKHeight;
    private String mCategory = "";
    private String mTitleStr = "";//标题
    /**
     * Playback flow states held in mCurrStatu; the screen starts in PLAY_STATU.
     */
    private final int PLAY_STATU = 1, STOP_STATU = 2, WAIT_PASUE_STATU = 3, RECORDING_STATU = 4, WAIT_STATU = 5;
    private int mCurrStatu = PLAY_STATU;
    private final static int SHOW_TIPS_REQ_CODE = 21;
    private LinearLayout mLlFlowControllerPanel;
    private FrameLayout mFlCommonPanel;
    private FlowWorkManager mFlowWorkManager;
    private int mFlowWorkSectionIndex;

    // 听力答案本地播放地址
    private String mAnswerPlayFilePath = null;
    private Button mBtnNextSubject, mBtnSimpleReadNextSubject, mBtnCommonNextSubject;
    private TextView mTvSimpleReadGetScoreTips;

    private PointUtils mPointUtils;
    private boolean wasBackStopRecord = false; //标记返回是否是退出录音操作。
    private String mWorkId, mWorkResId, mCourseType, mEngineArea, mBaseFileName;
    private String mAnswerId;
    private WordExamWebView.GetOperatorListener mGetOperatorListener;
    private MyLoadHistoryListener mMyLoadHistoryListener;
    private Handler mTimeHandler;
    private long mSimpleAudioRecordSpaceTime = 0L;
    // book参数

    private SetMockBean mSetMockBean = null;
    private HomeworkListItemRes mHomeworkListItemRes = null;

    //作业是否点击查看分数
    private boolean wasWorkClickScore;
    private int mWorkExamType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_booksync);
        //设置黑色字体图标。
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        //加载初始化数据
        initIntent();
        // The screen cannot work without one of the two beans, so it closes before any views or
        // data are set up.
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

    public void initIntent() {
        // Every message on the main handler goes through dispatchMsg, so the message codes defined
        // above are read there.
        mMainHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                dispatchMsg(msg);
            }
        };

        Intent intent = getIntent();
        if (intent != null) {
            mSetMockBean = (SetMockBean) intent.getSerializableExtra("key_set_mock_bean");
            mHomeworkListItemRes = (HomeworkListItemRes) intent.getSerializableExtra("key_homework_item_bean");
        }


        // Homework takes priority. If both extras are present, the mock bean's ids are ignored
        // here, even though initView prefers the mock bean for the title.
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
            // The mock resource id is turned into a string so that both sources fill mWorkResId as
            // text.
            mWorkResId = mSetMockBean.getResId()+"";
            mEngineArea = mSetMockBean.getEngineArea();
            mBaseFileName = mSetMockBean.getFileName();
            mCourseType = mSetMockBean.getmCourseType();
        }

        mAudioPlayHelper = AudioPlayHelper.getInstance();
        mRecorderHelper = RecorderHelper.getInstance();
    }


    public void initView() {
        if (mSetMockBean != null) {
            mTitleStr = mSetMockBean.getName();
        } else if (mHomeworkListItemRes != null) {
            mTitleStr = mHomeworkListItemRes.getName();
        }

        //初始化头部布局
        initTopBarView("", mTitleStr, "");
        //设置头部下拉图标
        Drawable rightDraw = ContextCompat.getDrawable(this, R.mipmap.ic_top_arrow_black_bottom);
        if (rightDraw != null) {
            // Bounds must be set on the drawable, because setCompoundDrawables draws nothing at a
            // drawable's default empty bounds. The icon is sized at 12dp square.
            rightDraw.setBounds(0, 0, DisplayUtils.dp2Px(12), DisplayUtils.dp2Px(12));
        }
        mTvTopBarTitle.setCompoundDrawables(null, null, rightDraw, null);
        mTvTopBarTitle.setGravity(Gravity.CENTER);
        mTvTopBarTitle.setCompoundDrawablePadding(UIUtils.dip2px(5));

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


        mCpcsiPlayBtn.setOnClickListener(this);
        mIvReExcirse.setOnClickListener(this);
        mIvNextStep.setOnClickListener(this);
        mBtnNextSubject.setOnClickListener(this);

        mViewPager.setPageMargin(DisplayUtils.dp2Px(36));
        setCenterBg(R.mipmap.stop_step);
        setLayoutObserver();
        wordSelectPop = new WordSelectPop(this);
        // mPaperBean is still null at this point, because initData loads it only after initView
        // returns.
        mAdapter = new BookSyncAdapter(this, mViewPager, mData, mPaperBean);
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
        FileLogUtils.i(LOG_TAG, "showSimpleReadProg " + tag);
        // Both circles go back to 10 and 0 before scoring starts, which clears any progress drawn
        // from the previous play or recording.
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
        FileLogUtils.i(LOG_TAG, "hideSimpleReadProg " + tag);
        // Posted to the UI thread because this can be called from a scoring callback running off
        // the main thread. Clearing the animation before hiding the view stops the rotation.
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
        // Resets the play button's progress and hides the buttons the user could act on, so
        // nothing can be started while scoring is in progress.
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
        // Stops the spinner and shows the helper play button again with its progress set back to
        // the start.
        mVProg.clearAnimation();
        mVProg.setVisibility(View.GONE);
        mPlayViewHelper.setVisibility(View.VISIBLE);
        mPlayViewHelper.setProg(10, 0);
        mPlayViewHelper.setVisibility(View.VISIBLE);
    }


    public void initData() {
        wasBackStopRecord = false;
        // The paper is loaded from local storage using whichever bean came in with the intent.
        // Either one may be null, but onCreate guarantees that at least one is set.
        mPaperBean = PaperUtils.getInstance().getLocalPaperBean(mSetMockBean, mHomeworkListItemRes, mCourseType);
        mPointUtils = new PointUtils(mPaperBean, this, mWorkId, mCourseType, mWorkResId, mEngineArea);

        //设置resId、resArea
        EtsUtils.setExamResArea(mWorkResId, mEngineArea);
        // Point tracking begins once mPointUtils exists. It has to come after the paper bean is
        // loaded, because PointUtils is built from that bean.
        AudioStreamPointManager.start(mPointUtils);

        // The listener is created here, after initView has already passed mMyLoadHistoryListener
        // to the adapter. At that moment the field was still null.
        mMyLoadHistoryListener = new MyLoadHistoryListener();

        //转换数据
        convertPaper2PageList();
        // When conversion yields no pages for the current section, the package-error path runs.
        // Answer syncing and the use-time timer are then never started.
        if (mData.size() == 0) {
            //包错了
            showPackError();
        } else {
            //获取当前当前页小节索引
            getCurrentPageIndex(mPaperBean);
            //处理当前页数据
            dealCurrentLocalData();
            // Set to null before any server sync is started, so no answer id from an earlier load
            // survives into this paper.
            mAnswerId = null;
            wordSelectPop.setData(mTotalData);

            clearGetScoreMark();
            // Homework and mock papers take separate sync paths. Only homework tracks time spent,
            // because the elapsed time is stored per homework id and resource id.
            if(mHomeworkListItemRes != null){
                /**
                 * 获取作业的答案，并显示。
                 */
                mPointUtils.syncServerWorkAnswer(this, mWorkId, syncAnswerListener,false,mCourseType);

                //开启每秒更新时间
                mTimeHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (msg.what) {
                            case FLAG_TIME_OUT_MSG:
                                // The counter goes up by one each second. The next tick is queued
                                // before the value is saved, so the timer keeps running even if
                                // the save is slow. The count carries on from whatever
                                // mCurrentUseTime already holds.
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

        mTotalData.clear();
        mTotalData.addAll(PaperUtils.getInstance().getBookSyncData(mPaperBean));

        if (mSectionIndex >= mTotalData.size()) {
            mData = new ArrayList<>();
        } else {//防止越界
            // Only the current section's list is kept in mData; when mSectionIndex is past the end
            // of mTotalData, mData becomes an empty list instead, and callers treat that empty
            // result as a broken package.
            mData = mTotalData.get(mSectionIndex);
        }
        // The adapter gets the new list through a post to the pager's queue, so it receives it
        // only after the current frame. Until then the adapter still holds the list it was built
        // with, which is the empty one from initView on the first pass.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.setmData(mData);
            }
        });

        // The page count covers every section, not just the current one. For example, sections of
        // 3, 5 and 2 pages give 10.
        mPageCount = 0;
        for (List<BookSyncPracticeContentBean> bookSyncPracticeContentBeenList : mTotalData) {
            mPageCount += bookSyncPracticeContentBeenList.size();
        }
    }

    private OnSyncAnswerListener syncAnswerListener = new OnSyncAnswerListener() {
        @Override
        public void onResult(boolean isOk) {
            if (isOk) {
                // A failed sync keeps the pages already built from the local paper, so the screen
                // stays on the local data.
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
        // The sync may have replaced the paper contents, so an empty current section after
        // reconverting is handled the same way as on first load.
        if (mData.size() == 0) {
            //包错了
            showPackError();
        } else {
            // The redraw is sent through the main handler, which keeps it on the UI thread even
            // when the sync result arrives elsewhere.
            mMainHandler.sendEmptyMessage(FLUSH_DISPLAY_SHOW_WHAT);
        }
    }

}
