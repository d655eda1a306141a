/*
 * Shows the finished result of a read-write assignment or mock exam: a score header, the questions
 * grouped by part, and a way into each question's detail screen. The screen is launched with
 * either a homework item or a mock-exam bean, and closes at once if both are missing. Loading is a
 * chain. First the shared HTML files are checked. Then the struct request runs, then the
 * last-completed score request, whose result is merged into the struct. Last,
 * FLAG_LOAD_NETWORK_FINISH is posted to the handler. dispatchMsg then reads the shared fields
 * (struct, points, times) to fill the views, or shows the failure view. Scrolling the list fades
 * the top bar in over the header.
 */
package com.zaltator.secondary.ui.learn.readwrite;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.ReadWriteAnswerAdapter;
import com.zaltator.secondary.listener.OnAnswerClickListener;
import com.zaltator.secondary.listener.OnCommonDownloadListener;
import com.zaltator.secondary.listener.OnHideViewListener;
import com.zaltator.secondary.listener.OnScrollYListener;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.homework.HomeworkInfoRwRequest;
import com.zaltator.secondary.request.homework.HomeworkInfoRwRes;
import com.zaltator.secondary.request.homework.HomeworkInfoRwScoreItem;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.homework.HomeworkStructRequest;
import com.zaltator.secondary.request.homework.HomeworkStructRes;
import com.zaltator.secondary.request.homework.struct.WorkCombinationBean;
import com.zaltator.secondary.request.homework.struct.WorkQuestionBean;
import com.zaltator.secondary.request.readwrite.RwScoreDetailRequest;
import com.zaltator.secondary.request.readwrite.RwStructRequest;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.learn.work.WorkRankingAct;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.WorkCommitTipsAct;
import com.zaltator.secondary.utils.DateUtils;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.DownloadCommonUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.RwUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.RatingbarView;

import java.util.ArrayList;
import java.util.List;

public class ReadWriteAnswerAct extends BaseActivity {

    /*读写加载完成*/
    public static final int FLAG_LOAD_NETWORK_FINISH = 0x10;
    /*下载公共文件完成*/
    public static final int FLAG_DOWNLOAD_COMMON_FINISH = 0x11;

    /**
     * TopBar
     */
    private View view_status_bar;

    /**
     * Its text and enabled state come from initData, depending on whether answers are public. A
     * click opens the detail screen at the first question of the first part.
     */
    private TextView mTvLookAnalyze;

    /**
     * Scroll distance in pixels over which the top bar goes from transparent to opaque. It is
     * 159dp, minus the status bar height on API 19 and above.
     */
    private int mHeadViewHeight;

    private ListView mListView;

    private TextView mTvCurrentScore, mTvTotalScore, mTvCommitTime, mTvUseTime;

    private RatingbarView mRbvProg;

    /**
     * One inner list per part, built by RwUtils.parseStruct2PartList. The adapter holds this same
     * list object, so it is changed in place (clear then addAll) and never reassigned.
     */
    private List<List<WorkQuestionBean>> mData;
    private ReadWriteAnswerAdapter mAnswerAdapter;

    private ImageView mIvLoading;

    /**
     * Null until a struct request succeeds. dispatchMsg treats null as a load failure, and
     * toAnswerDetail does nothing while it is null.
     */
    private HomeworkStructRes mHomeworkStructRes;

    /**
     * The two possible launch sources. onCreate finishes when both are null. initIntent takes id,
     * title and resource from the homework item when it is present, otherwise from the mock bean.
     */
    private HomeworkListItemRes mHomeworkListItemRes = null;
    private SetMockBean mSetMockBean = null;

    /**
     * Read from the intent. It decides the result code set in initIntent and whether
     * toShowWorkCommitTip may open the commit tip screen.
     */
    private boolean isJumpFormExam;

    /**
     * Stays empty unless a score response supplies it; shown in the header as the commit time.
     */
    private String mSubmitTime = "";

    /**
     * A non-empty mHomeworkId selects the homework endpoints in getWorkStructInfo and
     * getNetWorkInfo. Otherwise the exam endpoints are used with mExamId.
     */
    private String mHomeworkId = "";
    private String mExamId = "";

    /**
     * Makes the commit tip screen open at most once for this activity instance, even when the data
     * is reloaded after a failure.
     */
    private boolean isShowCommitAnimation = false;

    /**
     * Seeded from the launch bean in initData, then overwritten by the score response when it has
     * a last-completed record.
     */
    private float mCurrentPoint = 0f;
    private float mTotalPoint = 0f;

    private String mWorkResId;
    private String mTitle = "";
    /**
     * Treated as seconds by initUseTime. mLimitTime only matters as zero or non-zero there.
     */
    private int mUseTime, mLimitTime;

    /**
     * When set, the screen narrows to one combination. The struct is filtered to it, and the exam
     * totals are summed over that combination only.
     */
    private String mRwSyncCombinationId; //读写同步的大题Id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_readwrite_answer);
        // Starts with a fully transparent status bar tint, to match the transparent top bar over
        // the header.
        SystemBarUtils.getInstance().addTranslucentView(this, 0);
        initIntent();
        // Without either bean there is nothing to show. initView and initData are skipped, so no
        // request is ever sent.
        if (mSetMockBean == null && mHomeworkListItemRes == null) {
            finish();
        } else {
            initView();
            initData();
        }
    }

    public void initIntent() {
        Intent intent = getIntent();
        mHomeworkListItemRes = (HomeworkListItemRes) intent.getSerializableExtra("key_homework_item_bean");
        mSetMockBean = (SetMockBean) intent.getSerializableExtra("key_set_mock_bean");
        //是否从审核组件跳入,如果是则需要显示作业提交提示
        isJumpFormExam = intent.getBooleanExtra("key_is_jump_form_exam", false);

        mRwSyncCombinationId = intent.getStringExtra("key_rw_sync_combination_id");

        // The result code is set before any finish, so the caller receives it however this screen
        // closes.
        if (isJumpFormExam) {
            setResult(217);
        }

        if (mHomeworkListItemRes != null) {
            mHomeworkId = mHomeworkListItemRes.getId();
            mTitle = mHomeworkListItemRes.getName();
            mWorkResId = mHomeworkListItemRes.getResource_id();
        } else {
            if (mSetMockBean != null) {
                mExamId = mSetMockBean.getId();
                mTitle = mSetMockBean.getExamTilte();
                // The mock bean's resource id is turned into a string by concatenation.
                mWorkResId = mSetMockBean.getResId() + "";
            }
        }

        // Every message goes to dispatchMsg. The no-argument Handler binds to the creating
        // thread's looper, which is the main thread here because onCreate calls initIntent.
        // Request callbacks post flags here, so view updates run on that thread.
        mMainHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                dispatchMsg(msg);
            }
        };
    }

    public void initView() {
        // Worked example: at density 3 this is 477px. With a 72px status bar on API 19+, the bar
        // becomes fully opaque after 405px of scrolling.
        mHeadViewHeight = DisplayUtils.dp2Px((float) 159.0);

        initTopBarView("", mTitle, "");

        setTopBarGreenBg();
        initDuckFailView();
        initDuckLoadView();

        mIvTopBarLeft.setImageResource(R.mipmap.ic_close_act);

        mTvLookAnalyze = (TextView) findViewById(R.id.tv_look_analyze);

        view_status_bar = findViewById(R.id.view_status_bar);
        // On API 19+ a spacer view is sized to the status bar height so content starts below it.
        // The fade distance is shortened by the same amount.
        if (Build.VERSION.SDK_INT >= 19) {
            int h = DisplayUtils.getSystemStatusBarHeight(this);
            mHeadViewHeight -= h;
            view_status_bar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
        }

        // The top bar starts transparent so the green header shows through until the list scrolls.
        mLayoutTopBarContent.setBackgroundColor(0);

        mListView = (ListView) findViewById(R.id.lv);

        mIvLoading = (ImageView) findViewById(R.id.iv_loading);

        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        mListView.addHeaderView(getHeaderView());

        mData = new ArrayList<>();
        // The adapter gets the same list object as mData, so later changes become visible after
        // notifyDataSetChanged.
        mAnswerAdapter = new ReadWriteAnswerAdapter(ReadWriteAnswerAct.this, mData);
        mListView.setAdapter(mAnswerAdapter);

        mAnswerAdapter.setOnAnswerClickListener(new OnAnswerClickListener() {
            @Override
            public void onClickPosition(String combinationId,String questionId, String order) {
                toAnswerDetail(combinationId,questionId, order);
            }
        });

        mTvLookAnalyze.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                // The button is disabled while the detail intent is built and re-enabled
                // afterward. The empty order string means no specific order is requested.
                mTvLookAnalyze.setEnabled(false);
                if (mData != null && mData.size() > 0) {
                    WorkQuestionBean workQuestionBean = mData.get(0).get(0);
                    toAnswerDetail(workQuestionBean.getCombinationId(),workQuestionBean.getId(), "");
                }
                mTvLookAnalyze.setEnabled(true);
            }
        });

        // The listener reports the absolute scrolled Y in pixels, which drives the top bar fade.
        mListView.setOnScrollListener(new OnScrollYListener(mListView){
            @Override
            public void onScrollY(int scrolledY) {
                setOnScrollY(scrolledY);
            }
        });

        // Tapping the failure view retries the whole load chain through reLoading.
        mLayoutDuckLoadFail.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mLayoutDuckLoadFail.setEnabled(false);
                reLoading();
                mLayoutDuckLoadFail.setEnabled(true);
            }
        });

        // Called last, so the top bar views set up by initTopBarView already exist.
        initTopBarRankView();
    }

    /**
     * 添加排行榜视图
     */
    private void initTopBarRankView() {
        // The rank button appears only for homework items flagged to show rank; mock exams never
        // get it.
        if (mHomeworkListItemRes != null && mHomeworkListItemRes.isShowRank()) {
            mIvTopBarRight.setImageResource(R.mipmap.ic_topbar_rank);
            mIvTopBarRight.setVisibility(View.VISIBLE);
            mIvTopBarRight.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String tag) {
                    Intent intent = new Intent(ReadWriteAnswerAct.this, WorkRankingAct.class);
                    intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * listview 滑动获取相关处理
     */
    public void setOnScrollY(int itemY) {
        // The scroll is mapped to alpha in [0,1]. Example: with mHeadViewHeight 405, a scroll of
        // 81 gives 0.2, and 405 or more gives 1. The exact-zero check sends the fully transparent
        // branch of setBackGroundAlpah.
        if (itemY < mHeadViewHeight) {
            if (itemY == 0) {
                setBackGroundAlpah(0);
            } else {
                float alpha = (float) itemY / mHeadViewHeight;
                setBackGroundAlpah(alpha);
            }
        } else {
            setBackGroundAlpah(1);
        }
    }

    /**
     * top bar 根据滑动不断变化
     *
     * @param alpah
     */
    public void setBackGroundAlpah(float alpah) {
        // At zero the colored background is removed, and the view alpha is reset to 1 so later
        // color changes are not hidden. Otherwise the top bar color is faded by alpha, and the
        // status bar is tinted with the same alpha and RGB triple so the two stay matched.
        if (alpah == 0) {
            mLayoutTopBarContent.setBackgroundColor(0);
            mLayoutTopBarContent.setAlpha(1);
            SystemBarUtils.getInstance().addTranslucentView(this, 0);
        } else {
            mLayoutTopBarContent.setBackgroundColor(ContextCompat.getColor(this, R.color.top_bar_background));
            mLayoutTopBarContent.setAlpha(alpah);
            SystemBarUtils.getInstance().addTranslucentView(this, alpah, 67, 203, 117);
        }
    }

    public View getHeaderView() {
        // Inflated with the list as parent so it gets list layout params. The score and time views
        // stored here must exist before initHeadView and initUseTime run, so this is called in
        // initView ahead of any load.
        View mHeadView = UIUtils.getViewByLayoutId(R.layout.layout_readwrite_answer_header, mListView);

        mTvCurrentScore = (TextView) mHeadView.findViewById(R.id.tv_current_score);
        mTvTotalScore = (TextView) mHeadView.findViewById(R.id.tv_total_score);

        mRbvProg = (RatingbarView) mHeadView.findViewById(R.id.rbv_score_prog);

        mTvCommitTime = (TextView) mHeadView.findViewById(R.id.tv_commit_time);
        mTvUseTime = (TextView) mHeadView.findViewById(R.id.tv_use_time);

        return mHeadView;
    }

    public void initData() {
        //1.构造作业完成信息

        if (mSetMockBean != null && mSetMockBean.getScore_last() != null) {
            mTvLookAnalyze.setText("查看解析");
            mTvLookAnalyze.setEnabled(true);

            mAnswerAdapter.setShowAnswer(true);

            mCurrentPoint = mSetMockBean.getScore_last().getPoint();
            mLimitTime = 0;
            mUseTime = 0;
            mTotalPoint = mSetMockBean.getScore_last().getTotal_point();

        } else {
            if (mHomeworkListItemRes != null) {
                // Homework answers are public when show_answer_time equals "2" or the item has
                // expired. Otherwise the button shows a countdown to getEnd, measured from the
                // current time in seconds. An empty countdown falls back to the fixed message.
                if (StringUtils.equals2Str(mHomeworkListItemRes.getShow_answer_time(), "2") || mHomeworkListItemRes.isExpired()) {
                    mTvLookAnalyze.setText("查看解析");
                    mTvLookAnalyze.setEnabled(true);
                    mAnswerAdapter.setShowAnswer(true);
                } else {
                    mAnswerAdapter.setShowAnswer(false);
                    String time = DateUtils.getSpace2Time(mHomeworkListItemRes.getEnd(), System.currentTimeMillis() / 1000);
                    if (StringUtils.strEmpty(time)) {
                        time = "答案将在练习截止后公布";
                    } else {
                        time = "离答案公布还有" + time;
                    }
                    mTvLookAnalyze.setText(time);
                    mTvLookAnalyze.setEnabled(false);
                }
                mCurrentPoint = mHomeworkListItemRes.getPoint();
                mLimitTime = mHomeworkListItemRes.getLimit_time();
                mUseTime = mHomeworkListItemRes.getUse_time();
                mTotalPoint = mHomeworkListItemRes.getTotal_point();
            }
        }

        // Without the shared HTML files no request is made and the failure view shows. A tap there
        // goes through reLoading, which downloads them.
        if (!EtsUtils.isRwHtmlFileExists()) {
            hideLoadingLayout(true, 0);
        } else {
            getWorkStructInfo();
        }
    }

    /**
     * 设置头部分数信息
     *
     * @param score
     */
    public void initHeadView(float score, float totalPoint, String submitTime) {

        // The score and total are normalized before display. The progress bar takes the total
        // first, then the score.
        float p = StringUtils.parseFloat(score, 2);
        float tp = StringUtils.parseFloat(totalPoint, 2);

        mTvCurrentScore.setText(StringUtils.removeLastZero(p + "") + "分");
        mTvTotalScore.setText("/" + StringUtils.removeLastZero(tp + "") + "分");

        mRbvProg.setProg(tp, p);

        mTvCommitTime.setText("提交时间:" + submitTime);
    }

    /**
     * 初始化做题耗时信息
     *
     * @param limitTime
     * @param useTime
     */
    public void initUseTime(int limitTime, int useTime) {
        // The line is hidden (INVISIBLE keeps its space) when either value is zero. Example: 135
        // gives 2分钟15秒, 45 gives 45秒, and 120 gives 2分钟0秒.
        if (limitTime == 0 || useTime == 0) {
            mTvUseTime.setVisibility(View.INVISIBLE);
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("耗时: ");
            if ((useTime / 60) == 0) {
                sb.append(useTime + "秒");
            } else {
                sb.append((useTime / 60) + "分钟" + (useTime % 60) + "秒");
            }

            mTvUseTime.setVisibility(View.VISIBLE);
            mTvUseTime.setText(sb.toString());
        }
    }

    /**
     * 获取作业结构体
     */
    public void getWorkStructInfo() {
        // Both callbacks continue to getNetWorkInfo. On an error mHomeworkStructRes keeps its
        // earlier value, which is null on the first load, so the chain still ends in dispatchMsg.
        showLoadingLayout();

        UIDataListener<HomeworkStructRes> uiDataListener = new UIDataListener<HomeworkStructRes>() {
            @Override
            public void onSuccess(HomeworkStructRes data) {
                // The struct is processed before it is stored. The flag passed is true only when
                // no sync combination id was given.
                RwUtils.dealRwStructData(data, StringUtils.strEmpty(mRwSyncCombinationId));
                mHomeworkStructRes = data;
                getNetWorkInfo();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                UIUtils.showShortToast(errorMessage);
                getNetWorkInfo();
            }
        };

        // The endpoint is picked the same way as in getNetWorkInfo, so the struct and the score
        // come from matching sources.
        if (!StringUtils.strEmpty(mHomeworkId)) {
            HomeworkStructRequest request = new HomeworkStructRequest(this);
            request.setId(mHomeworkId);
            request.setResourceId(mWorkResId);
            request.setUiDataListener(uiDataListener);
            request.sendPostRequest();
        } else {
            RwStructRequest request = new RwStructRequest(this);
            request.setExam_id(mExamId);
            request.setResourceId(mWorkResId);
            request.setUiDataListener(uiDataListener);
            request.sendPostRequest();
        }
    }

    /**
     * 获取网络信息
     */
    public void getNetWorkInfo() {
        // With no struct there is nothing to merge scores into. The finish flag is posted
        // directly, and dispatchMsg then shows the failure view.
        if (mHomeworkStructRes == null) {
            mMainHandler.sendEmptyMessage(FLAG_LOAD_NETWORK_FINISH);
        } else {
            if (!StringUtils.strEmpty(mHomeworkId)) {
                HomeworkInfoRwRequest request = new HomeworkInfoRwRequest(this);
                request.setHomework_id(mHomeworkId);
                request.setResourceId(mWorkResId);
                request.setUiDataListener(new UIDataListener<HomeworkInfoRwRes>() {
                    @Override
                    public void onSuccess(HomeworkInfoRwRes data) {
                        if (data != null) {
                            // Only the last_complete record is used. Its per-question and
                            // composition scores are written into the stored struct, and its
                            // points and times replace the launch values. Without that record the
                            // launch values stay. The finish flag is posted on every path.
                            if (data.getLast_complete() != null) {
                                HomeworkInfoRwRes homeWorkInfoRes = data.getLast_complete();
                                if (homeWorkInfoRes != null) {
                                    RwUtils.dealHomeWorkInfoData(homeWorkInfoRes.getScore(), mHomeworkStructRes, true);
                                    RwUtils.dealCompositionScore(homeWorkInfoRes.getComposition_score(), mHomeworkStructRes);
                                    mSubmitTime = homeWorkInfoRes.getSubmit_time();
                                    mCurrentPoint = StringUtils.parseFloat(homeWorkInfoRes.getPoint());
                                    mUseTime = homeWorkInfoRes.getUse_time();
                                    mTotalPoint = StringUtils.parseFloat(homeWorkInfoRes.getTotal_point());
                                }
                            }
                        }
                        mMainHandler.sendEmptyMessage(FLAG_LOAD_NETWORK_FINISH);
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        UIUtils.showShortToast(errorMessage);
                        mMainHandler.sendEmptyMessage(FLAG_LOAD_NETWORK_FINISH);
                    }
                });
                request.sendPostRequest();
            } else {
                RwScoreDetailRequest request = new RwScoreDetailRequest(this);
                request.setExam_id(mExamId);
                request.setResourceId(mWorkResId);
                request.setUiDataListener(new UIDataListener<HomeworkInfoRwRes>() {
                    @Override
                    public void onSuccess(HomeworkInfoRwRes data) {
                        if (data != null) {
                            if (data.getLast_complete() != null) {
                                HomeworkInfoRwRes homeWorkInfoRes = data.getLast_complete();
                                if (homeWorkInfoRes != null) {
                                    RwUtils.dealHomeWorkInfoData(homeWorkInfoRes.getScore(), mHomeworkStructRes, true);
                                    RwUtils.dealCompositionScore(homeWorkInfoRes.getComposition_score(), mHomeworkStructRes);
                                    // Without a sync combination the whole-exam totals are used.
                                    // Use time is never taken from this response, so it stays at
                                    // the zero set for mock exams.
                                    if (StringUtils.strEmpty(mRwSyncCombinationId)) {
                                        mSubmitTime = homeWorkInfoRes.getSubmit_time();
                                        mCurrentPoint = StringUtils.parseFloat(homeWorkInfoRes.getPoint());
                                        mTotalPoint = StringUtils.parseFloat(homeWorkInfoRes.getTotal_point());
                                    } else {
                                        // With a sync combination, the total is the sum of
                                        // total_point over matching combinations. The score is the
                                        // sum of real_score over matching items, and the submit
                                        // time comes from the last matching item. Example:
                                        // matching items scoring 3.5 and 4 give 7.5.
                                        mTotalPoint = 0;
                                        if (mHomeworkStructRes != null) {
                                            for (WorkCombinationBean combinationBean : mHomeworkStructRes.getCombination()) {
                                                if (StringUtils.equals2Str(combinationBean.getId(), mRwSyncCombinationId)) {
                                                    mTotalPoint=mTotalPoint + combinationBean.getTotal_point();
                                                }
                                            }
                                        }
                                        mCurrentPoint = 0;
                                        if (homeWorkInfoRes.getScore() != null) {
                                            for (HomeworkInfoRwScoreItem item : homeWorkInfoRes.getScore()) {
                                                if (StringUtils.equals2Str(item.getCombination_id(), mRwSyncCombinationId)) {
                                                    mSubmitTime = item.getSubmit_time();
                                                    mCurrentPoint = mCurrentPoint + item.getReal_score();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        mMainHandler.sendEmptyMessage(FLAG_LOAD_NETWORK_FINISH);
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        UIUtils.showShortToast(errorMessage);
                        mMainHandler.sendEmptyMessage(FLAG_LOAD_NETWORK_FINISH);
                    }
                });

                request.sendPostRequest();
            }

        }
    }

    /**
     * 重新加载
     */
    public void reLoading() {
        //1.判断网络是否正常
        //1.1网络异常直接提示
        if (!NetworkUtils.isNetworkConnected()) {
            // When offline only a toast is shown, and the failure view stays up for another tap.
            UIUtils.showShortToast("网络异常，请检查！");
        } else {
            //2.网络正常
            if (!EtsUtils.isRwHtmlFileExists()) {
                //公共文件不存在时先下载
                showLoadingLayout();
                // The download result comes back as FLAG_DOWNLOAD_COMMON_FINISH. dispatchMsg then
                // checks the files again before continuing the chain.
                DownloadCommonUtils.getInstance().checkCommonFile(ReadWriteAnswerAct.this, new OnCommonDownloadListener() {
                    @Override
                    public void onFinish() {
                        mMainHandler.sendEmptyMessage(FLAG_DOWNLOAD_COMMON_FINISH);
                    }
                });
            } else {
                getWorkStructInfo();
            }
        }
    }

    /**
     * Shows the loading animation and hides the failure view, so a retry never shows both at once.
     */
    public void showLoadingLayout() {
        showDuckLoadView();
        hideDuckLoadFialView();
    }

    public void hideLoadingLayout(final boolean isShowError, int time) {
        // The loading view hides at once. The callback then picks the failure view or the success
        // path. The commit tip can only appear after a successful load.
        hideDelayDuckLoadView(0, 0, new OnHideViewListener() {
            @Override
            public void hideView(int layoutShow) {
                if (isShowError) {
                    showDuckLoadFailView();
                } else {
                    hideDuckLoadFialView();
                    toShowWorkCommitTip();
                }
            }
        });
    }

    public void dealWorkStructBean(HomeworkStructRes homeworkStructRes) {
        // The part list is filtered by mRwSyncCombinationId when one is set. The contents are
        // replaced in place so the adapter's shared reference stays valid.
        List<List<WorkQuestionBean>> mPartList = RwUtils.parseStruct2PartList(homeworkStructRes,mRwSyncCombinationId);
        mData.clear();
        mData.addAll(mPartList);
        mAnswerAdapter.notifyDataSetChanged();
    }

    private void dispatchMsg(Message msg) {
        switch (msg.what) {
            case FLAG_LOAD_NETWORK_FINISH:
                // The files are checked again because they could be missing even when the requests
                // succeeded. On success the header, time line and list are filled before the
                // loading view is hidden.
                if (!EtsUtils.isRwHtmlFileExists() || mHomeworkStructRes == null) {
                    hideLoadingLayout(true, 0);
                } else {
                    initHeadView(mCurrentPoint, mTotalPoint, mSubmitTime);
                    initUseTime(mLimitTime, mUseTime);
                    dealWorkStructBean(mHomeworkStructRes);
                    hideLoadingLayout(false, 0);
                }
                break;
            case FLAG_DOWNLOAD_COMMON_FINISH:
                // Once the download ends the files are checked again. If they are still missing
                // the failure view shows. Otherwise the struct load starts.
                if (!EtsUtils.isRwHtmlFileExists()) {
                    hideLoadingLayout(true, 0);
                } else {
                    getWorkStructInfo();
                }
                break;
        }
    }

    public void toAnswerDetail(String combinationId,String quesetionId, String order) {
        // The whole struct travels in the intent so the detail screen needs no new request.
        // Nothing happens until a struct has loaded.
        if (mHomeworkStructRes != null) {
            Intent intent = new Intent(ReadWriteAnswerAct.this, ReadWriteAnswerDetailAct.class);
            intent.putExtra("readwrite_combination_id", combinationId);
            intent.putExtra("readwrite_question_id", quesetionId);
            intent.putExtra("readwrite_order_id", order);
            intent.putExtra("key_readwrite_struct_bean",mHomeworkStructRes);
            intent.putExtra("key_rw_sync_combination_id", mRwSyncCombinationId);
            startActivity(intent);
        }
    }


    public void toShowWorkCommitTip() {
        //非审核作业组件直接返回
        //审核作业组件但是已经显示动画
        //返回后需要显示作业提交提示
        if (!isShowCommitAnimation && isJumpFormExam && mHomeworkListItemRes != null && mHomeworkListItemRes.isUnFinishedList()) {
            isShowCommitAnimation = true;
            Intent intent = new Intent(ReadWriteAnswerAct.this, WorkCommitTipsAct.class);
            intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
            startActivity(intent);
            // The tip screen slides in from the bottom using the paired enter and exit animations.
            overridePendingTransition(R.anim.dlg_bottom_in, R.anim.push_bottom_out);
        }
    }
}
