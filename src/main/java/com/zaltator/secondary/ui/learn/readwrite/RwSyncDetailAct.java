/*
 * Shows the read/write sections of one exam, which arrives as a SetMockBean intent extra. Loading
 * is a chain: getWorkStructInfo fetches the structure, commitRwAnswer uploads any locally pending
 * answers, and getNetWorkInfo merges scores. The chain then posts FLAG_LOAD_NETWORK_FINISH so
 * dispatcherMsg can render through flushView. The shared state is mHomeworkStructRes, which each
 * step persists again through EtsUtils.setExamStructBean. If the read/write HTML file is missing,
 * the fail view is shown; tapping it downloads the file and restarts the chain through
 * FLAG_DOWNLOAD_COMMON_FINISH.
 */
package com.zaltator.secondary.ui.learn.readwrite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.RwSyncDetailAdapter;
import com.zaltator.secondary.listener.OnCommonDownloadListener;
import com.zaltator.secondary.listener.OnHideViewListener;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.event.TimeDownEvent;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.homework.HomeworkInfoRwRes;
import com.zaltator.secondary.request.homework.HomeworkStructRes;
import com.zaltator.secondary.request.homework.struct.WorkCombinationBean;
import com.zaltator.secondary.request.readwrite.ReadWriteSyncAnswerBean;
import com.zaltator.secondary.request.readwrite.ReadWriteSyncAnswerRequest;
import com.zaltator.secondary.request.readwrite.ReadWriteSyncAnswerRes;
import com.zaltator.secondary.request.readwrite.RwScoreDetailRequest;
import com.zaltator.secondary.request.readwrite.RwStructRequest;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.request.resource.SetScoreBean;
import com.zaltator.secondary.request.resource.SetScoreRequest;
import com.zaltator.secondary.request.resource.SetScoreRes;
import com.zaltator.secondary.ui.learn.composition.CompositionAct;
import com.zaltator.secondary.ui.learn.composition.CompositionScoreDetailAct;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.DateUtils;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.DownloadCommonUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.RwUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/*
* @Description: 英语读写同步界面
*/
public class RwSyncDetailAct extends BaseActivity {

    /**
     * Handler message codes handled in dispatcherMsg: 10 ends the load chain and renders the list,
     * and 11 resumes after the common file download finishes.
     */
    public static final int FLAG_LOAD_NETWORK_FINISH = 10;
    public static final int FLAG_DOWNLOAD_COMMON_FINISH = 11;

    private ListView mRwListView;

    /**
     * mExamId is the bean's id, and mWorkResId is its resource id turned into a string by
     * concatenation (for example 37 becomes "37"). With an empty middle argument, these two form
     * the key for the cached exam structure.
     */
    private String mExamId, mWorkResId;
    /**
     * Starts as the locally cached structure, is replaced by the server copy when that request
     * succeeds, and is then changed in place by RwUtils after answer upload and score fetch.
     */
    private HomeworkStructRes mHomeworkStructRes;

    private SetMockBean mSetMockBean;

    /**
     * Backing list shared with the adapter; flushView clears and refills this same instance so the
     * adapter keeps seeing it.
     */
    private List<WorkCombinationBean> mData;
    private RwSyncDetailAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_rw_sync);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        // initIntent fills mSetMockBean, so it must run before the null check; when the extra is
        // missing, the activity finishes before initView or initData can use the bean.
        initIntent();
        if (mSetMockBean == null) {
            FileLogUtils.i(LOG_TAG, "mSetMockBean == null");
            finish();
        } else {
            initView();
            initData();
        }
    }

    public void initIntent() {
        // If the extra is absent, mExamId and mWorkResId stay null and onCreate finishes the
        // activity.
        mSetMockBean = (SetMockBean) getIntent().getSerializableExtra("key_set_mock_bean");
        if (mSetMockBean != null) {
            mExamId = mSetMockBean.getId();
            mWorkResId = "" + mSetMockBean.getResId();
        }
    }

    public void initView() {
        initTopBarView("", mSetMockBean.getExamTilte(), "");
        initDuckFailView();
        initDuckLoadView();
        mRwListView = (ListView) findViewById(R.id.lv_rw_sync);

        mData = new ArrayList<WorkCombinationBean>();
        mAdapter = new RwSyncDetailAdapter(RwSyncDetailAct.this, mData);
        mRwListView.setAdapter(mAdapter);

        // Row callbacks: goExam opens the practice screen and goAnswer opens the result screen for
        // the tapped combination.
        mAdapter.setOnRwSyncItemListener(new RwSyncDetailAdapter.OnRwSyncItemListener() {
            @Override
            public void goExam(WorkCombinationBean combinationBean) {
                jumpExamAct(combinationBean);
            }

            @Override
            public void goAnswer(WorkCombinationBean combinationBean) {
                jumpAnswerAct(combinationBean);
            }
        });
        // The fail layout is disabled while reLoading dispatches work and re-enabled as soon as it
        // returns, which can be before the requests it starts have completed.
        mLayoutDuckLoadFail.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mLayoutDuckLoadFail.setEnabled(false);
                reLoading();
                mLayoutDuckLoadFail.setEnabled(true);
            }
        });
    }

    public void initData() {
        // Reads the cached structure first so that it serves as the fallback when the structure
        // request fails and so commitRwAnswer can find locally saved answers.
        mHomeworkStructRes = EtsUtils.getWorkExamStructBeanById(mExamId, "", mWorkResId);
        boolean htmlFileExists = EtsUtils.isRwHtmlFileExists();
        // Without the HTML file nothing can be shown, so the fail view appears; tapping it goes
        // through reLoading, which downloads the file.
        if (!htmlFileExists) {
            hideLoadingLayout(true, 0);
        } else {
            getWorkStructInfo();
        }
    }

    public void getWorkStructInfo() {
        showLoadingLayout();
        RwStructRequest etsReadWriteStructRequest = new RwStructRequest(RwSyncDetailAct.this);
        etsReadWriteStructRequest.setExam_id(mExamId);
        etsReadWriteStructRequest.setResourceId(mWorkResId);
        etsReadWriteStructRequest.setUiDataListener(new UIDataListener<HomeworkStructRes>() {
            @Override
            public void onSuccess(HomeworkStructRes structRes) {
                // The server structure is normalised and reconciled against the cached copy before
                // it replaces mHomeworkStructRes, so the cached copy must still be set when these
                // two calls run.
                RwUtils.dealRwStructData(structRes, false);
                RwUtils.changeHomeworkStructRes(structRes, mHomeworkStructRes, false);
                mHomeworkStructRes = structRes;
                EtsUtils.setExamStructBean(mExamId, "", mWorkResId, JsonUtils.toJson(mHomeworkStructRes));
                commitRwAnswer();
            }

            @Override
            public void onError(String reason, String msg) {
                // On failure the cached structure stays in place and the chain still continues, so
                // pending answers can be uploaded and scores fetched.
                commitRwAnswer();
            }
        });
        etsReadWriteStructRequest.sendPostRequest();
    }

    public void commitRwAnswer() {
        // Skips the upload when there is no structure or nothing is awaiting commit, and goes
        // straight to fetching scores.
        if (mHomeworkStructRes == null || !RwUtils.isRwHasCommitAnswer(mHomeworkStructRes)) {
            getNetWorkInfo();
            return;
        }
        // The same timestamp is used to build the upload list and, on success, is passed to
        // resetHomeworkStructResTime.
        final String client_time = DateUtils.getCurTimeStr();
        List<ReadWriteSyncAnswerBean> picPathAndDetailList = RwUtils.getRwCommitDetailList(mHomeworkStructRes,
                client_time, false);
        // An empty list means there is nothing to send, so the chain moves on without a request.
        if (picPathAndDetailList.size() == 0) {
            getNetWorkInfo();
        } else {
            ReadWriteSyncAnswerRequest readWriteSyncAnswerRequest = new ReadWriteSyncAnswerRequest(RwSyncDetailAct.this);
            readWriteSyncAnswerRequest.setExam_id(mExamId);
            // Use time is always sent as 0 from this screen.
            readWriteSyncAnswerRequest.setUse_time(0);
            readWriteSyncAnswerRequest.setResourceId(mWorkResId);
            readWriteSyncAnswerRequest.setDetailList(picPathAndDetailList);
            readWriteSyncAnswerRequest.setUiDataListener(new UIDataListener<ReadWriteSyncAnswerRes>() {
                @Override
                public void onSuccess(ReadWriteSyncAnswerRes m) {
                    //当作答成功后，就需要更新下读写的状态
                    if (EtsUtils.updateScoreByRwSync(mSetMockBean, m)) {
                        EventBus.getDefault().post(mSetMockBean);
                    }
                    RwUtils.resetHomeworkStructResTime(mHomeworkStructRes, client_time, false);
                    EtsUtils.setExamStructBean(mExamId, "", mWorkResId, JsonUtils.toJson(mHomeworkStructRes));
                    getNetWorkInfo();
                }

                @Override
                public void onError(String reason, String msg) {
                    // For a locked exam, a dialog is shown and the chain stops here;
                    // getNetWorkInfo is not called, so no finish message is sent from this path.
                    if (EtsUtils.isExamUnClock(reason)) {
                        DialogUtils.showExamUnClockDialog(RwSyncDetailAct.this);
                    } else {
                        UIUtils.showShortToast(msg);
                        getNetWorkInfo();
                    }
                }
            });
            readWriteSyncAnswerRequest.sendPostRequest();
        }
    }

    public void getNetWorkInfo() {
        // With no structure there is nothing to merge scores into, so the chain finishes at once
        // and dispatcherMsg shows the fail view.
        if (mHomeworkStructRes == null) {
            mMainHandler.sendEmptyMessage(FLAG_LOAD_NETWORK_FINISH);
        } else {
            RwScoreDetailRequest rInfoRequest = new RwScoreDetailRequest(RwSyncDetailAct.this);
            rInfoRequest.setExam_id(mExamId);
            rInfoRequest.setResourceId(mWorkResId);
            rInfoRequest.setUiDataListener(new UIDataListener<HomeworkInfoRwRes>() {
                @Override
                public void onSuccess(HomeworkInfoRwRes m) {
                    // Score and last-answer data are merged into the current structure in place,
                    // which is then persisted; on error the chain still finishes with the unmerged
                    // structure.
                    RwUtils.dealHomeWorkInfoData(m.getScore(), mHomeworkStructRes, false);
                    RwUtils.dealHomeWorkLastData(m, mHomeworkStructRes);
                    EtsUtils.setExamStructBean(mExamId, "", mWorkResId, JsonUtils.toJson(mHomeworkStructRes));
                    mMainHandler.sendEmptyMessage(FLAG_LOAD_NETWORK_FINISH);
                }

                @Override
                public void onError(String reason, String msg) {
                    UIUtils.showShortToast(msg);
                    mMainHandler.sendEmptyMessage(FLAG_LOAD_NETWORK_FINISH);
                }
            });
            rInfoRequest.sendPostRequest();
        }
    }

    /**
     * Rebuilds the row list from the given structure and redraws it.
     */
    public void flushView(HomeworkStructRes homeworkStructRes) {
        mData.clear();
        mData.addAll(RwUtils.getRwSyncDetailData(homeworkStructRes));
        mAdapter.notifyDataSetChanged();
    }

    public void jumpExamAct(WorkCombinationBean combinationBean) {
        FileLogUtils.i(LOG_TAG, "jumpExamAct [" + combinationBean.getId() + "," + combinationBean.getName() + "]");
        // A composition opens CompositionAct after the exam and resource ids are stamped onto the
        // bean; any other combination opens ReadWriteExamAct with the whole structure and the
        // combination id. Both use request code 0 so that onActivityResult can refresh.
        if (combinationBean.isComposition()) {
            combinationBean.setmExamId(mSetMockBean.getId());
            combinationBean.setmResId(mWorkResId);
            Intent intent = new Intent(this, CompositionAct.class);
            intent.putExtra("key_rw_combination_bean", combinationBean);
            startActivityForResult(intent, 0);
        } else {
            Intent intent = new Intent(this, ReadWriteExamAct.class);
            intent.putExtra("key_readwrite_struct_bean", mHomeworkStructRes);
            intent.putExtra("key_set_mock_bean", mSetMockBean);
            intent.putExtra("key_rw_sync_combination_id", combinationBean.getId());
            startActivityForResult(intent, 0);
        }
    }

    public void jumpAnswerAct(WorkCombinationBean combinationBean) {
        FileLogUtils.i(LOG_TAG, "jumpAnswerAct [" + combinationBean.getId() + "," + combinationBean.getName() + "]");
        // Result screens open without a result callback, so returning from them triggers no
        // refresh.
        if (combinationBean.isComposition()) {
            Intent intent = new Intent(this, CompositionScoreDetailAct.class);
            intent.putExtra("key_rw_combination_bean", combinationBean);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ReadWriteAnswerAct.class);
            intent.putExtra("key_set_mock_bean", mSetMockBean);
            intent.putExtra("key_rw_sync_combination_id", combinationBean.getId());
            startActivity(intent);
        }

    }

    @Override
    public void dispatcherMsg(Message msg) {
        // Runs for messages sent to mMainHandler, which is how request callbacks and the download
        // listener hand results back to the screen.
        switch (msg.what) {
            case FLAG_LOAD_NETWORK_FINISH:
                boolean htmlFileExists1 = EtsUtils.isRwHtmlFileExists();
                // The HTML file is checked again because rendering needs both the file and a
                // structure; if either is missing, the fail view is shown.
                if (!htmlFileExists1 || mHomeworkStructRes == null) {
                    hideLoadingLayout(true, 0);
                } else {
                    flushView(mHomeworkStructRes);
                    hideLoadingLayout(false, 0);
                }
                break;
            case FLAG_DOWNLOAD_COMMON_FINISH:
                // Reached after a download attempt; if the file is still absent, the fail view is
                // shown instead of retrying.
                boolean htmlFileExists2 = EtsUtils.isRwHtmlFileExists();
                if (!htmlFileExists2) {
                    hideLoadingLayout(true, 0);
                } else {
                    getWorkStructInfo();
                }
                break;
        }
    }

    public void showLoadingLayout() {
        // Posted to the UI thread because this is also called from reLoading and onActivityResult
        // before requests begin.
        UIUtils.runUiThread(new Runnable() {
            public void run() {
                showDuckLoadView();
                hideDuckLoadFialView();
            }
        });
    }

    public void hideLoadingLayout(final boolean isShowError, int delay) {
        // isShowError selects whether the fail view or nothing remains once the loading view is
        // hidden.
        hideDelayDuckLoadView(0, 0, new OnHideViewListener() {
            public void hideView(int layoutShow) {
                if (isShowError) {
                    showDuckLoadFailView();
                } else {
                    hideDuckLoadFialView();
                }
            }
        });
    }

    public void reLoading() {
        // With no connection, only a toast is shown and the fail view stays, so the user can tap
        // again.
        if (!NetworkUtils.isNetworkConnected()) {
            UIUtils.showShortToast("网络异常，请检查！");
        } else {
            showLoadingLayout();
            boolean htmlFileExists = EtsUtils.isRwHtmlFileExists();
            if (!htmlFileExists) {
                // Downloads the common files first; completion posts FLAG_DOWNLOAD_COMMON_FINISH,
                // which checks the file again before starting the chain.
                DownloadCommonUtils.getInstance().checkCommonFile(RwSyncDetailAct.this, new OnCommonDownloadListener() {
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
     * EventBus main-thread handler; only type 4 events that carry a structure replace
     * mHomeworkStructRes and redraw the list.
     */
    public void onEventMainThread(TimeDownEvent event) {
        if (event != null && event.getType() == 4 && event.getmHomeworkStructRes() != null) {
            mHomeworkStructRes = event.getmHomeworkStructRes();
            boolean htmlFileExists = EtsUtils.isRwHtmlFileExists();
            if (!htmlFileExists) {
                hideLoadingLayout(true, 0);
            } else {
                flushView(mHomeworkStructRes);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result codes 224 and 217 trigger a refresh; other returns leave the list as it is.
        if (resultCode == 224 || resultCode == 217) {
            showLoadingLayout();
            // Score merge and bean score refresh are two independent requests that run
            // concurrently.
            getNetWorkInfo();
            // 更新读写的分数
            getLocalResData();
        }
    }

    public void getLocalResData() {
        if (mSetMockBean == null)
            return;
        SetScoreRequest setScoreRequest = new SetScoreRequest(RwSyncDetailAct.this);
        // The resource id string is parsed back to an int, and the bean's type is sent as the
        // first column id.
        setScoreRequest.setResource_id(StringUtils.parseInt(mWorkResId));
        setScoreRequest.setFirstColumnIdStr(mSetMockBean.getType());
        setScoreRequest.setUiDataListener(new UIDataListener<SetScoreRes>() {
            public void onSuccess(SetScoreRes setScoreRes) {
                // A null response or an empty rw_score list leaves the bean untouched.
                boolean bool = (setScoreRes != null && setScoreRes.getRw_score().size() > 0);
                if (!bool)
                    return;
                for (SetScoreBean score : setScoreRes.getRw_score()) {
                    // Only the first entry whose exam id matches is copied into the bean, which is
                    // then broadcast so other screens can update.
                    if (StringUtils.equals2Str(mExamId, score.getExam_id())) {
                        mSetMockBean.setScore_hasScore(true);
                        mSetMockBean.setScore_complete(score.getComplete());
                        mSetMockBean.setScore_point(score.getPoint());
                        mSetMockBean.setScore_avg_point(score.getAvg_point());
                        mSetMockBean.setScore_total_point(score.getTotal_point());
                        EventBus.getDefault().post(mSetMockBean);
                        break;
                    }
                }
            }

            public void onError(String reason, String msg) {
                // Hides the progress indicator and shows the server message; the bean keeps its
                // previous score.
                hidenLoadProgress();
                UIUtils.showShortToast(msg);
            }
        });
        setScoreRequest.sendPostRequest();
    }

}
