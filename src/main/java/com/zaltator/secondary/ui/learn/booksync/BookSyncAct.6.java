package com.zaltator.secondary.ui.learn.booksync;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.BookSyncAdapter;
import com.zaltator.secondary.listener.OnAudioPlayStateChanageListener;
import com.zaltator.secondary.logic.AudioPlayHelper;
import com.zaltator.secondary.logic.FlowWorkManager;
import com.zaltator.secondary.logic.RecorderHelper;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.BookSyncPracticeContentBean;
import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.ui.main.LightingScreenAct;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileConstantUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.SchemaUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.ThreadUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CircleProgressCenterStatuImg;
import com.zaltator.secondary.widget.popwindow.WordSelectPop;
import com.zaltator.secondary.widget.webview.WordExamWebView;

import java.io.File;
import java.util.List;

public class BookSyncAct extends LightingScreenAct implements
        View.OnClickListener, WordSelectPop.OnPopItemClickListener{

    private BookSyncAdapter mAdapter;

    private String mAnswerId;

    private AudioPlayHelper mAudioPlayHelper;

    private Button mBtnCommonNextSubject;

    private Button mBtnNextSubject;

    private String mCourseType;

    private CircleProgressCenterStatuImg mCpcsSimpleReadPlay;

    private CircleProgressCenterStatuImg mCpcsSimpleReadRecord;

    private List<BookSyncPracticeContentBean> mData;

    private String mEngineArea;

    private FrameLayout mFlCommonPanel;

    private FrameLayout mFlSimpleRead;

    private FlowWorkManager mFlowWorkManager;

    private int mFlowWorkSectionIndex;

    private LinearLayout mLayoutAnswerResult;

    private FrameLayout mLayoutCheckanswer;

    private LinearLayout mLayoutHelper;

    private LinearLayout mLayoutHelperPlay;

    private LinearLayout mLlFlowControllerPanel;

    private PaperBean mPaperBean;

    private CircleProgressCenterStatuImg mPlayView;

    private CircleProgressCenterStatuImg mPlayViewHelper;

    private CircleProgressCenterStatuImg mPlayView_CheckAnswer;

    private RecorderHelper mRecorderHelper;

    private TextView mTvCheckAnswer;

    private TextView mTvCommit;

    private TextView mTvHelperPlayerStatus;

    private ImageView mTvRestart;

    private String mWorkId;

    private String mWorkResId;

    private boolean wasWorkClickScore;

    private boolean isPlay = false;

    //当前选中的题目位置
    private int mCurrentSelectIndex =0;

    private int mStopPageIndex=0;

    private int mInitDivHeight;

    private int mProgSpaceTime;

    private int mStartTime;

    private String mCategory;

    private String mAnswerPlayFilePath;

    /**
     * Switches the practice to item position. Positions at or past the end of mData are ignored.
     * Pending handler messages 1 and 37 and any running playback or recording are cleared before
     * the index changes, so their callbacks cannot update the new item's views.
     */
    public void selectCurrentChildPaper(int position) {
        FileLogUtils.i(LOG_TAG,"selectCurrentChildPaper position = "+position);
        if (position < mData.size()) {
            // Playback of the new item restarts from the beginning, because onMediaPlayStart seeks
            // to mStartTime.
            mStartTime = 0;
            mMainHandler.removeMessages(1);
            mMainHandler.removeMessages(37);
            if (mAudioPlayHelper.isPlaying()) {
                stopPlay();
            }
            if (mRecorderHelper.isRecord()){
                stopSimpleReadRecord();
            }
            mCurrentSelectIndex = position;
            // When wasWorkClickScore is set, the next buttons keep whatever visibility they
            // already had.
            if (!wasWorkClickScore) {
                mBtnCommonNextSubject.setVisibility(View.GONE);
                mBtnNextSubject.setVisibility(View.GONE);
            }
            if (SchemaUtils.isSimpleReader(mCategory)) {
                initSimpleReadUi(position);
                startPlay();
            } else if (SchemaUtils.wasExecuteFlow(mCategory)) {
                initFlowWorkView();
                BookSyncPracticeContentBean bookSyncPracticeContentBean =
                        mData.get(mCurrentSelectIndex);
                // The section index has to be read from the selected item before clearScoreMark
                // and startFlowwork, since both use mFlowWorkSectionIndex.
                mFlowWorkSectionIndex = bookSyncPracticeContentBean.getSectionIndex();
                clearScoreMark();
                resetHistoryBtn(mCurrentSelectIndex);
                // This runs before startFlowwork, so it only reaches a manager that an earlier
                // selection created. A manager built inside startFlowwork during this call does
                // not get this flag here.
                if (mFlowWorkManager != null) {
                    mFlowWorkManager.setIsBaseSection(true);
                }
                startFlowwork(position);
            } else {
                hidenSuferView();
                mFlSimpleRead.setVisibility(View.GONE);
                mFlCommonPanel.setVisibility(View.VISIBLE);
                mLlFlowControllerPanel.setVisibility(View.GONE);
                mLayoutCheckanswer.setVisibility(View.GONE);
                mTvRestart.setVisibility(View.GONE);
                mLayoutHelper.setVisibility(View.GONE);
                mPlayView.setVisibility(View.GONE);
                mTvCommit.setVisibility(View.GONE);
                // In check-answer mode the play button stays hidden and initCheckAnswerView builds
                // the panel. Otherwise the play button is shown, and commit is offered only when
                // the item is not listen-judge and wasWorkClickScore is false.
                if(SchemaUtils.isCheckAnswer(mCategory)){
                    initCheckAnswerView(position);
                } else {
                    mPlayView.setVisibility(View.VISIBLE);
                    if (!SchemaUtils.isListenJudge(mCategory)) {
                        if (!wasWorkClickScore) {
                            mTvCommit.setVisibility(View.VISIBLE);
                        }
                    }
                }
                setCenterBg(R.mipmap.stop_step);
                setProg(100, 0);
                setSubjectProg();
                if (!wasWorkClickScore) {
                    hiddenMulitPanel();
                    resetHistoryBtn(mCurrentSelectIndex);
                }
                startPlay();
            }
            // This clears the stored div height for the new page before the web view listener is
            // attached.
            mInitDivHeight = 0;
            setWebViewGetOperListener(mCurrentSelectIndex);
        }
    }

    /**
     * Resets the point-mark flag and the score-finished flag, passing 3 to both, on every
     * record-type child item in the current flow section. Nothing happens when mPaperBean is null
     * or the section index is past the end of the list.
     */
    private void clearScoreMark(){
        if (mPaperBean != null && mPaperBean.getmSectionBeanList().size() > mFlowWorkSectionIndex){
            SectionBean sectionBean =  mPaperBean.getmSectionBeanList().get(mFlowWorkSectionIndex);
            for (SectionItemBean sectionItemBean :sectionBean.getmSectionItemBean() ){
                if (sectionItemBean.getmChildPaperBean() != null){
                    for (ChildPaperItemBean childPaperItemBean :
                            sectionItemBean.getmChildPaperBean().getmFlowWorkBeanList()) {
                        if (SchemaUtils.isRecord(childPaperItemBean.getmType())){
                            EtsUtils.setPointMarkFlag(3, mPaperBean.getmId(), childPaperItemBean);
                            EtsUtils.setBookSyncScoreFinshFlag(3, null, mPaperBean.getmId(),
                                    childPaperItemBean);
                        }
                    }
                }
            }
        }
    }


    /**
     * The manager is created once, on the first flow item, with the section index in force at that
     * moment. Later calls reuse it and move it to a new section through loadChildPaperJson and
     * setmSectionIndex. The range check applies only to the reload, not to creation.
     */
    private void startFlowwork(final int position){

        if (mFlowWorkManager == null) {
            mFlowWorkManager = new FlowWorkManager(mPaperBean, mFlowWorkSectionIndex, false, new MyFlowWorkOperView());
            mFlowWorkManager.setSyncPractice(true);
            mFlowWorkManager.setmExamType(mCourseType);
            mFlowWorkManager.setmWorkId(mWorkId);
            mFlowWorkManager.setWorkResId(mWorkResId);
            mFlowWorkManager.setmEngineArea(mEngineArea);
        }
        if (mPaperBean != null && mFlowWorkSectionIndex > -1 && mFlowWorkSectionIndex < mPaperBean.getmSectionBeanList().size()) {
            // The child paper JSON for the section is loaded first, then the item cursors are
            // reset to 0. stopStep ends any step still running before startFlowWork begins again
            // from the top.
            mFlowWorkManager.loadChildPaperJson(mFlowWorkSectionIndex);
            mFlowWorkManager.setmSectionItemIndex(0);
            mFlowWorkManager.setmCurrOperChildItemIndex(0);
            mFlowWorkManager.setmSectionIndex(mFlowWorkSectionIndex);
            mFlowWorkManager.stopStep();
            mFlowWorkManager.startFlowWork();
        }

    }

    /**
     * Starts the current item's audio. Nothing happens when mPaperBean is null, mData is empty, or
     * the index is out of range. An empty audio path disables the helper play controls and returns
     * without playing.
     */
    public void startPlay() {
        if (mPaperBean != null && mData.size() != 0 && mCurrentSelectIndex < mData.size()) {
            mMainHandler.removeMessages(1);
            mMainHandler.removeMessages(37);
            BookSyncPracticeContentBean contentBean = mData.get(mCurrentSelectIndex);
            final String audioPath = contentBean.getAudio();
            if(TextUtils.isEmpty(audioPath)){
                mPlayView.setVisibility(View.INVISIBLE);
                mTvHelperPlayerStatus.setEnabled(false);
                mPlayViewHelper.setCenterBg(R.mipmap.ic_play_disable);
                mLayoutHelperPlay.setEnabled(false);
            }else{
                mLayoutHelperPlay.setEnabled(true);
                mTvHelperPlayerStatus.setEnabled(true);
                if(SchemaUtils.isCheckAnswer(mCategory)){
                    mPlayView.setVisibility(View.GONE);
                }else {
                    mPlayView.setVisibility(View.VISIBLE);
                }
                WordExamWebView view = getWebView(mCurrentSelectIndex);
                // This clears the path of any answer recording that was playing, so the fixed
                // audio below becomes the active source.
                mAnswerPlayFilePath = null;
                if (view != null) {
                    view.hiddenPlayIcon();
                }
                setCenterBg(R.mipmap.play_step);
                mCpcsSimpleReadPlay.setCenterBg(R.mipmap.play_step);
                mCpcsSimpleReadRecord.setCenterBg(R.mipmap.wait_record);
                isPlay = true;
                // Audio lives under "<filePath>/material/<audio>". If the exact name is missing, a
                // case-insensitive match is tried before the pack is reported as faulty.
                File file = new File(contentBean.getFilePath(),
                        "material" + File.separator + audioPath);
                if (!file.exists()) {
                    file = FileUtils.getIngoreCaseFile(file);
                }
                final File finalFile = file;
                if (!finalFile.exists()) {
                    showPackError();
                } else {
                    mTvHelperPlayerStatus.setText("放音中...");
                    // play() runs on a worker thread. The start and stop callbacks only post or
                    // remove handler messages, so progress ticks are delivered through
                    // mMainHandler.
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            mAudioPlayHelper.play(finalFile, new OnAudioPlayStateChanageListener() {
                                @Override
                                public void onMediaPlayStart() {
                                    int playTime = mAudioPlayHelper.getDuring();
                                    mProgSpaceTime = 100;
                                    // If the saved start offset lies beyond the clip length,
                                    // playback starts from 0 instead of seeking past the end.
                                    if (playTime < mStartTime) {
                                        mStartTime = 0;
                                    }
                                    mAudioPlayHelper.seekTo(mStartTime);
                                    setMaxProg(playTime);
                                    // Message 1 starts the progress ticking. onMediaPlayStop
                                    // removes it, which stops the ticking.
                                    mMainHandler.sendEmptyMessage(1);
                                }

                                @Override
                                public void onCompleteListener() {
                                }

                                @Override
                                public void onMediaPlayStop() {
                                    mMainHandler.removeMessages(1);
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    //停止音频播放
    private void stopPlay() {
        // mStopPageIndex is set to mCurrentSelectIndex immediately before the comparison below, so
        // that comparison is always true and the progress display is always reset.
        mStopPageIndex = mCurrentSelectIndex;
        if(mAudioPlayHelper!=null){
            mAudioPlayHelper.stop();
        }
        mMainHandler.removeMessages(1);
        if(mCurrentSelectIndex==mStopPageIndex){
            setCenterBg(R.mipmap.stop_step);
            setProg(100, 0);
        }
        mTvHelperPlayerStatus.setText("播放原文");
        isPlay = false;
    }

    /**
     * The four progress helpers set the same value on all four circular play views, which keeps
     * the normal, helper, simple-read and check-answer panels in step.
     */
    public void setProg(int max,int curr){
        mPlayView.setProg(max,curr);
        mPlayViewHelper.setProg(max,curr);
        mCpcsSimpleReadPlay.setProg(max,curr);
        mPlayView_CheckAnswer.setProg(max,curr);
    }

    public void setMaxProg(int max){
        mPlayView.setMaxProg(max);
        mPlayViewHelper.setMaxProg(max);
        mCpcsSimpleReadPlay.setMaxProg(max);
        mPlayView_CheckAnswer.setMaxProg(max);
    }

    public void setCurrProg(int cur){
        mPlayView.setCurrProg(cur);
        mPlayViewHelper.setCurrProg(cur);
        mCpcsSimpleReadPlay.setCurrProg(cur);
        mPlayView_CheckAnswer.setCurrProg(cur);
    }

    public void setCenterBg(int id){
        mPlayView.setCenterBg(id);
        mPlayViewHelper.setCenterBg(id);
        mCpcsSimpleReadPlay.setCenterBg(id);
        mPlayView_CheckAnswer.setCenterBg(id);
    }

    //答错时播放提示音
    private void commitAllSubjectError(final int position) {
        try {
            if (mAudioPlayHelper.isPlaying()) {
                mAudioPlayHelper.stop();
            }
            File file = new File(FileConstantUtils.getCommonDir(), "material/error.wav");
            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                FileUtils.copyAssert2File(this, "error.wav", file);
            }
            mAudioPlayHelper.play(file, new OnAudioPlayStateChanageListener() {
                @Override
                public void onCompleteListener() {
                    if (position == 36) {
                        dealCheckAnswerJumpEvent(position);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //答对时播放提示音
    private void commitAllSubjectCorrect(final int position) {
        try {
            if (mAudioPlayHelper.isPlaying()) {
                mAudioPlayHelper.stop();
            }
            File file = new File(FileConstantUtils.getCommonDir(), "material/correct.wav");
            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                FileUtils.copyAssert2File(this, "correct.wav", file);
            }
            mAudioPlayHelper.play(file, new OnAudioPlayStateChanageListener() {
                @Override
                public void onCompleteListener() {
                    if (!wasJumpAnswer() || position == 36) {
                        if (position == 36) {
                            dealCheckAnswerJumpEvent(position);
                        } else {
                            // This check allows mCurrentSelectIndex + 1 to equal mData.size(), one
                            // past the last page.
                            if (mCurrentSelectIndex < mData.size()) {
                                setViewPagerCurrentItem(mCurrentSelectIndex + 1);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only operation 36 has any effect here. It advances one page unless this is the last item and
     * the adapter reports no next item. In that case the check-answer button is shown again and
     * the result layout is hidden.
     */
    public void dealCheckAnswerJumpEvent(int operId){
        if (operId == 36){
            if (mCurrentSelectIndex < mData.size()){
                if (mAdapter.isNext() || mCurrentSelectIndex != mData.size() -1){
                    setViewPagerCurrentItem(mCurrentSelectIndex + 1);
                }else {
                    mTvCheckAnswer.setVisibility(View.VISIBLE);
                    mLayoutAnswerResult.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the stored answer for the current item, choosing the form by operId: 5 fills the
     * blanks, 3 uses a word, 4 uses a judge, and 6 uses a choice. This requires the item's section
     * and item indices to be valid in mPaperBean, because no range check is made. The finished
     * tips are shown even when the web view or data is missing.
     */
    public void showAnswerWebView(int operId) {
        WordExamWebView wordExamWebView = getWebView(mCurrentSelectIndex);
        if (wordExamWebView != null && mData != null && mPaperBean !=null) {
            BookSyncPracticeContentBean contentBean = mData.get(mCurrentSelectIndex);
            SectionItemBean sectionItemBean = mPaperBean.getmSectionBeanList().get(contentBean.getSectionIndex()).getmSectionItemBean().get(contentBean.getSectionItemIndex());
            List<AnswerBean> answerBeanList =  sectionItemBean.getmHistoryAnswerBeanList();
            mAnswerId = sectionItemBean.getmOperId();
            if (!wasWorkClickScore) {
                if (operId == 36) {
                    mBtnCommonNextSubject.setVisibility(View.GONE);
                } else {
                    mBtnCommonNextSubject.setVisibility(View.VISIBLE);
                }
            }
            // For a choice (6), the answers come from PaperUtils rather than the history list, and
            // the next button is shown even when wasWorkClickScore is set.
            if (6 == operId){
                List<AnswerBean> newAnswerBeanList = PaperUtils.getInstance().getNewAnswerBean(sectionItemBean);
                wordExamWebView.setChooseAnswer(newAnswerBeanList);
                mBtnCommonNextSubject.setVisibility(View.VISIBLE);
            }
            if(answerBeanList!=null&&answerBeanList.size()!=0){
                if (5 == operId) {
                    wordExamWebView.setFillInTheBlanksAnswer(answerBeanList);
                } else if (3 == operId) {
                    AnswerBean answerBean = answerBeanList.get(0);
                    if (answerBean != null) {
                        // An answer counts as correct only when it scores the full mark.
                        if (answerBean.getmCurrScore() == answerBean.getmMaxScore()) {
                            wordExamWebView.setWord(answerBean.getmAnswer(), true);
                        } else {
                            wordExamWebView.setWord(answerBean.getmAnswer(), false);
                        }
                    }
                } else if(4 == operId){
                    AnswerBean answerBean = answerBeanList.get(0);
                    if(answerBean != null) {
                        int userAnswer;
                        // The answer "a" maps to judge index 0. Any other value, including null,
                        // maps to 1.
                        if (StringUtils.equals2Str(answerBean.getmAnswer(), "a")) {
                            userAnswer = 0;
                        } else {
                            userAnswer = 1;
                        }
                        if (answerBean.getmCurrScore() == answerBean.getmMaxScore()) {
                            wordExamWebView.setJudge(userAnswer, true);
                        } else {
                            wordExamWebView.setJudge(userAnswer, false);
                        }
                    }
                }
            }
            mTvCommit.setVisibility(View.GONE);
            if (wasWorkClickScore) {
                mTvRestart.setVisibility(View.GONE);
            } else {
                updateHistroyBtnVisibility(mCurrentSelectIndex, false, false);
                mTvRestart.setVisibility(View.VISIBLE);
                stopPlay();
            }
            // The view is scrolled back to the top and the div height is reset, so the answer
            // shows from the start of the page.
            wordExamWebView.scrollTop(0, 0.0F);
            wordExamWebView.setDivHeight(0, 0.0F);
        }
        showFirstFinshedTips();
    }


    /**
     * Each category is sent to its own handler message. The what codes match the operIds that
     * showAnswerWebView uses: 5, 6, 3 and 4. A simple read that is still recording shows a toast
     * and does not open the history.
     */
    public void showHistory() {
        if(SchemaUtils.isFillInTheBlanks(mCategory)){
            mMainHandler.sendEmptyMessage(5);
        }else if(SchemaUtils.isChooseAnswer(mCategory)){
            mMainHandler.sendEmptyMessage(6);
        }else if(SchemaUtils.isListeningLyrics(mCategory)){
            mMainHandler.sendEmptyMessage(3);
        }else if(SchemaUtils.isListenJudge(mCategory)){
            mMainHandler.sendEmptyMessage(4);
        }else if (SchemaUtils.wasExecuteFlow(mCategory)){
            if (mFlowWorkManager != null && !wasWorkClickScore){
                mFlowWorkManager.stopStep();
            }
            showFlowWorkAnswer(true);
        } else if (SchemaUtils.isSimpleReader(mCategory)){
            if (mRecorderHelper != null && mRecorderHelper.isRecord()){
                UIUtils.showShortToast("录音中");
                if (!wasWorkClickScore){
                    resetHistoryBtn(mCurrentSelectIndex);
                }
            }else {
                Message msg = Message.obtain();
                msg.what = 39;
                msg.arg1 = mCurrentSelectIndex;
                mMainHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Works out whether the item has history answers, and whether every answer matches its exam
     * answer as text. In check-answer mode, or when the data or paper is missing, both values stay
     * false. A bad index is caught and printed, and both values keep whatever they were set to
     * before the failure.
     */
    private void resetHistoryBtn(int position){
        boolean isHasAnswer = false;
        boolean allAnswerIsOk = false;
        if (mData != null && mPaperBean !=null){
            if (!SchemaUtils.isCheckAnswer(mCategory)) {
                try {
                    BookSyncPracticeContentBean contentBean = mData.get(position);
                    SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(contentBean.getSectionIndex());
                    SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(contentBean.getSectionItemIndex());
                    List<AnswerBean> answerBeanList = sectionItemBean.getmHistoryAnswerBeanList();
                    if (answerBeanList != null && !answerBeanList.isEmpty()) {
                        isHasAnswer = true;
                        allAnswerIsOk = true;
                        for (AnswerBean answerBean : answerBeanList) {
                            if (!StringUtils.equals2Str(answerBean.getmAnswer(), answerBean.getmExamAnswer())){
                                allAnswerIsOk = false;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        updateHistroyBtnVisibility(position,isHasAnswer,allAnswerIsOk);
    }
}
