/*
 * Lists the mistakes still to be corrected, ten at a time. Pull-down reloads the first page, and
 * load-more fetches the next page using the last item's update time and id as a cursor. The sweep
 * button fetches one random mistake and opens it in the exam screen, while tapping a list item
 * opens its answer screen. Both paths go through checkExamFile, which blocks on e-card state and
 * downloads the item's files if they are missing. A MistakeUpdateEvent refreshes the title and
 * reloads the first page.
 */
package com.zaltator.secondary.ui.mistake;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.MistakeListAdapter;
import com.zaltator.secondary.listener.OnMistakeClickListener;
import com.zaltator.secondary.listener.OnMistakeDownloadListener;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.event.MistakeUpdateEvent;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.mistake.MistakeBean;
import com.zaltator.secondary.request.mistake.MistakeListRequest;
import com.zaltator.secondary.request.mistake.MistakeListRes;
import com.zaltator.secondary.request.mistake.MistakeSummaryRes;
import com.zaltator.secondary.ui.learn.practiceexam.PracticeExamAct;
import com.zaltator.secondary.ui.learn.practiceexam.PracticeExamAnswerAct;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.MistakeUtils;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.SwipePullRefreshLayout;

import java.util.ArrayList;

/**
 * 描述:错题列表
 *
 */
public class MistakeListAct extends BaseActivity {

    private SwipePullRefreshLayout mSwipeRefreshLayout;
    private TextView mTvMistakeSweep;
    private ListView mLvMistake;
    private LinearLayout mLayoutNoMistake;
    private MistakeListAdapter mMistakeListAdapter;
    /**
     * Owned by this screen and handed back to the adapter after each change; first-page loads
     * replace its contents and load-more appends to it.
     */
    private ArrayList<MistakeBean> mMistakeList = new ArrayList<>();
    private String mTitle;
    private int mMistakeNum;//错题数量
    private String mType;//错题类型

    /**
     * The cursor for load-more: the update time and id of the last item received, sent so the next
     * page follows it.
     */
    private String mMaxMistakeTime;
    private String mMaxMistakeId;
    /**
     * Page size; receiving exactly this many items is what enables load-more.
     */
    private final int MISTAKE_NUM = 10;
    /**
     * Set while a random-mistake request is pending so repeated taps send only one request. Both
     * callbacks reset it.
     */
    private boolean isStartSweep;//是否开始扫题解析

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mistake_list);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initIntent();
        initView();
        initData();
    }

    private void initIntent() {
        isStartSweep = false;
        mType = getIntent().getStringExtra("mistake_type");
        // Only type "105" sets the count and title. Any other type leaves mMistakeNum at 0, so
        // initData shows the empty view and sends no request.
        if (TextUtils.equals(mType, "105")) {
            mMistakeNum = getIntent().getIntExtra("mistake_audio_num", 0);
            mTitle = getString(R.string.str_mistake_audio_title, mMistakeNum);
        }
    }


    private void initView() {
        initTopBarView("", mTitle, "");
        mSwipeRefreshLayout = (SwipePullRefreshLayout) findViewById(R.id.pfll_refresh);
        mLayoutNoMistake = (LinearLayout) findViewById(R.id.layout_no_mistake);
        mLvMistake = (ListView) findViewById(R.id.lv_mistake_list);
        mTvMistakeSweep = (TextView) findViewById(R.id.tv_mistake_sweep);

        mTvMistakeSweep.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                //扫题解析
                if (!isStartSweep) {
                    isStartSweep = true;
                    getRandomMistake();
                }
            }
        });
    }



    private void initData() {
        // With a count of 0, no refresh listeners are set up and nothing is requested.
        mMistakeListAdapter = new MistakeListAdapter(this);
        mMistakeListAdapter.setOnMistakeClickListener(mistakeClickListener);
        mLvMistake.setAdapter(mMistakeListAdapter);
        if (mMistakeNum == 0) {
            mLayoutNoMistake.setVisibility(View.VISIBLE);
        } else {
            mLayoutNoMistake.setVisibility(View.GONE);
            initMistakeData();

            //下拉刷新
            mSwipeRefreshLayout.setColorSchemeResources(R.color.top_bar_background);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    initMistakeData();
                    //5秒不允许进行刷新
                    mSwipeRefreshLayout.setEnabled(false);
                    mMainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setEnabled(true);
                        }
                    }, 1000 * 5);
                }
            });

            //加载更多
            mSwipeRefreshLayout.setOnLoadListener(new SwipePullRefreshLayout.OnLoadListener() {
                @Override
                public void onLoad() {
                    loadMistakeData();
                }
            });
        }
    }

    private void initMistakeData() {
        // Shows the spinner on the first load too, not only on pull-down; setLoadDataEnd hides it
        // on success or error.
        mSwipeRefreshLayout.setRefreshing(true);

        MistakeListRequest request = new MistakeListRequest(this);
        // First-page request: no cursor is set, so the server returns the start of the list.
        request.setType(1);
        request.setStatus(0);
        request.setRandom(0);
        request.setLimit(MISTAKE_NUM);
        request.setUiDataListener(new UIDataListener<MistakeListRes>() {

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (!StringUtils.strEmpty(errorMessage)) {
                    UIUtils.showShortToast(errorMessage);
                }
                setLoadDataEnd();
            }

            @Override
            public void onSuccess(final MistakeListRes data) {
                data.checkData();
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMistakeNum = data.getMistake().size();
                        // An empty result shows the empty view, clears the old items and resets
                        // the title count to 0.
                        if (mMistakeNum == 0) {
                            mMistakeList.clear();
                            mMistakeListAdapter.setMistakeList(mMistakeList);
                            mLayoutNoMistake.setVisibility(View.VISIBLE);
                            mTitle = getString(R.string.str_mistake_audio_title, mMistakeNum);
                            setTopBarTitle(mTitle);
                        } else {
                            mLayoutNoMistake.setVisibility(View.GONE);
                            // Only a full page turns load-more on. For example, 7 results leave it
                            // as it was, because fewer than 10 means there is nothing further.
                            if (mMistakeNum == MISTAKE_NUM) {
                                mMistakeListAdapter.setEnableLoad(true);
                                mSwipeRefreshLayout.setEnableLoad(true);
                            }

                            mMistakeList.clear();
                            mMistakeList.addAll(data.getMistake());
                            mMistakeListAdapter.setMistakeList(mMistakeList);
                            mLvMistake.smoothScrollToPosition(0);
                            // The last item of this page becomes the cursor for the next
                            // load-more.
                            setRequestCondition(data.getMistake().get(mMistakeNum - 1));
                        }
                        setLoadDataEnd();
                    }
                });
            }

        });
        request.sendPostRequest();
    }

    private void loadMistakeData() {
        MistakeListRequest request = new MistakeListRequest(this);
        request.setType(1);
        request.setStatus(0);
        request.setRandom(0);
        request.setLimit(MISTAKE_NUM);
        // Passes the cursor taken from the last item already shown so the server returns the items
        // after it.
        request.setMaxId(mMaxMistakeId);
        request.setMaxUpdateTime(mMaxMistakeTime);
        request.setUiDataListener(new UIDataListener<MistakeListRes>() {

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (!StringUtils.strEmpty(errorMessage)) {
                    UIUtils.showShortToast(errorMessage);
                }
                setLoadDataEnd();
            }

            @Override
            public void onSuccess(final MistakeListRes data) {
                data.checkData();
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Loading state is cleared before the result is applied, so an empty page
                        // also ends the loading indicator.
                        setLoadDataEnd();
                        // An empty page only shows a toast; the list and the cursor stay as they
                        // were, so another load asks for the same position.
                        if (data.getMistake().size() == 0) {
                            UIUtils.showShortToast("没有更多了");
                        } else {
                            mMistakeList.addAll(data.getMistake());
                            mMistakeListAdapter.setMistakeList(mMistakeList);
                            // Moves the cursor to the last item just appended.
                            setRequestCondition(data.getMistake().get(data.getMistake().size() - 1));
                        }
                    }
                });
            }

        });
        request.sendPostRequest();
        // Both the refresh layout and the adapter are marked loading; setLoadDataEnd clears both
        // flags in either callback.
        mSwipeRefreshLayout.setIsLoading(true);
        mMistakeListAdapter.setIsLoading(true);
    }

    private void setRequestCondition(MistakeBean bean) {
        mMaxMistakeTime = bean.getUpdateTime();
        mMaxMistakeId = bean.getId();
    }


    /**
     * 结束刷新，滑动刷新控件恢复位置
     */
    private void setLoadDataEnd() {
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setIsLoading(false);
        mMistakeListAdapter.setIsLoading(false);
    }

    /*
     * 随机获取一道错题，用于扫题解析
     */
    public void getRandomMistake() {
        MistakeListRequest request = new MistakeListRequest(this);
        request.setType(1);
        request.setStatus(0);
        // Asks for a single item picked at random from the same uncorrected set.
        request.setRandom(1);
        request.setLimit(1);
        request.setUiDataListener(new UIDataListener<MistakeListRes>() {

            @Override
            public void onSuccess(final MistakeListRes data) {
                // The guard is reset before the data check, so an empty or null reply also lets
                // the button work again.
                isStartSweep = false;
                if (data != null && data.getMistake().size() > 0) {
                    data.checkData();
                    UIUtils.runUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MistakeBean mistakeBean = data.getMistake().get(0);
                            // Type 1 sends the item to the exam screen rather than the answer
                            // screen.
                            checkExamFile(mistakeBean, 1);
                        }
                    });
                }

            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                UIUtils.showShortToast(errorMessage);
                isStartSweep = false;
            }
        });
        request.sendPostRequest();
    }

    private OnMistakeClickListener mistakeClickListener = new OnMistakeClickListener() {
        @Override
        public void onClick(MistakeBean mistakeBean) {
            // Type 2: a tapped list item opens the answer screen.
            checkExamFile(mistakeBean, 2);
        }
    };

    /*
     * @param type 1：随机题，跳转到答题界面
     * type 2：列表每一项，跳转到解析界面
     * @param mistakeBean
     */
    public void checkExamFile(final MistakeBean mistakeBean, final int type) {
        // A test or expired e-card stops both paths with the purchase dialog, before any file
        // check or download.
        if (EtsUtils.isTestEcardType() || EtsUtils.eCardWasExpaire()) {
            DialogUtils.showBuyEcardDialog(this, EtsUtils.isTestEcardType(),
                    EtsUtils.getResCurrId());
            return;
        }

        if (mistakeBean.isFileExists()) {
            if (type == 1) {
                jumpPracticeExamAct(mistakeBean);
            } else {
                jumpPracticeScoreDetailAct(mistakeBean);
            }
        } else {
            // Missing files are fetched first, and the jump happens only in the download success
            // callback. No other outcome of the download is handled here, so the screen simply
            // stays put in that case.
            MistakeUtils.getInstance().checkWifiAndDownload(this, mistakeBean, new OnMistakeDownloadListener() {
                @Override
                public void onSuccess(MistakeBean mistakeBean) {
                    if (type == 1) {
                        jumpPracticeExamAct(mistakeBean);
                    } else {
                        jumpPracticeScoreDetailAct(mistakeBean);
                    }
                }
            });
        }
    }


    /**
     * 解析随机错题或者指定的错题，跳转到解析答题界面
     */
    public void jumpPracticeExamAct(MistakeBean mistakeBean) {
        if (mistakeBean == null) return;
        // This can run from the download callback after the user has left, so nothing is started
        // unless this activity is in the foreground.
        if (!UIUtils.isActForeground(this)) {
            return;
        }
        FileLogUtils.i(LOG_TAG, "onItemClick = " + JsonUtils.toJson(mistakeBean));
        PaperBean mistakePaperBean = PaperUtils.getInstance().getMistakePaperBean(mistakeBean, false);
        // A paper that cannot be built, or that has no sections, is only logged and nothing opens.
        if (mistakePaperBean == null || mistakePaperBean.getmSectionBeanList().size() == 0) {
            FileLogUtils.i(LOG_TAG, "mistakePaperBean ==null");
            return;
        }

        // Clears the stored history-score flag for this paper before the exam opens.
        EtsUtils.removeIsOpenExamHistoryScoreAct(mistakePaperBean.getmId());
        Intent intent = new Intent(this, PracticeExamAct.class);
        // Starts the exam at the first section and first item.
        intent.putExtra("exam_section_index", 0);
        intent.putExtra("exam_on_start_item_index", 0);
        intent.putExtra("key_paper_bean", mistakePaperBean);
        intent.putExtra("key_mistake_bean", mistakeBean);
        intent.putExtra("key_mistake_entity_bean",
                PaperUtils.getInstance().getPaperMistakeBean(null, null, mistakeBean));
        startActivityForResult(intent, 301);
    }


    /**
     * 跳转评分界面
     *
     * @param mistakeBean
     */
    public void jumpPracticeScoreDetailAct(MistakeBean mistakeBean) {
        FileLogUtils.i(LOG_TAG, "jumpPracticeScoreDetailAct = " + JsonUtils.toJson(mistakeBean));
        PaperBean mistakePaperBean = PaperUtils.getInstance().getMistakePaperBean(mistakeBean, false);
        if (mistakePaperBean == null || mistakePaperBean.getmSectionBeanList().size() == 0) {
            FileLogUtils.i(LOG_TAG, "mistakePaperBean == null");
            return;
        }

        Intent intent = new Intent(this, PracticeExamAnswerAct.class);
        intent.putExtra("key_paper_bean", mistakePaperBean);
        intent.putExtra("key_mistake_bean", mistakeBean);
        intent.putExtra("key_mistake_entity_bean",
                PaperUtils.getInstance().getPaperMistakeBean(null, null, mistakeBean));
        // With FLAG_ACTIVITY_SINGLE_TOP, an answer screen already on top of the task is reused
        // instead of stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    public void onEventMainThread(MistakeUpdateEvent event) {
        MistakeSummaryRes data = event.getMistakeSummaryRes();
        // The title is rebuilt only for type "105", from the event's to-correct audio count.
        if (data != null && TextUtils.equals(mType, "105")) {
            mTitle = getString(R.string.str_mistake_audio_title, data.getToCorrectCount().getAudio());
            setTopBarTitle(mTitle);
        }
        // Reloads the first page on every event, even when the event carries no summary.
        initMistakeData();
    }


}
