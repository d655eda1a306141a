/*
 * Lists past grading records for one composition, identified by whichever of three serialized
 * beans arrived in the intent. initIntent takes the ids from the first non-null bean in a fixed
 * order (mock paper, homework item, combination), and onCreate finishes when none is present.
 * initData first fills the list from a local cache keyed by composition, homework and resource
 * ids, then asks the server. A non-empty server result replaces the list and rewrites the cache,
 * while an empty or failed result shows the fail view only when nothing is listed yet. Tapping a
 * row opens the score detail screen for that record's seq id.
 */
package com.zaltator.secondary.ui.learn.composition;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.CompositionHistoryAdapter;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.listener.OnViolentItemClickListener;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.composition.CompositionHistoryDetailItem;
import com.zaltator.secondary.request.composition.CompositionHistoryRequest;
import com.zaltator.secondary.request.composition.CompositionHistoryRes;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.homework.struct.WorkCombinationBean;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 作文历史记录页面
 */
public class CompositionHistoryAct extends BaseActivity {

    /**
     * Only assigned from the combination bean, so it stays null in the request for the other two
     * entry paths.
     */
    private String mExamId;
    private String mHomeWorkId;
    private String mWorkResId;
    private String mCompositionId = "";
    private CompositionHistoryAdapter mAdapter;
    /**
     * refreshData clears and refills this list in place and then notifies the adapter that was
     * constructed with it.
     */
    private List<CompositionHistoryDetailItem> mData;
    private SetMockBean mSetMockBean = null;
    private HomeworkListItemRes mHomeworkListItemRes = null;
    private WorkCombinationBean mCombinationBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_composition_history);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initIntent();
        // Returning here keeps initView and initData from running without any ids.
        if (mSetMockBean == null && mHomeworkListItemRes == null && mCombinationBean == null) {
            FileLogUtils.i(LOG_TAG, "bean == null");
            finish();
            return;
        }
        initView();
        initData();
    }

    public void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mSetMockBean = (SetMockBean) intent.getSerializableExtra("key_set_mock_bean");//试卷详情页的实体类
            mHomeworkListItemRes = (HomeworkListItemRes) intent.getSerializableExtra("key_homework_item_bean");//作业详情页的实体类
            mCombinationBean = (WorkCombinationBean) intent.getSerializableExtra("key_rw_combination_bean");//R卷结合作业实体类
        }

        // The order decides the winner if several beans are present. Mock and combination beans
        // have no homework id, so it is set to an empty string, and the mock resource id is turned
        // into text by concatenation.
        if (mSetMockBean != null) {
            mCompositionId = mSetMockBean.getId();
            mHomeWorkId = "";
            mWorkResId = mSetMockBean.getResId() + "";
        } else if (mHomeworkListItemRes != null) {
            mCompositionId = mHomeworkListItemRes.getComposition_id();
            mHomeWorkId = mHomeworkListItemRes.getId();
            mWorkResId = mHomeworkListItemRes.getResource_id();
        } else if (mCombinationBean != null) {
            mCompositionId = mCombinationBean.getId();
            mHomeWorkId = "";
            mWorkResId = mCombinationBean.getmResId();
            mExamId = mCombinationBean.getmExamId();
        }
    }

    public void initView() {
        initTopBarView("", "历史记录", "");
        initDuckFailView();
        ListView mLvContent = (ListView) findViewById(R.id.lv_content);
        mData = new ArrayList<>();
        mAdapter = new CompositionHistoryAdapter(this, mData);
        mLvContent.setAdapter(mAdapter);
        mLvContent.setOnItemClickListener(new OnViolentItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Only positions 0 to size-1 are used; with 3 rows a tap reported at position 3 is
                // ignored.
                if (pos <= mData.size() - 1) {
                    CompositionHistoryDetailItem historyDetailItem = mData.get(pos);
                    toCompositionScoreDetail(historyDetailItem.getSeq_id());
                }
            }
        });
        mLayoutDuckLoadFail.setOnClickListener(new OnViolentClickListener() {
                                                   @Override
                                                   public void onClick(View v, String lastClickTag) {
                                                       // The fail view is disabled while reLoading runs to
                                                       // block repeated taps and is re-enabled as soon as
                                                       // that call returns.
                                                       mLayoutDuckLoadFail.setEnabled(false);
                                                       reLoading();
                                                       mLayoutDuckLoadFail.setEnabled(true);
                                                   }
                                               });
    }

    /**
     * Stores the seq id on whichever bean this page was opened with and marks it complete at 100,
     * then passes all three extras, nulls included, so the detail screen picks the same bean
     * through its own null checks in the same order.
     */
    public void toCompositionScoreDetail(String mSeqID) {

        Intent intent = new Intent(this, CompositionScoreDetailAct.class);
        if (mSetMockBean != null) {
            mSetMockBean.setScore_seq_id(mSeqID);
            mSetMockBean.setScore_complete(100);
        } else if (mHomeworkListItemRes != null) {
            mHomeworkListItemRes.setSeq_id(mSeqID);
            mHomeworkListItemRes.setComplete(100);
        }else if (mCombinationBean != null) {
            mCombinationBean.setSeq_id(mSeqID);
            mCombinationBean.setmComplete(100);
        }
        intent.putExtra("key_set_mock_bean", mSetMockBean);
        intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
        intent.putExtra("key_rw_combination_bean", mCombinationBean);
        startActivity(intent);
    }

    /**
     * Cached rows are shown first; the spinner appears only when the cache gave nothing, and the
     * network request then runs either way.
     */
    public void initData() {

        //获取本地数据
        getLocalData();

        //如果为空，等待加载
        if (mData != null && mData.size() == 0) {
            showLoadProgress();
        }

        //获取网络数据
        getNetData();

    }

    /**
     * The cache is keyed by the same three ids that the server request uses.
     */
    public void getLocalData() {
        //获取本地数据
        CompositionHistoryRes localData = EtsUtils.getCompositionHistoryData(mCompositionId, mHomeWorkId, mWorkResId);
        if (localData != null && localData.getDetail() != null) {
            refreshData(localData.getDetail());
        }
    }


    public void getNetData() {
        //获取网络数据
        CompositionHistoryRequest request = new CompositionHistoryRequest(this);
        request.setResource_id(StringUtils.parseInt(mWorkResId));
        request.setComposition_id(mCompositionId);
        request.setHomework_id(mHomeWorkId);
        request.setExam_id(mExamId);
        request.setUiDataListener(new UIDataListener<CompositionHistoryRes>() {

            @Override
            public void onSuccess(final CompositionHistoryRes mHistoryRes) {
                // A null response is handled like an empty one, so both fall into the fail-view
                // branch of localDataFormNet.
                hidenLoadProgress();
                if (mHistoryRes != null) {
                    localDataFormNet(mHistoryRes);
                } else {
                    localDataFormNet(null);
                }
            }

            @Override
            public void onError(String code, String s) {
                hidenLoadProgress();
                UIUtils.showShortToast(s);
                localDataFormNet(null);
            }
        });
        request.sendPostRequest();
    }

    public void reLoading() {
        if (!NetworkUtils.isNetworkConnected()) {
            UIUtils.showShortToast("网络异常，请检查！");
        } else {
            showLoadProgress();
            getNetData();
        }
    }

    /**
     * Only a non-empty detail list is cached and shown, which keeps an empty server answer from
     * overwriting a good cache. Otherwise the fail view appears only when the list is empty, so if
     * the cache gave 2 rows and the request fails, the toast shows and the 2 rows stay.
     */
    public void localDataFormNet(final CompositionHistoryRes mHistoryRes) {
        if (mHistoryRes != null && mHistoryRes.getDetail() != null && mHistoryRes.getDetail().size() > 0) {
            //设置缓存
            EtsUtils.setCompositionHistoryData(mCompositionId, mHomeWorkId, mWorkResId, mHistoryRes);
            UIUtils.runUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshData(mHistoryRes.getDetail());
                    hideDuckLoadFialView();
                }
            });

        } else {
            if (mData.size() == 0) {
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDuckLoadFailView();
                    }
                });
            }
        }
    }

    /**
     * A null list is ignored; any other list replaces the contents entirely rather than being
     * appended.
     */
    public void refreshData(List<CompositionHistoryDetailItem> mList) {
        if (mList != null) {
            mData.clear();
            mData.addAll(mList);
            mAdapter.notifyDataSetChanged();
        }
    }
}
