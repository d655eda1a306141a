/*
 * Shows a scored answer sheet for one paper, with one pager page per section. The intent supplies
 * a mock-exam, homework or mistake-record bean, and that bean decides which ids and course type
 * are used. initData either syncs answers first, in which case syncAnswerListener builds the
 * pages, or builds them directly from the paper. initPaperData turns each SectionBean into a
 * HistoryScoreAnswerBean carrying a JSON-style answer string for the page's web view, and
 * flushView hands the list to the adapter on the UI thread. Pages whose scoring XML is missing may
 * download it and reload just that page via updateView. MyAnswerHelper, passed to the adapter,
 * plays audio and drives the top-bar buttons through the shared mAudioPlayHelper, which onStop
 * stops and onDestroy releases.
 */
package com.zaltator.secondary.ui.learn.practiceexam;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.AnswerVpAdapter;
import com.zaltator.secondary.listener.OnSyncAnswerListener;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.logic.AudioPlayHelper;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.HistoryScoreAnswerBean;
import com.zaltator.secondary.model.bean.MistakeEntityBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.event.DownloadXmlFininshedEvent;
import com.zaltator.secondary.model.event.MistakeUpdateEvent;
import com.zaltator.secondary.model.event.RecordExpiredEvent;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.downloadfile.DownloadFileHelper;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.mistake.MistakeBean;
import com.zaltator.secondary.request.mistake.MistakeSummaryRequest;
import com.zaltator.secondary.request.mistake.MistakeSummaryRes;
import com.zaltator.secondary.request.mistake.MistakeUpdateRequest;
import com.zaltator.secondary.request.mistake.MistakeUpdateRes;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.common.MulitAnswerTipsAct;
import com.zaltator.secondary.ui.learn.helper.PracticeAnswerHelper;
import com.zaltator.secondary.ui.learn.work.WorkRankingAct;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.WorkCommitTipsAct;
import com.zaltator.secondary.utils.DateUtils;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileConstantUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.PointUtils;
import com.zaltator.secondary.utils.SchemaUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.AnswerViewPager;
import com.zaltator.secondary.widget.webview.AnswerWebView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 练习测试 或 作业 或 错题详情的 答案展示页
 */
public class PracticeExamAnswerAct extends BaseActivity {

    /**
     * Holds one page per section. getCurView locates an attached page by the int tag stored under
     * the R.layout.item_answer key.
     */
    private AnswerViewPager mAnswerViewPager;
    private AnswerVpAdapter mAnswerVpAdapter;

    /**
     * The same list object is given to mAnswerVpAdapter in initView. flushView clears and refills
     * it rather than reassigning it, then notifies the adapter.
     */
    private List<HistoryScoreAnswerBean> mScoreAnswerData;//存储评分答案数据
    private RelativeLayout mLayoutMistakeInfo;
    private TextView mTvMistakeType, mTvMistakeTime;

    private PaperBean mPaperBean;
    private String mCourseType;
    private String mWorkId;
    private String mWorkResId;//资源id
    private String mEngineArea;
    private String mExamTitle;//二级的考试title

    private AudioPlayHelper mAudioPlayHelper;

    private PracticeAnswerHelper mHelper;
    /**
     * Read from the intent with 0 as the default. Value 3 enables the duplicate-open check, the
     * mistake update request and the homework commit tips. Value 5 skips the answer sync for
     * non-mistake papers.
     */
    private int mJumpType;
    /**
     * Updated only by onPageSelected and read by hiddenPlayIcon, so it names the page whose play
     * icon gets reset.
     */
    private int mSelectPagerIndex = 0;//默认选中0
    /**
     * Page shown after each build of the page list in flushView. A value outside the list's range
     * leaves the title unchanged.
     */
    private int mJumpSelectPageIndex = 0;//默认选中0

    private HomeworkListItemRes mHomeworkListItemRes;

    private MistakeBean mMistakeBean;//错题本明细
    private String mPaperId;//模考是SetMockBean的id，作业是paperId，错题本是setId
    private String mMistakeId;//如果mMistakeId不为空,表示是错题测试的计算
    private MistakeEntityBean mMistakeEntityBean;//错题测试的问题Bean

    /**
     * Result of comparing the paper's scores against mMistakeEntityBean. It is computed only when
     * mJumpType is 3.
     */
    private MistakeEntityBean mNewMistakeEntityBean = null;//重新算分后的错题结构Bean

    private SetMockBean mSetMockBean;//模考传递数据的bean

    /**
     * initIntent must run before the checks below, because they read the fields it fills. The
     * activity closes when no source bean was passed or when the paper is missing. For jump type
     * 3, a per-paper flag stops a second copy of this screen from opening for the same mPaperId.
     * The flag is set to true before any view is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_answer);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);

        initIntent();
        FileLogUtils.i(LOG_TAG, "onCreate jumpType = " + mJumpType);
        if (mSetMockBean == null && mHomeworkListItemRes == null && mMistakeBean == null) {
            FileLogUtils.i(LOG_TAG, "bean == null");
            finish();
            return;
        }

        if (mPaperBean == null) {
            FileLogUtils.i(LOG_TAG, "paper == null");
            finish();
            return;
        }

        if (mJumpType == 3 && EtsUtils.getIsOpenExamHistoryScoreAct(mPaperId)) {
            //防止重复打开
            FileLogUtils.i(LOG_TAG, " PracticeExamHistoryScoreAct is opened ");
            finish();
            return;
        }
        EtsUtils.setIsOpenExamHistoryScoreAct(mPaperId, true);
        initView();
        initData();
    }

    /**
     * Source beans are checked in a fixed order: mock bean first, then homework, then mistake.
     * When several are present, only the first one found fills the ids. mWorkId is set only for
     * homework, and mMistakeId only for a mistake record, so those two fields decide later
     * branches. The audio helper and mHelper are created even when the intent is null.
     */
    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mPaperBean = (PaperBean) intent.getSerializableExtra("key_paper_bean");
            mSetMockBean = (SetMockBean) intent.getSerializableExtra("key_set_mock_bean");
            mHomeworkListItemRes = (HomeworkListItemRes) intent.getSerializableExtra("key_homework_item_bean");
            mMistakeBean = (MistakeBean) intent.getSerializableExtra("key_mistake_bean");
            mMistakeEntityBean = (MistakeEntityBean) intent.getSerializableExtra("key_mistake_entity_bean");
            mJumpType = intent.getIntExtra("jump_type_key", 0);

            mJumpSelectPageIndex = intent.getIntExtra("select_answer_index", 0);

            if (mSetMockBean != null) {
                // Concatenating with an empty string turns the resource id into a String.
                mWorkResId = mSetMockBean.getResId() + "";
                mEngineArea = mSetMockBean.getEngineArea();
                mCourseType = mSetMockBean.getmCourseType();
                // Left empty here because the pager replaces it with the selected section's
                // caption. The mistake branch instead keeps a fixed title.
                mExamTitle = "";
                mPaperId = mSetMockBean.getId();
            } else if (mHomeworkListItemRes != null) {
                mWorkId = mHomeworkListItemRes.getId();
                mCourseType = mHomeworkListItemRes.getmCourseType();
                mWorkResId = mHomeworkListItemRes.getResource_id();
                mEngineArea = mHomeworkListItemRes.getEngine_area();
                mExamTitle = "";
                mPaperId = mHomeworkListItemRes.getmPaperId();
            } else if (mMistakeBean != null) {
                mWorkResId = EtsUtils.getResCurrId() + "";
                mEngineArea = "";
                mCourseType = StringUtils.getErrorHearType();
                mExamTitle = getString(R.string.str_mistake_sweep);
                mPaperId = mMistakeBean.getSetId();
                mMistakeId = mMistakeBean.getId();
            }
        }
        mAudioPlayHelper = AudioPlayHelper.getInstance();
        mHelper = new MyAnswerHelper();
    }

    /**
     * The adapter receives the shared list and mHelper, so page callbacks come back to this
     * activity. Hidden-order data is applied only when a mistake entity bean was passed.
     */
    private void initView() {
        initTopBarView("", "", "");
        mLayoutMistakeInfo = (RelativeLayout) findViewById(R.id.layout_mistake_info);
        mTvMistakeType = (TextView) findViewById(R.id.tv_mistake_type);
        mTvMistakeTime = (TextView) findViewById(R.id.tv_mistake_time);

        mAnswerViewPager = (AnswerViewPager) findViewById(R.id.avp_content);
        mScoreAnswerData = new ArrayList();
        mAnswerVpAdapter = new AnswerVpAdapter(this, mScoreAnswerData, mHelper);
        if (mMistakeEntityBean != null) {
            mAnswerVpAdapter.setHideOrderData(mMistakeEntityBean.getOrderHideData());
        }

        mAnswerViewPager.setAdapter(mAnswerVpAdapter);

        mAnswerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mSelectPagerIndex = position;
                if (mScoreAnswerData != null && mSelectPagerIndex < mScoreAnswerData.size()) {
                    if (StringUtils.strEmpty(mMistakeId)) {
                        mExamTitle = mScoreAnswerData.get(mSelectPagerIndex).getSectionName();
                    }
                }
                initTopBarView("", mExamTitle, "");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    /**
     * There are four paths. First, no mistake id and jump type other than 5: reset the paper, then
     * sync the answers, using the homework-specific call when mWorkId is set; syncAnswerListener
     * builds the pages. Second, jump type 5: build the pages straight from the paper as passed.
     * Third, mistake id with jump type 3: build the pages, send the update, and toast whether the
     * retest cleared the mistakes. Fourth, any other mistake case: parse the record's score detail
     * into the paper, then build the pages and show the mistake info strip.
     */
    private void initData() {
        // Hidden by default. Only the mistake-detail branch below makes it visible again.
        mLayoutMistakeInfo.setVisibility(View.GONE);
        PointUtils pointUtils = new PointUtils(mPaperBean, this, mWorkId, mCourseType, mWorkResId, mEngineArea);

        if (StringUtils.strEmpty(mMistakeId)) {

            if (mJumpType != 5) {
                PaperUtils.getInstance().resetPaperInfo(mPaperBean);
                if (StringUtils.strEmpty(mWorkId)) {
                    pointUtils.syncServcerAnswer(syncAnswerListener, this, mCourseType);
                } else {
                    //作业答案，需要重新同步一下
                    pointUtils.syncServerWorkAnswer(this, mWorkId, syncAnswerListener, true, mCourseType);
                }
            } else {
                initPaperData(mPaperBean);
            }
            // Called in both non-mistake branches. It sends a request only when mJumpType is 3.
            updateMistake();
        } else {
            //错题测试或详情的逻辑
            if (mJumpType == 3) {
                //初始化错题测试历史记录数据
                initPaperData(mPaperBean);
                updateMistake();
                mNewMistakeEntityBean = PaperUtils.getInstance().getNewMistakeEntityBean(mPaperBean, mMistakeEntityBean);
                // Based on mNewMistakeEntityBean, which was just computed from the paper as passed
                // in the intent, because this branch does no sync.
                boolean isSweepOk = PaperUtils.getInstance().isSweepSuccess(mNewMistakeEntityBean);
                FileLogUtils.i(LOG_TAG, "initData isSweepOk = " + isSweepOk);
                UIUtils.showShortToast(isSweepOk ? getString(R.string.str_mistake_sweep_ok) : getString(R.string.str_mistake_sweep_fail));
            } else {
                //错题详情，重新解析评分数据
                PaperUtils.getInstance().resetPaperInfo(mPaperBean);
                // The record's stored score detail is loaded into the freshly reset paper before
                // initPaperData reads it.
                pointUtils.dealScoreDetailListData(mMistakeBean.getScoreDetail(), mCourseType, true);
                initPaperData(mPaperBean);
                mLayoutMistakeInfo.setVisibility(View.VISIBLE);
                mExamTitle = getString(R.string.str_mistake_detail);
                setTopBarTitle(mExamTitle);
                mTvMistakeType.setText(mMistakeBean.getQuestionType());
                mTvMistakeTime.setText(DateUtils.getDateHyphenStr(mMistakeBean.getUpdateTime()));
            }
        }
    }

    /**
     * Runs only for jump type 3. The sync flag comes from whether a mistake id exists, and the ids
     * sent depend on the source bean, so any of them may be null. A success with a correctCount
     * above zero triggers refreshMistakeNum. Failures are not handled here.
     */
    public void updateMistake() {
        if (mJumpType == 3) {
            MistakeUpdateRequest request = new MistakeUpdateRequest(this);
            request.setSync(StringUtils.strEmpty(mMistakeId) ? 0 : 1);//0是新增，1是编辑
            request.setType(1);
            request.setMistakeId(mMistakeId);
            request.setHomeworkId(mWorkId);
            request.setSetId(mPaperId);
            request.setResourceId(mWorkResId);
            request.setUiDataListener(new UIDataListener<MistakeUpdateRes>() {
                @Override
                public void onSuccess(MistakeUpdateRes data) {
                    if (data.getCorrectCount() > 0) {
                        refreshMistakeNum();
                    }
                }
            });
            request.sendPostRequest();
        }
    }

    /**
     * onResult always ends in initPaperData, whether or not the sync succeeded, so pages are built
     * from whatever the paper holds. New mistakes are compared and counted only when the sync
     * succeeded, jump type is 3, and this is not a mistake retest (mMistakeId is empty).
     */
    private OnSyncAnswerListener syncAnswerListener = new OnSyncAnswerListener() {
        @Override
        public void onResult(boolean isOk) {
            if (isOk && mJumpType == 3) {
                mNewMistakeEntityBean = PaperUtils.getInstance().getNewMistakeEntityBean(mPaperBean, mMistakeEntityBean);
                FileLogUtils.i(LOG_TAG, "onResult  = " + JsonUtils.toJson(mMistakeEntityBean) + "\n " +
                        JsonUtils.toJson(mNewMistakeEntityBean));
                //统计新增错题
                if (StringUtils.strEmpty(mMistakeId)) {
                    int count = PaperUtils.getInstance().countNewMistake(mMistakeEntityBean, mNewMistakeEntityBean);
                    FileLogUtils.i(LOG_TAG, "onResult count = " + count);
                    if (count > 0) {
                        UIUtils.showShortToast(getString(R.string.str_mistake_add_tip, "" + count));
                        // The guide flags are set the first time new mistakes are found and never
                        // again, because the first flag stays true.
                        if (!EtsUtils.getHaveShowMistakeGuide()) {
                            EtsUtils.setHaveShowMistakeGuide(true);
                            EtsUtils.setShowMistakeGuide(true);
                        }
                    }
                }
            }
            initPaperData(mPaperBean);
        }
    };

    /**
     * For each section, the max scores of all items are summed, the current scores of all their
     * answers are summed, and the answers are collected. A JSON array string for the web view is
     * also built. Choice categories emit quoted score fields plus the standard and user answers,
     * and their number comes from getAnswerId. Other categories emit the scores as bare numbers.
     * The final list goes to flushView, which selects mJumpSelectPageIndex.
     */
    public void initPaperData(final PaperBean paperBean) {
        final List<HistoryScoreAnswerBean> historyData = new ArrayList();
        int index = 0;
        // With a null paper the list stays empty, and flushView then clears the pager.
        if (paperBean != null) {
            SectionItemBean sectionItemBean;
            List<SectionBean> sectionHistoryList = paperBean.getmSectionBeanList();
            for (SectionBean sectionBean : sectionHistoryList) {
                List<AnswerBean> tempAnswerData = new ArrayList<>();
                HistoryScoreAnswerBean scoreAnswerBean = new HistoryScoreAnswerBean();
                scoreAnswerBean.setNewStruct(sectionBean.isNewStruct());
                float itemCurScore = 0;
                float itemMaxScore = 0;
                String category = sectionBean.getmCategory();
                StringBuilder builder = new StringBuilder("[");
                List<SectionItemBean> list = sectionBean.getmSectionItemBean();
                // The section-level setters run once per item, so the XML path and item info of
                // the last item in the list win. A section with no items never gets them set.
                for (int i = 0; i < list.size(); i++) {
                    sectionItemBean = list.get(i);
                    scoreAnswerBean.setPaperId(paperBean.getmId());
                    scoreAnswerBean.setSectionCategory(category);
                    scoreAnswerBean.setSectionName(sectionBean.getmCaption());
                    scoreAnswerBean.setSectionXmlPath(sectionItemBean.getmResXmlPath());
                    scoreAnswerBean.setCourseType(mCourseType);
                    scoreAnswerBean.setItemInfo(sectionItemBean.getFileName(), sectionItemBean.getExamInfo());
                    itemMaxScore += sectionItemBean.getmMaxScore();
                    List<AnswerBean> answerBeanList = sectionItemBean.getmHistoryAnswerBeanList();
                    if (answerBeanList != null && answerBeanList.size() > 0) {
                        tempAnswerData.addAll(answerBeanList);
                        for (AnswerBean answerBean : answerBeanList) {
                            float tempScore = StringUtils.parseFloat(answerBean.getmCurrScore(), 2);
                            // The normalised value is written back so the answer bean and the
                            // section total agree. dealFillInBlanks later compares this stored
                            // score with zero.
                            answerBean.setmCurrScore(tempScore);
                            itemCurScore += tempScore;
                            String score = StringUtils.removeLastZero(tempScore, 2);
                            String allScore = StringUtils.removeLastZero(answerBean.getmMaxScore(), 2);
                            String useAnswer = answerBean.getmAnswer();
                            String stander_ans = answerBean.getmExamAnswer();
                            String answerId = answerBean.getmId();

                            String answer;
                            if (SchemaUtils.isChooseAnswer(category)) {//选择题
                                answerId = getAnswerId(answerId);
                                answer = "{\"number\":\"" + answerId
                                        + "\",\"score\":\"" + score
                                        + "\",\"all_score\":\"" + allScore
                                        + "\",\"stander_ans\":\"" + stander_ans
                                        + "\",\"user_ans\":\"" + useAnswer + "\"}";
                            } else {
                                answer = "{\"number\":\"" + answerId
                                        + "\",\"score\":" + score
                                        + ",\"all_score\":" + allScore + "}";
                            }
                            // Each entry is followed by a comma, so the closing step below must
                            // replace the last comma rather than append to it.
                            builder.append(answer).append(",");
                        }
                    }
                }

                // Worked example: with two entries the builder holds "[{..},{..}," and the final
                // comma becomes "]". With no answers it holds only "[", so "]" is appended, giving
                // "[]".
                if (builder.length() > 1) {
                    builder.setCharAt(builder.length() - 1, ']');
                } else {
                    builder.append("]");
                }
                scoreAnswerBean.setSectionMaxScore(itemMaxScore);
                scoreAnswerBean.setSectionCurScore(itemCurScore);
                scoreAnswerBean.setSectionWebAnswer(builder.toString());
                scoreAnswerBean.setAnswerData(tempAnswerData);

                // For fill-in-the-blank sections, this replaces the web answer just built.
                dealFillInBlanks(scoreAnswerBean);
                // index counts sections in list order. checkScoreText uses it to reload the
                // matching page after a download, so it must track the position in historyData.
                checkScoreText(scoreAnswerBean, sectionBean, index);
                index++;
                historyData.add(scoreAnswerBean);
            }
        }
        flushView(historyData, mJumpSelectPageIndex);
    }

    /**
     * Runs on the UI thread. The right top-bar icons are reset to hidden here, and the adapter can
     * turn the multi-dimension one back on through showRightTopBar. The page is selected without
     * animation, and the commit tips screen is checked after the data swap.
     */
    private void flushView(final List<HistoryScoreAnswerBean> historyData, final int selectPageIndex) {
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                if (selectPageIndex >= 0 && selectPageIndex < historyData.size()) {
                    if (StringUtils.strEmpty(mMistakeId)) {
                        mExamTitle = historyData.get(selectPageIndex).getSectionName();
                    }
                }
                initTopBarRightView(false, false);

                mScoreAnswerData.clear();
                mScoreAnswerData.addAll(historyData);
                mAnswerVpAdapter.notifyDataSetChanged();

                mAnswerViewPager.setCurrentItem(selectPageIndex, false);
                jumpWorkComitTipsAct();
            }
        });
    }

    /**
     * Fires only for a homework opened with jump type 3, and only while this activity is in the
     * foreground. It reuses the homework bean as the tips screen's extra.
     */
    private void jumpWorkComitTipsAct() {
        if (mJumpType == 3 &&
                !StringUtils.strEmpty(mWorkId) && UIUtils.isActForeground(this)) {
            Intent intent = new Intent(this, WorkCommitTipsAct.class);
            intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
            startActivity(intent);
            overridePendingTransition(R.anim.dlg_bottom_in, R.anim.push_bottom_out);
        }
    }

    /**
     * Example for a blank answer with id "3_1_2": its blanks entry uses id "3_2", and isCorrect is
     * true when the score is above zero. The whole section then becomes one web-answer entry. Its
     * number is "3" for the new structure and "3_1" otherwise, both taken from the first answer's
     * id, with section totals as quoted strings. With no answers, both strings become "[]".
     */
    private void dealFillInBlanks(HistoryScoreAnswerBean scoreAnswerBean) {
        if (SchemaUtils.isFillInTheBlanks(scoreAnswerBean.getSectionCategory())) {
            List<AnswerBean> answerData = scoreAnswerBean.getAnswerData();
            if (answerData != null && answerData.size() > 0) {
                StringBuilder buffer = new StringBuilder("[");
                for (AnswerBean answerBean : answerData) {
                    String[] arr = answerBean.getmId().split("_");
                    String id = answerBean.getmId();
                    // Ids that do not split into exactly three parts are used unchanged.
                    if (arr.length == 3) {
                        id = arr[0] + "_" + arr[2];
                    }

                    String answer = "{'id':'" + id
                            + "','answer':'" + StringUtils.replaceAnswerSpecCharacter(answerBean.getmAnswer())
                            + "','isCorrect':" + (answerBean.getmCurrScore() > 0) + "},";
                    buffer.append(answer);
                }
                // answerData is non-empty here, so the buffer ends with a comma, and that comma
                // becomes "]".
                buffer.setCharAt(buffer.length() - 1, ']');

                String[] arr = answerData.get(0).getmId().split("_");
                String answer = "[{\"number\":\"" + (scoreAnswerBean.isNewStruct() ? arr[0] : (arr[0] + "_" + arr[1]))
                        + "\",\"score\":\"" + StringUtils.removeLastZero(scoreAnswerBean.getSectionCurScore(), 2)
                        + "\",\"all_score\":\"" + StringUtils.removeLastZero(scoreAnswerBean.getSectionMaxScore(), 2) + "\"}]";

                scoreAnswerBean.setSectionWebAnswer(answer);
                scoreAnswerBean.setSectionBlanksAnswer(buffer.toString());
            } else {
                scoreAnswerBean.setSectionWebAnswer("[]");
                scoreAnswerBean.setSectionBlanksAnswer("[]");
            }
        }
    }

    /**
     * Example: "5_2_1" becomes "choose_5_1", keeping parts one and three. A null or empty id, or
     * one with fewer than three underscore parts, gives "". Any parts after the third are dropped.
     */
    private String getAnswerId(String id) {
        if (StringUtils.strEmpty(id)) {
            return "";
        }

        String arr[] = id.split("_");
        if (arr.length < 3) {
            return "";
        }
        return "choose_" + arr[0] + "_" + arr[2];
    }

    /**
     * Only sections whose course and category need XML are handled, and they are flagged to show
     * multi-dimension info. The first sub-item of the section supplies the operId and the network
     * XML path. A local XML file is preferred. Otherwise the existing section path is kept if that
     * file exists. As a last resort the network XML is downloaded into the local XML directory,
     * and page index is reloaded when the response arrives.
     */
    public void checkScoreText(final HistoryScoreAnswerBean scoreAnswerBean, SectionBean sectionBean, final int index) {
        if (StringUtils.isNeedParseXml(scoreAnswerBean.getCourseType(), scoreAnswerBean.getSectionCategory())) {
            scoreAnswerBean.setShowMultiDimension(true);
            FileLogUtils.i(LOG_TAG, "checkScoreText : begin");
            String localXmlName = scoreAnswerBean.getLocalXmlName();
            if (!StringUtils.strEmpty(localXmlName)) {
                SectionItemBean sectionItemBean = null;
                for (SectionItemBean temp : sectionBean.getmSectionItemBean()) {
                    if (SchemaUtils.isSubItem(temp.getmCaption())) {
                        sectionItemBean = temp;
                        break;
                    }
                }
                if (sectionItemBean == null) {
                    FileLogUtils.i(LOG_TAG, "checkScoreText sectionItemBean == null");
                    // Returning here leaves the operId and the XML path as initPaperData set them.
                    return;
                }
                scoreAnswerBean.setOperId(sectionItemBean.getmOperId());
                File mXmlFile = new File(scoreAnswerBean.getLocalXmlPath());
                if (mXmlFile.exists()) {
                    FileLogUtils.i(LOG_TAG, "checkScoreText mXmlFile is exists");
                    scoreAnswerBean.setSectionXmlPath(mXmlFile.getAbsolutePath());
                } else {
                    File tempXmlFile = new File(scoreAnswerBean.getSectionXmlPath());//本地xml不存在时从网络下载
                    if (!tempXmlFile.exists()) {//下载xml资源文件
                        String netXmlPath = sectionItemBean.getmNetResXmlPath();
                        FileLogUtils.i(LOG_TAG, "checkScoreText netXmlPath = " + netXmlPath);
                        if (!StringUtils.strEmpty(netXmlPath) && StringUtils.isUrl(netXmlPath)) {
                            if (netXmlPath.endsWith(".xml")) {
                                // Takes the text after the last slash, for example q1.xml for a
                                // path ending /b/q1.xml.
                                String netXmlName = netXmlPath.substring(netXmlPath.lastIndexOf("/") + 1);
                                String xmlFileDir = scoreAnswerBean.getLocalXmlDir();
                                // The path is pointed at the file the download is expected to
                                // produce before the download finishes. onFailure is empty, so a
                                // failed download leaves the path on a missing file.
                                scoreAnswerBean.setSectionXmlPath(xmlFileDir + File.separator + netXmlName);
                                FileLogUtils.i(LOG_TAG, "checkScoreText xmlFileDir = " + xmlFileDir);
                                DownloadFileHelper.getInstance().downloadFileWithoutToast(netXmlPath, xmlFileDir, new DownloadFileHelper.DownloadFileListener() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onProgress(long mDownloaded, long mCurrentSize) {
                                    }

                                    @Override
                                    public void onFailure(String error) {
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        FileLogUtils.i(LOG_TAG, "checkScoreText updateView i = " + index);
                                        updateView(index);
                                    }
                                });
                            }
                        }
                    }
                }
            } else {
                FileLogUtils.i(LOG_TAG, "checkScoreText localXmlName == null");
            }
        }
    }


    /**
     * Finds the first page whose local XML name equals the finished download's name and reloads
     * only that page. An empty name is ignored. Any exception during the scan is printed and
     * dropped.
     */
    public void onEvent(DownloadXmlFininshedEvent event) {
        String urlName = event.getUrlName();
        if (!StringUtils.strEmpty(urlName)) {
            try {
                for (int i = 0; i < mScoreAnswerData.size(); i++) {
                    HistoryScoreAnswerBean scoreAnswerBean = mScoreAnswerData.get(i);
                    if (TextUtils.equals(scoreAnswerBean.getLocalXmlName(), urlName)) {
                        FileLogUtils.i(LOG_TAG, "downloadXml updateView i = " + i);
                        updateView(i);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posted to the UI thread. The upper-bound check is an index at most size minus one. A page
     * that is not currently a pager child gives a null view and is skipped.
     */
    public void updateView(final int index) {
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                if (mScoreAnswerData != null && index <= (mScoreAnswerData.size() - 1)) {
                    View curView = getCurView(index);
                    if (curView != null) {
                        mAnswerVpAdapter.loadView(curView, index);
                    }
                }
            }
        });
    }

    /**
     * Only pages the ViewPager currently holds as children are searched. The result is null when
     * none carries the requested position tag, or when the pager is null.
     */
    public View getCurView(int position) {
        if (mAnswerViewPager != null) {
            int childCount = mAnswerViewPager.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = mAnswerViewPager.getChildAt(i);
                if (childAt != null) {
                    if (position == ((int) childAt.getTag(R.layout.item_answer))) {
                        return childAt;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Ranking shows only for a homework with ranking enabled whose paper has exactly one section.
     * With both the multi-dimension and ranking buttons on, ranking moves to the second slot. With
     * one of them on, it takes the first slot. With neither, both slots are hidden. The title
     * width is the screen width less 100dp, and another 92dp when both buttons show; for example,
     * on a 360dp-wide screen that gives 260dp, or 168dp.
     */
    private void initTopBarRightView(boolean showMultiDimension, boolean showStandard) {
        boolean showRank = (mPaperBean != null && mPaperBean.getmSectionBeanList().size() == 1) && (mHomeworkListItemRes != null && mHomeworkListItemRes.isShowRank());
        FileLogUtils.i(LOG_TAG, "initTopBarRightView showMultiDimension = "
                + showMultiDimension + " , showRank = " + showRank);
        if (showMultiDimension && showRank) {
            mIvTopBarRightSecond.setImageResource(R.mipmap.ic_topbar_rank);
            mIvTopBarRightSecond.setVisibility(View.VISIBLE);
            setRankListener(mIvTopBarRightSecond);
            mIvTopBarRight.setVisibility(View.VISIBLE);
            mIvTopBarRight.setImageResource(R.drawable.selector_question_gray);
            setMultiDimensionListener(mIvTopBarRight, showStandard);
        } else if (showMultiDimension) {
            mIvTopBarRightSecond.setVisibility(View.GONE);
            mIvTopBarRight.setVisibility(View.VISIBLE);
            mIvTopBarRight.setImageResource(R.drawable.selector_question_gray);
            setMultiDimensionListener(mIvTopBarRight, showStandard);
        } else if (showRank) {
            mIvTopBarRightSecond.setVisibility(View.GONE);
            mIvTopBarRight.setVisibility(View.VISIBLE);
            mIvTopBarRight.setImageResource(R.mipmap.ic_topbar_rank);
            setRankListener(mIvTopBarRight);
        } else {
            mIvTopBarRightSecond.setVisibility(View.GONE);
            mIvTopBarRight.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams lp = mTvTopBarTitle.getLayoutParams();
        int width = DisplayUtils.getDisplayWidth() - DisplayUtils.dp2Px(50 * 2);
        if (showMultiDimension && showRank) {
            width -= DisplayUtils.dp2Px(46 * 2);
        }

        lp.width = width;
        mTvTopBarTitle.setLayoutParams(lp);

        // Applied after the width change, so the title is laid out with its new width.
        setTopBarTitle(mExamTitle);
    }

    /**
     * showStandard is captured when the listener is set, and passed to the dialog on each click.
     */
    public void setMultiDimensionListener(ImageView iv, final boolean showStandard) {
        iv.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                showParaphraseDialog(showStandard);
            }
        });
    }

    /**
     * Opens the ranking screen for the current homework bean.
     */
    public void setRankListener(ImageView iv) {
        iv.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                jumpWorkRankingAct();
            }
        });
    }

    //展示多维度注释页
    private void showParaphraseDialog(boolean showStandard) {
        DialogUtils.showMultiDimensionParaphraseDialog(this, showStandard);
    }

    //多答案提示页
    private void jumpMulitAnswerTipsAct() {
        // Started with the same bottom-in transition as the commit tips screen.
        Intent intent = new Intent(this, MulitAnswerTipsAct.class);
        startActivity(intent);
        overridePendingTransition(R.anim.dlg_bottom_in, R.anim.push_bottom_out);
    }

    private void jumpWorkRankingAct() {
        Intent intent = new Intent(this, WorkRankingAct.class);
        intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
        startActivity(intent);
    }

    /**
     * Stops playback when the screen leaves view. The helper itself is released only in onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mAudioPlayHelper != null && mAudioPlayHelper.isPlaying()) {
            mAudioPlayHelper.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileLogUtils.i(LOG_TAG, "onDestroy");
        if (mAudioPlayHelper != null) {
            mAudioPlayHelper.release();
        }

        // Destroys the web view of each page the pager still holds. Pages already removed from the
        // pager are not reached here.
        if (mAnswerViewPager != null) {
            for (int i = 0; i < mAnswerViewPager.getChildCount(); i++) {
                View tempView = mAnswerViewPager.getChildAt(i);
                tempView = tempView.findViewById(R.id.awv_content);
                if (tempView != null) {
                    ((WebView) tempView).destroy();
                }
            }
        }
    }

    /**
     * Inner class, so its callbacks read and change this activity's fields and shared audio helper
     * directly.
     */
    public class MyAnswerHelper extends PracticeAnswerHelper {

        @Override
        public void playOriginalAudio(File baseDirFile, String name, AnswerWebView answerWebView) {
            File file = new File(baseDirFile, name);
            if (mAudioPlayHelper.isPlaying()) {
                mAudioPlayHelper.stop();
            }
            if (!file.exists()) {
                file = FileUtils.getIngoreCaseFile(file);
            }
            if (file.exists()) {
                mAudioPlayHelper.play(file);
            }
        }

        @Override
        public void playRecordAudio(String id, AnswerWebView answerWebView) {
            if (StringUtils.strEmpty(id)) {
                return;
            }
            if (mAudioPlayHelper.isPlaying()) {
                mAudioPlayHelper.stop();
            }
            //获取网络录音地址
            List<AnswerBean> answerBeanList = mScoreAnswerData.get(mAnswerViewPager.getCurrentItem()).getAnswerData();
            if (answerBeanList != null && !answerBeanList.isEmpty()) {
                int index = id.indexOf(".");
                if (index < 0) {
                    return;
                }
                String temp = id.substring(0, index);
                for (int i = 0; i < answerBeanList.size(); i++) {
                    AnswerBean answerBean = answerBeanList.get(i);
                    if (temp.equals(answerBean.getmId())) {
                        if (StringUtils.isUrl(answerBean.getmAnswer())) {
                            try {
                                Uri uri = Uri.parse(answerBean.getmAnswer());
                                mAudioPlayHelper.checkUrlValid(answerBean.getmAnswer());
                                mAudioPlayHelper.play(uri);
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                }
            }

            //播放本地录音文件
            String newRecordName = StringUtils.getNewRecordName(id, mPaperId);
            File file = new File(FileConstantUtils.getCacheRecordDir(), newRecordName);
            if (file.exists()) {
                mAudioPlayHelper.play(file);
            } else {
                if (!id.equals(newRecordName)) {//回退到原文件名
                    file = new File(FileConstantUtils.getCacheRecordDir(), id);
                    if (file.exists()) {
                        try {
                            mAudioPlayHelper.play(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        UIUtils.showShortToast("录音文件不存在");
                    }
                }
            }

        }

        /**
         * Turns on the multi-dimension button. The ranking button still depends on the homework
         * and section count.
         */
        @Override
        public void showRightTopBar(boolean showStandard) {
            initTopBarRightView(true, showStandard);
        }

        /**
         * The tips screen opens only while the stored shown-flag is false. It is posted to the UI
         * thread because the caller may not be on it.
         */
        @Override
        public void showMulitDialog() {
            boolean isMulitAnswerShowed = EtsUtils.getIsShowMulitAnswer();
            if (!isMulitAnswerShowed) {
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        jumpMulitAnswerTipsAct();
                    }
                });
            }
        }

    }

    /**
     * Fetches the mistake summary and broadcasts it as a MistakeUpdateEvent for any EventBus
     * subscriber. Errors are ignored.
     */
    private void refreshMistakeNum() {
        MistakeSummaryRequest request = new MistakeSummaryRequest(this);
        request.setUiDataListener(new UIDataListener<MistakeSummaryRes>() {
            @Override
            public void onSuccess(MistakeSummaryRes data) {
                EventBus.getDefault().post(new MistakeUpdateEvent(data));
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
        request.sendPostRequest();
    }

    /**
     * greenrobot EventBus delivers onEventMainThread handlers on the main thread, so views can be
     * touched directly here.
     */
    public void onEventMainThread(RecordExpiredEvent event) {
        hiddenPlayIcon();
    }

    /**
     * Works on the page at mSelectPagerIndex. If that index is outside the data list, the
     * exception is logged and the page is treated as not multi-dimension. Multi-dimension pages
     * end record playback, and other pages reset their GIF back to PNG.
     */
    private void hiddenPlayIcon() {
        View view = getCurView(mSelectPagerIndex);
        boolean isShowMultiDimension = false;
        try {
            isShowMultiDimension = mScoreAnswerData.get(mSelectPagerIndex).isShowMultiDimension();
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "hiddenPlayIcon: " + e);
        }
        if (view != null) {
            AnswerWebView answerWebView = (AnswerWebView) view.findViewById(R.id.awv_content);
            if (answerWebView != null) {
                if (isShowMultiDimension) {
                    answerWebView.finshRecordAudioPlay();
                } else {
                    answerWebView.resetGifToPng();
                }
            }
        }
    }

}
