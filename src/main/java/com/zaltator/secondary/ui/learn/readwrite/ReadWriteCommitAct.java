/*
 * Shows a summary of a read/write practice before hand-in, and then runs the hand-in as a chain of
 * network steps. initData counts the answered and unanswered items in the parsed parts and fills
 * the list. The commit button starts the chain: saveCompositionDraftText, then markRwComposition,
 * then commitRwAnswer, then submitRwAnswer. Each step skips its request and moves straight on when
 * it has nothing to send. The shared mHomeworkStructRes is updated and cached after each
 * successful step. The loading overlay stays up across the chain and blocks back presses.
 * TimeDownEvent posts pause and resume the countdown timer, and a type 3 event opens the time-out
 * screen.
 */
package com.zaltator.secondary.ui.learn.readwrite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.ReadWriteCommitAdapter;
import com.zaltator.secondary.listener.OnAnswerClickListener;
import com.zaltator.secondary.listener.OnRwCompositionMarkListener;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.event.TimeDownEvent;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.composition.CompositionSaveDraftRequest;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.homework.HomeworkStructRes;
import com.zaltator.secondary.request.homework.HomeworkSubmitRequest;
import com.zaltator.secondary.request.homework.HomeworkSubmitRes;
import com.zaltator.secondary.request.homework.struct.WorkInfoBean;
import com.zaltator.secondary.request.homework.struct.WorkQuestionBean;
import com.zaltator.secondary.request.readwrite.ReadWriteSyncAnswerBean;
import com.zaltator.secondary.request.readwrite.ReadWriteSyncAnswerRequest;
import com.zaltator.secondary.request.readwrite.ReadWriteSyncAnswerRes;
import com.zaltator.secondary.request.readwrite.RwSubmitRequest;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.DateUtils;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.RwUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ReadWriteCommitAct extends BaseActivity {
    // 标题String
    private String mTitle = "";
    // 作业id String
    private String mHomeworkId = "";
    // 考试id String
    private String mExamId = "";
    // 作业item数据
    private HomeworkListItemRes mHomeworkListItemRes = null;
    // 作业结构数据
    private HomeworkStructRes mHomeworkStructRes;
    // 模考项目数据
    private SetMockBean mSetMockBean;
    private TextView mTvQuestionNum;
    private TextView mTvFinishedQuestion;
    private TextView mTvUnFinishedQuestion;
    private TextView mTvCommit;
    private ListView mListView;
    /**
     * Parts, each a list of questions. The adapter holds this same list instance, so it must be
     * changed in place rather than reassigned.
     */
    private List<List<WorkQuestionBean>> mData;
    private ReadWriteCommitAdapter mCommitAdapter;

    // 转动loading图标
    private RelativeLayout mLayoutLoading;
    private ImageView mIvLoading;
    private TextView mTvLoadingTip;
    /**
     * Created on the first startLoadingAnimation call and reused after that; stopLoadingAnimation
     * only cancels it when it exists.
     */
    private RotateAnimation rotateAnimation;


    // 资源ID
    private String mWorkResId;
    // 当前使用时长
    private int mCurrentUseTime;
    /**
     * Optional combination id from the intent. It is passed to every RwUtils helper to pick which
     * part of the structure is counted, saved, marked and synced, and it is added to the exam
     * submit request only when non-empty.
     */
    private String mRwSyncCombinationId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_readwrite_commit);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initIntent();
        // The activity closes when there is neither a homework item nor a mock bean, or when the
        // structure is missing or has no combinations. In that case initView never runs, so the
        // views and mLayoutLoading stay null.
        if((mHomeworkListItemRes == null && mSetMockBean == null)|| mHomeworkStructRes == null || mHomeworkStructRes.isCombinationEmpty()){
            finish();
        }else {
            initView();
            initData();
        }
    }

    public void initIntent() {
        Intent intent = getIntent();
        // All four extras are optional here; onCreate decides whether the result is usable.
        mHomeworkStructRes = (HomeworkStructRes) intent.getSerializableExtra("key_readwrite_struct_bean");
        mHomeworkListItemRes = (HomeworkListItemRes) intent.getSerializableExtra("key_homework_item_bean");
        mSetMockBean = (SetMockBean) intent.getSerializableExtra("key_set_mock_bean");
        mRwSyncCombinationId = intent.getStringExtra("key_rw_sync_combination_id");
        // When both beans are present, the mock exam wins and mHomeworkId stays "". submitRwAnswer
        // later uses that empty id to choose the exam submit path instead of the homework one.
        if(mSetMockBean != null){
            mExamId = mSetMockBean.getId();
            mTitle = mSetMockBean.getExamTilte();
            // The resource id is turned into a String by concatenation, to match the homework
            // branch, which already gets a String.
            mWorkResId = mSetMockBean.getResId() + "";
        }else if(mHomeworkListItemRes != null){
            mHomeworkId = mHomeworkListItemRes.getId();
            mTitle = mHomeworkListItemRes.getName();
            mWorkResId = mHomeworkListItemRes.getResource_id();
        }
    }

    public void initView() {
        initTopBarView("", mTitle, "");
        // The top bar's left button shows a close icon instead of the default.
        mIvTopBarLeft.setImageResource(R.mipmap.ic_top_close_black);
        mTvQuestionNum = (TextView) findViewById(R.id.tv_question_num);
        mTvFinishedQuestion = (TextView) findViewById(R.id.tv_question_finished);
        mTvUnFinishedQuestion = (TextView) findViewById(R.id.tv_question_unfinished);
        mTvCommit = (TextView) findViewById(R.id.tv_commit);
        mListView = (ListView) findViewById(R.id.lv);
        mTvCommit.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String message) {
                // The button is disabled, and the timer is paused with type 2, the same event
                // onPause sends. The check then runs 500 ms later. The button is enabled again as
                // soon as the check has started, not when the network chain ends; the loading
                // overlay guards the chain after that.
                mTvCommit.setEnabled(false);
                EventBus.getDefault().post(new TimeDownEvent(2));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkAnswerIsCommit();
                        mTvCommit.setEnabled(true);
                    }
                }, 500);
            }
        });

        //loading
        mLayoutLoading = (RelativeLayout) findViewById(R.id.layout_loading);
        mIvLoading = (ImageView) findViewById(R.id.iv_composition_loading);
        mTvLoadingTip = (TextView) findViewById(R.id.tv_composition_tip);
        mTvLoadingTip.setText("正在评分");
        // This empty listener takes the taps on the overlay so that the list and button under it
        // cannot be touched while a request is in flight.
        mLayoutLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //初始化适配器
        mData = new ArrayList<>();
        mCommitAdapter = new ReadWriteCommitAdapter(this, mData);
        mListView.setAdapter(mCommitAdapter);
        // Tapping an answer returns result code 216 with the combination, question and order ids,
        // then closes this screen. The caller can then reopen that question.
        mCommitAdapter.setOnAnswerClickListener(new OnAnswerClickListener() {
            @Override
            public void onClickPosition(String combinationId, String question, String orderId) {
                Intent intent = new Intent();
                intent.putExtra("readwrite_combination_id", combinationId);
                intent.putExtra("readwrite_question_id", question);
                intent.putExtra("readwrite_order_id", orderId);
                setResult(216, intent);
                finish();
            }
        });
    }

    public void initData() {
        // Each info entry that has sub-questions adds one count per sub-question; one without adds
        // a single count. An item counts as finished when its exam answer is non-empty. Example:
        // one info with 3 sub-questions, 2 of them answered, plus one unanswered info without
        // sub-questions gives finished 2 and unfinished 2.
        List<List<WorkQuestionBean>> partList = RwUtils.parseStruct2PartList(mHomeworkStructRes, mRwSyncCombinationId);
        int finished = 0, unFinished = 0, questionSize = 0;
        for (List<WorkQuestionBean> parts : partList) {
            for (WorkQuestionBean questions : parts) {
                questionSize = questions.getStructInfoSize();
                for (WorkInfoBean answer : questions.getInfo()) {
                    if (answer.getSub_question_info().size() > 0) {
                        for (WorkInfoBean subanswer : answer.getSub_question_info()) {
                            if (StringUtils.strEmpty(subanswer.getExamAnswer())) {
                                unFinished++;
                            } else {
                                finished++;
                            }
                        }
                    } else {
                        if (StringUtils.strEmpty(answer.getExamAnswer())) {
                            unFinished++;
                        } else {
                            finished++;
                        }
                    }
                }
            }
        }
        mTvQuestionNum.setText(String.format("共%s道题", questionSize));
        mTvFinishedQuestion.setText("已完成(" + finished + ")");
        mTvUnFinishedQuestion.setText("未完成(" + unFinished + ")");
        // The list is cleared and refilled rather than replaced, because the adapter keeps a
        // reference to mData.
        mData.clear();
        mData.addAll(partList);
        mCommitAdapter.notifyDataSetChanged();
    }

    /**
     * 检查作答合成交卷：当有未完成的强制提示
     */
    public void checkAnswerIsCommit(){
        // When some practice is unfinished, a dialog the user cannot dismiss asks for
        // confirmation. Confirming starts the chain. Cancelling posts type 1 to resume the timer
        // that the commit click paused.
        if(!RwUtils.isAllPraticed(mHomeworkStructRes, mRwSyncCombinationId)){
            DialogUtils.showOkCancelNotCancelableDlg(this,"还有未完成的练习,确认交卷?","确认交卷","取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveCompositionDraftText();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new TimeDownEvent(1));
                }
            });
        }else{
            saveCompositionDraftText();
        }
    }

    /**
     * 先保存草稿再部分交卷
     */
    public void saveCompositionDraftText() {
        // This guards the chain's entry point; with no structure there is nothing to save or
        // submit.
        if(mHomeworkStructRes == null){
            return;
        }
        // Only homework mode reloads the use time from the local store. In mock mode
        // mCurrentUseTime keeps its previous value, which starts at 0.
        if (mHomeworkListItemRes != null) {
            mCurrentUseTime = EtsUtils.getRwWorkUseTime(mHomeworkId, mWorkResId);
        }
        // One timestamp is taken and used both to build the draft list and, on success, to reset
        // the composition times. Both sides therefore record the same moment.
        final String client_time = DateUtils.getCurTimeStr();
        List<ReadWriteSyncAnswerBean> detailList =
                RwUtils.getRwCommitCompositionDetailList(mHomeworkStructRes, mRwSyncCombinationId, client_time);
        int size = detailList.size();
        FileLogUtils.i(LOG_TAG, "saveCompositionDraftText size = " + size);
        // With no compositions to save, the chain goes straight to marking without showing the
        // loading overlay here.
        if (size == 0) {
            markRwComposition();
        } else {
            startLoadingAnimation();
            CompositionSaveDraftRequest request = new CompositionSaveDraftRequest(this);
            request.setUse_time(mCurrentUseTime);
            request.setHomework_id(mHomeworkId);
            request.setResource_id(mWorkResId);
            request.setExam_id(mExamId);
            request.setDetailList(detailList);
            request.setUiDataListener(new UIDataListener<ReadWriteSyncAnswerRes>() {
                @Override
                public void onSuccess(ReadWriteSyncAnswerRes readWriteSyncAnswerRes) {
                    // After the save succeeds, the structure's composition times are reset. The
                    // structure is then stored as JSON under the exam, homework and resource keys,
                    // so a reopened session starts from the saved state.
                    RwUtils.resetStructResCompositonTime(mHomeworkStructRes, client_time);
                    EtsUtils.setExamStructBean(mExamId, mHomeworkId, mWorkResId, JsonUtils.toJson(mHomeworkStructRes));
                    // 更新work/exam的studen_point
                    if(EtsUtils.updateScoreByRwSync(mSetMockBean, readWriteSyncAnswerRes)) {
                        EventBus.getDefault().post(mSetMockBean);
                    }
                    if (mHomeworkListItemRes != null) {
                        EtsUtils.setWorkTabFlushFlag(true);
                    }
                    // The updated structure is sent to the timer listeners as a type 4 event
                    // before the chain moves on to marking.
                    EventBus.getDefault().post(new TimeDownEvent(4, mHomeworkStructRes));
                    markRwComposition();
                }

                @Override
                public void onError(String errorCode, String message) {
                    // On failure the chain stops here. The overlay is hidden so that the user can
                    // tap commit again. A toast appears only when isErrorCodeDialog has not
                    // already shown a specific dialog.
                    stopLoadingAnimation();
                    if (!isErrorCodeDialog(errorCode)) {
                        UIUtils.showShortToast("请检查网络后重试");
                    }
                }
            });
            request.sendPostRequest();
        }
    }

    /**
     * 标记作为作文待评阅
     */
    public void markRwComposition() {
        // This list holds the compositions still to be flagged for review. When it is empty, the
        // chain goes straight on to syncing the answers.
        List<ReadWriteSyncAnswerBean> detailList =
                RwUtils.getRwCompositionMarkList(mHomeworkStructRes, mRwSyncCombinationId);
        int size = detailList.size();
        FileLogUtils.i(LOG_TAG, "markRwComposition size = " + size);
        if (size == 0) {
            commitRwAnswer();
        } else {
            startLoadingAnimation();
            // The overlay started here stays visible into commitRwAnswer, because only error paths
            // and the final submit hide it.
            RwUtils.dealRwCompositionMark(ReadWriteCommitAct.this, detailList, mWorkResId, mExamId, mHomeworkId, new OnRwCompositionMarkListener() {
                @Override
                public void onSuccess() {
                    commitRwAnswer();
                }

                @Override
                public void onError(String errorCode, String message) {
                    stopLoadingAnimation();
                    if (!isErrorCodeDialog(errorCode)) {
                        UIUtils.showShortToast("请检查网络后重试");
                    }
                }
            });
        }
    }

    /**
     * 同步作答
     */
    public void commitRwAnswer() {
        if(mHomeworkStructRes == null){
            return;
        }
        if (mHomeworkListItemRes != null) {
            // The use time is read again here because this step can be reached directly from
            // markRwComposition, without the draft step having run.
            mCurrentUseTime = EtsUtils.getRwWorkUseTime(mHomeworkId, mWorkResId);
        }
        final String client_time = DateUtils.getCurTimeStr();
        List<ReadWriteSyncAnswerBean> detailList =
                RwUtils.getRwCommitDetailList(mHomeworkStructRes, client_time, true, mRwSyncCombinationId);
        FileLogUtils.i(LOG_TAG, "commitRwAnswer: rwCommitDetailList.size() = " + detailList.size());
        // With nothing left to sync, the chain goes straight to the final hand-in.
        if (detailList.size() == 0) {
            submitRwAnswer();
        } else {
            startLoadingAnimation();
            ReadWriteSyncAnswerRequest request = new ReadWriteSyncAnswerRequest(this);
            request.setHomework_id(mHomeworkId);
            request.setResourceId(mWorkResId);
            request.setExam_id(mExamId);
            request.setDetailList(detailList);
            request.setUse_time(mCurrentUseTime);
            request.setUiDataListener(new UIDataListener<ReadWriteSyncAnswerRes>() {
                @Override
                public void onSuccess(ReadWriteSyncAnswerRes readWriteSyncAnswerRes) {
                    // 更新work/exam的studen_point
                    if(EtsUtils.updateScoreByRwSync(mSetMockBean, readWriteSyncAnswerRes)) {
                        EventBus.getDefault().post(mSetMockBean);
                    }
                    if (mHomeworkListItemRes != null) {
                        EtsUtils.setWorkTabFlushFlag(true);
                    }
                    RwUtils.resetHomeworkStructResTime(mHomeworkStructRes, client_time, true, mRwSyncCombinationId);
                    // The structure is cached after syncing, so that if the submit then fails, a
                    // retry does not resend answers already synced.
                    EtsUtils.setExamStructBean(mExamId, mHomeworkId, mWorkResId, JsonUtils.toJson(mHomeworkStructRes));
                    submitRwAnswer();
                }
                @Override
                public void onError(String errorCode, String message) {
                    stopLoadingAnimation();
                    if (!isErrorCodeDialog(errorCode)) {
                        UIUtils.showShortToast("请检查网络后重试");
                    }
                }
            });
            request.sendPostRequest();
        }
    }

    /**
     * 交卷
     */
    public void submitRwAnswer() {
        // When neither bean is present there is nothing to submit, so the overlay is simply
        // hidden.
        if (mSetMockBean != null || mHomeworkListItemRes != null) {
            startLoadingAnimation();
            // A non-empty homework id selects the homework submit path; otherwise the mock exam is
            // submitted with RwSubmitRequest.
            if (!StringUtils.strEmpty(mHomeworkId)) {
                HomeworkSubmitRequest request = new HomeworkSubmitRequest(this);
                request.setId(mHomeworkId);
                request.setResourceId(mWorkResId);
                request.setUse_time(mCurrentUseTime);
                request.setUiDataListener(new UIDataListener<HomeworkSubmitRes>() {
                    @Override
                    public void onSuccess(HomeworkSubmitRes homeworkSubmitRes) {
                        EtsUtils.setWorkTabFlushFlag(true);
                        // The returned scores are parsed into the list item, which is then passed
                        // to the answer screen. The cached structure is cleared with "", the
                        // stored use time is reset to 0, and the point is cached locally by
                        // homework id.
                        if (homeworkSubmitRes != null && mHomeworkListItemRes != null) {
                            mHomeworkListItemRes.setPoint(StringUtils.parseFloat(homeworkSubmitRes.getPoint()));
                            mHomeworkListItemRes.setAvg_point(StringUtils.parseFloat(homeworkSubmitRes.getAvg_point()));
                            mHomeworkListItemRes.setTotal_point(StringUtils.parseFloat(homeworkSubmitRes.getTotal_point()));
                            mHomeworkListItemRes.setComplete(StringUtils.parseInt5(homeworkSubmitRes.getComplete()));
                            mHomeworkListItemRes.setUse_time(mCurrentUseTime);
                            EtsUtils.setExamStructBean(mExamId, mHomeworkId, mWorkResId,"");
                            EtsUtils.setRwWorkUseTime(mHomeworkId, mWorkResId, 0);
                            EtsUtils.cacheWorkPoint2Local(mHomeworkListItemRes.getId(), homeworkSubmitRes.getPoint());
                        }
                        stopLoadingAnimation();
                        toAnswerDetail();
                        // The stored use time is cleared again one second later, after the answer
                        // screen has been started.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EtsUtils.setRwWorkUseTime(mHomeworkId, mWorkResId, 0);
                            }
                        }, 1000);
                    }
                    @Override
                    public void onError(String errorCode, String message) {
                        stopLoadingAnimation();
                        if (!isErrorCodeDialog(errorCode)) {
                            UIUtils.showShortToast("请检查网络后重试");
                        }
                    }
                });
                request.sendPostRequest();
            } else {
                RwSubmitRequest request = new RwSubmitRequest(this);
                request.setExam_id(mExamId);
                // The exam submit always sends a use time of 0, unlike the homework path, which
                // sends mCurrentUseTime.
                request.setUse_time(0);
                request.setResourceId(mWorkResId);
                if(!StringUtils.strEmpty(mRwSyncCombinationId)){
                    request.setCombination_id(mRwSyncCombinationId);
                }
                request.setUiDataListener(new UIDataListener<HomeworkSubmitRes>() {
                    @Override
                    public void onSuccess(HomeworkSubmitRes homeworkSubmitRes) {
                        // updateScoreByRwCommit is told whether a combination id was given. The
                        // bean is then broadcast so listeners can refresh their lists, and the
                        // cached structure is cleared.
                        if (homeworkSubmitRes != null && mSetMockBean != null) {
                            // 更新studentScore
                            EtsUtils.updateScoreByRwCommit(mSetMockBean, homeworkSubmitRes, !StringUtils.strEmpty(mRwSyncCombinationId));
                            // 发通知更新列表
                            EventBus.getDefault().post(mSetMockBean);
                            EtsUtils.setExamStructBean(mExamId, mHomeworkId, mWorkResId,"");
                        }
                        stopLoadingAnimation();
                        toAnswerDetail();
                    }
                    @Override
                    public void onError(String errorCode, String message) {
                        stopLoadingAnimation();
                        if (!isErrorCodeDialog(errorCode)) {
                            UIUtils.showShortToast("请检查网络后重试");
                        }
                    }
                });
                request.sendPostRequest();
            }
        } else {
            stopLoadingAnimation();
        }
    }

    /**
     * Returns true, after showing the matching dialog, when the code is either the
     * work-not-practised code or the exam-locked code. Callers use the false result to fall back
     * to a generic network toast.
     */
    public boolean isErrorCodeDialog(String errorCode) {
        boolean isDialog = false;
        if (EtsUtils.isWorkNotPractice(errorCode) || EtsUtils.isExamUnClock(errorCode)) {
            isDialog = true;
            if (EtsUtils.isWorkNotPractice(errorCode)) {
                // 提示去做作业
                DialogUtils.showWorkIsNotPracticeDialog(this);
            }else if(EtsUtils.isExamUnClock(errorCode)){
                DialogUtils.showExamUnClockDialog(this);
            }
        }
        return isDialog;
    }

    /**
     * 交卷后跳转到批改详情界面
     */
    public void toAnswerDetail() {
        // The answer screen gets both beans and the combination id, plus a flag marking that it
        // was opened from here. Its result comes back through onActivityResult.
        Intent intent = new Intent(this, ReadWriteAnswerAct.class);
        intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
        intent.putExtra("key_set_mock_bean", mSetMockBean);
        intent.putExtra("key_is_jump_form_exam", true);
        intent.putExtra("key_rw_sync_combination_id", mRwSyncCombinationId);
        startActivityForResult(intent,0);
    }

    @Override
    public void back() {
        //交卷中 禁止返回
        if (mLayoutLoading.getVisibility() != View.VISIBLE) {
            super.back();
        }
    }

    public void startLoadingAnimation() {
        // The work is posted to the UI thread because this method is also called from request
        // callbacks.
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                mLayoutLoading.setVisibility(View.VISIBLE);
                if (rotateAnimation == null) {
                    rotateAnimation = EtsUtils.getRotateAnimation();
                }
                // The animation is attached before it is started, so that the image view actually
                // draws the rotation.
                mIvLoading.setAnimation(rotateAnimation);
                rotateAnimation.start();
            }
        });
    }

    public void stopLoadingAnimation() {
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                mLayoutLoading.setVisibility(View.GONE);
                if (rotateAnimation != null) {
                    rotateAnimation.cancel();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 通知计时器恢复计时
        EventBus.getDefault().post(new TimeDownEvent(1));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 通知计时器暂停计时
        EventBus.getDefault().post(new TimeDownEvent(2));
    }

    /**
     * EventBus 2 calls this by its method name on the main thread while the activity is
     * registered. Only type 3, the end of the countdown, is handled here.
     */
    public void onEventMainThread(TimeDownEvent bean) {
        if (bean != null && bean.getType() == 3) {
            FileLogUtils.i(LOG_TAG, "onEventMainThread TimeDownEvent DOWN_COMMIT");
            //跳转倒计时结束界面
            Intent intent = new Intent(this, ReadWriteTimeOutAct.class);
            // The time-out screen gets the structure and the homework item but not the mock bean.
            intent.putExtra("key_readwrite_struct_bean", mHomeworkStructRes);
            intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
            startActivityForResult(intent,0);
            // The time-out screen slides in from the bottom, matching the dialog-style screens,
            // instead of the default transition.
            overridePendingTransition(R.anim.dlg_bottom_in, R.anim.push_bottom_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of 0 (RESULT_CANCELED) keeps this screen open. Any other code, such as
        // RESULT_OK (-1), is passed on to the caller and this screen closes too.
        if(resultCode != 0){
            setResult(resultCode);
            finish();
        }
    }
}
