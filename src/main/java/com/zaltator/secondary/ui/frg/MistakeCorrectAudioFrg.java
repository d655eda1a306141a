/*
 * Shows the user's mistake items as a paged list with pull-to-refresh and load-more.
 * initMistakeData replaces the list with the first page of up to MISTAKE_NUM items, and
 * loadMistakeData appends the next page. Both keep the last received item's update time and id as
 * the cursor for the following page. Tapping an item first checks the e-card state through
 * EtsUtils, then makes sure the item's files are on disk, downloading them if needed, and finally
 * opens PracticeExamAnswerAct with a paper built from the mistake. setLoadDataEnd clears every
 * refreshing and loading indicator once a request ends.
 */
package com.zaltator.secondary.ui.frg;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.MistakeListAdapter;
import com.zaltator.secondary.listener.OnMistakeClickListener;
import com.zaltator.secondary.listener.OnMistakeDownloadListener;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.mistake.MistakeBean;
import com.zaltator.secondary.request.mistake.MistakeListRequest;
import com.zaltator.secondary.request.mistake.MistakeListRes;
import com.zaltator.secondary.ui.learn.practiceexam.PracticeExamAnswerAct;
import com.zaltator.secondary.ui.main.BaseFragment;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.MistakeUtils;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.SwipePullRefreshLayout;

import java.util.ArrayList;

/**
 * 我的错题中的 听说的 Fragment 。
 */
public class MistakeCorrectAudioFrg extends BaseFragment {
    private SwipePullRefreshLayout mSwipeRefreshLayout;
    private ListView mLvMistake;
    private ArrayList<MistakeBean> mMistakeList = new ArrayList<MistakeBean>();
    private MistakeListAdapter mMistakeListAdapter;
    /**
     * Paging cursor taken from the last item in mMistakeList and sent as maxUpdateTime and maxId
     * by loadMistakeData. Example: a first page of 10 sets it from item 10; a next page of 4 makes
     * the list 14 and moves it to item 14; a page of 0 leaves it unchanged. Both fields are reset
     * to null when the first page comes back empty.
     */
    private String mMaxMistakeTime;
    private String mMaxMistakeId;
    /**
     * Page size for both requests; only a first page holding exactly this many items turns
     * load-more on.
     */
    private final int MISTAKE_NUM = 10;

    @Override
    public View getFrgView() {
        return UIUtils.getViewByLayoutId(R.layout.frg_mistake_correct_audio);
    }

    @Override
    public void initView() {
        mSwipeRefreshLayout = (SwipePullRefreshLayout) mRootView.findViewById(R.id.pfll_refresh);
        mLvMistake = (ListView) mRootView.findViewById(R.id.lv_mistake_list);
    }

    @Override
    public void initData() {
        mMistakeListAdapter = new MistakeListAdapter(mActivity);
        mMistakeListAdapter.setOnMistakeClickListener(mistakeClickListener);
        mLvMistake.setAdapter(mMistakeListAdapter);

        initMistakeData();

        mSwipeRefreshLayout.setColorSchemeResources(R.color.top_bar_background);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initMistakeData();
                // The swipe gesture is disabled for 5000 ms after each pull, so further pulls in
                // that time start no new first-page request; the spinner itself is stopped by
                // setLoadDataEnd when the request ends.
                mSwipeRefreshLayout.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setEnabled(true);
                    }
                }, 5000);
            }
        });
        mSwipeRefreshLayout.setOnLoadListener(new SwipePullRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                loadMistakeData();
            }
        });
    }

    private void initMistakeData() {
        mSwipeRefreshLayout.setRefreshing(true);

        MistakeListRequest request = new MistakeListRequest(mActivity);
        request.setType(1);
        request.setStatus(1);
        request.setRandom(0);
        request.setLimit(MISTAKE_NUM);
        request.setUiDataListener(new UIDataListener<MistakeListRes>() {
            @Override
            public void onSuccess(final MistakeListRes data) {
                data.checkData();
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //有数据
                        if (data.getMistake().size() > 0) {
                            //需要加载
                            if (data.getMistake().size() == MISTAKE_NUM) {
                                // Load-more is switched on only when the first page is full: 10
                                // items enables it, while 7 items leaves the adapter and layout
                                // settings as they were.
                                mMistakeListAdapter.setEnableLoad(true);
                                mSwipeRefreshLayout.setEnableLoad(true);
                            }
                            // Replaces rather than appends, so a refresh discards pages loaded
                            // earlier and paging restarts from this page's last item.
                            mMistakeList.clear();
                            mMistakeList.addAll(data.getMistake());
                            mMistakeListAdapter.setMistakeList(mMistakeList);
                            setRequestCondition(data.getMistake().get(data.getMistake().size() - 1));
                        } else {
                            mMistakeList.clear();
                            mMistakeListAdapter.setMistakeList(mMistakeList);
                            mMaxMistakeTime = null;
                            mMaxMistakeId = null;
                        }
                        setLoadDataEnd();
                    }
                });
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if(!StringUtils.strEmpty(errorMessage)) {
                    UIUtils.showShortToast(errorMessage);
                }
                setLoadDataEnd();
            }
        });
        request.sendPostRequest();
    }

    private void loadMistakeData() {
        MistakeListRequest request = new MistakeListRequest(mActivity);
        request.setType(1);
        request.setStatus(1);
        request.setRandom(0);
        request.setLimit(MISTAKE_NUM);
        request.setMaxId(mMaxMistakeId);
        request.setMaxUpdateTime(mMaxMistakeTime);
        request.setUiDataListener(new UIDataListener<MistakeListRes>() {

            @Override
            public void onSuccess(final MistakeListRes data) {
                data.checkData();
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading state is cleared before the page is applied; an empty page
                        // only shows a toast and leaves both the list and the cursor unchanged.
                        setLoadDataEnd();

                        //没有数据了
                        if (data.getMistake().size() == 0) {
                            UIUtils.showShortToast("没有更多了");
                        } else {
                            mMistakeList.addAll(data.getMistake());
                            mMistakeListAdapter.setMistakeList(mMistakeList);
                            setRequestCondition(data.getMistake().get(data.getMistake().size() - 1));
                        }
                    }
                });
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if(!StringUtils.strEmpty(errorMessage)) {
                    UIUtils.showShortToast(errorMessage);
                }
                setLoadDataEnd();
            }
        });
        request.sendPostRequest();
        // The loading flags are set after the request is sent, and the success and error callbacks
        // both clear them through setLoadDataEnd.
        mSwipeRefreshLayout.setIsLoading(true);
        mMistakeListAdapter.setIsLoading(true);
    }

    private void setRequestCondition(MistakeBean mistakeBean) {
        mMaxMistakeTime = mistakeBean.getUpdateTime();
        mMaxMistakeId = mistakeBean.getId();
    }

    private void setLoadDataEnd() {
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setIsLoading(false);
        mMistakeListAdapter.setIsLoading(false);
    }

    private OnMistakeClickListener mistakeClickListener = new OnMistakeClickListener() {
        @Override
        public void onClick(MistakeBean mistakeBean) {
            //判断ecard
            if (!EtsUtils.isTestEcardType() && !EtsUtils.eCardWasExpaire()) {
                checkExamFile(mistakeBean);
            } else {
                DialogUtils.showBuyEcardDialog(mActivity, EtsUtils.isTestEcardType(), EtsUtils.getResCurrId());
            }
        }
    };

    public void checkExamFile(MistakeBean mistakeBean) {
        // 本地文件已存在则直接跳转
        if (mistakeBean.isFileExists()) {
            jumpPracticeScoreDetailAct(mistakeBean);
        } else {
            //判断wifi，下载资源
            MistakeUtils.getInstance().checkWifiAndDownload(mActivity, mistakeBean, new OnMistakeDownloadListener() {
                @Override
                public void onSuccess(MistakeBean mistakeBean) {
                    jumpPracticeScoreDetailAct(mistakeBean);
                }
            });
        }
    }

    public void jumpPracticeScoreDetailAct(MistakeBean mistakeBean) {
        FileLogUtils.i(LOG_TAG, "jumpPracticeScoreDetailAct = " + JsonUtils.toJson(mistakeBean));

        PaperBean paperBean = PaperUtils.getInstance().getMistakePaperBean(mistakeBean, true);

        // A null paper, or one with an empty section list, is only logged, and no screen opens.
        if (paperBean == null || paperBean.getmSectionBeanList().size() == 0) {
            FileLogUtils.i(LOG_TAG, "mistakePaperBean == null");
            return;
        }

        Intent intent = new Intent(mActivity, PracticeExamAnswerAct.class);
        intent.putExtra("key_paper_bean", paperBean);
        intent.putExtra("key_mistake_bean", mistakeBean);

        // FLAG_ACTIVITY_SINGLE_TOP reuses a PracticeExamAnswerAct already at the top of the task
        // instead of stacking a second one, and the new extras arrive through onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
