package com.zaltator.secondary.ui.learn.booksync;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.BookSyncAdapter;
import com.zaltator.secondary.logic.AudioPlayHelper;
import com.zaltator.secondary.logic.AudioStreamPointManager;
import com.zaltator.secondary.logic.FlowWorkManager;
import com.zaltator.secondary.logic.RecorderHelper;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.BookSyncPracticeContentBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.ui.main.LightingScreenAct;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.PointUtils;
import com.zaltator.secondary.utils.SchemaUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.ThreadUtils;
import com.zaltator.secondary.widget.CircleProgressCenterStatuImg;
import com.zaltator.secondary.widget.popwindow.WordSelectPop;
import com.zaltator.secondary.widget.webview.WordExamWebView;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookSyncAct extends LightingScreenAct implements View.OnClickListener, WordSelectPop.OnPopItemClickListener {

    private boolean wasBackStopRecord;
    private PaperBean mPaperBean;
    private ViewPager mViewPager;
    private BookSyncAdapter mAdapter;
    private List<BookSyncPracticeContentBean> mData;
    private List<List<BookSyncPracticeContentBean>> mTotalData;
    private Button mBtnCommonNextSubject;
    private PointUtils mPointUtils;
    private String mCategory;

    private FlowWorkManager mFlowWorkManager;
    private CircleProgressCenterStatuImg mCpcsiPlayBtn;

    private boolean isPlay = false;
    private int mCurrentSelectIndex = 0;

    private int mCurrStatu;
    private int mStartTime;
    private WordSelectPop wordSelectPop;
    private int mSectionIndex;
    private boolean wasWorkClickScore;
    private String mAnswerId;
    private HomeworkListItemRes mHomeworkListItemRes;
    private AudioPlayHelper mAudioPlayHelper;
    private RecorderHelper mRecorderHelper;

    public void updateHistroyBtnVisibility(int position, boolean isHasAnswer, boolean allOk) {
        BookSyncPracticeContentBean dataBean = mData.get(position);
        if (null != dataBean) {
            int sectionIndex = dataBean.getSectionIndex();
            if (null == mPaperBean || mPaperBean.getmSectionBeanList().size() <= sectionIndex) {
                return;
            }
            SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(sectionIndex);
            if (SchemaUtils.wasExecuteFlow(sectionBean.getmCategory())) {
                AnswerBean answerBean;
                List<SectionItemBean> sectionItemBeen = sectionBean.getmSectionItemBean();
                float maxScore = 0;
                float currScore = 0;
                for (SectionItemBean sectionItemBean : sectionItemBeen) {
                    if (SchemaUtils.isSubItem(sectionItemBean.getmCaption())) {
                        List<AnswerBean> answerBeen = sectionItemBean.getmHistoryAnswerBeanList();
                        // A sub-item whose history count differs from its item count marks the
                        // whole section as unanswered and stops the scan, leaving any partial
                        // score sums unused.
                        if (answerBeen == null || answerBeen.size() != sectionItemBean.getmItemCount()) {
                            isHasAnswer = false;
                            break;
                        }
                        isHasAnswer = true;
                        for (int i = 0; i < answerBeen.size(); i++) {
                            answerBean = answerBeen.get(i);
                            maxScore += answerBean.getmMaxScore();
                            currScore += answerBean.getmCurrScore();
                        }
                    }
                }
                if (isHasAnswer) {
                    // Pass requires more than 60% of the summed maximum score; exactly 0.6 counts
                    // as not all OK. If every max score is 0 the ratio is NaN or infinite, and NaN
                    // compares false here.
                    if (1f * currScore / maxScore > 0.6f) {
                        allOk = true;
                    } else {
                        allOk = false;
                    }
                }
            } else if (SchemaUtils.isSimpleReader(sectionBean.getmCategory())) {
                List<AnswerBean> allAnswer = dataBean.getAnswerBeen();
                if (allAnswer != null && !allAnswer.isEmpty()) {
                    isHasAnswer = true;
                    float changeMaxScore = 0f;
                    for (int i = 0; i < allAnswer.size(); i++) {
                        AnswerBean answerBean = allAnswer.get(i);
                        changeMaxScore = changeMaxScore + answerBean.getmCurrScore();
                    }
                    // Here the threshold is applied to the summed current score itself, not to a
                    // ratio, and 0.6 counts as a pass. For example, scores 0.3 and 0.3 sum to 0.6
                    // and pass.
                    if (StringUtils.parseFloatD2(changeMaxScore) >= 0.6f) {
                        allOk = true;
                    } else {
                        allOk = false;
                    }
                } else {
                    isHasAnswer = false;
                    allOk = false;
                }
            }
        }
        // While a score click is being handled the history view is left as it is, though the flags
        // above are still computed.
        if (!wasWorkClickScore) {
            mAdapter.updateHistoryView(position, getCurrView(position), isHasAnswer, allOk);
        }
    }
    private void setWebViewGetOperListener(int position) {
        // The operation listener is only attached for categories that use the web view's own
        // controls. It is attached to the current page's web view, while the given position is
        // passed through to it.
        if (!SchemaUtils.isListenJudge(mCategory)
                && !SchemaUtils.isChooseAnswer(mCategory)
                && !SchemaUtils.wasExecuteFlow(mCategory)) {
            WordExamWebView wordExamWebView = getWebView(mCurrentSelectIndex);
            if (wordExamWebView != null) {
                wordExamWebView.initOperListener(position, getOnOperatorListener());
            }
        }
    }
  
    /**
     * 显示数据包错误的提示框，确认后关闭页面并删除试卷文件
     */
    public void showPackError() {
        DialogUtils.showPackErrorDialog(BookSyncAct.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The paper directory is deleted after finish() is called; finish() only schedules
                // the close, so this code still runs.
                mStartTime = 0;
                PaperUtils.getInstance().deletePaperFileDir(mPaperBean);
            }
        });
    }

    public void commitGetAnswer() {
        if (mPaperBean == null) {
            return;
        }
        // Listen-judge answers are not collected from the web view here.
        if (SchemaUtils.isListenJudge(mCategory)) {
            return;
        }
        final String type = mCategory;
        WordExamWebView wordExamWebView = getWebView(mCurrentSelectIndex);
        if (null != wordExamWebView) {
            wordExamWebView.getAnswerList(mCurrentSelectIndex, mCategory, new WordExamWebView.GetAnswerListener() {
                @Override
                public void getChooseAnswer(String answer, String operId, int count, int finshedCount, final int sectionIndex) {
                    showDialog(answer, sectionIndex, type, count, finshedCount);
                }

                @Override
                public void getFillInTheBlanksAnswer(final int sectionIndex, final String answer, final int count, final int finshedCount) {
                    showDialog(answer, sectionIndex, type, count, finshedCount);
                }

                @Override
                public void getWord(final String answerStr, String id, final int sectionIndex) {
                    // Word answers are committed directly with a finished count of 1 and no
                    // confirmation dialog.
                    commitAndSave(answerStr, sectionIndex, mCategory, 1);
                }
            });
        }
    }

    public void showDialog(final String answerStr, final int position, final String type, final int count, final int finshedCount) {
        // When some questions are unanswered, the user must confirm before submitting; the count
        // passed on is the finished count, not the total.
        if (finshedCount < count) {
            DialogUtils.showOkCancelDlg(BookSyncAct.this, null, "还有题目未作答,确认提交 ?", "提交", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commitAndSave(answerStr, position, type, finshedCount);
                }
            });
        } else {
            commitAndSave(answerStr, position, type, finshedCount);
        }
    }

    public void commitAndSave(final String answerStr, final int position, final String type, final int finshedCount) {
        if (StringUtils.strEmpty(answerStr)) {
            return;
        }
        if (null == mData || null == mPaperBean) {
            return;
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                List<AnswerBean> answerBeanList = null;
                if (SchemaUtils.isCheckAnswer(type)) {
                    answerBeanList = parseToAnswer(answerStr, position, type);
                    // This runs on a worker thread, so the result reaches the UI only through the
                    // main handler message sent from redictPage.
                    redictPage(position, 36, answerBeanList);
                } else if (SchemaUtils.isListeningLyrics(type)) {
                    answerBeanList = parseListenAnswer(answerStr, position, type);
                    redictPage(position, 3, answerBeanList);
                } else if (SchemaUtils.isListenJudge(type)) {
                    answerBeanList = parseListenAnswer(answerStr, position, type);
                    redictPage(position, 4, answerBeanList);
                } else if (SchemaUtils.isFillInTheBlanks(type)) {
                    answerBeanList = parseAndAScoreAnswer(answerStr, position, type);
                    redictPage(position, 5, answerBeanList);
                } else if (SchemaUtils.isChooseAnswer(type)) {
                    answerBeanList = parseAndAScoreAnswer(answerStr, position, type);
                    redictPage(position, 6, answerBeanList);
                }
                
                // The position may no longer exist in mData by the time this runs; in that case
                // the method logs and returns without saving.
                BookSyncPracticeContentBean bookSyncPracticeContentBean;
                try {
                    bookSyncPracticeContentBean = mData.get(position);
                } catch (Exception e) {
                    FileLogUtils.i(LOG_TAG, "commitAndSave saveAnswer Exception");
                    return;
                }
                // Reached even when parsing returned null or the type matched no branch, so a null
                // list may be passed on.
                saveAnswer(answerBeanList, bookSyncPracticeContentBean);
            }
        });

    }

    public List<AnswerBean> parseListenAnswer(String answerStr, int position, String type) {

        if (StringUtils.strEmpty(answerStr) || null == mPaperBean) {
            return null;
        }
        List<AnswerBean> answerBeanList = null;
        try {
            BookSyncPracticeContentBean bookSyncPracticeContentBean = mData.get(position);
            int secIndex = bookSyncPracticeContentBean.getSectionIndex();
            int secItemIndex = bookSyncPracticeContentBean.getSectionItemIndex();
            SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(secIndex);
            SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(secItemIndex);
            answerBeanList = new ArrayList<>();
            if (SchemaUtils.isListeningLyrics(type)) {
                AnswerBean answerBean = new AnswerBean(sectionItemBean.getmOperId(), answerStr);
                answerBean.setmExamAnswer(bookSyncPracticeContentBean.getValue());
                answerBean.setmMaxScore(sectionItemBean.getmMaxScore());
                answerBean.setmCurrScore(0f);
                if (StringUtils.equals2Str(answerStr, answerBean.getmExamAnswer())) {
                    answerBean.setmCurrScore(answerBean.getmMaxScore());
                }
                answerBeanList.add(answerBean);
            } else if (SchemaUtils.isListenJudge(type)) {
                List<AnswerBean> answerBeen = sectionItemBean.getmCorrectAnswer();
                if (null != answerBeen && answerBeen.size() > 0) {
                    AnswerBean dbAnswerBean = answerBeen.get(0);
                    AnswerBean answerBean = new AnswerBean(dbAnswerBean.getmId(), answerStr);
                    answerBean.setmExamAnswer(dbAnswerBean.getmExamAnswer());
                    answerBean.setmMaxScore(sectionItemBean.getmMaxScore());
                    answerBean.setmCurrScore(0f);
                    if (StringUtils.equals2Str(answerStr, answerBean.getmExamAnswer())) {
                        answerBean.setmCurrScore(answerBean.getmMaxScore());
                    }
                    answerBeanList.add(answerBean);
                }
            }
            // The parsed list replaces the item's history even when it is empty, as happens when a
            // listen-judge item has no correct answer.
            sectionItemBean.setmHistoryAnswerBeanList(answerBeanList);
        } catch (Exception e) {
            e.printStackTrace();
            answerBeanList = null;
        }
        return answerBeanList;
    }

    private List<AnswerBean> parseToAnswer(String answerStr, int position, String type) {

        if (StringUtils.strEmpty(answerStr) || null == mPaperBean) {
            return null;
        }
        List<AnswerBean> answerBeanList = null;
        try {
            BookSyncPracticeContentBean bookSyncPracticeContentBean = mData.get(position);
            int secIndex = bookSyncPracticeContentBean.getSectionIndex();
            int secItemIndex = bookSyncPracticeContentBean.getSectionItemIndex();
            SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(secIndex);
            SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(secItemIndex);
            answerBeanList = new ArrayList<>();
            AnswerBean answerBean = new AnswerBean(sectionItemBean.getmOperId(), answerStr);
            // Check-type items are scored as correct only when the submitted string equals "1".
            answerBean.setmExamAnswer("1");
            answerBean.setmMaxScore(sectionItemBean.getmMaxScore());
            answerBean.setmCurrScore(0f);
            if (StringUtils.equals2Str(answerStr, answerBean.getmExamAnswer())) {
                answerBean.setmCurrScore(answerBean.getmMaxScore());
            }
            answerBeanList.add(answerBean);
            sectionItemBean.setmHistoryAnswerBeanList(answerBeanList);
        } catch (Exception e) {
            e.printStackTrace();
            answerBeanList = null;
        }
        return answerBeanList;
    }

    private List<AnswerBean> parseAndAScoreAnswer(String answerStr, int position, String type) {
        if (StringUtils.strEmpty(answerStr) || null == mPaperBean) {
            return null;
        }
        List<AnswerBean> answerBeanList = null;
        try {
            BookSyncPracticeContentBean bookSyncPracticeContentBean = mData.get(position);
            int secIndex = bookSyncPracticeContentBean.getSectionIndex();
            int secItemIndex = bookSyncPracticeContentBean.getSectionItemIndex();
            SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(secIndex);
            SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(secItemIndex);
            List<AnswerBean> answerBeens = sectionItemBean.getmCorrectAnswer();
            JSONArray jArr = new JSONArray(answerStr);
            JSONObject jObj;
            // A null correct-answer list or malformed JSON throws here, and the catch below
            // returns null.
            answerBeanList = new ArrayList<>(answerBeens.size());
            for (AnswerBean cAnswer : answerBeens) {
                boolean matched = false;
                for (int i = 0; i < jArr.length(); i++) {
                    jObj = jArr.getJSONObject(i);
                    String id = jObj.getString("id");
                    // A correct-answer id matches a submitted id if it ends with it, or if the
                    // submitted id is "choose_" plus the full correct id. The first matching JSON
                    // entry wins.
                    if (cAnswer.getmId().endsWith(id) || id.equals("choose_" + cAnswer.getmId())) {
                        String answer = jObj.getString("answer");
                        // This mutates the correct-answer beans held by the section item, so the
                        // submitted answer and score are written back into the paper model itself.
                        cAnswer.setmAnswer(answer);
                        if (answerIsOk(cAnswer.getmExamAnswer(), answer, type)) {
                            cAnswer.setmCurrScore(cAnswer.getmMaxScore());
                        } else {
                            cAnswer.setmCurrScore(0f);
                        }
                        // The result keeps the order of the correct-answer list, not the order of
                        // the submitted JSON array, and holds exactly one entry per correct
                        // answer.
                        answerBeanList.add(cAnswer);
                        matched = true;
                        break;
                    }
                }
                // 未作答的题目记为 "Z" 且不得分
                if (!matched) {
                    cAnswer.setmCurrScore(0f);
                    cAnswer.setmAnswer("Z");
                    answerBeanList.add(cAnswer);
                }
            }
            sectionItemBean.setmHistoryAnswerBeanList(answerBeanList);
        } catch (Exception e) {
            e.printStackTrace();
            answerBeanList = null;
        }
        return answerBeanList;
    }

    /**
     * 保存答案
     */
    private void saveAnswer(List<AnswerBean> answerBeanList, BookSyncPracticeContentBean bookSyncPracticeContentBean) {
        if (bookSyncPracticeContentBean != null) {
            mPointUtils.sendPointToServer(bookSyncPracticeContentBean.getSectionIndex()
                    , bookSyncPracticeContentBean.getSectionItemIndex()
                    , mCurrentSelectIndex
                    , answerBeanList
                    , null
                    , null
                    , null);
        }
    }

    private void redictPage(int position, int type, List<AnswerBean> answerBeanList) {
        BookSyncPracticeContentBean bookSyncPracticeContentBean;
        try {
            bookSyncPracticeContentBean = mData.get(position);
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "redictPage Exception");
            return;
        }
        SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(bookSyncPracticeContentBean.getSectionIndex());
        SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(bookSyncPracticeContentBean.getSectionItemIndex());
        boolean allCorrect = true;
        if (null != answerBeanList && !answerBeanList.isEmpty()) {
            // If there are fewer answers than the item count, the result counts as not all correct
            // even when every given answer scored.
            if (sectionItemBean.getmItemCount() <= answerBeanList.size()) {
                for (AnswerBean answerBean : answerBeanList) {
                    // A zero score fails the item; this also catches "Z" entries added for
                    // unanswered questions.
                    if (answerBean.getmCurrScore() <= 0) {
                        allCorrect = false;
                        break;
                    }
                }
            } else {
                allCorrect = false;
            }
        } else {
            allCorrect = false;
        }
        // Only the page still on screen gets a result message; the what value 8 is used for all
        // correct and 7 otherwise, with the answer kind passed in arg1.
        if (position == mCurrentSelectIndex) {
            if (allCorrect) {
                Message msg = Message.obtain();
                msg.arg1 = type;
                msg.what = 8;
                mMainHandler.sendMessage(msg);
            } else {
                Message msg = Message.obtain();
                msg.arg1 = type;
                msg.what = 7;
                mMainHandler.sendMessage(msg);
            }
        }
    }

    private boolean answerIsOk(String correctAnswer, String answer, String type) {
        boolean result = false;
        // An empty answer or an empty correct answer is always wrong.
        if (!StringUtils.strEmpty(answer) && !StringUtils.strEmpty(correctAnswer)) {
            if (SchemaUtils.isFillInTheBlanks(type)) {
                result = StringUtils.equals2Str(answer, correctAnswer);
            } else if (SchemaUtils.isChooseAnswer(type)) {
                // Choice answers compare case-insensitively and ignore surrounding whitespace;
                // fill-in-the-blank answers go through StringUtils.equals2Str.
                result = correctAnswer.trim().toLowerCase().equals(answer.trim().toLowerCase());
            }
        }
        return result;
    }

    /**
     * 刷新当前卡片最新的内容
     */
    private void flushCardView(int position) {
        View itemView = getCurrView(position);
        if (itemView != null && !SchemaUtils.wasExecuteFlow(mCategory)) {
            mAdapter.updateShowView(position, itemView, false);
        }
        mAnswerId = null;
        if (!wasWorkClickScore) {
            mBtnCommonNextSubject.setVisibility(View.GONE);
        }
    }



    public WordExamWebView getWebView(int position) {
        View itemView = getCurrView(position);
        if (itemView != null) {
            return (WordExamWebView) itemView.findViewById(R.id.wordwebview);
        }
        return null;
    }

    private View getCurrView(int position) {
        View itemView = null;
        final int childCount = mViewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = mViewPager.getChildAt(i);
            // Each page view is tagged with its data position under R.layout.item_booksync; only
            // pages the ViewPager currently holds as children are searched, so an off-screen
            // position returns null.
            if (view != null && position == (int) view.getTag(R.layout.item_booksync)) {
                return view;
            }
        }
        return itemView;
    }

    /**
     * 定位第一个未完成作答的大题和小题
     */
    public void getCurrentPageIndex(PaperBean paperBean) {
        // Finds the first section with a sub-item whose history count differs from its item count.
        // mCurrentSelectIndex then counts every item before that one, including items that are not
        // sub-items.
        if (paperBean == null || paperBean.getmSectionBeanList() == null || paperBean.getmSectionBeanList().size() == 0) {
            return;
        }
        List<SectionBean> mDataList = new ArrayList<>();
        for (SectionBean sectionBean : paperBean.getmSectionBeanList()
                ) {
            mDataList.add(sectionBean);
        }
        mSectionIndex = 0;
        mCurrentSelectIndex = 0;
        for (SectionBean sectionBean : mDataList
                ) {
            mCurrentSelectIndex = 0;
            List<SectionItemBean> mSectionItemBean = sectionBean.getmSectionItemBean();
            boolean findFirstNotDoWell = false;
            for (SectionItemBean sectionItemBean : mSectionItemBean
                    ) {
                if (SchemaUtils.isSubItem(sectionItemBean.getmCaption())
                        && (sectionItemBean.getmHistoryAnswerBeanList() == null
                        || sectionItemBean.getmItemCount() != sectionItemBean.getmHistoryAnswerBeanList().size())) {
                    findFirstNotDoWell = true;
                    break;
                }
                mCurrentSelectIndex++;

            }
            if (findFirstNotDoWell) {
                break;
            }
            mSectionIndex++;
        }
        // If every section is complete, both indexes fall back to the start.
        if (mSectionIndex > mDataList.size() - 1) {
            mSectionIndex = 0;
            mCurrentSelectIndex = 0;
        }
        if (!mDataList.isEmpty()) {
            SectionBean sectionBean = mDataList.get(0);
            // A first section of the flow category always starts at item 0.
            if (SchemaUtils.wasExecuteFlow(sectionBean.getmCategory())) {
                mCurrentSelectIndex = 0;
            }
        }
    }

    public void setLoopViewPager() {
        // The previous arrow is off in the first section and the next arrow is off in the last; a
        // single section disables both.
        if (mSectionIndex == 0) {
            mAdapter.setPreSelect(false);
            if (mTotalData.size() == 1) {
                mAdapter.setNextSelect(false);
            } else {
                mAdapter.setNextSelect(true);
            }
        } else if (mSectionIndex == (mTotalData.size() - 1)) {
            mAdapter.setPreSelect(true);
            mAdapter.setNextSelect(false);
        } else {
            mAdapter.setPreSelect(true);
            mAdapter.setNextSelect(true);
        }
    }

    public void setViewPagerCurrentItem(int mCurrentSelectIndex) {
        int size = 0;
        if (mAdapter.isPre()) {
            size += 1;
        }
        // The pager holds one extra leading page when the adapter reports a previous-section page,
        // so the item index is shifted by one to land on the same question.
        mViewPager.setCurrentItem(mCurrentSelectIndex + size);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FileLogUtils.i(LOG_TAG, "onStop");
        // Marks that recording was stopped by leaving the screen.
        wasBackStopRecord = true;
        if (mAudioPlayHelper != null) {
            mAudioPlayHelper.stop();
        }
        if (mRecorderHelper != null) {
            FileLogUtils.i(LOG_TAG, "onStop stopRecord");
            mRecorderHelper.stopRecord();
        }
        // Pending handler messages are dropped so queued results or flow steps don't fire after
        // the activity has stopped.
        mMainHandler.removeCallbacksAndMessages(null);
        setCenterBg(R.mipmap.stop_step);
        setProg(10, 0);
        isPlay = false;
        executeFlowStop();
        if (mHomeworkListItemRes != null) {
            stopTimeout();
        }
    }

    private void executeFlowStop() {
        // mCurrentSelectIndex may be out of range for mData, so it is checked before the lookup.
        if (null == mData || mData.size() <= mCurrentSelectIndex) {
            return;
        }
        if (null == mPaperBean) {
            return;
        }
        BookSyncPracticeContentBean bookSyncPracticeContentBean = mData.get(mCurrentSelectIndex);
        if (SchemaUtils.wasExecuteFlow(bookSyncPracticeContentBean.getCategory())) {
            if (mFlowWorkManager != null) {
                mFlowWorkManager.stopStep();
            }
            // Status 3 is left untouched. Any other status becomes 2, and the button image depends
            // on whether it was 4.
            if (mCurrStatu != 3) {
                if (mCurrStatu == 4) {
                    mCpcsiPlayBtn.setCenterBg(R.mipmap.wait_record);
                } else {
                    mCpcsiPlayBtn.setCenterBg(R.mipmap.stop_step);
                }
                mCurrStatu = 2;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Players and recorders are released before super.onDestroy(), and the popup is dismissed
        // so the window is not leaked.
        AudioStreamPointManager.stop();
        if (wordSelectPop != null && wordSelectPop.isShowing()) {
            wordSelectPop.dismiss();
        }

        if (mAudioPlayHelper != null) {
            mAudioPlayHelper.release();
        }
        if (mRecorderHelper != null) {
            mRecorderHelper.release();
        }
        super.onDestroy();
    }

}
