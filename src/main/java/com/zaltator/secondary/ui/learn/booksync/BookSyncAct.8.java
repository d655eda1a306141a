package com.zaltator.secondary.ui.learn.booksync;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.BookSyncAdapter;
import com.zaltator.secondary.listener.HtmlLoaderListener;
import com.zaltator.secondary.logic.FlowWorkManager;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.BookSyncPracticeContentBean;
import com.zaltator.secondary.model.bean.ChildPaperBean;
import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.model.bean.DialoguePaperItemBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.event.PointExamUnlockEvent;
import com.zaltator.secondary.model.event.RecordExpiredEvent;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.homework.SetUseTimeRequest;
import com.zaltator.secondary.request.point.AudioSyncMobileRequestHelper;
import com.zaltator.secondary.request.point.PointRequestHelper;
import com.zaltator.secondary.request.point.PointWorkIsNotPraticeEvent;
import com.zaltator.secondary.request.report.LogCollectorReportRequest;
import com.zaltator.secondary.ui.learn.helper.ExamViewOperHelper;
import com.zaltator.secondary.ui.main.LightingScreenAct;
import com.zaltator.secondary.ui.main.WorkCommitTipsAct;
import com.zaltator.secondary.utils.AudioUtils;
import com.zaltator.secondary.utils.DateUtils;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.SchemaUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CircleProgressCenterStatuImg;
import com.zaltator.secondary.widget.ExamSurfaceView;
import com.zaltator.secondary.widget.RippleRelativeView;
import com.zaltator.secondary.widget.popwindow.WordSelectPop;
import com.zaltator.secondary.widget.webview.WordExamWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookSyncAct extends LightingScreenAct implements View.OnClickListener, WordSelectPop.OnPopItemClickListener {
    private ViewPager mViewPager;
    private BookSyncAdapter mAdapter;
    private List<BookSyncPracticeContentBean> mData;
    private boolean isStartTime;
    private RippleRelativeView mRippleRelativeView;
    private String mWorkId;
    private String mWorkResId;
    private int mStartTime;
    private String mTag;
    private boolean wasWorkClickScore;
    private PaperBean mPaperBean;
    private FlowWorkManager mFlowWorkManager;
    private int mFlowWorkSectionIndex;
    private int mCurrentSelectIndex = 0;
    private int mCurrStatu;
    private CircleProgressCenterStatuImg mCpcsiPlayBtn;
    private HomeworkListItemRes mHomeworkListItemRes;

    private void showFirstFinshedTips(){
        if(mHomeworkListItemRes != null && mHomeworkListItemRes.getComplete() < 100 && UIUtils.isActForeground(this)){
            boolean currFinshed = StringUtils.paperFinshed(mPaperBean);
            if(currFinshed){
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With ranking shown, the commit-tips screen is not opened here; message
                        // 41 is posted with a two-second delay instead, and the score-sync handler
                        // removes it if it opens the screen first.
                        if (mHomeworkListItemRes.isShowRank()) {
                            mMainHandler.sendEmptyMessageDelayed(41, 2000);
                        } else {
                            // Marking the item complete before launching keeps this screen from
                            // opening again, because the outer check requires completion below
                            // 100.
                            mHomeworkListItemRes.setComplete(100);
                            Intent intent = new Intent(BookSyncAct.this, WorkCommitTipsAct.class);
                            intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
                            startActivity(intent);
                            overridePendingTransition(R.anim.dlg_bottom_in, R.anim.push_bottom_out);
                        }
                    }
                });
            }
        }
    }
    private void showSurfaceView() {
        if(null == mViewPager){
            return;
        }

        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mViewPager.getChildCount(); i++) {
                    View view = mViewPager.getChildAt(i);
                    if (view != null) {
                        ExamSurfaceView sufaceView = (ExamSurfaceView) view.findViewById(R.id.sv_exam_video_play);

                        if (sufaceView != null) {
                            sufaceView.setVisibility(View.VISIBLE);
                            // Putting the surface on top lets the video draw above the page, and
                            // the word web view is hidden for as long as video plays.
                            sufaceView.setZOrderOnTop(true);
                        }


                        final WordExamWebView wordView = (WordExamWebView) view.findViewById(R.id.wordwebview);
                        if (wordView != null) {
                            wordView.setVisibility(View.INVISIBLE);
                        }
                        view.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
        });
    }

    private void hidenSuferView() {
        if(null == mViewPager){
            return;
        }

        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mViewPager.getChildCount(); i++) {
                    View view = mViewPager.getChildAt(i);
                    if (view != null) {

                        ExamSurfaceView sufaceView = (ExamSurfaceView) view.findViewById(R.id.sv_exam_video_play);
                        if (sufaceView != null) {
                            sufaceView.setVisibility(View.GONE);
                        }

                        // The page background is restored because showSurfaceView made the child
                        // transparent so the video could show through.
                        view.setBackgroundResource(R.mipmap.exam_content_bg);
                    }

                    // This check runs once per pager child, inside the loop, so the audio call can
                    // repeat for each child when the section is over.
                    if (mFlowWorkManager != null){
                        int sectionItemIndex = mFlowWorkManager.getCurrSectionItemIndex();
                        int childItemIndex = mFlowWorkManager.getmCurrOperChildItemIndex();
                        // The word view is shown again and audio is turned off only after the
                        // whole flow section has finished. While steps remain, the view stays as
                        // it was.
                        if (wasSectionOver(sectionItemIndex, childItemIndex)){
                            AudioUtils.setAudioSound(false);
                            if (view != null) {
                                final WordExamWebView wordView = (WordExamWebView) view.findViewById(R.id.wordwebview);
                                if (wordView != null) {
                                    wordView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 判断当前流程大题是否已全部走完
     */
    private boolean wasSectionOver(int sectionItemIndex, int childPaperItemIndex){
        boolean isOver = false;
        if (mPaperBean != null){
            // This assumes mFlowWorkSectionIndex is a valid index into the section list. An
            // out-of-range value throws here, because this method has no try/catch.
            SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(mFlowWorkSectionIndex);
            List<SectionItemBean> sectionItemBeanList = sectionBean.getmSectionItemBean();
            // Reports over only when the section item index has moved past the last section item
            // and the child index is at or past the last flow step of that item. For example, with
            // 3 flow steps, child index 2 or more counts as over.
            if (sectionItemIndex >= sectionItemBeanList.size()){
                // Only the last section item's child flow list decides the result, since the index
                // already points past the end of the list.
                SectionItemBean sectionItemBean = sectionItemBeanList.get(sectionItemBeanList.size() - 1);
                ChildPaperBean childPaperBean = sectionItemBean.getmChildPaperBean();
                if ((childPaperBean != null && childPaperBean.getmFlowWorkBeanList() != null)
                        && childPaperBean.getmFlowWorkBeanList().size() <= childPaperItemIndex + 1){
                    isOver = true;
                }
            }
        }

        return isOver;
    }

    public void onEventMainThread(PointExamUnlockEvent event) {
        if (event != null && mPaperBean != null) {
            if (StringUtils.equals2Str(event.getmKeyPaperId(), mPaperBean.getmId())) {
                stopFlowWorkPlay();
                DialogUtils.showExamUnClockDialog(this);
            }
        }
    }

    public void onEventMainThread(PointWorkIsNotPraticeEvent event) {
        if (event != null) {
            if (StringUtils.equals2Str(event.getmKeyWorkId(), mWorkId)) {
                stopFlowWorkPlay();
                DialogUtils.showWorkIsNotPracticeDialog(this);
            }
        }
    }

    public void onEventMainThread(SyncScoreFinishedEvent event) {
        if (event != null && mHomeworkListItemRes != null) {
            if (StringUtils.equals2Str(event.getHomeworkId(), mHomeworkListItemRes.getId())) {
                mHomeworkListItemRes.setAvg_point(event.getAudioSyncMobileRes().getAvg_point());
                // The screen opens only on the transition from incomplete locally to 100 reported
                // by the server, so repeated sync events for an already complete item open
                // nothing.
                if (mHomeworkListItemRes.getComplete() < 100 && event.getAudioSyncMobileRes().getComplete() == 100) {
                    mHomeworkListItemRes.setComplete(100);
                    // Drops the delayed message 41 posted for ranked homework, so the commit-tips
                    // flow is not triggered a second time.
                    mMainHandler.removeMessages(41);
                    Intent intent = new Intent(this, WorkCommitTipsAct.class);
                    intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
                    startActivity(intent);
                }
            }
        }
    }

    public boolean isPraticePage(int position) {
        try {
            // Returns false, not an error, while the paper or the page data has not loaded, or
            // when the position is past the end of the data.
            if (mPaperBean == null || mData == null || position >= mData.size()) {
                return false;
            }
            BookSyncPracticeContentBean bookContentBean = mData.get(position);
            SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(bookContentBean.getSectionIndex());
            // For flow sections, the page counts as practised only if every sub-item has a
            // complete history. A single sub-item with a null history, or with fewer answers than
            // its item count, clears the list and gives false. Non-sub-items are skipped.
            if (SchemaUtils.wasExecuteFlow(sectionBean.getmCategory())) {
                List<AnswerBean> bigAnswerList = new ArrayList<AnswerBean>();
                for (SectionItemBean sectionItemBean : sectionBean.getmSectionItemBean()) {
                    if (!SchemaUtils.isSubItem(sectionItemBean.getmCaption())) {
                        continue;
                    }

                    if (sectionItemBean.getmHistoryAnswerBeanList() == null) {
                        bigAnswerList.clear();
                        break;
                    } else if (sectionItemBean.getmItemCount() != sectionItemBean.getmHistoryAnswerBeanList().size()){
                        bigAnswerList.clear();
                        break;
                    } else {
                        bigAnswerList.addAll(sectionItemBean.getmHistoryAnswerBeanList());
                    }
                }

                //历史答案
                if (bigAnswerList.size() > 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // For other sections, only the history of this page's own section item is checked,
                // and any answer at all counts.
                SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(bookContentBean.getSectionItemIndex());
                if (sectionItemBean.getmHistoryAnswerBeanList() != null
                        && sectionItemBean.getmHistoryAnswerBeanList().size() > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置时间
     */
    private void setTimeout() {
        mIvTopBarRight.setVisibility(View.VISIBLE);
        mTvTopBarRight.setVisibility(View.VISIBLE);
        mIvTopBarRight.setImageResource(R.mipmap.ic_top_timeout);
        String textDownStr = DateUtils.getTimeCountFormat(mCurrentUseTime);
        mTvTopBarRight.setText(textDownStr);
        mTvTopBarRight.setTextSize(11);
        mTvTopBarRight.setTextColor(ContextCompat.getColor(this, R.color.color_b1));
    }

    private Handler mTimeHandler;
    private int mCurrentUseTime;

    /**
     * 开始计时
     */
    private void startTimeout() {
        // The flag makes repeated calls start only one tick chain. removeMessages(1) then clears
        // any tick still queued before the first one-second tick is posted.
        if (!isStartTime) {
            isStartTime = true;
            int localUseTime = EtsUtils.getWorkUseTime(mWorkId, mWorkResId);
            // This requires mHomeworkListItemRes to be non-null. Unlike showFirstFinshedTips, no
            // check is made here.
            int serverUseTime = mHomeworkListItemRes.getUse_time();

            // The larger of the local and server use times wins, so time counted offline is not
            // lost. For example, local 120 and server 90 resume from 120.
            if (localUseTime > serverUseTime) {
                mCurrentUseTime = localUseTime;
            } else {
                mCurrentUseTime = serverUseTime;
            }

            setTimeout();
            mTimeHandler.removeMessages(1);
            mTimeHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * 停止计时
     */
    private void stopTimeout() {
        // Elapsed time is sent only when timing was actually running, so a second stop sends
        // nothing.
        if (isStartTime) {
            isStartTime = false;
            mTimeHandler.removeMessages(1);
            sendUseTime();
        }
    }


    private void sendUseTime() {
        SetUseTimeRequest timeReq = new SetUseTimeRequest(BookSyncAct.this);
        timeReq.setHomeworkId(mWorkId);
        timeReq.setResourceId(mWorkResId);
        // Reset and end are both 0, so this only reports progress on the counter. Success and
        // error callbacks are ignored, so a failed upload is not retried.
        timeReq.setReset(0);
        timeReq.setEnd(0);
        timeReq.setUseTime(mCurrentUseTime);
        timeReq.setUiDataListener(new UIDataListener<BaseRespone>() {

            @Override
            public void onSuccess(BaseRespone data) {
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
        timeReq.sendPostRequest();
    }

    public void onEventMainThread(RecordExpiredEvent event) {
        hiddenPlayIcon();
    }

    class MyLoadHistoryListener implements HtmlLoaderListener {

        @Override
        public void loaderFinshed(File htmlFilePath, View view, ChildPaperItemBean mCurrChildPaper, int position) {
            // The history overlay is shown only after the HTML finishes loading, and only when the
            // work was opened for its score.
            if (wasWorkClickScore) {
                showHistory();
            }
        }
    }

    class MyFlowWorkOperView implements ExamViewOperHelper {

        @Override
        public void nextStep() {

        }

        @Override
        public void playOrStop() {

        }

        @Override
        public void preStep() {

        }

        @Override
        public void loadPager(final ChildPaperItemBean childPaperItemBean) {
            if (childPaperItemBean != null) {
                View view = getCurrView(mCurrentSelectIndex);
                if (view != null) {
                    if (SchemaUtils.isVideo(childPaperItemBean.getmType())) {
                        //视屏播放
                        showSuferView();

                        // A video step is started only if no video is already playing, so repeated
                        // page loads do not restart playback.
                        if (!mFlowWorkManager.isPlayingVideo()){
                            mFlowWorkManager.startCurrStep(childPaperItemBean, 0);
                        }
                    } else {
                        hidenSuferView();

                        mAdapter.loaderFlowWorkHtml(mCurrentSelectIndex, childPaperItemBean, view, new HtmlLoaderListener() {
                            @Override
                            public void loaderFinshed(File htmlFilePath, View view, ChildPaperItemBean oChildPaperItemBean, int position) {
                                // The load finishes asynchronously, so the step starts only if the
                                // same page is still selected and the same item is still current.
                                // A load for a page or item the user has already left is ignored.
                                if (position == mCurrentSelectIndex && childPaperItemBean == oChildPaperItemBean && mFlowWorkManager != null) {
                                    String type = oChildPaperItemBean.getmType();
                                    if (SchemaUtils.isHtml(type)) {
                                        mFlowWorkManager.newStartStep(childPaperItemBean);
                                    } else if (SchemaUtils.isVideo(type)) {
                                        mFlowWorkManager.startCurrStep(childPaperItemBean, 0);
                                    }
                                }

                            }
                        });
                    }
                }
            }
        }

        @Override
        public ExamSurfaceView getSurfaceView() {
            View view = getCurrView(mCurrentSelectIndex);
            if (view == null) {
                return null;
            }

            ExamSurfaceView surfaceView = (ExamSurfaceView) view.findViewById(R.id.sv_exam_video_play);

            return surfaceView;
        }

        @Override
        public void play(int max, String tag, int startTime) {
            mCurrStatu = 1;
            mTag = tag == null ? "" : tag;
            // play passes (max, startTime) while wait passes (startTime, maxTime); the argument
            // order to setProg differs between the callbacks.
            mCpcsiPlayBtn.setProg(max, startTime);
            mStartTime = startTime;
            // Each state callback sets mCurrStatu and the tag before posting its message, because
            // the handler reads these fields when it runs.
            mMainHandler.sendEmptyMessage(22);
        }

        @Override
        public void clearMsg() {
            mMainHandler.removeMessages(22);
            mMainHandler.removeMessages(23);
            mMainHandler.removeMessages(24);

            mMainHandler.removeMessages(32);
            mMainHandler.removeMessages(34);
        }

        @Override
        public void hidenSuferView() {
            BookSyncAct.this.hidenSuferView();
        }

        @Override
        public void showSuferView() {
            BookSyncAct.this.showSurfaceView();
        }

        @Override
        public void finsheSectionExam(int sectionIndex, int sectionItemIndex) {
            FileLogUtils.i(LOG_TAG, "finsheSectionExam  sectionIndex = " + sectionIndex + ",sectionItemIndex = " + sectionItemIndex + ",mPaperBean = null is " + (mPaperBean == null));
            if (mPaperBean != null) {
                Message message = Message.obtain();
                message.arg1 = sectionIndex;
                message.arg2 = sectionItemIndex;
                // The returned flag value is read before the point status checks, and it is set to
                // 1 once message 35 is chosen, so the flag value 2 leads to the 35 path only once.
                int pointFinishValue = EtsUtils.setPointFinishValueFlag(2, 0);

                int pointStatus = PointRequestHelper.getInstance().getPoint_status(mPaperBean.getmId());
                boolean hasSyncBean = AudioSyncMobileRequestHelper.getInstance().hasAudioSyncMobileRequestBean();
                boolean isNotRecordNotPoint = PointRequestHelper.getInstance().isNotRecordNotPoint();

                FileLogUtils.i(LOG_TAG, "finsheSectionExam  pointFinishValue = " + pointFinishValue + " ,pointStatus = " + pointStatus + " ,hasSyncBean = " + hasSyncBean + " ,isNotRecordNotPoint = " + isNotRecordNotPoint + " ,paperId = " + mPaperBean.getmId());

                // Message 35 is sent when the point status is 0, no sync request is pending and
                // the not-record-not-point check passes, or when the flag read above was 2.
                // Otherwise message 33 is sent. Both carry the section and item indexes in arg1
                // and arg2.
                if (((0 == pointStatus && !hasSyncBean && isNotRecordNotPoint) || (2 == pointFinishValue))) {
                    EtsUtils.setPointFinishValueFlag(1, 0);
                    message.what = 35;
                    mMainHandler.sendMessage(message);
                } else {
                    message.what = 33;
                    mMainHandler.sendMessage(message);
                }
            }

        }

        @Override
        public void finsheExam() {

        }

        @Override
        public void setSubjectBg(String bgResName) {

        }

        @Override
        public int getCurrPageIndex() { return 0; }

        @Override
        public void wait(int startTime, int maxTime, String tag) {
            mCurrStatu = 5;
            mStartTime = startTime;
            mCpcsiPlayBtn.setProg(startTime, maxTime);
            mTag = tag == null ? "" : tag;
            mMainHandler.sendEmptyMessage(34);
        }

        @Override
        public void record(int startTime, int maxTime, String tag) {
            mCurrStatu = 4;
            mStartTime = startTime;
            mCpcsiPlayBtn.setProg(maxTime, startTime);
            mTag = "点击提交录音";
            mMainHandler.sendEmptyMessage(32);
        }

        @Override
        public void examPointFinshed() {

        }

        @Override
        public float chanageScore() {
            return 0;
        }

        @Override
        public void answerOver() {

        }

        @Override
        public void examPackError() {

        }

        @Override
        public void toastTips(String tips) {
            UIUtils.showShortToast(tips);
        }

        @Override
        public DialoguePaperItemBean getDialogueItemById(String paperId, String subjectId, String topicseq) {
            return null;
        }

        @Override
        public void showSoundWave(long time, final int mVolume) {
            UIUtils.runUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mRippleRelativeView != null) {
                        // The ripple runs only while recording and when the volume is above 2850.
                        // Any other sample stops it.
                        if (mVolume > 2850 && mFlowWorkManager.isRecord()) {
                            mRippleRelativeView.startRippleAnimation();
                        } else {
                            mRippleRelativeView.stopRippleAnimation();
                        }
                    }
                }
            });
        }

        @Override
        public void showRecordPermissionForbidden() {
            mStartTime = 0;
            // Every pending handler message and callback is removed, including delayed ones such
            // as 41, before the stopped state is posted.
            mMainHandler.removeCallbacksAndMessages(null);
            mCurrStatu = 2;
            mMainHandler.sendEmptyMessage(23);

            LogCollectorReportRequest.init()
                    .setType("special")
                    .setRecordPermissionForbiddenParams()
                    .sendReport();

            DialogUtils.showRecordPermissionForbiddenDlg(BookSyncAct.this, null);
        }

        @Override
        public void finsheChildPaperExam(String paperId, String subjectId, boolean overTime, DialoguePaperItemBean dialogueItemBean) {

        }

        @Override
        public void examPackErrorOnSelect(int type) {
            // The flow step is stopped before the pack error is shown, so playback does not go on
            // behind the error.
            if (mFlowWorkManager != null) {
                mFlowWorkManager.stopStep();
            }
            showPackError();
        }

        @Override
        public void executePause(ChildPaperItemBean childPaperItemBean) {

            mCurrStatu = 3;
            Message message = Message.obtain();
            message.what = 25;
            // The paused item travels in message.obj for the handler to use on message 25.
            message.obj = childPaperItemBean;
            mMainHandler.sendMessage(message);
        }

        @Override
        public void sectionScoreFinshed(ChildPaperItemBean currChildPaperItemBean) {

        }

        @Override
        public void sectionUploadPointFinshed(int sectionIndex, int sectionItemIndex) {
            Message message = Message.obtain();
            message.arg1 = sectionIndex;
            message.arg2 = sectionItemIndex;
            message.what = 35;
            mMainHandler.sendMessage(message);
        }

        @Override
        public void scoreError(int sectionIndex, int sectionItemIndex, int currScoreIndex, int type, String msg) {
            // Errors from another section are ignored. For the current section, the flow restarts
            // from the selected page.
            if (sectionIndex == mFlowWorkSectionIndex) {
                UIUtils.showShortToast(msg);
                startFlowwork(mCurrentSelectIndex);
            }
        }

        @Override
        public void jumpNextFlowwork(ChildPaperItemBean currChildPaperItemBean) {

        }

        @Override
        public void chanageText(final ChildPaperItemBean currChildPaperItemBean) {
            WordExamWebView webView = getWebView(mCurrentSelectIndex);
            if (webView != null) {
                webView.chanageText(currChildPaperItemBean);
            }

            // finshedStep is called even when no web view is found for the current page, so the
            // flow still moves on.
            if (mFlowWorkManager != null) {
                mFlowWorkManager.finshedStep();
            }

        }
    }

}
