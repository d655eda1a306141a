/*
 * Shows the detail page of one read-write mock exam: its title, last score, a per-part breakdown
 * and a practice button, all built from a SetMockBean passed in the intent. After setup, loading
 * runs as one chain of requests: fetch the exam structure, upload pending composition drafts,
 * upload pending answers, then fetch the score detail. Each step moves on to the next after an
 * error too, except an exam-unclock error, which stops at a dialog. The structure object is shared
 * by every step and saved as JSON after each change, and mComplete tracks the completion
 * percentage. The chain ends by sending a handler message, so rendering runs on the main thread in
 * dispatchMsg.
 */
package com.zaltator.secondary.ui.learn.readwrite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnCommonDownloadListener;
import com.zaltator.secondary.listener.OnHideViewListener;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.event.TimeDownEvent;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.composition.CompositionSaveDraftRequest;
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
import com.zaltator.secondary.widget.RatingbarView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 功能：模考详情页面
 */

public class RwSimulationDetailAct
        extends BaseActivity 
{

    /**
     * Exam id and resource id are copied from the SetMockBean in initIntent. The resource id is
     * kept in string form because the requests and the structure cache key take strings.
     */
    private String mExamId;

    private String mWorkResId;

    /**
     * The bean from the intent. It is passed to updateScoreByRwSync after each upload, posted on
     * EventBus when that returns true, and handed on to the practice and answer pages.
     */
    private SetMockBean mSetMockBean;

    private TextView mTvTitle;

    private LinearLayout mLayoutHasScore;

    private TextView mTvHasNoScore;

    private RatingbarView mRbvScore;

    private TextView mTvScore;

    private TextView mTvTotalPart;

    private TextView mTvTotalScore;

    private LinearLayout mLayoutPart;

    private TextView mTvPractice;

    /**
     * Completion percentage shown on the practice button; zero makes the button offer start or
     * restart instead of continue. It is set from the local structure after each upload, from the
     * server's complete field, and from structure-refresh events.
     */
    private int mComplete;

    /**
     * Exam structure with answers. It is first read from the local cache, then replaced by server
     * data merged with it. Every change is saved back with setExamStructBean under exam id, empty
     * string and resource id, so the cache and this field stay in step.
     */
    private HomeworkStructRes mHomeworkStructRes;

    /**
     * Message codes for mMainHandler: the network chain finished, and the common-file download
     * finished. Both are handled in dispatchMsg.
     */
    public static final int FLAG_LOAD_NETWORK_FINISH = 10;

    public static final int FLAG_DOWNLOAD_COMMON_FINISH = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_rw_learndetail);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initIntent();
        // Without the bean there is no exam to show, so the page closes before any view lookup;
        // initView and initData both assume the bean is set.
        if (mSetMockBean == null) {
            FileLogUtils.i(LOG_TAG, "mSetMockBean == null");
            finish();
        } else {
            initView();
            initData();
        }
    };

    public void initIntent() {
        mSetMockBean = (SetMockBean) getIntent().getSerializableExtra(
                "key_set_mock_bean");
        // Created during onCreate, so this Handler is bound to the main looper; messages sent from
        // request or download callbacks are therefore handled on the main thread, and each one
        // goes to dispatchMsg.
        mMainHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                dispatchMsg(msg);
            }
        };
        mComplete = 0;

        if (mSetMockBean != null) {
            mExamId = mSetMockBean.getId();
            mWorkResId = mSetMockBean.getResId() + "";
        }

    };

    public void initView() {
        initTopBarView("", "", "");
        initDuckFailView();
        initDuckLoadView();
        mVTopBarLine.setVisibility(View.GONE);
        mTvTitle = (TextView) findViewById(R.id.tv_rw_learndetail_title);
        mTvHasNoScore = (TextView) findViewById(R.id.tv_rw_learndetail_noscore);
        mLayoutHasScore = (LinearLayout) findViewById(R.id.layout_rw_learndetail_has_scroe);
        mTvScore = (TextView) findViewById(R.id.tv_rw_learndetail_score);

        mRbvScore = (RatingbarView) findViewById(R.id.rbv_rw_learndetail);

        mTvTotalPart = (TextView) findViewById(R.id.tv_rw_learndetail_totalpart);
        mTvTotalScore = (TextView) findViewById(R.id.tv_rw_learndetail_totalscore);

        mLayoutPart = (LinearLayout) findViewById(R.id.layout_rw_learndetail_part);

        mTvPractice = (TextView) findViewById(R.id.tv_rw_learndetail_practice);
        mTvPractice.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                // The button stays disabled only while the synchronous call that starts the
                // practice page runs, then it is enabled again.
                mTvPractice.setEnabled(false);
                toPractice();
                mTvPractice.setEnabled(true);
            }
        });
        mLayoutDuckLoadFail.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                // Tapping the failure layout retries the whole load, including the common-file
                // download when needed.
                mLayoutDuckLoadFail.setEnabled(false);
                reLoading();
                mLayoutDuckLoadFail.setEnabled(true);
            }
        });
    };

    public void initData() {
        mTvTitle.setText(mSetMockBean.getExamTilte());
        // The cached structure is read first so the server response can later be merged with it,
        // and so a failed structure request still leaves something to upload and render.
        mHomeworkStructRes = EtsUtils.getWorkExamStructBeanById(mExamId, "",
                mWorkResId);
        // A last score is shown only when its complete value reaches 100. For example, complete 80
        // shows the no-score text, while complete 100 shows the points and a star rating of point
        // out of total_point.
        if (mSetMockBean == null || mSetMockBean.getScore_last() == null
                || mSetMockBean.getScore_last().getComplete() < 100) {
            mTvHasNoScore.setVisibility(View.VISIBLE);
            mLayoutHasScore.setVisibility(View.GONE);
        } else {
            SetScoreBean setScoreBean = mSetMockBean.getScore_last();
            mLayoutHasScore.setVisibility(View.VISIBLE);
            mTvHasNoScore.setVisibility(View.GONE);
            mTvScore.setText(setScoreBean.getPoint() + "分");
            mRbvScore.setProg(setScoreBean.getTotal_point(),
                    setScoreBean.getPoint());
        }
        // The listener is always attached, but the layout is hidden when there is no finished
        // score, so the answer page opens only from a visible score.
        mLayoutHasScore.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mLayoutHasScore.setEnabled(false);
                toAnswerAct();
                mLayoutHasScore.setEnabled(true);
            }
        });

        // Without the common read-write HTML files the load chain is not started; the failure
        // layout appears instead, and tapping it downloads them via reLoading.
        if (!EtsUtils.isRwHtmlFileExists()) {
            hideLoadingLayout(true, 0);
        } else {
            getWorkStructInfo();
        }
    }

    public void getWorkStructInfo() {
        showLoadingLayout();
        RwStructRequest request = new RwStructRequest(this);
        request.setExam_id(mExamId);
        request.setResourceId(mWorkResId);
        request.setUiDataListener(new UIDataListener<HomeworkStructRes>() {

            @Override
            public void onSuccess(HomeworkStructRes data) {
                // The server structure is processed, merged with the previously cached one, and
                // then replaces it. It is saved before the upload steps read it.
                RwUtils.dealRwStructData(data, true);
                RwUtils.changeHomeworkStructRes(data, mHomeworkStructRes, true);
                mHomeworkStructRes = data;
                EtsUtils.setExamStructBean(mExamId, "", mWorkResId,
                        JsonUtils.toJson(mHomeworkStructRes));
                commitRwComposition();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // A failed structure request still continues with the cached structure, so pending
                // local work can still be uploaded.
                commitRwComposition();
            }
        });
        request.sendPostRequest();

    }

    public void commitRwComposition() {

        // The same client_time selects the composition details to upload and, after success, is
        // passed to resetStructResCompositonTime.
        final String client_time = DateUtils.getCurTimeStr();

        final List<ReadWriteSyncAnswerBean> mRwCommitDetailList = RwUtils
                .getRwCommitCompositionDetailList(mHomeworkStructRes, "",
                        client_time);
        // With no structure, or nothing to upload, the chain skips straight to the answer step.
        if (mHomeworkStructRes == null || mRwCommitDetailList.size() == 0) {
            commitRwAnswer();
        } else {
            CompositionSaveDraftRequest request = new CompositionSaveDraftRequest(
                    RwSimulationDetailAct.this);
            request.setUse_time(0);
            request.setHomework_id("");
            request.setResource_id(mWorkResId);
            request.setExam_id(mExamId);
            request.setDetailList(mRwCommitDetailList);
            request.setUiDataListener(new UIDataListener<ReadWriteSyncAnswerRes>() {

                @Override
                public void onSuccess(ReadWriteSyncAnswerRes data) {
                    // The sync result is applied to the bean's score. When that reports a change,
                    // the bean is posted on EventBus for subscribers.
                    if (EtsUtils.updateScoreByRwSync(mSetMockBean, data)) {
                        EventBus.getDefault().post(mSetMockBean);
                    }
                    RwUtils.resetStructResCompositonTime(mHomeworkStructRes,
                            client_time);
                    EtsUtils.setExamStructBean(mExamId, "", mWorkResId,
                            JsonUtils.toJson(mHomeworkStructRes));
                    mComplete = RwUtils.getRwCurrentComplete(mHomeworkStructRes);
                    commitRwAnswer();
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    // An unclock error shows a dialog and ends the chain: no later request runs
                    // and no finish message is sent. Any other error shows its message and
                    // continues to the answer upload.
                    if (EtsUtils.isExamUnClock(errorCode)) {
                        DialogUtils.showExamUnClockDialog(RwSimulationDetailAct.this);

                    } else {
                        UIUtils.showShortToast(errorMessage);
                        commitRwAnswer();
                        
                    }    
                }
            });
            request.sendPostRequest();

        }

    }

    public void commitRwAnswer() {
        // Answers are uploaded only when the structure reports some to commit; otherwise the chain
        // goes straight to the score fetch.
        if (mHomeworkStructRes == null
                || !RwUtils.isRwHasCommitAnswer(mHomeworkStructRes)) {
            getNetWorkInfo();
        } else {

            final String client_time = DateUtils.getCurTimeStr();

            List<ReadWriteSyncAnswerBean> mRwCommitDetailList = RwUtils
                    .getRwCommitDetailList(mHomeworkStructRes, client_time,
                            false);
            if (mRwCommitDetailList.size() == 0) {
                getNetWorkInfo();
            } else {
                ReadWriteSyncAnswerRequest request = new ReadWriteSyncAnswerRequest(this);
                request.setExam_id(mExamId);
                request.setUse_time(0);
                request.setResourceId(mWorkResId);
                request.setDetailList(mRwCommitDetailList);

                request.setUiDataListener(new UIDataListener<ReadWriteSyncAnswerRes>() {

                    @Override
                    public void onSuccess(ReadWriteSyncAnswerRes data) {
                        if (EtsUtils.updateScoreByRwSync(mSetMockBean, data)) {
                            EventBus.getDefault().post(mSetMockBean);
                        }
                        RwUtils.resetHomeworkStructResTime(mHomeworkStructRes,
                                client_time, false);
                        EtsUtils.setExamStructBean(mExamId, "", mWorkResId,
                                JsonUtils.toJson(mHomeworkStructRes));
                        // Completion is recomputed from the structure after its times are reset
                        // and saved, so the button reflects the uploaded state.
                        mComplete = RwUtils.getRwCurrentComplete(mHomeworkStructRes);

                        getNetWorkInfo();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        // As with the draft upload, an unclock error stops the chain at a dialog,
                        // while any other error toasts and still fetches the score detail.
                        if (EtsUtils.isExamUnClock(errorCode)) {
                            DialogUtils.showExamUnClockDialog(RwSimulationDetailAct.this);

                        } else {
                            UIUtils.showShortToast(errorMessage);
                            getNetWorkInfo();

                        }
                    }
                });
                request.sendPostRequest();
            }
        }

    }

    public void getNetWorkInfo() {

        // With no structure there is nothing to merge the score into, so the finish message is
        // sent at once; dispatchMsg then shows the failure layout.
        if (mHomeworkStructRes == null) {
            mMainHandler.sendEmptyMessage(FLAG_LOAD_NETWORK_FINISH);
            return;
        }
        RwScoreDetailRequest request = new RwScoreDetailRequest(this);
        request.setExam_id(mExamId);
        request.setResourceId(mWorkResId);
        request.setUiDataListener(new UIDataListener<HomeworkInfoRwRes>() {

            @Override
            public void onSuccess(HomeworkInfoRwRes data) {
                // Server scores and the composition draft are written into the structure, and the
                // server's complete string replaces mComplete through parseInt.
                RwUtils.dealHomeWorkInfoData(data.getScore(), mHomeworkStructRes, false);
                RwUtils.dealComposition_draft(data.getComposition_draft(), mHomeworkStructRes);
                mComplete = StringUtils.parseInt(data.getComplete());
                EtsUtils.setExamStructBean(mExamId, "", mWorkResId,
                        JsonUtils.toJson(mHomeworkStructRes));

                mMainHandler.sendEmptyMessage(FLAG_LOAD_NETWORK_FINISH);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {

                // Errors still send the finish message, so the page renders whatever structure it
                // holds and hides the loading view.
                UIUtils.showShortToast(errorMessage);
                mMainHandler.sendEmptyMessage(FLAG_LOAD_NETWORK_FINISH);

            }
        });
        request.sendPostRequest();

    }

    public void showLoadingLayout() {
        // Shows the loading view and hides the failure view, run through UIUtils.runUiThread.
        UIUtils.runUiThread(new Runnable() {
            public void run() {
                showDuckLoadView();
                hideDuckLoadFialView();
            }
        });

    }

    public void hideLoadingLayout(final boolean isShowError, int delayTime) {

        // isShowError decides whether the failure layout replaces the loading view once it hides,
        // or both stay hidden.
        hideDelayDuckLoadView(0, 0, new OnHideViewListener() {
            @Override
            public void hideView(int layoutShow) {
                if (isShowError) {
                    showDuckLoadFailView();
                }
                else {
                    hideDuckLoadFialView();
                }
            }
        });

    }

    private void dispatchMsg(Message msg) {
        switch (msg.what) {

            case FLAG_LOAD_NETWORK_FINISH:
                // Rendering needs both the common HTML files and a structure. A null structure,
                // with nothing cached and nothing received, shows the failure layout instead.
                if (EtsUtils.isRwHtmlFileExists() && mHomeworkStructRes != null) {
                    dealWorkStructBean(mHomeworkStructRes);
                    dealvPracticeView();
                    hideLoadingLayout(false, 0);
                }
                else {
                    hideLoadingLayout(true, 0);
                }
                break;
            case FLAG_DOWNLOAD_COMMON_FINISH:
                // Sent from the download callback in reLoading. The files are checked again here,
                // and if they are still absent the failure layout is shown again.
                if (EtsUtils.isRwHtmlFileExists()) {
                    getWorkStructInfo();
                }
                else {
                    hideLoadingLayout(true, 0);
                }

                break;
            default:
                break;
        }
    }

    public void dealvPracticeView() {
        if (mSetMockBean == null) {
            return;
        }
        // Example: mComplete 0 with no finished last score gives the start label; with a last
        // score at 100 it gives the restart label; mComplete 40 gives the continue label with 40%.
        if (mComplete == 0) {
            if (mSetMockBean.getScore_last() == null
                    || mSetMockBean.getScore_last().getComplete() < 100) {
                mTvPractice.setText("开始练习");
            }
            else {
                mTvPractice.setText("重新练习");
            }
        }
        else {
            mTvPractice.setText("继续练习" + "(已完成" + mComplete + "%)");
        }

    }

    public void dealWorkStructBean(HomeworkStructRes homeworkStructRes) {
        // Rows are cleared first so repeated renders, after a reload or a refresh event, do not
        // stack duplicates. An empty combination list returns here and leaves the total texts
        // unchanged.
        mLayoutPart.removeAllViews();
        if (homeworkStructRes == null || homeworkStructRes.isCombinationEmpty()) {
            return;
        }

        int mTotalPartNum = 0;
        float mTotalPartScore = 0f;

        // Combination parts and composition parts are both counted and summed. For example, parts
        // worth 10.0 and 15.5 plus a composition worth 20.0 give 3 parts and 45.5 points. Each
        // score is the float's string form passed through removeLastZero with 2.
        for (WorkCombinationBean workCombinationBean : homeworkStructRes
                .getCombination()) {
            mTotalPartNum++;
            float currentScore = workCombinationBean.getTotal_point();
            mTotalPartScore += currentScore;
            mLayoutPart.addView(getPartView(workCombinationBean.getName(),
                    StringUtils.removeLastZero(currentScore + "", 2)));

        }

        for (WorkCombinationBean workCombinationBean : homeworkStructRes
                .getComposition()) {
            mTotalPartNum++;
            float currentScore = workCombinationBean.getTotal_point();
            mTotalPartScore += currentScore;
            mLayoutPart.addView(getPartView(workCombinationBean.getName(),
                    StringUtils.removeLastZero(currentScore + "", 2)));
        }
        mTvTotalPart
                .setText(String.format("共%s个部分", mTotalPartNum + ""));
        mTvTotalScore.setText(String.format("共%s分",
                StringUtils.removeLastZero(mTotalPartScore + "", 2)));

    }

    public View getPartView(String mName, String mScore) {
        // mLayoutPart is given as the parent for inflation, but the caller adds the returned row
        // itself.
        View view = UIUtils.getViewByLayoutId(R.layout.layout_readwrite_part_detail,
                mLayoutPart);
        TextView mTvPartName = (TextView) view.findViewById(R.id.tv_exam_partname);
        TextView mTvPartScore = (TextView) view.findViewById(R.id.tv_exam_partscore);
        mTvPartName.setText(mName);
        mTvPartScore.setText(mScore + "分");
        return view;
    }

    public void toPractice() {
        // Started with request code 0, carrying the current structure and bean. A result code of
        // 217 from that page closes this one as well.
        Intent intent = new Intent(RwSimulationDetailAct.this,
                ReadWriteExamAct.class);
        intent.putExtra("key_readwrite_struct_bean", mHomeworkStructRes);
        intent.putExtra("key_set_mock_bean", mSetMockBean);
        startActivityForResult(intent, 0);
    }

    public void toAnswerAct() {
        // Only the bean is passed; this is reached from the score layout, which is visible only
        // when a finished score exists.
        Intent intent = new Intent(this, ReadWriteAnswerAct.class);
        intent.putExtra("key_set_mock_bean", mSetMockBean);
        startActivity(intent);
    }

    public void reLoading() {
        // Without a network the retry stops at a toast and the failure layout stays. Otherwise the
        // loading view is shown, and missing common files are downloaded first. The download
        // completion goes through the handler, so getWorkStructInfo then runs on the main thread.
        if (!NetworkUtils.isNetworkConnected()) {
            UIUtils.showShortToast("网络异常，请检查！");
            return;
        }
        showLoadingLayout();
        if (!EtsUtils.isRwHtmlFileExists()) {
            DownloadCommonUtils.getInstance().checkCommonFile(this,
                    new OnCommonDownloadListener() {

                        @Override
                        public void onFinish() {
                            mMainHandler.sendEmptyMessage(FLAG_DOWNLOAD_COMMON_FINISH);
                        }
    
                    });
        }
        else {
            getWorkStructInfo();
        }
    }

    /**
     * EventBus delivers this method on the main thread because of its name. Only type 4 events
     * carrying a structure are handled.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(TimeDownEvent event) {
        // type 4: structure refreshed
        if (event == null || event.getType() != 4
                || event.getmHomeworkStructRes() == null) {
            return;
        }
        // The event's structure replaces the field without being saved here, and completion is
        // recomputed from it before the page is re-rendered.
        mHomeworkStructRes = event.getmHomeworkStructRes();
        mComplete = RwUtils.getRwCurrentComplete(mHomeworkStructRes);

        if (!EtsUtils.isRwHtmlFileExists()) {
            hideLoadingLayout(true, 0);
        }
        else {
            dealWorkStructBean(mHomeworkStructRes);
            dealvPracticeView();
        }
        FileLogUtils.i(LOG_TAG,
                "onEventMainThread TimeDownEvent DOWN_FLUSH  " + mComplete);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 217 from a launched page also finishes this one; any other code leaves
        // the page as it is, without a reload.
        if (resultCode == 217) {
            finish();
        }
    };

}
