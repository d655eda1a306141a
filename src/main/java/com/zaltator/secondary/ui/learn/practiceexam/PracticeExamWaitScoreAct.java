/*
 * Shows a waiting screen after a practice exam while answers are scored, polling every two seconds
 * until scoring ends. It then opens the results screen, or shows a failure panel that offers
 * re-scoring or cancelling. initIntent copies one of three sources (mock exam, homework or mistake
 * review) into shared fields. onResume starts the poll, dispatcherMsg keeps it going through
 * hasScore, and EventBus handlers for finished scoring, unlock, not-practicable work and synced
 * scores update the same fields. Leaving for results stops the poll by nulling mMainHandler, and
 * onDestroy clears the scoring queues and unregisters the receiver.
 */
package com.zaltator.secondary.ui.learn.practiceexam;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.cache.ETSCache;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.logic.AudioStreamPointManager;
import com.zaltator.secondary.logic.FlowWorkManager;
import com.zaltator.secondary.model.bean.MistakeEntityBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.event.PointExamUnlockEvent;
import com.zaltator.secondary.model.event.PointFinishedEvent;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.model.event.UpdateUIDataEvent;
import com.zaltator.secondary.receiver.ExamFinshedReciver;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.homework.SetUseTimeRequest;
import com.zaltator.secondary.request.mistake.MistakeBean;
import com.zaltator.secondary.request.point.AudioSyncMobileRequestHelper;
import com.zaltator.secondary.request.point.PointRequestHelper;
import com.zaltator.secondary.request.point.PointWorkIsNotPraticeEvent;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.MainTabAct;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.SchemaUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SysSharePrefUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.ThreadUtils;
import com.zaltator.secondary.utils.UIUtils;

import de.greenrobot.event.EventBus;

public class PracticeExamWaitScoreAct extends BaseActivity
{
    /**
     * Delay in milliseconds between two FLAG_MESSAGE_DELAY polls.
     */
    private static final int SEND_MESSAGE_DELAY_TIME = 2000;
    private static final int FLAG_MESSAGE_DELAY = 0;
    /**
     * Poll count limit for dispatcherMsg. At 2000 ms a poll, passing 90 takes 91 polls, about 182
     * seconds, which matches the three-minute note below.
     */
    private static final int TOLTAL_TIME = 90;
    /**
     * Polls counted since the last reset. Being static, it is shared by every instance of this
     * screen, so onCreate, showFailScore and hasScore (when offline) reset it.
     */
    private static int toltal_delay_time = 0;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private ExamFinshedReciver mExamFinshedReciver;
    /**
     * Paper being scored. It is replaced by copies parsed from the data cache when results arrive,
     * so completeness checks see the stored history answers.
     */
    private PaperBean mPaperBean;
    private MistakeBean mMistakeBean;
    /**错题集*/
    private MistakeEntityBean mMistakeEntityBean;

    /**
     * The wait and fail panels are shown one at a time: showGetScoreProg shows the wait panel, and
     * showFailScore shows the fail panel when the paper is not fully answered.
     */
    private LinearLayout mLayoutWait;
    private RelativeLayout mLayoutFail;

    /**
     * Spinner that rotates while waiting and whose animation is cleared on failure.
     */
    private View mVProg;
    private TextView mTvCancle;
    private TextView mTvRePoint;
    // 是否收到了评分结束事件
    private boolean hasFinishExamEvent = false;
    // 停止定时执行的handler
    private boolean stopHandler = false;
    // paper id
    private String mPaperId;
    // work id
    private String mWorkId;
    // 考试标题名称
    private String mExamTitle;
    // 评分类型： 口语、听说
    private String mCourseType;
    // work res id
    private String mWorkResId;
    // engine area
    private String mEngineArea;
    // 第一个栏目的id
    private String mFirstColumnId;
    // 记录编号
    private String mMistakeId;
    // 作业
    private HomeworkListItemRes mHomeworkListItemRes;
    // 模考
    private SetMockBean mSetMockBean;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Listens for the "exam_finshed_action" broadcast while this screen exists.
        mExamFinshedReciver = new ExamFinshedReciver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("exam_finshed_action");
        registerReceiver(mExamFinshedReciver, filter);

        // Resets the static counter, because an earlier instance may have left a value in it.
        toltal_delay_time = 0;
        setContentView(R.layout.act_practice_exam_wait);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        // Must run before initView, which puts mExamTitle into the title view.
        initIntent();

        initView();
    }

    private void initIntent()
    {
        Intent intent = getIntent();
        // Any of these extras may be absent. The branches below read only the first non-null one,
        // in the order mock, homework, mistake.
        mPaperBean = (PaperBean) intent.getSerializableExtra("key_paper_bean");
        mHomeworkListItemRes = (HomeworkListItemRes) intent.getSerializableExtra("key_homework_item_bean");
        mSetMockBean = (SetMockBean) intent.getSerializableExtra("key_set_mock_bean");
        mMistakeBean = (MistakeBean) intent.getSerializableExtra("key_mistake_bean");
        mMistakeEntityBean = (MistakeEntityBean) intent.getSerializableExtra("key_mistake_entity_bean");

        // A mock bean wins over the other two. mWorkId stays null here and in the mistake branch,
        // so only homework sets it, and only mistake review sets mMistakeId.
        if (mSetMockBean != null) // 模考
        {
            mExamTitle = mSetMockBean.getExamTilte();
            mCourseType = mSetMockBean.getmCourseType();
            // Concatenating with an empty string turns the resource id into a String.
            mWorkResId = ""+mSetMockBean.getResId();
            mEngineArea = mSetMockBean.getEngineArea();
            mFirstColumnId = mSetMockBean.getType();
            mPaperId = mSetMockBean.getId();
        }
        else if (mHomeworkListItemRes != null) // 作业
        {
            mExamTitle = mHomeworkListItemRes.getName();
            mWorkId = mHomeworkListItemRes.getId();
            mCourseType = mHomeworkListItemRes.getmCourseType();
            mWorkResId = mHomeworkListItemRes.getResource_id();
            mEngineArea = mHomeworkListItemRes.getEngine_area();
            mFirstColumnId = mHomeworkListItemRes.getFirst_column_id();
            mPaperId = mHomeworkListItemRes.getmPaperId();
        }
        else if (mMistakeBean != null) // 错题集
        {
            mExamTitle = getString(R.string.str_mistake_sweep);
            mCourseType = StringUtils.getErrorHearType();
            mWorkResId = ""+ EtsUtils.getResCurrId();
            // Mistake review has no engine area, so an empty string is passed on to
            // FlowWorkManager.
            mEngineArea = "";
            mFirstColumnId = mMistakeBean.getFirstColumnId();
            mPaperId = mMistakeBean.getSetId();
            mMistakeId = mMistakeBean.getId();
        }

        // Per-paper preference flag under mPaperId + "_get_score", set false here and removed in
        // onDestroy. If no bean was passed, mPaperId is null and the key starts with "null".
        SysSharePrefUtils.putBoolean(mPaperId + "_get_score", false);
    }

    private void initView()
    {
        // title bar
        initTopBarView("", "", "");
        // Transparent top bar with its divider line hidden.
        mLayoutTopBarContent.setBackgroundColor(Color.TRANSPARENT);
        mVTopBarLine.setVisibility(View.GONE);

        TextView tv = (TextView)findViewById(R.id.tv_wait_title);
        mLayoutWait = (LinearLayout)findViewById(R.id.layout_waiting);
        mVProg = findViewById(R.id.v_prog);
        mLayoutFail = (RelativeLayout)findViewById(R.id.layout_failed);
        mTvCancle = (TextView)findViewById(R.id.tv_wait_cancel);
        mTvRePoint = (TextView)findViewById(R.id.tv_wait_repoint);

        tv.setText(mExamTitle);
        // The screen always opens in the waiting state.
        showGetScoreProg();
    }

    /**
     * Switches to the waiting state: hides the fail panel, shows the wait panel and spins mVProg.
     * It is used on first show and on re-score. A missing network only shows a toast and does not
     * stop polling.
     */
    private void showGetScoreProg()
    {
        mLayoutFail.setVisibility(View.GONE);
        mLayoutWait.setVisibility(View.VISIBLE);
        mVProg.startAnimation(EtsUtils.getRotateAnimation());
        if (!NetworkUtils.isNetworkConnected())
        {
            UIUtils.showShortToast("网络异常，请检查！");
            FileLogUtils.i(LOG_TAG, "mBtnResetGetScore.onClick : network connected error");
        }
    }

    /**
     * Poll step. hasScore either moves the screen on (returns true) or asks to keep waiting. While
     * waiting, the message is posted again every SEND_MESSAGE_DELAY_TIME until toltal_delay_time
     * passes TOLTAL_TIME. Setting stopHandler in onDestroy or nulling mMainHandler on leaving ends
     * the chain.
     */
    @Override
    protected void dispatcherMsg(Message msg)
    {
        switch (msg.what)
        {
            case FLAG_MESSAGE_DELAY :
                // hasScore runs first and has side effects: it moves the counter and may itself
                // open results or the fail panel, in which case nothing is posted again.
                if (!hasScore() && !stopHandler)
                {
                    FileLogUtils.i(LOG_TAG, "dispatchMsg : sendmsg");
                    if (mMainHandler != null)
                    {
                        // Example: with the network up on every poll, hasScore raises the counter
                        // to 91 after about 182 seconds, and the code lands here. No message is
                        // posted from this branch, so polling ends.
                        if (toltal_delay_time > TOLTAL_TIME) // 3分钟评分没有回调就算失败
                        {
                            int pointSize = PointRequestHelper.getInstance().size();
                            int errorSize = PointRequestHelper.getInstance().sizeOfError();
                            boolean hasSyncBean = AudioSyncMobileRequestHelper
                                    .getInstance().hasAudioSyncMobileRequestBean();

                            FileLogUtils.i(LOG_TAG, "dispatchMsg : toltal_delay_time = " + toltal_delay_time
                                    + ", TOLTAL_TIME = " + TOLTAL_TIME
                                    + ", pointSize = " + pointSize
                                    + ", errorSize = " + errorSize
                                    + ", hasSyncBean = " + hasSyncBean);
                            // At timeout, empty scoring, error and sync queues mean nothing is
                            // pending, so results are shown. Anything still queued counts as a
                            // failure.
                            if (errorSize <= 0  // 没有评分失败的
                                    && pointSize <= 0  // 没有评分的
                                    && !hasSyncBean) // 没有同步的
                            {
                                // 进入评分结果
                                enterHistoryScoreListItem();
                            }
                            else
                            {
                                // showFailScore may still route to results if the paper turns out
                                // to be fully answered.
                                showFailScore();
                            }
                        }
                        else
                        {
                            // 结束当前请求的发送
                            mMainHandler.removeMessages(FLAG_MESSAGE_DELAY);
                            // 发送延迟发送的消息
                            mMainHandler.sendEmptyMessageDelayed(FLAG_MESSAGE_DELAY, SEND_MESSAGE_DELAY_TIME);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Starts or restarts polling each time the screen comes to the front. Removing pending
     * messages first keeps a single chain even after repeated resumes.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (mMainHandler != null)
        {
            // 结束当前请求的发送
            mMainHandler.removeMessages(FLAG_MESSAGE_DELAY);
            // 发送延迟发送的消息
            mMainHandler.sendEmptyMessageDelayed(FLAG_MESSAGE_DELAY, SEND_MESSAGE_DELAY_TIME);
        }
    }

    /**
     * 是否有分数
     * @return 已进入结果或失败界面时为true，需继续等待时为false
     */
    private boolean hasScore()
    {
        // true means the screen has already moved to results or to the fail panel. Only the
        // keep-waiting branches set it to false.
        boolean result = true;
        // Going offline restarts the counter at 0, so the timeout counts only consecutive
        // connected polls.
        if (!NetworkUtils.isNetworkConnected())
        {
            toltal_delay_time = 0;
            FileLogUtils.i(LOG_TAG, "hasScore.isNetworkConnected : network connected error");
        }
        else
        {
            ++toltal_delay_time;
            FileLogUtils.i(LOG_TAG, "hasScore.isNetworkConnected : network connected ok");
        }
        // The value returned by EtsUtils is compared below: 1 or -1 counts as a finish signal, the
        // same as hasFinishExamEvent.
        int pointFinishValue = EtsUtils.setPointFinishValueFlag(2, 0);
        int errorSize = PointRequestHelper.getInstance().sizeOfError();
        int pointSize = PointRequestHelper.getInstance().size();
        boolean hasSyncBean = AudioSyncMobileRequestHelper
                .getInstance().hasAudioSyncMobileRequestBean();
        FileLogUtils.i(LOG_TAG,"hasScore :"
                + " toltal_delay_time = " + toltal_delay_time
                + " ,hasFinishExamEvent = " + hasFinishExamEvent
                + " ,pointFinishValue = " + pointFinishValue
                + " ,errorSize = " + errorSize
                + " ,pointSize = " + pointSize
                + " ,hasSyncBean = " + hasSyncBean
                + " ,mPaperId = " + mPaperBean.getmId()
                + " ,mWorkId = " + mWorkId);

        // Finish-signal branch: a PointFinishedEvent arrived, or the flag value is 1 or -1.
        if (hasFinishExamEvent
                || 1 == pointFinishValue
                || -1 == pointFinishValue)
        {
            // Only the value 1 reloads the paper from the data cache, under the key built from the
            // paper id and mWorkId. If the parse fails, the current paper is kept.
            if (1 == pointFinishValue)
            {
                String dataKey = EtsUtils.getPointFinishedPaperDataKey(mPaperBean.getmId(), mWorkId);
                FileLogUtils.i(LOG_TAG, "mPaperBean.dataKey = " + dataKey);
                if (!StringUtils.strEmpty(dataKey))
                {
                    String jsonStr = ETSCache.getDataCache().getAsString(dataKey);
                    PaperBean tempPaperBean = JsonUtils.fromJson(jsonStr,
                            PaperBean.class);
                    if (tempPaperBean != null)
                    {
                        FileLogUtils.i(LOG_TAG, "get mPaperBean");
                        mPaperBean = tempPaperBean;
                    }
                }
            }
            // 回调成功
            boolean isFinished = isFinishedPaperBean(mPaperBean);
            // A recorded score failure for mPaperId is checked apart from the answers on the
            // paper. A fully answered paper with a recorded failure still does not count as done.
            boolean wasExitScoreFial = StringUtils.wasExistScoreFail(mPaperId);
            FileLogUtils.i(LOG_TAG, "hasScore : isFinished = " + isFinished
                    + ", wasExitScoreFial = " + wasExitScoreFial);

            // Success path: results open first, then the flag is set with (1, 0), which the
            // comment below allows only when no item failed.
            if (isFinished
                    && !wasExitScoreFial)
            {
                FileLogUtils.i(LOG_TAG, "hasScore : enterHistoryScoreListItem set KEY_POINT_FINISHED_EVENT_VALUE_0");
                enterHistoryScoreListItem();

                // 仅当没有题评分失败才可以设置KEY_POINT_FINISHED_EVENT_VALUE_0
                EtsUtils.setPointFinishValueFlag(1, 0);
            }
            else
            {
                // The paper is not complete or has a failure. If nothing is still queued for
                // scoring or syncing, waiting cannot help and the fail panel is shown; otherwise
                // polling continues.
                if (pointSize <= 0 && !hasSyncBean)
                {
                    showFailScore();
                    FileLogUtils.i(LOG_TAG, "hasScore : showFailScore");
                } else
                {
                    FileLogUtils.i(LOG_TAG, "hasScore : return not showFailScore");
                    result = false;
                }
            }
        }
        else
        {
            // No finish signal yet, so fail only when there are errors and nothing pending.
            // Example: errorSize 2, pointSize 0, no sync bean leads to showFailScore; errorSize 0,
            // pointSize 3 keeps waiting.
            if (errorSize > 0 && pointSize <= 0 && !hasSyncBean) {
                showFailScore();
                FileLogUtils.i(LOG_TAG, "hasScore : return false to showFailScore");
            } else
            {
                result = false;
            }
        }
        return result;
    }

    /**
     * 进入历史成绩
     */
    private void enterHistoryScoreListItem()
    {
        // Leaves for results. It removes pending message 0 (FLAG_MESSAGE_DELAY) and nulls
        // mMainHandler, so dispatcherMsg, onResume and the finish-event handler stop scheduling. A
        // null paper only logs and the screen stays.
        FileLogUtils.i(LOG_TAG, "enterHistoryScoreListItem : start PracticeExamHistoryScoreAct");
        if (mMainHandler != null)
        {
            // 结束当前请求的发送
            mMainHandler.removeMessages(0);
            mMainHandler = null;
        }

        if (mPaperBean == null)
        {
            FileLogUtils.i(LOG_TAG, "enterHistoryScoreListItem paper == null");
        }
        else
        {
            Intent intent = null;
             // A paper with exactly one section opens the answer screen directly. Zero or several
             // sections open the history list; for example, a paper with 3 sections goes to
             // PracticeExamHistoryScoreAct.
             if (mPaperBean.getmSectionBeanList().size() == 1) // 只有一小节直接去历史成绩详情。
            {
                intent = new Intent(this, PracticeExamAnswerAct.class);
            }
            else
             {
                intent = new Intent(this, PracticeExamHistoryScoreAct.class);
            }
            // Passes on the same beans this screen received, nulls included, with jump type 3.
            intent.putExtra("key_paper_bean", mPaperBean);
            intent.putExtra("jump_type_key", 3);
            intent.putExtra("key_set_mock_bean", mSetMockBean);
            intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
            intent.putExtra("key_mistake_bean", mMistakeBean);
            intent.putExtra("key_mistake_entity_bean", mMistakeEntityBean);
            startActivity(intent);
            // For homework only, reports the used time when every item is answered.
            if (mHomeworkListItemRes != null) // 作业
            {
                sendFinishedWorkTime();
            }
            // finish removes the waiting screen, so going back from results does not return here.
            finish();
            FileLogUtils.i(LOG_TAG, "enterHistoryScoreListItem : end");
        }
    }

    /**
     * 有题评分完毕
     * @param pointFailEvent event
     */
    public void onEventMainThread(PointFinishedEvent pointFailEvent)
    {
        // Ignored once mMainHandler is nulled. Events without isUpdateHistory only log. Otherwise
        // the event's key loads a paper from the data cache. On success the paper is replaced,
        // hasFinishExamEvent is set, and the next poll is moved to two seconds out so hasScore
        // takes its finish-signal branch. The event is not matched against the current paper id.
        if (mMainHandler != null)
        {
            FileLogUtils.i(LOG_TAG, "onEventMainThread : start");
            if (!pointFailEvent.isUpdateHistory()) {
                FileLogUtils.i(LOG_TAG, "onEventMainThread : return");
            }
            else
            {
                String dataKey = pointFailEvent.getmKey();
                if (!StringUtils.strEmpty(dataKey))
                {
                    String jsonStr = ETSCache.getDataCache().getAsString(dataKey);
                    PaperBean tempPaperBean = JsonUtils.fromJson(jsonStr, PaperBean.class);
                    if (tempPaperBean != null)
                    {
                        mPaperBean = tempPaperBean;
                        hasFinishExamEvent = true;
                        FileLogUtils.i(LOG_TAG, "onEventMainThread : hasFinishExamEvent");
                        mMainHandler.removeMessages(FLAG_MESSAGE_DELAY);
                        mMainHandler.sendEmptyMessageDelayed(FLAG_MESSAGE_DELAY, SEND_MESSAGE_DELAY_TIME);
                    }
                }
                FileLogUtils.i(LOG_TAG, "onEventMainThread : end");
            }
        }
    }

    /**
     * A paper counts as done when every sub-item (per SchemaUtils.isSubItem) has a history answer
     * list at least as long as its item count; other items are skipped. Example: item count 4 with
     * 3 answers means unfinished. A null paper gives false, and a paper with no sections gives
     * true.
     */
    private boolean isFinishedPaperBean(PaperBean paperBean)
    {
        boolean result = false;
        FileLogUtils.i(LOG_TAG, "isFinishedPaperBean");
        if (paperBean != null) {
            FileLogUtils.i(LOG_TAG, "isFinishedPaperBean : paperBean != null");
            boolean hasDone = true;
            for (SectionBean sectionBean : paperBean.getmSectionBeanList()) {
                for (SectionItemBean sectionItemBean : sectionBean.getmSectionItemBean()) {
                    if (SchemaUtils.isSubItem(sectionItemBean.getmCaption()) // 小题
                            &&  (sectionItemBean.getmHistoryAnswerBeanList() == null // 没有答案
                            || sectionItemBean.getmHistoryAnswerBeanList().size() < sectionItemBean.getmItemCount())) // 答案个数小于小题的个数
                    {
                        hasDone = false;
                        // This break leaves only the item loop; the check after the loop ends the
                        // section loop.
                        break;
                    }
                }
                if (!hasDone) {
                    break;
                }
            }
            result = hasDone;
            // Side effect of a true result: the failed scoring requests for this paper id are
            // dropped, so every caller of this check may clear them.
            if (result) // 做完了
            {
                FileLogUtils.i(LOG_TAG, "isFinishedPaperBean : return true");
                // 没有评分失败的删除掉该套题的缓存
                PointRequestHelper.getInstance().clearPointFailedRequestByPaperId(paperBean.getmId());
            }
            else
            {
                FileLogUtils.i(LOG_TAG, "isFinishedPaperBean : return false");
            }
        }
        else
        {
            FileLogUtils.i(LOG_TAG, "isFinishedPaperBean : return false as paperBean == null");
        }
        return result;
    }

    public void onEventMainThread(PointExamUnlockEvent pointFailEvent)
    {
        // The unlock dialog appears only when the event's paper id matches the current paper's id.
        if (pointFailEvent != null && mPaperBean != null)
        {
            if (StringUtils.equals2Str(pointFailEvent.getmKeyPaperId(), mPaperBean.getmId()))
            {
                // 当前试卷的解锁事件弹出dialog
                DialogUtils.showExamUnClockDialog(this);
            }
        }
    }

    public void onEventMainThread(PointWorkIsNotPraticeEvent pointWorkNotPracticeEvent)
    {
        if (pointWorkNotPracticeEvent != null)
        {
            // Compared with mWorkId, which only homework sets, so for mock or mistake review this
            // matches only when the event's work id matches null.
            if (StringUtils.equals2Str(pointWorkNotPracticeEvent.getmKeyWorkId(), mWorkId))
            {
                // 当前作业不可练习时弹出dialog
                DialogUtils.showWorkIsNotPracticeDialog(this);
            }
        }
    }

    /**
     * 评分失败 显示失败后的提示界面
     */
    private void showFailScore()
    {
        // Resets the counter, then checks completeness again. A fully answered paper still goes to
        // results and sets the work-tab refresh flag, so the fail panel appears only for
        // incomplete papers. The button listeners are set each time the panel is shown.
        FileLogUtils.i(LOG_TAG, "showFailScore");
        toltal_delay_time = 0;
        if (isFinishedPaperBean(mPaperBean)) // 所有题都做完了
        {
            EtsUtils.setWorkTabFlushFlag(true);
            enterHistoryScoreListItem();
        }
        else
        {
            mLayoutFail.setVisibility(View.VISIBLE);
            mLayoutWait.setVisibility(View.GONE);
            mVProg.clearAnimation();

            mTvRePoint.setOnClickListener(new OnViolentClickListener()
            {
                @Override
                public void onClick(View v, String flag) {
                    // Re-scoring needs a network connection; without one, only a toast is shown
                    // and the panel stays.
                    if (!NetworkUtils.isNetworkConnected())
                    {
                        UIUtils.showShortToast("网络异常，不能评分");
                        FileLogUtils.i(LOG_TAG, "mBtnResetGetScore.onClick : network connected error");
                    }
                    else
                    {
                        FileLogUtils.i(LOG_TAG, "resetGetScore");
                        resetGetScore();
                    }
                }
            });
            mTvCancle.setOnClickListener(new OnViolentClickListener()
            {
                @Override
                public void onClick(View v, String flag)
                {
                    FileLogUtils.i(LOG_TAG, "canleGetScore");
                    canleGetScore();
                }
            });
        }
    }

    /**
     * 取消重新评分
     */
    private void canleGetScore()
    {
        // Drops this paper's failed requests and posts UpdateUIDataEvent for other screens. back()
        // then opens MainTabAct; this method does not finish the screen.
        PointRequestHelper.getInstance().clearPointFailedRequestByPaperId(mPaperBean.getmId());
        FileLogUtils.i(LOG_TAG, "canleGetScore : post UpdateUIDataEvent");
        EventBus.getDefault().post(new UpdateUIDataEvent());
        back();
    }

    /**
     * 重新评分
     */
    private void resetGetScore()
    {
        // Shows the waiting state on the calling thread, then decides on a worker thread from
        // ThreadUtils. If a failure is recorded for mPaperId, it resets the finish signals,
        // restarts polling and submits scoring again; otherwise it goes straight to results.
        showGetScoreProg();
        ThreadUtils.execute(new Runnable()
        {
            @Override
            public void run()
            {
                int pointSize = PointRequestHelper.getInstance().size();
                int errorSize = PointRequestHelper.getInstance().sizeOfError();
                FileLogUtils.i(LOG_TAG, "resetGetScore : pointSize = " + pointSize
                    + " ,errorSize = " + errorSize
                        + " ,mPaperId = " + mPaperId
                        + " ,mWorkId = " + mWorkId);
                if (StringUtils.wasExistScoreFail(mPaperId)) {
                    EtsUtils.setPointFinishValueFlag(1, 0);
                    FileLogUtils.i(LOG_TAG, "resetGetScore.wasExistScoreFail : set KEY_POINT_FINISHED_EVENT_VALUE_0");
                    // Cleared so that hasScore waits for a new finish signal instead of reusing
                    // the one that led to the failure.
                    hasFinishExamEvent = false;
                    // 结束当前请求的发送
                    mMainHandler.removeMessages(FLAG_MESSAGE_DELAY);
                    // 发送延迟发送的消息
                    mMainHandler.sendEmptyMessageDelayed(FLAG_MESSAGE_DELAY, SEND_MESSAGE_DELAY_TIME);
                    resetGetScoreOnNet(mPaperId); // 有评分错误的重新评分
                }
                else
                {
                    // 进入评分结果
                    FileLogUtils.i(LOG_TAG, "resetGetScore.enterHistoryScoreListItem");
                    enterHistoryScoreListItem();
                }
            }
        });
    }

    /**
     * 重新评分网络访问
     */
    private void resetGetScoreOnNet(String paperId)
    {
        // Rebuilds the scoring run. It reloads the paper saved under the paper/work key if
        // present, marks stream scoring not done, records the working homework id, and gives a
        // FlowWorkManager configured from initIntent's fields to PointRequestHelper.rePoint.
        FileLogUtils.i(LOG_TAG, "resetGetScoreOnNet : paperId = " + paperId
                                + ", mWorkId = " + mWorkId);
        // 重新获取启动评分的地方保存的PaperBean
        String dataKey = EtsUtils.getPointFinishedPaperDataKey(mPaperBean.getmId(), mWorkId);
        if (!StringUtils.strEmpty(dataKey)) {
            String jsonStr = ETSCache.getDataCache().getAsString(dataKey);
            PaperBean tempPaperBean = JsonUtils.fromJson(jsonStr,
                    PaperBean.class);
            if (tempPaperBean != null) {
                FileLogUtils.i(LOG_TAG, "resetGetScoreOnNet : get mPaperBean");
                mPaperBean = tempPaperBean;
            }
        }
        AudioStreamPointManager.setNotDone();

        FileLogUtils.i(LOG_TAG, "resetGetScoreOnNet : get paperId = " + mPaperBean.getmId()
                                + ", mWorkId = " + mWorkId);
        // Uses mPaperId from the intent bean, while the cache key above uses the paper bean's own
        // id.
        EtsUtils.setWorkingHomeworkId(mPaperId, mWorkId);
        FlowWorkManager flowWorkManager = new FlowWorkManager(mPaperBean);
        flowWorkManager.setExitExam(true);
        // These settings copy the exam source chosen in initIntent; mMistakeId is null except for
        // mistake review.
        flowWorkManager.setmExamType(mCourseType);
        flowWorkManager.setWorkResId(mWorkResId);
        flowWorkManager.setmEngineArea(mEngineArea);
        flowWorkManager.setExamFirstColumnId(mFirstColumnId);
        flowWorkManager.setMistakeId(mMistakeId);
        // flowWorkManager.new creates an inner-class listener bound to this manager instance and
        // to the reloaded paper.
        PointRequestHelper.getInstance().rePoint(flowWorkManager.new MyPointListener(mPaperBean));

        // refresh learn tab
        EtsUtils.setLearnTabFlushFlag(true);
    }

    @Override
    public void back()
    {
        // Opens the main tab instead of the previous screen, and does not finish this one.
        Intent intent = new Intent(this, MainTabAct.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy()
    {
        // Tears down scoring state: stops stream scoring, clears all PointRequestHelper requests,
        // unregisters the receiver, removes the per-paper preference key and sets stopHandler, so
        // any message delivered later does nothing.
        super.onDestroy();
        FileLogUtils.i(LOG_TAG, "onDestroy");
        AudioStreamPointManager.stop();
        PointRequestHelper.getInstance().clear();
        if (mExamFinshedReciver != null)
        {
            unregisterReceiver(mExamFinshedReciver);
        }
        SysSharePrefUtils.remove(mPaperId + "_get_score");
        stopHandler = true;
    }

    public void onEventMainThread(SyncScoreFinishedEvent event)
    {
        if (event != null) {
            // Acts only for homework whose id equals the event's non-empty homework id and only
            // when the event carries a sync result.
            if (event.getAudioSyncMobileRes() != null && !StringUtils.strEmpty(event.getHomeworkId())
                    && mHomeworkListItemRes != null
                    && StringUtils.equals2Str(mWorkId, event.getHomeworkId())) {
                int useTime = EtsUtils.getWorkUseTime(mHomeworkListItemRes.getId(), mWorkResId);
                // Unfinished-list homework synced at complete 100 sends the stored time once and
                // then zeroes it; finished-list homework sends time only if the paper is fully
                // answered. Example: stored time 0 sends nothing.
                if (mHomeworkListItemRes.isUnFinishedList() && event.getAudioSyncMobileRes().getComplete() == 100) {
                    if (useTime != 0) {
                        sendUseTime(useTime);
                        EtsUtils.setWorkUseTime(mHomeworkListItemRes.getId(), mWorkResId, 0);
                    }
                } else if (mHomeworkListItemRes.isFinishedList()) {
                    sendFinishedWorkTime();
                }
            }
        }
    }

    /**
     * Posts the homework's used time for this resource with reset 1 and end 0.
     */
    private void sendUseTime(int useTime) {
        SetUseTimeRequest setUseTimeRequest = new SetUseTimeRequest(this);
        setUseTimeRequest.setHomeworkId(mWorkId);
        setUseTimeRequest.setResourceId(mWorkResId);
        setUseTimeRequest.setReset(1);
        setUseTimeRequest.setEnd(0);
        setUseTimeRequest.setUseTime(useTime);
        setUseTimeRequest.sendPostRequest();
    }

    /**
     * Needs mHomeworkListItemRes to be non-null; both callers check for homework first. Zeroing
     * the stored time after sending makes a second call find 0 and skip, so time is not sent
     * twice.
     */
    private void sendFinishedWorkTime() {
        // 题目都做完时发送使用时间
        boolean isFinished = isFinishedPaperBean(mPaperBean);
        if (isFinished) {
            int useTime = EtsUtils.getWorkUseTime(mHomeworkListItemRes.getId(), mWorkResId);
            if (useTime != 0) {
                sendUseTime(useTime);
                EtsUtils.setWorkUseTime(mHomeworkListItemRes.getId(), mWorkResId, 0);
            }
        }
    }
}
