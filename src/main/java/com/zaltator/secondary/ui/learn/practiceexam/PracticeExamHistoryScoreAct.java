/*
 * Shows a finished exam paper's score section by section after syncing the saved answers from the
 * server. onCreate reads the intent, takes ids and a title from one of three source beans (mock
 * set, homework item, mistake record), and finishes early when none is present, when the paper is
 * missing, or when jump type 3 finds this paper already flagged as open. initData resets the paper
 * and starts an answer sync. The sync listener may count new mistakes, then calls initPaperData,
 * which totals the scores and passes them to flushView. flushView fills the list on the UI thread,
 * adjusts the top margin and, for jump type 3 homework, opens the commit tips screen.
 */
package com.zaltator.secondary.ui.learn.practiceexam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.HistoryExamAnswerAdapter;
import com.zaltator.secondary.listener.OnSyncAnswerListener;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.listener.OnViolentItemClickListener;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.HistoryScoreBean;
import com.zaltator.secondary.model.bean.MistakeEntityBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.mistake.MistakeBean;
import com.zaltator.secondary.request.mistake.MistakeUpdateRequest;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.learn.work.WorkRankingAct;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.WorkCommitTipsAct;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.PointUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.RatingbarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史分数
 */
public class PracticeExamHistoryScoreAct extends BaseActivity {

    private ListView mLvHistoryScore;
    private FrameLayout mLayoutTopScore;
    private TextView mTvScore;
    private RatingbarView mRatingbarView;
    private PaperBean mPaperBean;
    private SetMockBean mSetMockBean;
    private HomeworkListItemRes mHomeworkListItemRes;

    /**
     * Filled from whichever source bean initIntent picks; also the key for the open flag kept in
     * EtsUtils.
     */
    public String mPaperId;
    /**
     * These stay null when no source bean arrives; mWorkId is set only from a homework item and
     * decides which sync call initData makes.
     */
    private String mWorkId, mWorkResId, mEngineArea, mCourseType, mExamTitle, mMistakeId;
    /**
     * Defaults to 0 when the extra is absent; the value 3 turns on the open-once check, the
     * mistake update request, new-mistake counting and the commit tips screen.
     */
    private int mJumpType;
    /**
     * mMistakeEntityBean comes from the intent; mNewMistakeEntityBean is filled only after a
     * successful sync with jump type 3.
     */
    private MistakeEntityBean mMistakeEntityBean, mNewMistakeEntityBean = null;

    private LinearLayout mLayoutContent;

    private MistakeBean mMistakeBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_specia_tran_history_score);

        initIntent();

        FileLogUtils.i(LOG_TAG, "onCreate jumpType = " + mJumpType);

        // The checks run in order: a source bean first, then the paper, then the open flag, so the
        // flag is read only when the screen could otherwise show.
        if (mSetMockBean == null && mHomeworkListItemRes == null && mMistakeBean == null) {
            FileLogUtils.i(LOG_TAG, "bean == null");
            finish();
        } else if (mPaperBean == null) {
            FileLogUtils.i(LOG_TAG, "paper == null");
            finish();
        } else if (mJumpType == 3 && EtsUtils.getIsOpenExamHistoryScoreAct(mPaperId)) {

            FileLogUtils.i(LOG_TAG, " PracticeExamHistoryScoreAct is opened ");

            finish();
        } else {

            // The flag is set before the views and data are built, so a later launch with jump
            // type 3 for the same paper id finishes at the check above.
            EtsUtils.setIsOpenExamHistoryScoreAct(mPaperId, true);

            initView();

            initData();
        }
    }

    public void initIntent() {
        Intent intent = getIntent();

        // With no intent every bean stays null, so onCreate finishes at its first check.
        if (intent == null) {
            return;
        }

        mPaperBean = (PaperBean) intent.getSerializableExtra("key_paper_bean");

        mSetMockBean = (SetMockBean) intent.getSerializableExtra("key_set_mock_bean");

        mHomeworkListItemRes = (HomeworkListItemRes) intent.getSerializableExtra("key_homework_item_bean");

        mMistakeBean = (MistakeBean) intent.getSerializableExtra("key_mistake_bean");

        mMistakeEntityBean = (MistakeEntityBean) intent.getSerializableExtra("key_mistake_entity_bean");

        mJumpType = intent.getIntExtra("jump_type_key", 0);

        // Only the first non-null bean is used: a mock set wins over a homework item, and a
        // homework item wins over a mistake record.
        if (mSetMockBean != null) {
            mWorkResId = mSetMockBean.getResId() + "";
            mEngineArea = mSetMockBean.getEngineArea();
            mCourseType = mSetMockBean.getmCourseType();
            mExamTitle = mSetMockBean.getExamTilte();
            mPaperId = mSetMockBean.getId();
        } else if (mHomeworkListItemRes != null) {
            mWorkId = mHomeworkListItemRes.getId();
            mCourseType = mHomeworkListItemRes.getmCourseType();
            mWorkResId = mHomeworkListItemRes.getResource_id();
            mEngineArea = mHomeworkListItemRes.getEngine_area();
            mExamTitle = mHomeworkListItemRes.getName();
            mPaperId = mHomeworkListItemRes.getmPaperId();
        } else if (mMistakeBean != null) {
            // The mistake path sets no work id, so initData takes the general answer sync, and the
            // engine area is the empty string.
            mWorkResId = EtsUtils.getResCurrId() + "";
            mEngineArea = "";
            mCourseType = StringUtils.getErrorHearType();
            mExamTitle = getString(R.string.str_mistake_sweep);
            mPaperId = mMistakeBean.getSetId();
            mMistakeId = mMistakeBean.getId();
        }
    }

    private void initView() {
        initTopBarView("", mExamTitle, "");
        setTopBarTransparentBg();

        mLvHistoryScore = (ListView) this.findViewById(R.id.lv_history_score_list);
        mTvScore = (TextView) this.findViewById(R.id.tv_exam_score);
        mRatingbarView = (RatingbarView) this.findViewById(R.id.rb_exam_percent);
        mLayoutTopScore = (FrameLayout) this.findViewById(R.id.layout_top_score);

        mLayoutContent = (LinearLayout) this.findViewById(R.id.layout_content);

        // A row click opens the answer screen at that row's index.
        mLvHistoryScore.setOnItemClickListener(new OnViolentItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                onHistoryItemClick(position);
            }

        });

        // The ranking icon is shown only for a homework item whose isShowRank returns true.
        if (mHomeworkListItemRes != null && mHomeworkListItemRes.isShowRank()) {
            mIvTopBarRight.setImageResource(R.mipmap.ic_topbar_rank);
            mIvTopBarRight.setVisibility(View.VISIBLE);
            mIvTopBarRight.setOnClickListener(new OnViolentClickListener() {

                @Override
                public void onClick(View v, String tag) {
                    jumpRankingAct();
                }
            });
        }
    }

    private void initData() {

        // The paper is reset before PointUtils is built on it and the sync starts.
        PaperUtils.getInstance().resetPaperInfo(mPaperBean);

        PointUtils pointUtils = new PointUtils(mPaperBean, this, mWorkId, mCourseType, mWorkResId, mEngineArea);

        // An empty work id (mock set or mistake record) uses the general answer sync; a homework
        // item uses the work answer sync with its id.
        if (StringUtils.strEmpty(mWorkId)) {

            pointUtils.syncServcerAnswer(syncAnswerListener, this, mCourseType);
        } else {

            pointUtils.syncServerWorkAnswer(this, mWorkId, syncAnswerListener, true, mCourseType);
        }

        // The mistake update is sent right after the sync starts, without waiting for its result.
        updateMistake();

    }

    public void updateMistake() {
        // Only jump type 3 sends the request; sync 0 and type 1 are passed as they stand, along
        // with whichever ids initIntent filled.
        if (mJumpType == 3) {

            MistakeUpdateRequest request = new MistakeUpdateRequest(this);

            request.setSync(0);
            request.setType(1);
            request.setMistakeId(mMistakeId);

            request.setHomeworkId(mWorkId);
            request.setSetId(mPaperId);
            request.setResourceId(mWorkResId);

            request.sendPostRequest();
        }
    }

    /**
     * The row position becomes the selected answer index and the jump type sent on is 5; the
     * mistake bean is not passed along.
     */
    private void onHistoryItemClick(int position) {
        Intent intent = new Intent(this, PracticeExamAnswerAct.class);
        intent.putExtra("select_answer_index", position);
        intent.putExtra("key_set_mock_bean", mSetMockBean);
        intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
        intent.putExtra("jump_type_key", 5);
        intent.putExtra("key_paper_bean", mPaperBean);
        startActivity(intent);
    }

    /**
     * Example: a section whose items have max scores 10 and 5 and whose answers score 4 and 3
     * gives 15 max and 7 earned; with a second section at 20 and 12 the totals are 35 and 19. An
     * item with no history answers still adds its max score but nothing to the earned score.
     */
    private void initPaperData(PaperBean paperBean) {
        final List<HistoryScoreBean> historyData = new ArrayList<HistoryScoreBean>();
        float curAllScore = 0f;
        float maxAllScore = 0f;
        if (paperBean != null) {
            for (SectionBean sectionBean : paperBean.getmSectionBeanList()) {

                HistoryScoreBean historyScoreBean = new HistoryScoreBean();
                float itemCurScore = 0f;
                float itemMaxScore = 0f;
                for (SectionItemBean sectionItemBean : sectionBean.getmSectionItemBean()) {
                    itemMaxScore += sectionItemBean.getmMaxScore();
                    if (sectionItemBean.getmHistoryAnswerBeanList() != null) {
                        for (AnswerBean answerBean : sectionItemBean.getmHistoryAnswerBeanList()) {
                            float tempScore = StringUtils.parseFloat(answerBean.getmCurrScore(), 2);
                            // The parsed score is written back into the answer so that later
                            // readers of the paper see the same value that was summed.
                            answerBean.setmCurrScore(tempScore);
                            itemCurScore += tempScore;
                        }
                    }
                }
                historyScoreBean.setSectionName(sectionBean.getmCaption());
                historyScoreBean.setSectionMaxScore(itemMaxScore);
                historyScoreBean.setSectionCurScore(itemCurScore);

                historyData.add(historyScoreBean);
            }
        }

        // A null paper leaves the list empty, so both totals stay 0.
        for (HistoryScoreBean scoreBean : historyData) {
            maxAllScore += scoreBean.getSectionMaxScore();
            curAllScore += scoreBean.getSectionCurScore();
        }
        final float curScore = curAllScore;
        final float maxScore = maxAllScore;

        flushView(historyData, maxScore, curScore);
    }

    private void flushView(final List<HistoryScoreBean> historyData, final float maxScore, final float curScore) {
        // The views are changed inside a Runnable handed to UIUtils.runUiThread, because this code
        // runs from the sync callback.
        UIUtils.runUiThread(new Runnable() {

            @Override
            public void run() {
                HistoryExamAnswerAdapter adapter = new HistoryExamAnswerAdapter(historyData);
                mLvHistoryScore.setAdapter(adapter);
                String score = "获得" + StringUtils.removeLastZero(curScore, 2) + "分";
                mTvScore.setText(score);
                mRatingbarView.setProg(maxScore, curScore);
                adapter.notifyDataSetChanged();

                // This must follow setAdapter, since getTotalHeight reads the row count from the
                // list's adapter.
                setTopMargin();

                jumpWorkComitTipsAct();

            }
        });

    }

    private void jumpWorkComitTipsAct() {
        // The tips screen opens only for jump type 3 homework and only while this activity is in
        // the foreground.
        if (mJumpType == 3 && !StringUtils.strEmpty(mWorkId) && UIUtils.isActForeground(this)) {
            Intent intent = new Intent(PracticeExamHistoryScoreAct.this, WorkCommitTipsAct.class);
            intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
            startActivity(intent);
            PracticeExamHistoryScoreAct.this.overridePendingTransition(R.anim.dlg_bottom_in, R.anim.push_bottom_out);
        }
    }

    private void jumpRankingAct() {
        Intent intent = new Intent(this, WorkRankingAct.class);
        intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
        startActivity(intent);
    }

    @Override
    public void back() {
        // The caller gets back the jump type it sent, with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("jump_type_key", mJumpType);
        this.setResult(RESULT_OK, intent);

        super.back();
    }

    public void setTopMargin() {
        // This is an estimate from a fixed row height, not a measured list height.
        int height = getTotalHeight(mLvHistoryScore);// ListView的高度

        // A measure spec of 0 is UNSPECIFIED, so the score block reports its natural height.
        mLayoutTopScore.measure(0, 0);
        int topHeight = mLayoutTopScore.getMeasuredHeight();// 分数布局的高度

        int screenHeight = DisplayUtils.getDisplayHeight();
        int statusBarHeight = DisplayUtils.getSystemStatusBarHeight(this);

        int topBarHeight = DisplayUtils.dp2Px(81);// 默认总边距

        int topMargin = 0;

        // 剩余空间的一半作为内容区的额外上边距
        if (height > 0 && topHeight > 0) {
            // Example at density 3: screen 1920, status bar 60, score block 400, list 400, 81dp =
            // 243 and 20dp = 60 leave 757, so topMargin is 378 and the final margin is 45 + 378 =
            // 423. When the list or score block measures 0, or the space is negative, only the
            // 15dp base margin is applied.
            topMargin = screenHeight - statusBarHeight - topHeight - height - topBarHeight - DisplayUtils.dp2Px(20);
            if (topMargin > 0) {
                topMargin = topMargin / 2;
            } else {
                topMargin = 0;
            }
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLayoutContent.getLayoutParams();
        layoutParams.topMargin = DisplayUtils.dp2Px(15) + topMargin;
        mLayoutContent.setLayoutParams(layoutParams);
    }

    /**
     * 计算ListView的总高度
     */
    private int getTotalHeight(ListView listview) {

        // Each row counts as 44dp, plus one divider between each pair of rows; at density 2, three
        // rows with 1 px dividers give 264 + 2 = 266.
        int totalHeight = 0;

        if (listview != null) {

            try {
                // Any other adapter type throws at this cast, and the catch then returns 0, so
                // setTopMargin adds no extra margin.
                HistoryExamAnswerAdapter adapter = (HistoryExamAnswerAdapter) listview
                        .getAdapter();
                if (adapter != null) {
                    int count = adapter.getCount();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {

                            totalHeight += DisplayUtils.dp2Px(44);
                        }
                        totalHeight = totalHeight
                                + (listview.getDividerHeight() * (count - 1));
                    }
                }

            } catch (Exception e) {
                totalHeight = 0;
            }

        }
        return totalHeight;
    }

    /**
     * The listener always ends in initPaperData, whether the sync succeeded or not.
     */
    private OnSyncAnswerListener syncAnswerListener = new OnSyncAnswerListener() {
        @Override
        public void onResult(boolean isOk) {
            // A new mistake set is computed only after a successful sync with jump type 3.
            if (isOk && mJumpType == 3) {

                // 获取新错题
                mNewMistakeEntityBean = PaperUtils.getInstance().getNewMistakeEntityBean(mPaperBean,
                        mMistakeEntityBean);

                FileLogUtils.i(LOG_TAG, "onResult  = " + JsonUtils.toJson(mMistakeEntityBean)
                        + "\n " + JsonUtils.toJson(mNewMistakeEntityBean));

                // Counting and the toast run only when the screen was not opened from a mistake
                // record, so an empty mistake id marks a fresh homework or mock attempt.
                if (StringUtils.strEmpty(mMistakeId)) {
                    int count = PaperUtils.getInstance().countNewMistake(mMistakeEntityBean, mNewMistakeEntityBean);
                    FileLogUtils.i(LOG_TAG, "onResult count = " + count);

                    if (count > 0) {
                        UIUtils.showShortToast(getString(R.string.str_mistake_add_tip, count + ""));

                        // The guide flags are set only the first time new mistakes are found,
                        // because the have-shown flag stays true afterwards.
                        if (!EtsUtils.getHaveShowMistakeGuide()) {
                            EtsUtils.setHaveShowMistakeGuide(true);
                            EtsUtils.setShowMistakeGuide(true);
                        }
                    }
                }
            }
            // The score view is built from the paper as it stands, so a failed sync still shows
            // the scores already in the paper.
            initPaperData(mPaperBean);
        }
    };
}
