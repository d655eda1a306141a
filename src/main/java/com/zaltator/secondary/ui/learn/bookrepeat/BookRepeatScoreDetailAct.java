/*
 * Shows the per-sentence score detail of a recitation and read-along exercise, opened either from
 * a practice set (SetMockBean) or a homework item (HomeworkListItemRes). onCreate reads the intent
 * and builds the list with its score header. initData then loads the paper and renders the cached
 * scores at once. A network request follows, and its result re-renders the screen through
 * dealScoreEvent, which pairs each paper sentence with its score row and hands the rows to
 * flushView on the UI thread. Row play buttons play either a slice of the paper's local original
 * audio or the student's recorded audio from a URL. A main-thread Handler drives both kinds of
 * playback: it reposts a tick every mProgSpaceTime ms to update the playing row's progress ring
 * until stopPlay resets it. Scrolling the list fades in the top bar and shows a compact score bar
 * once the header has scrolled away.
 */
package com.zaltator.secondary.ui.learn.bookrepeat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.BookRepeatScoreDetailAdapter;
import com.zaltator.secondary.listener.OnAudioPlayStateChanageListener;
import com.zaltator.secondary.listener.OnScrollYListener;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.logic.AudioPlayHelper;
import com.zaltator.secondary.logic.ScoreTextManager;
import com.zaltator.secondary.model.bean.BookRepeatDimensionScoreBean;
import com.zaltator.secondary.model.bean.BookRepeatScoreDetailBean;
import com.zaltator.secondary.model.bean.DialoguePaperBean;
import com.zaltator.secondary.model.bean.DialoguePaperItemBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.bean.SyncPraciticeScoreBean;
import com.zaltator.secondary.model.event.DownloadXmlFininshedEvent;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.homework.HomeworkInfoRequest;
import com.zaltator.secondary.request.homework.HomeworkInfoRes;
import com.zaltator.secondary.request.homework.HomeworkInfoScoreItem;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.point.AudioSyncMobileRes;
import com.zaltator.secondary.request.point.SetGetScoreDetailItemRes;
import com.zaltator.secondary.request.point.SetGetScoreDetailListRes;
import com.zaltator.secondary.request.point.SetGetScoreDetailRequest;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.learn.work.WorkRankingAct;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.WorkCommitTipsAct;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileConstantUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.PointUtils;
import com.zaltator.secondary.utils.ScoreUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.LineProgressOnText;
import com.zaltator.secondary.widget.RatingbarView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Title: BookRepeatScoreDetailAct
 * <p>
 * Description: 背书+跟读：负责得分详情
 * </p>
 *
 */
public class BookRepeatScoreDetailAct extends BaseActivity {

    // 是否从考试跳转过来
    private boolean isJumpFormExam = false;

    // 练习的基础路径
    private String mBaseDir = "";

    // 标题栏
    private String mTitle = "";

    // 评测文本的音频名字
    private String mAudioStr = "";

    /**
     * Handler message code for progress ticks while the local original audio slice plays;
     * dispatchMsg keeps reposting it until the progress passes the slice end time.
     */
    private static final int PLAY_TIMER_LOCAL_WHAT = 0x01;

    /**
     * Handler message code for progress ticks while the recorded audio plays; it is bounded by
     * mTotalNetProgress, which is taken from the player's duration when playback starts.
     */
    private static final int PLAY_TIMER_NET_WHAT = 0x02;

    // 当前播放进度
    private int mCurrentProgress = 0;

    // 网络最大值
    private int mTotalNetProgress = 0;
    // 本地音频最大值
    private int mMaxLocalProgress = 0;

    /**
     * Start of the local slice in ms. setHoldForPlay subtracts it so the ring counts from the
     * slice start: with begin 1500 and end 4000, a progress of 2500 shows as 1000 of 2500.
     */
    private int mLocalBeginProgress = 0;


    /**
     * Tick interval in ms, and also the amount added to mCurrentProgress on each tick. Progress is
     * therefore estimated from elapsed ticks, not read back from the player.
     */
    private int mProgSpaceTime = 200;
    // 是否播放本地原文
    private boolean isPlayLocal = false;

    // 是否播放网络原文
    private boolean isPlayNet = false;


    /**
     * Index into mData of the row that plays or last played; it is shared by the tick handler,
     * stopPlay and the play click listener.
     */
    private int mCurrentPosition = 0;


    /**
     * 从点睛传过来的试题
     */
    private SetMockBean mSetMockBean;

    /**
     * Folder name of the unzipped paper; together with the unzip cache dir it forms mBaseDir.
     */
    private String mExamFileName;

    /**
     * Paper or set id, used as a cache key and as the set id of the score request.
     */
    private String mExamId;

    /**
     * 从作业传过来的试题
     */
    private HomeworkListItemRes mHomeworkListItemRes;

    /**
     * Homework id, set only on the homework path; initNetWorkData parses it to an int for the
     * request.
     */
    private String mWorkId;
    /**
     * Resource id, used as a cache key and a request field. On the practice path it is built by
     * string concatenation from the bean's resId.
     */
    private String mWorkResId;


    // 课本类型
    private String mCourseType;

    // 数据相关
    private List<BookRepeatScoreDetailBean> mData;

    /**
     * List adapter backed by mData; play buttons report back through onPlayClickListener.
     */
    private BookRepeatScoreDetailAdapter mAdapter;

    // 整个试卷的库的封装
    private DialoguePaperBean mDialoguePaperBean;

    /**
     * Score response currently shown: it comes first from cache and is then replaced by network
     * data. When it is null, every row gets score 0 and the header shows zero dimensions.
     */
    private SetGetScoreDetailListRes setGetScoreDetailListRes;


    /**
     * Rebuilt by dealScoreEvent from the current response and set to null when there is none;
     * initHeadScore reads the four dimension scores from it.
     */
    private BookRepeatDimensionScoreBean dimensionScoreBean;

    /**
     * Player singleton used for both local and recorded playback; every play click calls stopPlay
     * first, so only one clip runs at a time.
     */
    private AudioPlayHelper mAudioPlayHelper;

    /**
     * Finishes at once when the intent carries neither bean, because the view and data setup both
     * read one of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bookrepeat_scoredetail);
        SystemBarUtils.getInstance().addTranslucentView(this, 0);
        initIntent();
        if (mSetMockBean == null && mHomeworkListItemRes == null) {
            FileLogUtils.i(LOG_TAG, "bean == null");
            finish();
        } else {
            initView();
            initData();
        }
    }

    /**
     * Creates the Handler before anything else so playback ticks reach dispatchMsg. The Handler
     * binds to the thread that constructs it, which is the main thread here in onCreate.
     */
    @SuppressLint("HandlerLeak")
    public void initIntent() {
        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dispatchMsg(msg);
            }
        };
        Intent intent = getIntent();
        if (intent != null) {
            // 获取固定通用数据
            mSetMockBean = (SetMockBean) intent.getSerializableExtra("key_set_mock_bean");
            mHomeworkListItemRes = (HomeworkListItemRes) intent.getSerializableExtra("key_homework_item_bean");
            isJumpFormExam = intent.getBooleanExtra("key_is_jump_form_exam", false);
        }

        // When both extras are present, the practice bean supplies the exam fields, while
        // mHomeworkListItemRes stays non-null and still decides branches later.
        if (mSetMockBean != null) {
            mExamFileName = mSetMockBean.getFileName();
            mExamId = mSetMockBean.getId();
            mTitle = mSetMockBean.getName();
            // Average score from the intent; initHeadScore shows it as the total. The homework
            // average is truncated to an int here.
            mMockScore = mSetMockBean.getScore_avg_point();
            mWorkResId = mSetMockBean.getResId() + "";
            mCourseType = mSetMockBean.getmCourseType();
        } else if (mHomeworkListItemRes != null) {
            mExamFileName = mHomeworkListItemRes.getFileName();
            mExamId = mHomeworkListItemRes.getmPaperId();
            mTitle = mHomeworkListItemRes.getName();
            mWorkId = mHomeworkListItemRes.getId();
            mMockScore = (int) mHomeworkListItemRes.getAvg_point();
            mWorkResId = mHomeworkListItemRes.getResource_id();
            mCourseType = mHomeworkListItemRes.getmCourseType();
        }

        // TextUtils.isEmpty is also true for null, so this keeps the title non-null for the top
        // bar.
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = "";
        }

        // Root of the unzipped paper: local audio is read from its material folder, and score XML
        // paths are resolved against it.
        mBaseDir = FileConstantUtils.getCacheUnZipDir() + mExamFileName;
        mAudioPlayHelper = AudioPlayHelper.getInstance();
    }

    private ListView mLvContent;
    private LinearLayout mLayoutTopScore;
    private RatingbarView mRateTopScoreProg;
    private TextView mTvTopScore;

    private TextView mHeadTvTotalScore;

    private RatingbarView mHeadRbvScoreProg;

    private TextView mHeadTvFullText;

    private TextView mHeadTvFluencyText;

    private TextView mHeadTvAccuracyText;

    private TextView mHeadTvStandardText;

    private TextView mHeadTvStandard;

    private LineProgressOnText mHeadLineFullProg;
    private LineProgressOnText mHeadLineFluencyProg;
    private LineProgressOnText mHeadLineAccuracyProg;
    private LineProgressOnText mHeadLineStandardProg;
    // 完成按钮，返回考试
    private TextView mTvCompelete;

    /**
     * Header height is 264dp minus the status bar height on API 19 and up. setOnScrollY uses it as
     * the scroll distance at which the top bar becomes fully opaque.
     */
    public void initView() {

        mHeadViewHeight = DisplayUtils.dp2Px(264);
        initTopBarView("", mTitle, "");
        initTopBarRankView();
        setTopBarGreenBg();
        //设置状态栏占位高度
        View viewStatusBar = findViewById(R.id.view_status_bar);
        if (Build.VERSION.SDK_INT >= 19) {
            int statusBarHeight = DisplayUtils.getSystemStatusBarHeight(this);
            mHeadViewHeight -= statusBarHeight;
            viewStatusBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight));
        }
        // Top bar starts transparent; setOnScrollY and setBackGroundAlpah fade it in as the list
        // scrolls.
        mLayoutTopBarContent.setBackgroundColor(0);
        mLvContent = findViewById(R.id.lv_score_detail_content);

        mLayoutTopScore = findViewById(R.id.layout_top_score);
        mRateTopScoreProg = findViewById(R.id.rate_score_prog);
        mTvTopScore = findViewById(R.id.tv_bookrepeat_score);
        mTvCompelete = findViewById(R.id.tv_compelete);
        mLvContent.setOnScrollListener(new OnScrollYListener(mLvContent) {
            @Override
            public void onScrollY(int scrolledY) {
                setOnScrollY(scrolledY);
            }
        });

        // The header goes in before setAdapter, which older ListView versions require. Because it
        // shifts child indexes, getHolder finds rows by their seq tag rather than by index.
        mLvContent.addHeaderView(getHeaderView());

        mData = new ArrayList<>();
        mAdapter = new BookRepeatScoreDetailAdapter(this, mData);
        mAdapter.setmBaseDir(mBaseDir);
        mAdapter.setOnPlayClickListener(onPlayClickListener);
        mLvContent.setAdapter(mAdapter);
        // When opened after an exam, the Done button shows, the learn and work tabs are flagged to
        // refresh, and the list gets 50dp of bottom padding so the last row isn't hidden under the
        // button.
        if (isJumpFormExam) {
            mTvCompelete.setVisibility(View.VISIBLE);
            EtsUtils.setLearnTabFlushFlag(true);
            EtsUtils.setWorkTabFlushFlag(true);
            mLvContent.setPadding(0,0,0, DisplayUtils.dp2Px(50));
        } else {
            mTvCompelete.setVisibility(View.GONE);
            mLvContent.setPadding(0,0,0, DisplayUtils.dp2Px(0));
        }
        // Done returns result code 220 to the caller and closes the screen; the button is disabled
        // while this runs.
        mTvCompelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvCompelete.setEnabled(false);
                setResult(220);
                finish();
                mTvCompelete.setEnabled(true);
            }
        });
    }

    /**
     * Inflates the score header and keeps its views in fields. It must run before initHeadScore,
     * which writes into those fields.
     */
    public View getHeaderView() {
        View mHeadView = UIUtils.getViewByLayoutId(R.layout.layout_bookrepeat_scoredetail_head);
        mHeadTvTotalScore = mHeadView.findViewById(R.id.tv_bookrepeat_total_score);
        mHeadRbvScoreProg = mHeadView.findViewById(R.id.rbv_score_prog);
        mHeadTvFullText = mHeadView.findViewById(R.id.tv_full_text);
        mHeadTvFluencyText = mHeadView.findViewById(R.id.tv_fluency_text);
        mHeadTvAccuracyText = mHeadView.findViewById(R.id.tv_accuracy_text);
        mHeadTvStandardText = mHeadView.findViewById(R.id.tv_standard_text);
        mHeadTvStandard = mHeadView.findViewById(R.id.tv_standard);
        mHeadLineFullProg = mHeadView.findViewById(R.id.lpot_full_progress);
        mHeadLineFluencyProg = mHeadView.findViewById(R.id.lpot_fluency_progress);
        mHeadLineAccuracyProg = mHeadView.findViewById(R.id.lpot_accuracy_progress);
        mHeadLineStandardProg = mHeadView.findViewById(R.id.lpot_standard_progress);
        return mHeadView;
    }

    // 得分的总和
    private int mMockScore = 0;
    // 头部视图的高度
    private int mHeadViewHeight;

    /**
     * Cache first, then network: the cached scores render right away, and the request callback
     * renders again with fresh data. If the paper cannot be built from either bean, the screen
     * closes. A null cache still renders rows, each with score 0.
     */
    public void initData() {
        mDialoguePaperBean = PaperUtils.getInstance().getBookRepeatPaperBean(mSetMockBean, mHomeworkListItemRes);
        if (mDialoguePaperBean == null) {
            finish();
        } else {
            mAudioStr = mDialoguePaperBean.getmAudio();
            if (mHomeworkListItemRes != null) {
                HomeworkInfoRes homeworkInfoRes = EtsUtils.getCacheWorkData(mExamId, mWorkId, mWorkResId);
                setGetScoreDetailListRes = convertHome2SetGetScoreDetailListRes(homeworkInfoRes);
                dealScoreEvent();
                initNetWorkData();
            } else {
                setGetScoreDetailListRes = EtsUtils.getBookRepeatScoreDetailData(mExamId, mWorkResId);
                dealScoreEvent();
                initNetData();
            }
        }
    }

    /**
     * 作业的数据类型和点睛是一致的。
     */
    public SetGetScoreDetailListRes convertHome2SetGetScoreDetailListRes(HomeworkInfoRes homeworkInfoRes) {
        // Returns null for null input, which dealScoreEvent treats as having no scores. A null
        // score list becomes an empty one, so the average and dimension scores are still carried
        // over.
        SetGetScoreDetailListRes res = null;
        if (homeworkInfoRes != null) {
            res = new SetGetScoreDetailListRes();
            List<SetGetScoreDetailItemRes> setGetScoreDetailItemResList = new ArrayList<>();
            res.setScore(setGetScoreDetailItemResList);
            for (HomeworkInfoScoreItem homeworkInfoScoreItem : homeworkInfoRes.getScore() == null
                    ? new ArrayList<HomeworkInfoScoreItem>() : homeworkInfoRes.getScore()) {
                SetGetScoreDetailItemRes setGetScoreDetailItemRes = new SetGetScoreDetailItemRes();
                // Entity id and order become strings because dealScoreEvent joins them as
                // entity_id_order to match a paper item's operId; for example, 12 and 3 give
                // "12_3".
                setGetScoreDetailItemRes.setEntity_id(homeworkInfoScoreItem.getEntity_id() + "");
                setGetScoreDetailItemRes.setOrder(homeworkInfoScoreItem.getOrder() + "");
                setGetScoreDetailItemRes.setReal_score(homeworkInfoScoreItem.getReal_score());
                setGetScoreDetailItemRes.setStandard_score(homeworkInfoScoreItem.getStandard_score());
                setGetScoreDetailItemRes.setDetail(homeworkInfoScoreItem.getDetail());
                setGetScoreDetailItemRes.setAudio(homeworkInfoScoreItem.getAudio());
                setGetScoreDetailItemRes.setDetail_file(homeworkInfoScoreItem.getDetail_file());
                setGetScoreDetailItemResList.add(setGetScoreDetailItemRes);
            }
            res.setAvg_point(homeworkInfoRes.getAvg_point());
            res.setDimension_score(homeworkInfoRes.getDimension_score());
        }
        return res;
    }

    /**
     * Fetches homework info for this homework and resource. Only a non-empty score list replaces
     * the current response, so an empty result keeps the cached scores, yet the screen re-renders
     * and the raw data is cached. onError leaves the cached view in place.
     */
    private void initNetWorkData() {
        HomeworkInfoRequest homeworkInfoRequest = new HomeworkInfoRequest(this);
        homeworkInfoRequest.setHomework_id(StringUtils.parseInt(mWorkId));
        homeworkInfoRequest.setResource_id(mWorkResId);
        homeworkInfoRequest.setUiDataListener(new UIDataListener<HomeworkInfoRes>() {

            @Override
            public void onSuccess(HomeworkInfoRes data) {
                if (!(data.getScore() == null || data.getScore().isEmpty())) {
                    setGetScoreDetailListRes = convertHome2SetGetScoreDetailListRes(data);
                }
                dealScoreEvent();
                EtsUtils.cacheWorkData(mExamId + "", data, mWorkId, mWorkResId);
            }

            @Override
            public void onError(String error_code, String message) {

            }
        });
        homeworkInfoRequest.sendPostRequest();
    }

    /**
     * 请求网络接口
     */
    public void initNetData() {
        // A non-null result replaces the current response and is cached under the set id and
        // resource id before the re-render. A failed request leaves whatever the cache showed.
        SetGetScoreDetailRequest request = new SetGetScoreDetailRequest(this);
        request.setResource_id(mWorkResId);
        request.setSet_id(mExamId);
        request.setUiDataListener(new UIDataListener<SetGetScoreDetailListRes>() {

            @Override
            public void onSuccess(SetGetScoreDetailListRes data) {
                if (data != null) {
                    setGetScoreDetailListRes = data;
                    EtsUtils.setBookRepeatScoreDetailData(mExamId, mWorkResId, data);
                }
                dealScoreEvent();
            }

            @Override
            public void onError(String error_code, String message) {

            }
        });
        request.sendPostRequest();

    }

    /**
     * Builds a fresh row list and passes it to flushView, which swaps it in on the UI thread, so
     * this method can be called from request callbacks. Nothing happens when the paper has no item
     * list.
     */
    public void dealScoreEvent() {
        if (mDialoguePaperBean.getmPaperItemList() != null) {
            List<BookRepeatScoreDetailBean> mTempData = new ArrayList<>();
            List<DialoguePaperItemBean> mList = mDialoguePaperBean.getmPaperItemList();
            List<SetGetScoreDetailItemRes> mScoreList = new ArrayList<>();
            if (setGetScoreDetailListRes != null) {
                dimensionScoreBean = new BookRepeatDimensionScoreBean();
                dimensionScoreBean.setDimensionScoreRes(setGetScoreDetailListRes.getDimension_score());
                dimensionScoreBean.setAvg_point(setGetScoreDetailListRes.getAvg_point());
                mScoreList.addAll(setGetScoreDetailListRes.getScore());
            } else {
                dimensionScoreBean = null;
            }
            // 做一个for循环，然后找找到给相应的数据塞进去，塞规则是这样的，共用一套模式
            for (DialoguePaperItemBean itemBean : mList) {
                if (itemBean != null) {
                    SetGetScoreDetailItemRes tempScore = null;
                    for (SetGetScoreDetailItemRes scoreRes : mScoreList) {
                        // 表明找到了对应的值
                        if (TextUtils.equals(itemBean.getOperId(), scoreRes.getEntity_id() + "_" + scoreRes.getOrder())) {
                            tempScore = scoreRes;
                            break;
                        }
                    }
                    mTempData.add(getBookRepeatScoreDetailBean(itemBean, tempScore));
                }
            }
            flushView(mTempData);
            // The first render of a homework whose completion is under 100 marks it 100 on the
            // in-memory bean and opens WorkCommitTipsAct. Because completion is set before the
            // launch, the later network re-render does not open it again.
            if (mHomeworkListItemRes != null && mHomeworkListItemRes.getComplete() < 100) {
                mHomeworkListItemRes.setComplete(100);
                UIUtils.runUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(BookRepeatScoreDetailAct.this, WorkCommitTipsAct.class);
                        intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
                        BookRepeatScoreDetailAct.this.startActivity(intent);
                        BookRepeatScoreDetailAct.this.overridePendingTransition(R.anim.dlg_bottom_in, R.anim.push_bottom_out);
                    }
                });
            }
        }
    }

    /**
     * Builds one row bean. When the score has a detail_file, PointUtils.syncServcerAnswer resolves
     * it into a local result XML path via a throwaway SectionItemBean; otherwise res_detail_file
     * is used as is. A null item yields an empty bean.
     */
    public BookRepeatScoreDetailBean getBookRepeatScoreDetailBean(DialoguePaperItemBean itemBean,
                                                                  SetGetScoreDetailItemRes tempScore) {
        BookRepeatScoreDetailBean mBean = new BookRepeatScoreDetailBean();
        if (itemBean != null) {
            float score = 0;
            String audio = "";
            String detailFile = "";
            String resXmlFile = "";
            if (tempScore != null) {
                detailFile = tempScore.getDetail_file();
                if (!TextUtils.isEmpty(detailFile)) {
                    SectionItemBean sectionItemBean = new SectionItemBean();
                    sectionItemBean.setmOperId(itemBean.getOperId());
                    PointUtils.syncServcerAnswer(sectionItemBean, mBaseDir, detailFile, mCourseType);
                    if (!TextUtils.isEmpty(sectionItemBean.getmResXmlPath())) {
                        resXmlFile = sectionItemBean.getmResXmlPath();
                    }
                } else {
                    if (!TextUtils.isEmpty(tempScore.getRes_detail_file())) {
                        resXmlFile = tempScore.getRes_detail_file();
                    }
                }
                // The real score is parsed with StringUtils.parseFloatD2. The row code multiplies
                // it by 100 for display and compares the result against 0.8 and 0.6.
                score = StringUtils.parseFloatD2(tempScore.getReal_score());
                audio = tempScore.getAudio();
            }
            mBean.setmSeq(itemBean.getmSeq());
            mBean.setOperId(itemBean.getOperId());
            mBean.setmBeginTime(itemBean.getmBeginTime());
            mBean.setmEndTime(itemBean.getmEndTime());
            mBean.setmTextContent(itemBean.getmTextContent());
            mBean.setScore(score);
            mBean.setDetailFile(detailFile);
            mBean.setResXmlFile(resXmlFile);
            mBean.setAudio(audio);
        }
        return mBean;
    }

    /**
     * Refills mData in place instead of replacing it, because the adapter holds this same list
     * reference. It then recomputes the header, all on the UI thread.
     */
    public void flushView(List<BookRepeatScoreDetailBean> mList) {
        UIUtils.runUiThread(new Runnable() {

            @Override
            public void run() {
                mData.clear();
                mData.addAll(mList);
                mAdapter.notifyDataSetChanged();
                initHeadScore();
            }
        });

    }

    /**
     * Each dimension comes from ScoreUtils.getExamScore(100, parsed value) and defaults to 0 when
     * there is no dimension data. The help icon is rebuilt on every call, replacing its listener.
     */
    public void initHeadScore() {
        int fullScore = 0;
        int fluencyScore = 0;
        int accuracyScore = 0;
        int standardScore = 0;
        int totalScore = 0;
        if (dimensionScoreBean != null) {
            AudioSyncMobileRes.DimensionScore setGetDimensionScoreRes = dimensionScoreBean.getDimensionScoreRes();
            if (setGetDimensionScoreRes != null) {
                FileLogUtils.i(LOG_TAG, "BookRepeat Title : " + mTitle + "," + "standard score : " + setGetDimensionScoreRes.getStandard_score());
                fullScore = ScoreUtils.getExamScore(100,
                        StringUtils.parseFloat(setGetDimensionScoreRes.getIntegrity_score() + ""));
                fluencyScore = ScoreUtils.getExamScore(100,
                        StringUtils.parseFloat(setGetDimensionScoreRes.getFluency_score() + ""));
                accuracyScore = ScoreUtils.getExamScore(100,
                        StringUtils.parseFloat(setGetDimensionScoreRes.getAccuracy_score() + ""));
                standardScore = ScoreUtils.getExamScore(100, StringUtils.parseFloat(setGetDimensionScoreRes.getStandard_score() + ""));
            }
        }

        // The total comes from the intent's average score, not from the response's avg_point, so
        // it does not change when network data arrives.
        totalScore = mMockScore;
        mTvTopScore.setText(totalScore + "分");
        mRateTopScoreProg.setProg(100, totalScore);
        mHeadTvTotalScore.setText(totalScore + "");
        mHeadRbvScoreProg.setProg(100, totalScore);


        mHeadTvFullText.setText(fullScore + "分");
        mHeadTvFluencyText.setText(fluencyScore + "分");
        mHeadTvAccuracyText.setText(accuracyScore + "分");
        mHeadTvStandardText.setText(standardScore + "分");
        mHeadLineFullProg.initProgress(100, fullScore);
        mHeadLineFluencyProg.initProgress(100, fluencyScore);
        mHeadLineAccuracyProg.initProgress(100, accuracyScore);
        mHeadLineStandardProg.initProgress(100, standardScore);

        // A standard score of 0 counts as absent: the standard row is hidden, and the help dialog
        // is told not to explain it.
        if (standardScore == 0) {
            mHeadTvStandard.setVisibility(View.INVISIBLE);
            mHeadTvStandardText.setVisibility(View.INVISIBLE);
            mHeadLineStandardProg.setVisibility(View.INVISIBLE);
            // 如果没有标准值，则直接显示 ？ 点击事件
            initTopBarRightView(false);
        } else {
            mHeadTvStandard.setVisibility(View.VISIBLE);
            mHeadTvStandardText.setVisibility(View.VISIBLE);
            mHeadLineStandardProg.setVisibility(View.VISIBLE);
            // 如果有标准值，则显示 ? 点击事件
            initTopBarRightView(true);
        }
    }

    /**
     * Shows the question-mark icon and opens the multi-dimension help dialog; isShowStandard
     * decides whether that dialog includes the standard dimension.
     */
    private void initTopBarRightView(final boolean isShowStandard) {
        //设置标尺说明
        mIvTopBarRight.setVisibility(View.VISIBLE);
        mIvTopBarRight.setBackgroundResource(R.drawable.selector_question_white);
        mIvTopBarRight.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                DialogUtils.showMultiDimensionParaphraseDialog(BookRepeatScoreDetailAct.this, isShowStandard);
            }
        });
    }

    /**
     * The rank entry appears only for homework whose bean allows ranking; setTitleWeight then
     * narrows the title to make room for the extra icon.
     */
    private void initTopBarRankView() {
        //显示排名
        if (mHomeworkListItemRes != null && mHomeworkListItemRes.isShowRank()) {
            mIvTopBarRightSecond.setImageResource(R.mipmap.ic_topbar_rank);
            mIvTopBarRightSecond.setVisibility(View.VISIBLE);
            mIvTopBarRightSecond.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String tag) {
                    Intent intent = new Intent(BookRepeatScoreDetailAct.this, WorkRankingAct.class);
                    intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
                    startActivity(intent);
                }
            });
            setTitleWeight();
        }
    }

    /**
     * Each tick reposts itself before updating the row, so the loop runs until the progress passes
     * its bound. stopPlay then removes pending ticks. For a local slice from 1500 to 4000, ticks
     * fire at 1500, 1700 and so on up to 3900, and the next value, 4100, stops playback.
     */
    public void dispatchMsg(Message msg) {
        int what = msg.what;
        switch (what) {
            case PLAY_TIMER_LOCAL_WHAT:
                if (mCurrentProgress <= mMaxLocalProgress) {
                    mMainHandler.sendEmptyMessageDelayed(PLAY_TIMER_LOCAL_WHAT, mProgSpaceTime);
                    setHoldForPlay(0, mCurrentPosition, mCurrentProgress - mLocalBeginProgress, mMaxLocalProgress - mLocalBeginProgress);
                    mCurrentProgress = mCurrentProgress + mProgSpaceTime;
                } else {
                    stopPlay();
                }
                break;
            case PLAY_TIMER_NET_WHAT:
                if (mCurrentProgress <= mTotalNetProgress) {
                    mMainHandler.sendEmptyMessageDelayed(PLAY_TIMER_NET_WHAT, mProgSpaceTime);
                    setHoldForPlay(1, mCurrentPosition, mCurrentProgress, mTotalNetProgress);
                    mCurrentProgress = mCurrentProgress + mProgSpaceTime;
                } else {
                    stopPlay();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Plays the whole paper audio from mBaseDir/material, retrying with a case-insensitive file
     * lookup; if the file is still missing, the pack error dialog shows. Playback seeks to the
     * slice start, and the tick loop ends it at the slice end.
     */
    public void startPlayForLocal(final int current) {
        isPlayLocal = true;
        File file = new File(mBaseDir, "material" + File.separator + mAudioStr);
        if (!file.exists()) {
            file = FileUtils.getIngoreCaseFile(file);
        }
        if (!file.exists()) {
            showPackError();
        } else {
            mAudioPlayHelper.play(file, new OnAudioPlayStateChanageListener() {

                @Override
                public void onMediaPlayStart() {
                    // Ignores a start callback that arrives after stopPlay has already cleared the
                    // flag.
                    if (isPlayLocal) {
                        int playTime = mAudioPlayHelper.getDuring();
                        mCurrentProgress = current;
                        // If the slice start lies beyond the audio duration, playback starts from
                        // 0 instead.
                        if (playTime < mCurrentProgress) {
                            mCurrentProgress = 0;
                        }
                        mAudioPlayHelper.seekTo(mCurrentProgress);
                        mMainHandler.sendEmptyMessage(PLAY_TIMER_LOCAL_WHAT);
                    }

                }

                @Override
                public void onCompleteListener() {
                    stopPlay();
                }

                @Override
                public void onMediaPlayStop() {
                    isPlayLocal = false;
                    mMainHandler.removeMessages(PLAY_TIMER_LOCAL_WHAT);
                }
            });
        }
    }

    /**
     * An empty audio path does nothing. Otherwise the recording streams from its URL, its duration
     * becomes the tick bound, and an error or completion calls stopPlay.
     */
    public void startPlayForNet(final int current, String audioPath) {
        if (!TextUtils.isEmpty(audioPath)) {
            isPlayNet = true;
            mAudioPlayHelper.checkUrlValid(audioPath);
            mAudioPlayHelper.play(Uri.parse(audioPath), new OnAudioPlayStateChanageListener() {
                @Override
                public void onMediaPlayStart() {
                    // Ignores a start callback that arrives after stopPlay has already cleared the
                    // flag.
                    if (isPlayNet) {
                        int playTime = mAudioPlayHelper.getDuring();
                        mCurrentProgress = current;
                        if (playTime < mCurrentProgress) {
                            mCurrentProgress = 0;
                        }
                        mTotalNetProgress = playTime;
                        mAudioPlayHelper.seekTo(mCurrentProgress);
                        mMainHandler.sendEmptyMessage(PLAY_TIMER_NET_WHAT);
                    }
                }

                @Override
                public void onMediaPlayError(int what, int extra) {
                    stopPlay();
                }

                @Override
                public void onCompleteListener() {
                    stopPlay();
                }

                @Override
                public void onMediaPlayStop() {
                    isPlayNet = false;
                    mMainHandler.removeMessages(PLAY_TIMER_NET_WHAT);
                }

            });
        }
    }

    /**
     * Removes both tick types first so no tick redraws after the reset. It then resets the playing
     * row, treating it as recorded audio when the net flag is set, and clears both flags before
     * stopping the player.
     */
    public void stopPlay() {
        mMainHandler.removeMessages(PLAY_TIMER_LOCAL_WHAT);
        mMainHandler.removeMessages(PLAY_TIMER_NET_WHAT);
        if (isPlayLocal || isPlayNet) {
            int type = 0;
            if (isPlayNet) {
                type = 1;
            }
            setHoldForStop(type, mCurrentPosition);
        }
        isPlayLocal = false;
        isPlayNet = false;
        if (mAudioPlayHelper != null) {
            mAudioPlayHelper.stop();
        }

    }

    /**
     * Confirming the dialog returns result code 214, closes the screen and deletes the paper's
     * unzipped files through PaperUtils.
     */
    public void showPackError() {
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
     * Fades the bar in proportion to scroll: with a 600px header, a scroll of 300 gives alpha 0.5.
     * At 600 or more the bar is opaque and the compact score bar appears.
     */
    public void setOnScrollY(int scrolledY) {
        if (scrolledY < mHeadViewHeight) {
            mLayoutTopScore.setVisibility(View.GONE);
            if (scrolledY == 0) {
                setBackGroundAlpah(0);
            } else {
                setBackGroundAlpah(((float) scrolledY / mHeadViewHeight));
            }
        } else {
            setBackGroundAlpah(1);
            mLayoutTopScore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Alpha 0 clears the bar color and keeps the view alpha at 1, so the bar is fully transparent.
     * Any other value applies the top bar color at that alpha and tints the status bar with the
     * same alpha.
     */
    public void setBackGroundAlpah(float mAlpah) {
        if (mAlpah == 0) {
            mLayoutTopBarContent.setBackgroundColor(0);
            mLayoutTopBarContent.setAlpha(1);
            SystemBarUtils.getInstance().addTranslucentView(this, 0);
        } else {
            mLayoutTopBarContent.setBackgroundColor(ContextCompat.getColor(this, R.color.top_bar_background));
            mLayoutTopBarContent.setAlpha(mAlpah);
            SystemBarUtils.getInstance().addTranslucentView(this, mAlpah, 67, 203, 117);
        }
    }

    /**
     * Only rows on screen have a holder, so resetting a row that has scrolled off does nothing.
     * The local button returns to its stop icon at 0; the recorded button shows the score again.
     */
    public void setHoldForStop(int type, int position) {
        if (position < mData.size()) {
            BookRepeatScoreDetailBean detailBean = mData.get(position);
            BookRepeatScoreDetailAdapter.BookRepeatScoreHolder holder = getHolder(position);
            if (holder != null) {
                // 本地原文，直接进
                if (type == 0) {
                    holder.mPlayLocal.setCenterBg(R.mipmap.ic_green_stop_step);
                    holder.mPlayLocal.setProg(100, 0);
                } else if (type == 1) {
                    holder.mPlayNet.setProg(100, 0);
                    holder.mTvScore.setVisibility(View.VISIBLE);
                    // The score is scaled by 100 to an integer, and the result picks green, orange
                    // or red by its fraction: about 0.83 gives 83 and green, 0.65 gives orange,
                    // and below 0.6 gives red.
                    int score = StringUtils.parseInt5(detailBean.getScore() * 100);
                    holder.mTvScore.setText(score + "");
                    float progress = (float) score / 100;
                    if (progress >= 0.8) {
                        holder.mPlayNet.setCenterBg(R.drawable.selector_bookrepeat_score_green_play_ing);
                        holder.mPlayNet.setmProgColor(0xff43cb75);
                    } else if (progress >= 0.6) {
                        holder.mPlayNet.setCenterBg(R.drawable.selector_bookrepeat_score_orange_play_ing);
                        holder.mPlayNet.setmProgColor(0xffffa600);
                    } else {
                        holder.mPlayNet.setCenterBg(R.drawable.selector_bookrepeat_score_red_play_ing);
                        holder.mPlayNet.setmProgColor(0xffff6268);
                    }
                }
            }
        }
    }

    /**
     * A max of 0 becomes 100 with current 0 so the ring still draws. During recorded playback the
     * score text is hidden, and the button takes the in-progress drawable in the same color bands
     * as setHoldForStop.
     */
    public void setHoldForPlay(int type, int position, int current, int max) {
        if (position < mData.size()) {
            BookRepeatScoreDetailBean detailBean = mData.get(position);
            BookRepeatScoreDetailAdapter.BookRepeatScoreHolder holder = getHolder(position);
            if (holder != null) {
                if (max == 0) {
                    max = 100;
                    current = 0;
                }
                if (type == 0) {
                    holder.mPlayLocal.setCenterBg(R.mipmap.ic_green_play_step);
                    holder.mPlayLocal.setProg(max, current);
                } else if (type == 1) {
                    holder.mPlayNet.setProg(max, current);
                    holder.mTvScore.setVisibility(View.GONE);
                    int score = StringUtils.parseInt5(detailBean.getScore() * 100);
                    float progress = (float) score / 100;
                    if (progress >= 0.8) {
                        holder.mPlayNet.setCenterBg(R.drawable.selector_bookrepeat_score_green_stop_ing);
                        holder.mPlayNet.setmProgColor(0xff43cb75);
                    } else if (progress >= 0.6) {
                        holder.mPlayNet.setCenterBg(R.drawable.selector_bookrepeat_score_orange_stop_ing);
                        holder.mPlayNet.setmProgColor(0xffffa600);
                    } else {
                        holder.mPlayNet.setCenterBg(R.drawable.selector_bookrepeat_score_red_stop_ing);
                        holder.mPlayNet.setmProgColor(0xffff6268);
                    }
                }
            }
        }
    }

    /**
     * Repaints only a visible row whose play layout is shown, using the colored sentence HTML when
     * it exists and the plain text otherwise.
     */
    public void setColorTextByPosition(int position) {
        if (position < mData.size()) {
            BookRepeatScoreDetailBean detailBean = mData.get(position);
            BookRepeatScoreDetailAdapter.BookRepeatScoreHolder holder = getHolder(position);
            if (holder != null && holder.mLayoutPlay.getVisibility() == View.VISIBLE) {
                // 读句子的色彩数据
                if (TextUtils.isEmpty(detailBean.getReadSentenceColorText())) {
                    holder.mTvContent.setHtml(detailBean.getmTextContent());
                } else {
                    holder.mTvContent.setHtml(detailBean.getReadSentenceColorText());
                }
            }
        }
    }

    /**
     * Scans only the ListView's current children. It matches the seq stored as a tag under the
     * item layout id against the row's seq, then returns the holder kept as the view's default
     * tag. It returns null when the row is off screen.
     */
    public BookRepeatScoreDetailAdapter.BookRepeatScoreHolder getHolder(int position) {
        if (mLvContent != null && position < mData.size()) {
            // 得到可视化当前的item
            for (int i = 0; i < mLvContent.getChildCount(); i++) {
                View view = mLvContent.getChildAt(i);
                String seqId = view.getTag(R.layout.item_bookrepeate_scoredetail) + "";
                if (TextUtils.equals(mData.get(position).getmSeq(), seqId)) {
                    return (BookRepeatScoreDetailAdapter.BookRepeatScoreHolder) view.getTag();
                }
            }
        }
        return null;
    }

    /**
     * Runs on the main thread when a result XML download finishes. It finds the row whose detail
     * file URL equals the event's URL, parses the local XML as a read_sentence result, builds the
     * colored sentence text, stores both on the row and repaints it if visible.
     */
    public void onEventMainThread(DownloadXmlFininshedEvent xmlFininshedEvent) {
        if (xmlFininshedEvent == null || mData == null) {
            return;
        }
        for (int i = 0; i < mData.size(); i++) {
            BookRepeatScoreDetailBean scoreBean = mData.get(i);
            if (TextUtils.equals(xmlFininshedEvent.mDownUrl, scoreBean.getDetailFile())) {
                SectionItemBean sectionItemBean = new SectionItemBean();
                sectionItemBean.setmOperId(scoreBean.getOperId());
                sectionItemBean.setmNetResXmlPath(scoreBean.getDetailFile());
                String resXmlPath = StringUtils.getXmlPathBySectionItemBean(sectionItemBean, mBaseDir);
                if (!TextUtils.isEmpty(resXmlPath)) {
                    SyncPraciticeScoreBean syncPraciticeScoreBean = new SyncPraciticeScoreBean();
                    boolean isRandom = ScoreTextManager.getInstance().dealResXmlFile(resXmlPath,
                            "read_sentence", syncPraciticeScoreBean);
                    String colorText = ScoreUtils.getSimpleReadSentenceColorText(scoreBean.getmTextContent(),
                            syncPraciticeScoreBean, isRandom);
                    mData.get(i).setResXmlFile(resXmlPath);
                    mData.get(i).setReadSentenceColorText(colorText);
                    setColorTextByPosition(i);
                }
                // Stops after the first row with that URL, even when no local path could be
                // resolved.
                break;
            }
        }

    }


    /**
     * Tapping the same row while it plays the same kind of audio only stops it, which works as a
     * toggle. Any other tap stops whatever is playing and starts the new clip.
     */
    public BookRepeatScoreDetailAdapter.OnPlayClickListener onPlayClickListener = new BookRepeatScoreDetailAdapter.OnPlayClickListener() {

        @Override
        public void onPlayLocal(int position) {
            boolean isStartPlay = true;
            if (position == mCurrentPosition && isPlayLocal) {
                isStartPlay = false;
            }
            stopPlay();
            if (isStartPlay) {
                mCurrentPosition = position;
                if (mCurrentPosition < mData.size()) {
                    BookRepeatScoreDetailBean itemBean = mData.get(mCurrentPosition);
                    // Item times are in seconds, and playback uses ms; for example, 2.35 becomes
                    // 2350.
                    mMaxLocalProgress = (int) (itemBean.getmEndTime() * 1000);
                    mLocalBeginProgress = (int) (itemBean.getmBeginTime() * 1000);
                    startPlayForLocal(mLocalBeginProgress);
                }
            }
        }

        @Override
        public void onPlayNet(int position) {
            boolean isStartPlay = true;
            if (position == mCurrentPosition && isPlayNet) {
                isStartPlay = false;
            }
            stopPlay();
            if (isStartPlay) {
                mCurrentPosition = position;
                if (mCurrentPosition < mData.size()) {
                    startPlayForNet(0, mData.get(position).getAudio());
                }
            }
        }

        @Override
        public void onStopPlay(int position) {
            stopPlay();
        }
    };

    /**
     * Stops playback and its ticks when the screen leaves view.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopPlay();
    }

    /**
     * Pressing back returns result code 219 to the caller.
     */
    @Override
    public void back() {
        setResult(219);
        super.back();
    }

    /**
     * Makes the title wrap its content, centered, with 46dp side margins so it does not overlap
     * the extra right icon.
     */
    private void setTitleWeight() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvTopBarTitle.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.setMargins(DisplayUtils.dp2Px(46), 0, DisplayUtils.dp2Px(46), 0);
        mTvTopBarTitle.setGravity(Gravity.CENTER);
    }
}
