/*
 * Validates the start section, builds a FlowWorkManager for the paper and fills its scoring
 * context from whichever source bean is present. onCreate then starts AudioStreamPointManager,
 * binds the manager's item list to the pager adapter and starts the flow. The inner helper
 * receives the manager's callbacks. loadPager moves the pager and starts the step now or when the
 * page's html load arrives. play, record and wait start a one-second countdown on the main
 * handler. The finish callbacks lead to jumpWaitScoreAct. The load set, the pending page, the
 * countdown fields and isFinished are shared between these callbacks, the handler and the next
 * button.
 */
package com.zaltator.secondary.ui.learn.practiceexam;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.ExamContentAdapter;
import com.zaltator.secondary.logic.AudioStreamPointManager;
import com.zaltator.secondary.logic.FlowWorkManager;
import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.model.bean.DialoguePaperItemBean;
import com.zaltator.secondary.model.bean.MistakeEntityBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.mistake.MistakeBean;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.learn.helper.ExamViewOperHelper;
import com.zaltator.secondary.ui.main.LightingScreenAct;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.SchemaUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.ExamSurfaceView;
import com.zaltator.secondary.widget.ExamViewPager;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * A mock listening and speaking exam: FlowWorkManager runs the paper's steps (show, play, wait,
 * record) from the given section and item, and this screen shows each step's page in an
 * ExamViewPager. A page's step starts once its page has loaded; a play, wait or record step lasts
 * its time, counted down here, unless the student goes on with "next". A finished exam goes on to
 * the wait-for-score screen.
 */
public class PracticeExamAct extends LightingScreenAct {
    /**
     * The what of the main-handler message that drives the one-second countdown tick.
     */
    private static final int MSG_STEP_TIME = 1;

    private PaperBean mPaperBean;
    private HomeworkListItemRes mHomeworkListItemRes;
    private SetMockBean mSetMockBean;
    private MistakeBean mMistakeBean;
    private MistakeEntityBean mMistakeEntityBean;

    private FlowWorkManager mFlowWorkManager;
    private ExamViewPager mViewPager;
    private ExamContentAdapter mAdapter;
    private TextView mTvStepTip;
    /**
     * Set once the exam has ended or failed. After that the next button, the countdown, back and a
     * second jump to scoring do nothing.
     */
    private boolean isFinished = false;
    /** The pages whose html has loaded, and the page whose step waits for its load. */
    private final Set<ChildPaperItemBean> mLoadedPagers = Collections.newSetFromMap(new IdentityHashMap<ChildPaperItemBean, Boolean>());
    /**
     * Only one page waits at a time, and a later loadPager replaces it. Pages are matched by
     * reference, which is why the load set uses identity.
     */
    private ChildPaperItemBean mPendingPager;
    private String mStepTip;
    /**
     * The seconds still to show. Each tick shows the value and then lowers it by one.
     */
    private int mStepSeconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_practice_exam);
        Intent intent = getIntent();
        int sectionIndex = intent.getIntExtra("exam_section_index", 0);
        int itemIndex = intent.getIntExtra("exam_on_start_item_index", 0);
        mPaperBean = (PaperBean) intent.getSerializableExtra("key_paper_bean");
        mHomeworkListItemRes = (HomeworkListItemRes) intent.getSerializableExtra("key_homework_item_bean");
        mSetMockBean = (SetMockBean) intent.getSerializableExtra("key_set_mock_bean");
        mMistakeBean = (MistakeBean) intent.getSerializableExtra("key_mistake_bean");
        mMistakeEntityBean = (MistakeEntityBean) intent.getSerializableExtra("key_mistake_entity_bean");
        // The start section must lie within the paper's section list; otherwise the screen shows a
        // toast and closes before any view is set up.
        if (mPaperBean == null || mPaperBean.getmSectionBeanList() == null
                || sectionIndex >= mPaperBean.getmSectionBeanList().size()) {
            UIUtils.showShortToast(getString(R.string.str_exam_pack_error));
            finish();
            return;
        }

        initTopBarView("", getExamTitle(), "");
        mTvStepTip = (TextView) findViewById(R.id.tv_exam_step_tip);
        mViewPager = (ExamViewPager) findViewById(R.id.vp_exam_content);
        findViewById(R.id.tv_exam_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFlowWorkManager != null && !isFinished) {
                    // Cancels the pending tick, so the old step's countdown cannot call
                    // finshedStep after the manager has moved on.
                    mMainHandler.removeMessages(MSG_STEP_TIME);
                    mFlowWorkManager.nextStep();
                }
            }
        });

        mFlowWorkManager = new FlowWorkManager(mPaperBean, sectionIndex, true, new PracticeExamViewOperHelper());
        mFlowWorkManager.setmSectionItemIndex(itemIndex);
        // The scoring context is set before the adapter is built and before startFlowWork, which
        // is the last call of onCreate.
        initFlowWorkParams();
        AudioStreamPointManager.start(mFlowWorkManager);

        // Pages are the manager's own item list, so an item's index in that list is its pager
        // position, which loadPager relies on.
        mAdapter = new ExamContentAdapter(mFlowWorkManager.getPapgerItemList(), mFlowWorkManager);
        mAdapter.setHtmlLoadStatuListener(new ExamContentAdapter.HtmlLoadStatuListener() {
            @Override
            public void htmlLoadFinshed(ChildPaperItemBean childPaperItemBean, WebView wv) {
                // Every load is recorded, so a page that finishes loading before its step is asked
                // for starts at once in loadPager.
                mLoadedPagers.add(childPaperItemBean);
                // A reference match: only the page that loadPager left pending gets its step
                // started here.
                if (childPaperItemBean == mPendingPager) {
                    mPendingPager = null;
                    mFlowWorkManager.newStartStep(childPaperItemBean);
                }
            }
        });
        mViewPager.setAdapter(mAdapter);
        // Started after the adapter is attached, so the first loadPager can move the pager.
        mFlowWorkManager.startFlowWork();
    }

    private String getExamTitle() {
        // The mock title wins, then the homework name, then the mistake-set string; with none of
        // these the title is empty.
        if (mSetMockBean != null) {
            return mSetMockBean.getExamTilte();
        } else if (mHomeworkListItemRes != null) {
            return mHomeworkListItemRes.getName();
        } else if (mMistakeBean != null) {
            return getString(R.string.str_mistake_sweep);
        }
        return "";
    }

    /**
     * The scoring context (type, resource, engine area, column, mistake) from the source of the
     * exam: a mock exam, a homework or the mistake set, as the wait-for-score screen reads it.
     */
    private void initFlowWorkParams() {
        if (mSetMockBean != null) {
            mFlowWorkManager.setmExamType(mSetMockBean.getmCourseType());
            mFlowWorkManager.setWorkResId("" + mSetMockBean.getResId());
            mFlowWorkManager.setmEngineArea(mSetMockBean.getEngineArea());
            mFlowWorkManager.setExamFirstColumnId(mSetMockBean.getType());
        } else if (mHomeworkListItemRes != null) {
            mFlowWorkManager.setmWorkId(mHomeworkListItemRes.getId());
            // Only a homework records itself as the work in progress for this paper id.
            EtsUtils.setWorkingHomeworkId(mPaperBean.getmId(), mHomeworkListItemRes.getId());
            mFlowWorkManager.setmExamType(mHomeworkListItemRes.getmCourseType());
            mFlowWorkManager.setWorkResId(mHomeworkListItemRes.getResource_id());
            mFlowWorkManager.setmEngineArea(mHomeworkListItemRes.getEngine_area());
            mFlowWorkManager.setExamFirstColumnId(mHomeworkListItemRes.getFirst_column_id());
        } else if (mMistakeBean != null) {
            // The mistake set has no engine area, so an empty one is set.
            mFlowWorkManager.setmExamType(StringUtils.getErrorHearType());
            mFlowWorkManager.setWorkResId("" + EtsUtils.getResCurrId());
            mFlowWorkManager.setmEngineArea("");
            mFlowWorkManager.setExamFirstColumnId(mMistakeBean.getFirstColumnId());
            mFlowWorkManager.setMistakeId(mMistakeBean.getId());
        }
    }

    private void showStepTip(final String tip) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null tip shows as empty text.
                mTvStepTip.setText(tip == null ? "" : tip);
            }
        });
    }

    /** Counts a step's seconds down under its tip; at zero the step is over. */
    private void startStepTime(String tip, int seconds) {
        mStepTip = tip;
        mStepSeconds = seconds;
        // Replaces any running countdown. The first tick is sent at once, so the full value shows
        // before it is lowered. With 3 seconds, ticks show 3, 2 and 1 a second apart, and the
        // fourth tick, 3 seconds after the start, calls finshedStep.
        mMainHandler.removeMessages(MSG_STEP_TIME);
        mMainHandler.sendEmptyMessage(MSG_STEP_TIME);
    }

    @Override
    protected void dispatcherMsg(Message msg) {
        // Ticks that arrive after the exam ended, or before a manager exists, are dropped.
        if (msg.what == MSG_STEP_TIME && mFlowWorkManager != null && !isFinished) {
            if (mStepSeconds <= 0) {
                // No further message is posted at zero, so the countdown stops here.
                mFlowWorkManager.finshedStep();
            } else {
                mTvStepTip.setText(mStepTip + "  " + StringUtils.secondFormat(mStepSeconds));
                mStepSeconds--;
                mMainHandler.sendEmptyMessageDelayed(MSG_STEP_TIME, 1000);
            }
        }
    }

    /**
     * The exam is over: the answers go to scoring and the wait-for-score screen takes over.
     */
    private void jumpWaitScoreAct() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // finsheSectionExam and finsheExam both lead here; the flag makes a second call a
                // no-op.
                if (isFinished) {
                    return;
                }
                isFinished = true;
                Intent intent = new Intent(PracticeExamAct.this, PracticeExamWaitScoreAct.class);
                // Passes the manager's paper bean, not the one read from the intent.
                intent.putExtra("key_paper_bean", mFlowWorkManager.getPaperBean());
                intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
                intent.putExtra("key_set_mock_bean", mSetMockBean);
                intent.putExtra("key_mistake_bean", mMistakeBean);
                intent.putExtra("key_mistake_entity_bean", mMistakeEntityBean);
                startActivity(intent);
                // Reports RESULT_OK to the screen that opened the exam.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void back() {
        // Only an exam still in progress is exited through the manager, with the current page's
        // view and item. The screen closes either way.
        if (mFlowWorkManager != null && !isFinished) {
            int posi = mViewPager.getCurrentItem();
            mFlowWorkManager.exitExam(mAdapter.getViewByPosi(posi), mAdapter.getChildItemBean(posi));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFlowWorkManager != null) {
            // Both manager and adapter are released in every case, finished or not.
            mFlowWorkManager.release();
        }
        if (mAdapter != null) {
            mAdapter.release();
        }
    }

    class PracticeExamViewOperHelper implements ExamViewOperHelper {

        @Override
        public void loadPager(final ChildPaperItemBean childPaperItemBean) {
            // Run on the UI thread because it moves the pager and reads the load state that the
            // html callback writes.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTvStepTip.setText("");
                    int index = mFlowWorkManager.getPapgerItemList().indexOf(childPaperItemBean);
                    // indexOf gives -1 for a page that is not in the list; the pager then stays
                    // where it is.
                    if (index >= 0 && index < mAdapter.getCount()) {
                        mViewPager.setCurrentItem(index, false);
                    }
                    // Video pages start at position 0 without waiting for an html load.
                    if (SchemaUtils.isVideo(childPaperItemBean.getmType())) {
                        mFlowWorkManager.startCurrStep(childPaperItemBean, 0);
                    } else if (mLoadedPagers.contains(childPaperItemBean)) {
                        mFlowWorkManager.newStartStep(childPaperItemBean);
                    } else {
                        // The start is left to htmlLoadFinshed for this page.
                        mPendingPager = childPaperItemBean;
                    }
                }
            });
        }

        @Override
        public void clearMsg() {
            // Stops the countdown and blanks the tip line.
            mMainHandler.removeMessages(MSG_STEP_TIME);
            showStepTip("");
        }

        @Override
        public void play(int max, String text, int startTime) {
            // Counts down what remains of the playback: max 30 and startTime 10 give 20 ticks. An
            // empty text falls back to the playing string.
            startStepTime(StringUtils.strEmpty(text) ? getString(R.string.str_exam_playing) : text, max - startTime);
        }

        @Override
        public void record(int startTime, int maxTime, String tag) {
            // The countdown length is startTime; maxTime is not used for it.
            startStepTime(getString(R.string.str_exam_recording), startTime);
        }

        @Override
        public void wait(int startTime, int maxTime, String tag) {
            // A non-empty tag is shown as the tip instead of the waiting string.
            startStepTime(StringUtils.strEmpty(tag) ? getString(R.string.str_exam_waiting) : tag, startTime);
        }

        @Override
        public void playOrStop() {
        }

        @Override
        public void answerOver() {
        }

        @Override
        public void nextStep() {
        }

        @Override
        public void preStep() {
        }

        @Override
        public float chanageScore() {
            return 0;
        }

        @Override
        public void chanageText(ChildPaperItemBean childPaperItemBean) {
        }

        @Override
        public void examPointFinshed() {
        }

        @Override
        public void examPackError() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UIUtils.showShortToast(getString(R.string.str_exam_pack_error));
                    // Setting the flag stops the countdown and the next button before the screen
                    // closes.
                    isFinished = true;
                    finish();
                }
            });
        }

        @Override
        public void examPackErrorOnSelect(int selectPoint) {
            FileLogUtils.i(LOG_TAG, "examPackErrorOnSelect " + selectPoint);
            // Logs the point, then takes the same path as examPackError.
            examPackError();
        }

        @Override
        public void scoreError(int evaltype, int headIndex, int itemIndex, int type, String msg) {
            // A scoring error is only logged; the exam goes on.
            FileLogUtils.i(LOG_TAG, "scoreError " + msg);
        }

        @Override
        public void showSoundWave(long dbSum, int volume) {
        }

        @Override
        public void showRecordPermissionForbidden() {
            toastTips(getString(R.string.str_exam_record_forbidden));
        }

        @Override
        public void showSuferView() {
            setSurfaceVisible(View.VISIBLE);
        }

        @Override
        public void hidenSuferView() {
            setSurfaceVisible(View.GONE);
        }

        private void setSurfaceVisible(final int visible) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ExamSurfaceView surfaceView = getSurfaceView();
                    // The current page may have no surface view, in which case nothing changes.
                    if (surfaceView != null) {
                        surfaceView.setVisibility(visible);
                    }
                }
            });
        }

        @Override
        public void jumpNextFlowwork(ChildPaperItemBean childPaperItemBean) {
        }

        @Override
        public void finsheSectionExam(int evaltype, int headIndex) {
            jumpWaitScoreAct();
        }

        @Override
        public void finsheChildPaperExam(String paperId, String childPaperId, boolean b, DialoguePaperItemBean dialoguePaperItemBean) {
        }

        @Override
        public void finsheExam() {
            jumpWaitScoreAct();
        }

        @Override
        public void toastTips(final String toastTips) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UIUtils.showShortToast(toastTips);
                }
            });
        }

        @Override
        public void setSubjectBg(final String subjectBg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setSubjectBg(subjectBg);
                }
            });
        }

        @Override
        public ExamSurfaceView getSurfaceView() {
            // The surface view belongs to the page now shown in the pager.
            return mAdapter.getSurfaceView(mViewPager.getCurrentItem());
        }

        @Override
        public DialoguePaperItemBean getDialogueItemById(String paperId, String childPaperId, String itemId) {
            return null;
        }

        @Override
        public void sectionUploadPointFinshed(int ValuationBase, int currentSectionIndex) {
        }

        @Override
        public void sectionScoreFinshed(ChildPaperItemBean childPaperItemBean) {
        }

        @Override
        public void executePause(ChildPaperItemBean childPaperItemBean) {
        }

        @Override
        public int getCurrPageIndex() {
            return mViewPager.getCurrentItem();
        }
    }
}
