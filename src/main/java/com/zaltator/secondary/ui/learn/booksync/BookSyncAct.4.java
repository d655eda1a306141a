package com.zaltator.secondary.ui.learn.booksync;

import android.content.Intent;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.BookSyncAdapter;
import com.zaltator.secondary.logic.AudioPlayHelper;
import com.zaltator.secondary.logic.FlowWorkManager;
import com.zaltator.secondary.logic.RecorderHelper;
import com.zaltator.secondary.model.bean.BookSyncPracticeContentBean;
import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.point.PointRequestHelper;
import com.zaltator.secondary.ui.main.LightingScreenAct;
import com.zaltator.secondary.ui.main.WorkCommitTipsAct;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.SchemaUtils;
import com.zaltator.secondary.utils.SysSharePrefUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CircleProgressCenterStatuImg;
import com.zaltator.secondary.widget.RippleRelativeView;
import com.zaltator.secondary.widget.popwindow.WordSelectPop;
import com.zaltator.secondary.widget.webview.WordExamWebView;

import java.io.File;
import java.util.List;

public class BookSyncAct extends LightingScreenAct implements
        View.OnClickListener, WordSelectPop.OnPopItemClickListener {

    private BookSyncAdapter mAdapter;

    private Button mBtnNextSubject;

    private int mCurrentSelectIndex = 0;
    private FrameLayout mLayoutCheckanswer;

    private CircleProgressCenterStatuImg mPlayView;
    private CircleProgressCenterStatuImg mPlayView_CheckAnswer;
    private Button mBtnCommonNextSubject;
    private LinearLayout mLlFlowControllerPanel;
    private View mVProg;
    private ImageView mIvReExcirse;
    private CircleProgressCenterStatuImg mCpcsiPlayBtn;
    private ImageView mIvNextStep;
    private TextView mTvTips;
    private ImageView mTvRestart;
    private AudioPlayHelper mAudioPlayHelper;

    private int mProgSpaceTime;
    private int mStartTime;
    private int mFlowWorkSectionIndex;
    private FrameLayout mFlCommonPanel;
    private FlowWorkManager mFlowWorkManager;
    private FrameLayout mFlSimpleRead;
    private RippleRelativeView mRrvSimpleReadBtn;
    private CircleProgressCenterStatuImg mCpcsSimpleReadPlay;
    private CircleProgressCenterStatuImg mCpcsSimpleReadRecord;
    private TextView mTvSimpleReadGetScoreTips;
    private Button mBtnSimpleReadNextSubject;
    private View mViewSimpleReadScoreProg;
    private TextView mTvCheckAnswer;
    private TextView mTvNeedImprove;
    private TextView mTvCommit;
    private TextView mTvPreBlank;
    private TextView mTvNextBlank;
    private LinearLayout mLayoutHelper;
    private ViewPager mViewPager;

    private TextView mTvSubjectProg;

    private HomeworkListItemRes mHomeworkListItemRes;

    private String mWorkId;
    private String mCategory;
    private PaperBean mPaperBean;
    private int mPageCount;
    private int mSectionIndex;
    private List<BookSyncPracticeContentBean> mData;
    private List<List<BookSyncPracticeContentBean>> mTotalData;
    private LinearLayout mLayoutAnswerResult;
    private int mInitDivHeight;
    private boolean wasWorkClickScore;
    private String mAnswerPlayFilePath;
    private boolean wasBackStopRecord;

    private void removePreScoreOnQueue(int selectIndex) {
        // The bounds checks make an index outside mTotalData, or a missing paper, a no-op. The
        // section index read from each bean is not range-checked against the section list.
        if (mTotalData != null && mTotalData.size() > selectIndex && mPaperBean != null && selectIndex >= 0) {
            List<BookSyncPracticeContentBean> bookSyncPracticeContentBeanList = mTotalData.get(selectIndex);
            for (BookSyncPracticeContentBean bookSyncPracticeContentBean : bookSyncPracticeContentBeanList) {
                int sectionIndex = bookSyncPracticeContentBean.getSectionIndex();
                SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(sectionIndex);
                if (SchemaUtils.wasExecuteFlow(sectionBean.getmCategory())) {
                    for (SectionItemBean sectionItemBean : sectionBean.getmSectionItemBean()) {
                        if (SchemaUtils.isSubItem(sectionItemBean.getmCaption())
                                && sectionItemBean.getmChildPaperBean() != null
                                && sectionItemBean.getmChildPaperBean().getmFlowWorkBeanList() != null) {

                            for (ChildPaperItemBean childPaperItemBean : sectionItemBean.getmChildPaperBean()
                                    .getmFlowWorkBeanList()) {
                                // Only record steps are touched. Each one is marked as a bad
                                // recording and its file path is dropped from the point request
                                // queue, so the earlier score for this page is not kept. The path
                                // must match the one from getWovPath, including the ".ogg" choice.
                                if (SchemaUtils.isRecord(childPaperItemBean.getmType())) {
                                    childPaperItemBean.mRecordBad = true;
                                    String wovPath = getWovPath(childPaperItemBean, mPaperBean.getmId());
                                    PointRequestHelper.getInstance().remove(wovPath);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Prefers the ".ogg" variant of the record file when it exists.
    private String getWovPath(ChildPaperItemBean childPaperItemBean, String id) {
        File recordFile = RecorderHelper.getRecordFile(childPaperItemBean, id);
        String wovPath = recordFile.getPath();
        // The ".ogg" name is the record path with the suffix appended. When that file exists, its
        // absolute path is returned; otherwise the plain path from RecorderHelper is returned
        // unchanged.
        File oggFilePath = new File(wovPath.concat(".ogg"));
        if (oggFilePath.exists()) {
            wovPath = oggFilePath.getAbsolutePath();
        }
        return wovPath;
    }

    private void selectCurrentChildPaperNotPlay(int position) {
        // A position at or past mData's size is ignored, and nothing on screen changes. A negative
        // position is not checked here.
        if (position < mData.size()) {
            mLayoutCheckanswer.setVisibility(View.GONE);
            mTvRestart.setVisibility(View.GONE);
            mLayoutHelper.setVisibility(View.GONE);

            mCurrentSelectIndex = position;
            mBtnCommonNextSubject.setVisibility(View.GONE);

            mPlayView.setVisibility(View.GONE);
            mTvCommit.setVisibility(View.GONE);
            mFlSimpleRead.setVisibility(View.GONE);
            // While wasWorkClickScore is set, the multi panel is left as it is and the commit
            // button stays hidden.
            if (!wasWorkClickScore) {
                hiddenMulitPanel();
            }

            if (SchemaUtils.isSimpleReader(mCategory)) {
                initSimpleReadUi(position);
            } else if (SchemaUtils.isCheckAnswer(mCategory)) {
                initCheckAnswerView(position);
            } else {
                mFlCommonPanel.setVisibility(View.VISIBLE);
                mPlayView.setVisibility(View.VISIBLE);
                if (!SchemaUtils.isListenJudge(mCategory)) {
                    if (!wasWorkClickScore) {
                        mTvCommit.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Playback is stopped before the progress ring is reset, so an ongoing play cannot
            // push progress onto the newly selected page.
            if (mAudioPlayHelper.isPlaying()) {
                stopPlay();
            }
            resetHistoryBtn(mCurrentSelectIndex);
            setSubjectProg();
            setCenterBg(R.mipmap.stop_step);
            setProg(100, 0);

            // The div height is cleared before the web view's listener is rebound, so the new page
            // starts measuring from zero.
            mInitDivHeight = 0;
            setWebViewGetOperListener(mCurrentSelectIndex);
        }

    }

    private void hiddenMulitPanel() {
        hiddenMulitPanel(mCurrentSelectIndex);
    }

    private void hiddenMulitPanel(int position) {
        if (mAdapter != null) {
            View view = getCurrView(position);
            mAdapter.hideMulitPanel(view);
        }
    }

    public void initCheckAnswerView(int position) {
        String audioPath = mData.get(position).getAudio();
        mLayoutCheckanswer.setVisibility(View.VISIBLE);
        // With no audio, the play button is hidden and the check-answer button and result bar are
        // centred at full width. With audio, both are narrowed and aligned right to leave room for
        // the play button.
        if (TextUtils.isEmpty(audioPath)) {
            mPlayView_CheckAnswer.setVisibility(View.GONE);
            mTvCheckAnswer.setVisibility(View.VISIBLE);
            mLayoutAnswerResult.setVisibility(View.GONE);

            FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) mTvCheckAnswer.getLayoutParams();
            lp1.width = DisplayUtils.dp2Px(279f);
            lp1.height = DisplayUtils.dp2Px(50f);
            lp1.setMargins(0, 0, 0, 0);
            lp1.gravity = Gravity.CENTER;

            FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mLayoutAnswerResult.getLayoutParams();
            lp2.width = DisplayUtils.dp2Px(290f);
            lp2.height = DisplayUtils.dp2Px(50f);
            lp2.setMargins(0, 0, 0, 0);
            lp2.gravity = Gravity.CENTER;

            LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) mTvNeedImprove.getLayoutParams();
            lp3.setMargins(0, 0, DisplayUtils.dp2Px(30f), 0);

        } else {
            mPlayView_CheckAnswer.setVisibility(View.VISIBLE);
            mTvCheckAnswer.setVisibility(View.VISIBLE);
            mLayoutAnswerResult.setVisibility(View.GONE);

            FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) mTvCheckAnswer.getLayoutParams();
            lp1.width = DisplayUtils.dp2Px(104f);
            lp1.height = DisplayUtils.dp2Px(50f);
            lp1.setMargins(0, 0, DisplayUtils.dp2Px(18f), 0);
            lp1.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

            FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mLayoutAnswerResult.getLayoutParams();
            lp2.width = DisplayUtils.dp2Px(224f);
            lp2.height = DisplayUtils.dp2Px(50f);
            lp2.setMargins(0, 0, DisplayUtils.dp2Px(18f), 0);
            lp2.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

            LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) mTvNeedImprove.getLayoutParams();
            lp3.setMargins(0, 0, DisplayUtils.dp2Px(16f), 0);
        }
    }

    private void initSimpleReadUi(int position) {
        mFlSimpleRead.setVisibility(View.VISIBLE);
        mLlFlowControllerPanel.setVisibility(View.GONE);
        mFlCommonPanel.setVisibility(View.GONE);
        mViewSimpleReadScoreProg.setVisibility(View.GONE);
        mTvSimpleReadGetScoreTips.setVisibility(View.GONE);
        mBtnSimpleReadNextSubject.setVisibility(View.GONE);
        mRrvSimpleReadBtn.setVisibility(View.GONE);
        if (!wasWorkClickScore) {
            hiddenMulitPanel();
            // The play button's right margin leaves space beside it for the record button.
            // showSimpleReadAnswerWebView sets the margin back to 0 when it hides the record
            // button.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCpcsSimpleReadPlay
                    .getLayoutParams();
            layoutParams.rightMargin = UIUtils.dip2px(45f);
            mCpcsSimpleReadPlay.setLayoutParams(layoutParams);
            mCpcsSimpleReadRecord.setVisibility(View.VISIBLE);
        }
        mCpcsSimpleReadPlay.setCenterBg(R.mipmap.play_step);
        mCpcsSimpleReadPlay.setmProgColor(getResources().getColor(R.color.system_color));
        mCpcsSimpleReadPlay.setCurrProg(0);
        mCpcsSimpleReadRecord.setCenterBg(R.mipmap.wait_record);
        mCpcsSimpleReadRecord.setmProgColor(getResources().getColor(R.color.record_circle_prog_color));
        mCpcsSimpleReadRecord.setCurrProg(0);

        // The bounds check on mCurrentSelectIndex keeps an empty or shorter mData from throwing.
        // The section and item indexes from the bean are used unchecked.
        if (mData != null && mData.size() > mCurrentSelectIndex && mCurrentSelectIndex > -1) {
            BookSyncPracticeContentBean contentBean = mData.get(mCurrentSelectIndex);
            if (mPaperBean != null) {
                SectionBean sectionBean = mPaperBean.getmSectionBeanList()
                        .get(contentBean.getSectionIndex());

                SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean()
                        .get(contentBean.getSectionItemIndex());

                // A stored flag under this paper and oper id shows the score progress directly.
                // Without it, the normal record state is shown.
                boolean isGetScore = SysSharePrefUtils.getBoolean(getSimpleReadKey(mPaperBean.getmId(),
                        sectionItemBean.getmOperId()));

                if (isGetScore) {
                    showSimpleReadProg("initSimpleReadUi");
                } else {
                    hideSimpleReadProg("initSimpleReadUi");
                    showNormalRecord();
                }
            }
        }
        setSubjectProg();
        resetHistoryBtn(mCurrentSelectIndex);
    }

    private void initFlowWorkView() {
        mFlSimpleRead.setVisibility(View.GONE);
        if (!wasWorkClickScore) {
            hiddenMulitPanel();
        }
        mLlFlowControllerPanel.setVisibility(View.VISIBLE);
        mFlCommonPanel.setVisibility(View.GONE);
        mBtnNextSubject.setVisibility(View.GONE);
        mIvNextStep.setVisibility(View.GONE);
        mIvReExcirse.setVisibility(View.GONE);
        mLayoutCheckanswer.setVisibility(View.GONE);
        // The animation is cleared before the view is hidden, so a running animation cannot keep
        // the progress view drawing.
        mVProg.clearAnimation();
        mVProg.setVisibility(View.GONE);
        mTvTips.setVisibility(View.VISIBLE);
        mCpcsiPlayBtn.setVisibility(View.VISIBLE);
        mCpcsiPlayBtn.setCenterBg(R.mipmap.play_step);
        mCpcsiPlayBtn.setmProgColor(getResources().getColor(R.color.system_color));
        mCpcsiPlayBtn.setCurrProg(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 21 resumes the page that was selected before leaving. Flow sections
            // restart their flow work from the current index; other sections start plain playback.
            // mFlowWorkSectionIndex is recorded first because showFlowWorkAnswer reads it later.
            if (requestCode == 21) {
                BookSyncPracticeContentBean bookSyncPracticeContentBean = mData
                        .get(mCurrentSelectIndex);
                setViewPagerCurrentItem(mCurrentSelectIndex);

                int sectionIndex = bookSyncPracticeContentBean.getSectionIndex();
                mFlowWorkSectionIndex = sectionIndex;
                SectionBean sectionBean = mPaperBean.getmSectionBeanList()
                        .get(sectionIndex);
                if (SchemaUtils.wasExecuteFlow(sectionBean.getmCategory())) {
                    initFlowWorkView();
                    startFlowwork(mCurrentSelectIndex);
                } else {
                    startPlay();
                }
            }
        }
    }

    public void setSubjectProg() {
        int index = mSectionIndex;
        // The counter is 1-based, so the first page shows "1/" and not "0/".
        int tempCurrSelectIndex = mCurrentSelectIndex + 1;
        // With mSectionIndex at -1 no earlier sections are added, so the label shows only the
        // position within mData.
        if (index != -1) {
            for (int i = 0; i < index; i++) {
                // Adds the sizes of all earlier sections' pages to the 1-based index here, so the
                // label counts across the whole paper. Example: with earlier sections of sizes 3
                // and 4 and index 1 here, it shows 2 + 3 + 4 = 9. It assumes mTotalData holds at
                // least mSectionIndex lists.
                tempCurrSelectIndex += mTotalData.get(i).size();
            }
        }
        mTvSubjectProg.setText(tempCurrSelectIndex + "/" + mPageCount);
    }

    private void dispatchMsg(Message msg) {
        switch (msg.what) {
            case 2:
                setCenterBg(R.mipmap.stop_step);
                stopPlay();
                break;
            case 1:
                // Once the play view reports it has finished, the ring is forced full and message
                // 2 is queued one tick later to stop playback. Until then it keeps advancing
                // mStartTime by one tick and re-posting message 1, so the timer stops only through
                // wasFinsh().
                if (mPlayView.wasFinsh()) {
                    mStartTime = 0;
                    setProg(100, 100);
                    mMainHandler.sendEmptyMessageDelayed(
                            2, mProgSpaceTime);
                } else {
                    mStartTime += mProgSpaceTime;
                    setCurrProg(mStartTime);
                    mMainHandler.sendEmptyMessageDelayed(1,
                            mProgSpaceTime);
                }
                break;
            case 3:
                showAnswerWebView(3);
                break;
            case 4:
                showAnswerWebView(4);
                break;
            case 5:
                showAnswerWebView(5);
                break;
            case 6:
                showAnswerWebView(6);
                break;
            case 8:
                int type1 = msg.arg1;
                // Types 7 and 8 share one rule. Type 36 shows the first-finished tips instead of
                // an answer web view, but the all-correct or all-error commit still runs for every
                // type, 36 included.
                if (36 != type1) {
                    showAnswerWebView(type1);
                } else {
                    showFirstFinshedTips();
                }
                commitAllSubjectCorrect(type1);
                break;
            case 7:
                int type2 = msg.arg1;
                if (36 != type2) {
                    showAnswerWebView(type2);
                } else {
                    showFirstFinshedTips();
                }

                commitAllSubjectError(type2);
                break;
            case 9:
                mTvPreBlank.setEnabled(false);
                mTvNextBlank.setEnabled(true);
                break;
            case 16:
                mTvPreBlank.setEnabled(true);
                mTvNextBlank.setEnabled(false);
                break;
            case 17:
                mTvPreBlank.setEnabled(true);
                mTvNextBlank.setEnabled(true);
                break;
            case 18:
                mTvPreBlank.setEnabled(false);
                mTvNextBlank.setEnabled(false);
                break;
            case 19:
                WordExamWebView wordWebView = getWebView(mCurrentSelectIndex);
                if (wordWebView != null) {
                    wordWebView.kttbRmDivBottom();
                    mInitDivHeight = 0;
                }
                break;
            case 22:
                playTimer();
                break;
            case 23:
                stopFlowWorkPlay();
                break;
            case 24:
                if (mFlowWorkManager != null)
                    mFlowWorkManager.finshedStep();
                break;
            case 25:
                pauseStep(msg);
                break;
            case 32:
                recordStep();
                break;
            case 34:
                playWait();
                break;
            case 33:
                getScoreing();
                break;
            case 35:
                showFlowWorkAnswer(false);
                break;
            case 37:
                // Counts the simple-read record progress down, then stops recording
                if (mStartTime <= 0) {
                    mStartTime = 0;
                    mCpcsSimpleReadRecord.setCurrProg(mStartTime);
                    FileLogUtils.i(LOG_TAG, "dispatchMsg stopSimpleReadRecord");
                    mMainHandler.sendEmptyMessage(38);
                } else {
                    mStartTime -= mProgSpaceTime;
                    mCpcsSimpleReadRecord.setCurrProg(mStartTime);
                    mMainHandler.sendEmptyMessageDelayed(37, mProgSpaceTime);
                }
                break;
            case 38:
                stopSimpleReadRecord();
                break;
            case 39:
                int position = msg.arg1;
                showSimpleReadAnswerWebView(position);
                break;
            case 40:
                flushDisplayShow();
                break;
            case 41:
                // The commit page opens only while completion is under 100. Setting it to 100
                // first means a repeated message 41 does nothing and cannot open a second tips
                // page.
                if (mHomeworkListItemRes.getComplete() < 100) {
                    EtsUtils.cacheWorkPoint2Local(mWorkId, null);
                    mHomeworkListItemRes.setComplete(100);
                    Intent intent = new Intent(this, WorkCommitTipsAct.class);
                    intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
                    startActivity(intent);
                    overridePendingTransition(R.anim.dlg_bottom_in, R.anim.push_bottom_out);
                }
                break;
            default:
                break;
        }
    }

    private void flushDisplayShow() {
        if (mViewPager != null) {
            for (int i = 0; i < mViewPager.getChildCount(); i++) {
                View view = mViewPager.getChildAt(i);
                if (view != null) {
                    // Each pager child is expected to carry an Integer position under this tag
                    // key. A child without it would fail on unboxing. Positions outside the
                    // adapter are skipped, and history buttons are reset only for positions that
                    // mData also covers.
                    int position = (Integer) view.getTag(R.layout.item_booksync);
                    if (position < mAdapter.getCount() && position > -1) {
                        mAdapter.updateShowView(position, view, false);
                        if (position < mData.size()) {
                            resetHistoryBtn(position);
                        }
                    }
                }
            }
        }
    }

    private void showFlowWorkAnswer(boolean wasHistoryClick) {
        // Returns without any change when the current index has no data or the paper is missing.
        if (mPaperBean == null || mData == null || mData.size() <= mCurrentSelectIndex) {
            return;
        }

        hidenSuferView();
        // A history click counts as finished without checking the score. Otherwise the flow score
        // decides whether the answer or the progress is shown.
        boolean wasScoreFinshed = wasHistoryClick ? wasHistoryClick
                : wasScoreFinshed();
        if (mAdapter != null && !wasWorkClickScore) {
            mAdapter.updateHistoryView(mCurrentSelectIndex,
                    getCurrView(mCurrentSelectIndex), false, false);
        }
        if (wasScoreFinshed) {
            hideProg();
            clearScoreMark();
            WordExamWebView wordExamWebView = getWebView(mCurrentSelectIndex);
            if (wordExamWebView != null) {
                // The previous answer audio path is cleared before the answer page reloads, so a
                // file from an earlier page is not played.
                mAnswerPlayFilePath = null;

                wordExamWebView.initOperListener(mCurrentSelectIndex,
                        getOnOperatorListener());

                SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(mFlowWorkSectionIndex);
                mAdapter.loaderFlowWorkAnswerHtml(wordExamWebView,
                        sectionBean, mFlowWorkSectionIndex);
                wordExamWebView.setVisibility(View.VISIBLE);
            }
            mTvTips.setVisibility(View.INVISIBLE);
            mVProg.setVisibility(View.GONE);
            mIvReExcirse.setVisibility(View.VISIBLE);
            mCpcsiPlayBtn.setVisibility(View.GONE);
            mBtnNextSubject.setVisibility(View.VISIBLE);
        } else {
            showProg();
        }
        showFirstFinshedTips();
    }

    private void showSimpleReadAnswerWebView(int position) {
        // The message is ignored if the user has already moved to another page, because position
        // must still equal the current index.
        if (mCurrentSelectIndex == position && mData != null && position < mData.size()) {
            if (mPaperBean != null) {
                if (!wasWorkClickScore) {
                    mCpcsSimpleReadRecord.setVisibility(View.VISIBLE);
                }
                mBtnSimpleReadNextSubject.setVisibility(View.VISIBLE);

                if (mAdapter != null) {
                    mAdapter.showMulitPanel(getCurrView(position), position,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    playUserRecord();
                                }
                            });
                }
                if (wasWorkClickScore) {
                    mCpcsSimpleReadRecord.setVisibility(View.GONE);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCpcsSimpleReadPlay
                            .getLayoutParams();
                    layoutParams.rightMargin = 0;
                    mCpcsSimpleReadPlay.setLayoutParams(layoutParams);
                } else {
                    showFirstFinshedTips();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FileLogUtils.i(LOG_TAG, "onResume");
        // The back-stop flag and the stored stop-record type are both reset each time the screen
        // comes back to the foreground.
        wasBackStopRecord = false;
        EtsUtils.setStopRecordType(0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The timeout restarts only for homework, which is the only case with a list item set.
        if (mHomeworkListItemRes != null) {
            startTimeout();
        }
    }

    private void stopSimpleReadRecord() {
        FileLogUtils.i(LOG_TAG, "stopSimpleReadRecord stopRecord");
        RecorderHelper.getInstance().stopRecord();
        mStartTime = 0;
        mCpcsSimpleReadRecord.setCenterBg(R.mipmap.wait_record);
        mCpcsSimpleReadRecord.setProg(10, 0);
        mRrvSimpleReadBtn.setVisibility(View.GONE);
        // Pending countdown ticks (37) are removed so a late tick cannot post a second stop
        // message (38) after recording has ended.
        mMainHandler.removeMessages(37);
    }
}
