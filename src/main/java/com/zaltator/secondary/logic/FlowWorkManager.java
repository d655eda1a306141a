package com.zaltator.secondary.logic;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.cache.ETSCache;
import com.zaltator.secondary.listener.ExamScoreSaveListener;
import com.zaltator.secondary.listener.OnAudioPlayStateChanageListener;
import com.zaltator.secondary.listener.VideoPlayViewListener;
import com.zaltator.secondary.model.audiostream.AudioStreamScorePack;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.ChildPaperBean;
import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.model.bean.DialoguePaperItemBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.bean.SyncPraciticeScoreBean;
import com.zaltator.secondary.model.event.PointExamUnlockEvent;
import com.zaltator.secondary.model.event.PointFinishedEvent;
import com.zaltator.secondary.model.event.PointFinshedCloseGetScoreActEvent;
import com.zaltator.secondary.model.event.SyncAnswerFinshedEvent;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.model.event.UpdatePracticeExamItemList;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.point.AudioSyncMobileRequestBean;
import com.zaltator.secondary.request.point.AudioSyncMobileRequestHelper;
import com.zaltator.secondary.request.point.AudioSyncMobileRes;
import com.zaltator.secondary.request.point.PointHelper;
import com.zaltator.secondary.request.point.PointRequestHelper;
import com.zaltator.secondary.request.point.PointWorkIsNotPraticeEvent;
import com.zaltator.secondary.request.point.SetPointInfoManager;
import com.zaltator.secondary.request.point.pointbase.PointRequestBean;
import com.zaltator.secondary.request.point.pointbase.PointResData;
import com.zaltator.secondary.request.point.pointbase.UploadFileRes;
import com.zaltator.secondary.request.report.DataMarkReportRequest;
import com.zaltator.secondary.request.report.PointTimeInfo;
import com.zaltator.secondary.request.uploadfile.UploadFileHelper;
import com.zaltator.secondary.ui.learn.helper.ExamViewOperHelper;
import com.zaltator.secondary.utils.AudioUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.RecordUtils;
import com.zaltator.secondary.utils.SchemaUtils;
import com.zaltator.secondary.utils.ScoreUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.ThreadUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.utils.VideoPlayUtils;
import com.zaltator.secondary.widget.webview.BaseWebView;
import com.zaltator.secondary.widget.webview.ExamWebView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 流程作业管理数据
 *
 */
public class FlowWorkManager extends AudioStreamPointManager {
    /**
     * Tag passed to FileLogUtils on every log line written by this class and its inner listeners.
     */
    private static final String LOG_TAG = "FlowWorkManager";

    /**
     * 口语考试章节对象
     */
    private SectionBean mSectionBean;
    /**
     * Item currently being run. It is set by startFlowWork, startNextStepIndex, newStartStep and
     * initWorkBeanInfo, and nextStep reads it to decide whether the current step is a synchronised
     * video that must be skipped.
     */
    private SectionItemBean mSectionItemBean;
    /**
     * Flat list of page steps, built by PaperUtils in the section-index constructor or by
     * loadChildPaperJson. findShowPager, preStep and preStepWasRecord search it to work out which
     * page the cursor is on. It stays null for the other two constructors.
     */
    private List<ChildPaperItemBean> mPageChildPaperItemBeanList;
    /**
     * True when only one section is run. Set by the non-practice branch of the section constructor
     * or by setIsBaseSection. When the run passes that section's last item, startNextStep calls
     * finsheSectionExam instead of moving to the next section, and then clears this flag.
     */
    private boolean isBaseSection;



    /**
     * 口语考试整卷对象
     */
    private ChildPaperBean mChildPaperBean;
    private PaperBean mPaperBean;
    private String mPaperId;
    private String mSubjectId;
    /**
     * mSectionIndex, mSectionItemIndex and mCurrOperChildItemIndex together form the cursor. Every
     * step method reads them, and startNextStep, preStep, newStartStep and initWorkBeanInfo
     * rewrite them.
     */
    private int mSectionIndex;
    private int mSectionItemIndex;
    private int mCurrOperChildItemIndex;

    /**
     * Page last entered through newStartStep or a shown video. preStep compares it with the page
     * that findShowPager returns to decide whether to jump straight to that page's step.
     */
    private ChildPaperItemBean mPreShowPager;
    /**
     * Synchronised video step last started. playView returns early when the same step is started
     * again as new. It is cleared when the record step that follows is finished, and by stopStep.
     */
    private ChildPaperItemBean mPreVideoChildPaperItemBean;

    /**
     * 录音相关数据
     */
    private List<String> willPointWavPathList;
    /**
     * Paths of recordings whose score pointResDataSave has already saved. A path is added once and
     * never removed here.
     */
    private List<String> pointEndWavPathList;


    /**
     * 音频播放助手类
     */
    private AudioPlayHelper mAudioPlayHelper;
    /**
     * 录音助手类
     */
    private RecorderHelper mRecorderHelper;
    /**
     * 视频助手类
     */
    private VideoPlayHelper mVideoPlayHelper;

    /**
     * Dialogue item for child-paper mode. It supplies the score text, ids, category and max score,
     * and it receives the final AnswerBean. It must be set before a record step or an
     * empty-recording path runs in that mode, because those paths dereference it without a check.
     */
    private DialoguePaperItemBean mDialoguePaperItemBean;

    /**
     * Exam type string. StringUtils.isPracticeSimulation on it turns on score scaling in
     * pointResDataSave and the recorder mark in preStep. StringUtils.isLsSpecial on it chooses
     * which first-column id goes into SyncScoreFinishedEvent.
     */
    private String mExamType;

    private String mExamFirstColumnId;

    private String mMistakeId;

    private String mEngineArea;

    /**
     * Set by stopStep and release. startChildPaper returns at once while it is true, so a task
     * already handed to the thread pool does nothing after a stop. startFlowWork, continueFlowWork
     * and nextStep clear it again.
     */
    private boolean isStop = false;
    /**
     * True while the shared runnable is idle. startChildPaperOnSysn reads it to choose between
     * starting a new pool task and calling startChildPaper directly on the current thread.
     */
    private boolean isThreadRunOver = false;
    /**
     * True while a synchronised video is playing for the step that follows it. While it is set,
     * startChildPaper does not mute the sound, and continueFlowWork replays that video's audio for
     * the record step.
     */
    private boolean isQuitVideo = false;
    /**
     * Set on exit or through setExitExam. While it is set, startNextStep and nextStep no longer
     * advance. MyPointListener.onError reads it to decide whether a failure should end scoring for
     * the whole paper.
     */
    private boolean isExitExam = false;
    private boolean isExamFinshed = false;
    /**
     * Child-paper mode flag. It selects the dialogue-based score text, save path and zero-answer
     * handling over the section-based ones. The child-paper constructor sets it, and so do
     * startFlowWorkOnChildItemPaper and continueFlowWorkOnChildItemPaper.
     */
    private boolean isBaseChildPaperBean = false;
    private boolean isBookSyncPractice = false;
    private ExamViewOperHelper mPracticeExamViewOperHelper;
    /**
     * The single listener passed to every PointRequestHelper.getPoint call. recordScore also calls
     * it directly when the stream scorer already has the result.
     */
    private MyPointListener pointListener = new MyPointListener();
    /**
     * Created lazily on the first startChildPaperOnSysn call and reused for every later step.
     */
    private Runnable mFlowWorkRunnable;
    /**
     * Stored from setRepeatModel and copied onto the dialogue item's repeat mode each time a
     * dialogue answer is saved.
     */
    private boolean mIsIntelligentModel = true;
    /**
     * Count of upload beans queued and not yet confirmed. It goes up by one per bean queued in
     * pointResDataSave and sendChooseAnswer2Server, and down by one on each upload success.
     * sendPointCloseEvent sets the finished flag only when it is below 1.
     */
    private int mPointUpload = 0;
    private String mWorkId = null;
    private String mWorkResId = null;
    /**
     * Reset to true before each recording and cleared by recordPermissionForbidden. It is checked
     * after startRecord returns, so it only hides the record progress UI when the permission
     * callback ran during that call.
     */
    private boolean wasRecordPermission = true;
    /**
     * One listener shared by all uploads. setPointResData overwrites the result it reports, so on
     * success it reports only the result of the latest sendToServer call.
     */
    private MyUiDataListener sentToServerUiDataListener = new MyUiDataListener();
    /**
     * Start time of the latest recording, stored on its request as mMarkData. onError compares the
     * two to tell a failure of the current recording from a failure of an older one, and clears
     * this field after ending the subject once.
     */
    private long mLastRecordAnswerTime;
    /**
     * Set when a dialogue recording was stopped before its file existed. The recorder's stopRecord
     * callback then clears it and advances the flow. While it is set,
     * continueFlowWorkOnChildItemPaper does not resume.
     */
    private boolean wasDialogueStopRecord;



    /**
     * Child-paper mode: runs one ChildPaperBean's flow for a dialogue subject. mPaperBean stays
     * null and isBaseChildPaperBean is true. mSubjectId later forms answer ids of the form
     * subjectId_seq.
     */
    public FlowWorkManager(ChildPaperBean childListenSpeakingExamJson, ExamViewOperHelper mPracticeExamViewOperHelper
            , String paperId, String subjectId) {
        super();
        isBaseChildPaperBean = true;
        this.mChildPaperBean = childListenSpeakingExamJson;
        this.mPracticeExamViewOperHelper = mPracticeExamViewOperHelper;
        mAudioPlayHelper = AudioPlayHelper.getInstance();
        mRecorderHelper = RecorderHelper.getInstance();
        mVideoPlayHelper = VideoPlayHelper.getInstance();
        mCurrOperChildItemIndex = 0;

        this.mPointUpload = 0;
        willPointWavPathList = new ArrayList<>();
        pointEndWavPathList = new ArrayList<>();
        mPaperId = paperId;
        mSubjectId = subjectId;
        // The homework id is looked up from the paper id. setmWorkId can replace it later, for
        // example before uploads are sent.
        mWorkId = EtsUtils.getWorkingHomeworkId(mPaperId);
    }

    /**
     * Minimal instance holding only a paper. The audio, recorder, video and view helpers and
     * willPointWavPathList are left null, so this instance serves the scoring and upload callbacks
     * rather than running steps.
     */
    public FlowWorkManager(PaperBean paperBean) {
        super();
        this.mPaperBean = paperBean;
        pointEndWavPathList = new ArrayList<>();
        mPaperId = mPaperBean.getmId();
        mWorkId = EtsUtils.getWorkingHomeworkId(mPaperId);
        // Resets the point-finish flag to (1, 0), the same value the section constructor and
        // MyUiDataListener.onError write.
        EtsUtils.setPointFinishValueFlag(1, 0);
    }

    /**
     * 初始化整套考试参数
     */
    public FlowWorkManager(PaperBean paperBean, int mSectionIndex, boolean isPracticeMod, ExamViewOperHelper mPracticeExamViewOperHelper) {
        super();
        this.mPracticeExamViewOperHelper = mPracticeExamViewOperHelper;
        this.mPaperBean = paperBean;
        this.mPaperId = mPaperBean.getmId();
        this.mSectionIndex = mSectionIndex;
        mAudioPlayHelper = AudioPlayHelper.getInstance();
        mRecorderHelper = RecorderHelper.getInstance();
        mVideoPlayHelper = VideoPlayHelper.getInstance();
        mCurrOperChildItemIndex = 0;
        // mSectionIndex must be a valid index into the paper's section list, because get is called
        // here without a range check.
        mSectionBean = paperBean.getmSectionBeanList().get(mSectionIndex);

        willPointWavPathList = new ArrayList<>();
        pointEndWavPathList = new ArrayList<>();

        this.mPointUpload = 0;
        mWorkId = EtsUtils.getWorkingHomeworkId(mPaperId);
        EtsUtils.setPointFinishValueFlag(1, 0);

        // Practice mode lists the pages of the whole paper and starts at item 0. Otherwise only
        // the chosen section's pages are listed, and isBaseSection keeps the run inside that
        // section.
        if(isPracticeMod)
        {
            mPageChildPaperItemBeanList = PaperUtils.getInstance().getChildPaperAllData(paperBean);
            mSectionItemIndex = 0;
        }
        else
        {
            mPageChildPaperItemBeanList = PaperUtils.getInstance().getChildPaperPartData(paperBean, mSectionIndex);
            isBaseSection = true;
        }
    }

    public void setmWorkId(String mWorkId) {
        this.mWorkId = mWorkId;
    }

    /**
     * 设置要评分的资源id
     *
     * @param resId
     */
    public void setWorkResId(String resId) {
        // This resource id is sent with each score and upload request. pointResDataSave also uses
        // it to look up the score-scaling factors.
        this.mWorkResId = resId;
    }


    public void setmEngineArea(String mEngineArea) {
        // Sent together with the resource id to the stream scorer and to every data-mark report.
        this.mEngineArea = mEngineArea;
    }

    public void setmExamType(String mExamType) {
        this.mExamType = mExamType;
    }

    public void setExamFirstColumnId(String mExamFirstColumnId) {
        this.mExamFirstColumnId = mExamFirstColumnId;
    }

    public void setMistakeId(String mMistakeId) {
        this.mMistakeId = mMistakeId;
    }

    public void setExitExam(boolean isExitExam) {
        this.isExitExam = isExitExam;
    }

    public void setmChildPaperBean(ChildPaperBean childPaperBean) {
        this.mChildPaperBean = childPaperBean;
    }

    public void setRepeatModel(boolean isRepeatModel) {
        // The flag is stored in mIsIntelligentModel and copied onto the dialogue item's repeat
        // mode whenever a dialogue answer is saved.
        this.mIsIntelligentModel = isRepeatModel;
    }

    public void setmSectionItemIndex(int mSectionItemIndex) {
        this.mSectionItemIndex = mSectionItemIndex;
    }

    public void setmCurrOperChildItemIndex(int mCurrOperChildItemIndex) {
        this.mCurrOperChildItemIndex = mCurrOperChildItemIndex;
    }

    public void setmSectionIndex(int mSectionIndex) {
        this.mSectionIndex = mSectionIndex;
    }

    public void setmDialoguePaperItemBean(DialoguePaperItemBean dialoguePaperItemBean) {
        this.mDialoguePaperItemBean = dialoguePaperItemBean;
    }

    public void setSyncPractice(boolean bookSyncPractice) {
        isBookSyncPractice = bookSyncPractice;
    }

    public void setIsBaseSection(boolean isBaseSection) {
        this.isBaseSection = isBaseSection;
    }

    /**
     * 启动整卷流程数据
     */
    public void startFlowWork() {
        // Re-reads the section and the item from the current indices on every call. Changing
        // mSectionIndex or mSectionItemIndex before calling it therefore moves the run, which is
        // how startNextStep and preStep restart it.
        isStop = false;
        // An out-of-range section index is logged and the run ends without any UI change.
        try {
            mSectionBean = mPaperBean.getmSectionBeanList().get(mSectionIndex);
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "startFlowWork Exception mSectionIndex = " + mSectionIndex);
            return;
        }

        if (mSectionBean.getmSectionItemBean() == null || mSectionBean.getmSectionItemBean().isEmpty()) {
            return;
        }

        // An item index past the end is clamped to the last item. For example, with 3 items and
        // index 5 the run starts at item 2.
        if (mSectionItemIndex >= mSectionBean.getmSectionItemBean().size()) {
            mSectionItemIndex = mSectionBean.getmSectionItemBean().size() - 1;
            if (mSectionItemIndex < 0) {
                mSectionItemIndex = 0;
            }
        }
        mSectionItemBean = mSectionBean.getmSectionItemBean().get(mSectionItemIndex);
        mChildPaperBean = mSectionItemBean.getmChildPaperBean();
        // Starting a run clears the finished and exit flags, so startNextStep can advance again
        // after an earlier exit or finish.
        this.isExamFinshed = false;
        this.isExitExam = false;

        //显示当前运行流程所在位置
        EtsUtils.showCurrentFlowMsg(LOG_TAG, mSectionBean, mSectionItemBean);

        // The step itself runs through startChildPaperOnSysn, normally on a pool task rather than
        // on the calling thread.
        startChildPaperOnSysn();
    }

    /**
     * Runs the current step either as a pool task or, when the shared runnable is already inside
     * startChildPaper, directly on the current thread.
     */
    private void startChildPaperOnSysn() {
        isStop = false;
        // The runnable is built once. isThreadRunOver starts true, so the first call always goes
        // to the pool.
        if(mFlowWorkRunnable == null)
        {
            mFlowWorkRunnable = new Runnable() {
                @Override
                public void run() {
                    isThreadRunOver = false;
                    startChildPaper();
                    isThreadRunOver = true;
                }
            };
            isThreadRunOver = true;
        }
        // Steps that finish on their own, such as script and practise, call startNextStep from
        // inside the runnable. That call comes back here while isThreadRunOver is false, so the
        // next step runs inline on the same thread instead of queueing another task.
        if(isThreadRunOver)
        {
            ThreadUtils.execute(mFlowWorkRunnable);
        }
        else
        {
            //仍然在执行上一个运行流程，直接在当前线程执行
            startChildPaper();
        }
    }

    /**
     * 启动单项内容的流程
     */
    private void startChildPaper() {
        // A negative index or a pending stop ends the step here without touching the UI.
        if (mCurrOperChildItemIndex < 0 || isStop) {
            return;
        }
        // An index past the end of the flow list ends silently. Moving to the next item is done by
        // startNextStep, not here.
        if (mChildPaperBean != null && mChildPaperBean.getmFlowWorkBeanList() != null
                && mCurrOperChildItemIndex < mChildPaperBean.getmFlowWorkBeanList().size()) {
        } else {
            return;
        }

        ChildPaperItemBean childPaperItemBean;
        try {
            // Any failure reading the step is logged and the step is dropped.
            childPaperItemBean = mChildPaperBean.getmFlowWorkBeanList().get(mCurrOperChildItemIndex);
        } catch (Exception e) {
            e.printStackTrace();
            FileLogUtils.i(LOG_TAG, "startChildPaper Exception mCurrOperChildItemIndex = " + mCurrOperChildItemIndex);
            return;
        }
        String type = childPaperItemBean.getmType();

        // Sound is muted for every step except while a synchronised video is driving the record
        // step that follows it.
        if (!isQuitVideo) {
            //关闭声音
            AudioUtils.setAudioSound(false);
        }

        FileLogUtils.i(LOG_TAG, "startChildPaper : " + JsonUtils.toJson(childPaperItemBean));

        // Each step type goes to exactly one handler. Only script and practise finish at once. The
        // others leave advancing to their player, recorder or wait callbacks, or to the view
        // helper calling finshedStep or nextStep. A type that no handler matches only reaches the
        // notice below.
        if (SchemaUtils.isHtml(type)) {
            //显示题干内容
            FileLogUtils.i(LOG_TAG, "startChildPaper : isHtml");
            mPracticeExamViewOperHelper.loadPager(childPaperItemBean);
        } else if (SchemaUtils.isAudio(type)) {
            FileLogUtils.i(LOG_TAG, "startChildPaper : isAudio");
            // New audio steps always start at second 0. continueFlowWork passes a resume position
            // instead.
            playAudio(childPaperItemBean, 0);
        } else if (SchemaUtils.isWait(type)) {
            FileLogUtils.i(LOG_TAG, "startChildPaper : isWait");
            playWait(childPaperItemBean);
        } else if (SchemaUtils.isPractise(type)) {
            FileLogUtils.i(LOG_TAG, "startChildPaper : isPractise");
            getPractise(childPaperItemBean);
        }
        //显示视图
        else if (SchemaUtils.isVideo(type)) {
            FileLogUtils.i(LOG_TAG, "startChildPaper : isVideo");
            playOrLoadVideo(childPaperItemBean);
        } else if (SchemaUtils.isRecord(type)) {
            FileLogUtils.i(LOG_TAG, "startChildPaper : isRecord");
            recordAnswer(childPaperItemBean);
        } else if (SchemaUtils.isScript(type)) {
            FileLogUtils.i(LOG_TAG, "startChildPaper : isScript");
            script(childPaperItemBean);
        } else if (SchemaUtils.isPause(type)) {
            FileLogUtils.i(LOG_TAG, "startChildPaper : isPause");
            pasueFlowWork(childPaperItemBean);
        }
        // 更改文本
        else if (SchemaUtils.isChanageText(type)) {
            chanageText(childPaperItemBean);
            FileLogUtils.i(LOG_TAG, "startChildPaper : isChanageText");
        } else if (SchemaUtils.isPlayRecordAudio(type)) {
            // 播放录音文件
            playRecordAudio(childPaperItemBean, 0);
            FileLogUtils.i(LOG_TAG, "startChildPaper : isPlayRecordAudio");
        }

        // 通知界面当前执行的流程
        if(mPracticeExamViewOperHelper != null)
        {
            // Called after every dispatched step. When a step has already advanced inline, the
            // view helper receives the next step's notice before this one.
            mPracticeExamViewOperHelper.jumpNextFlowwork(childPaperItemBean);
        }
    }

    /**
     * 播放录音文件，录音不存在时跳过并结束本题
     *
     * @param childPaperItemBean
     * @param recordTime
     */
    private void playRecordAudio(ChildPaperItemBean childPaperItemBean, int recordTime) {
        // Uses the same record-file path that recordAnswer writes for this step and paper.
        File destFile = RecorderHelper.getRecordFile(childPaperItemBean, mPaperId);
        if (destFile.exists()) {
            playAudioFile(destFile, recordTime, childPaperItemBean.getmPlayHint());
        } else {
            //到下一步
            startNextStep();

            //结束本题，不评分
            finshedSubjectAndNoGetScore();
            return;
        }
    }

    /**
     * 结束本题，以零分作为答案，不评分
     */
    private void finshedSubjectAndNoGetScore() {

        // Builds a zero answer marked random. Its id is subjectId_seq (subject 12 with seq 3 gives
        // 12_3), its file ids are -1, and it keeps the item's max score. It is passed to
        // finsheChildPaperExam with true as the third argument, where a scored save passes false.
        AnswerBean answerBean = new AnswerBean();
        answerBean.setRandom(true);
        String operId = mSubjectId + "_" + mDialoguePaperItemBean.getmSeq();
        answerBean.setmId(operId);
        answerBean.setmFluency(0);
        answerBean.setmAccuracy(0);
        answerBean.setmFull(0);
        answerBean.setmStress(0);
        answerBean.setmUploadFileId("-1");
        answerBean.setmDetailFileId("-1");
        answerBean.setmAnswer("");

        answerBean.setmExamAnswer("");
        answerBean.setmCurrScore(0);
        answerBean.setRandom(true);
        answerBean.setmMaxScore(mDialoguePaperItemBean.getmMaxScore());
        mDialoguePaperItemBean.setmRepeatMode(mIsIntelligentModel);
        mDialoguePaperItemBean.setmAnswerBean(answerBean);

        mPracticeExamViewOperHelper.finsheChildPaperExam(mPaperId,mSubjectId,true, mDialoguePaperItemBean);
    }

    /**
     * 更改文本
     *
     * @param childPaperItemBean
     */
    private void chanageText(ChildPaperItemBean childPaperItemBean) {
        // Text changes are forwarded only when a view helper exists. The flow does not advance
        // here.
        if(mPracticeExamViewOperHelper != null)
        {
            mPracticeExamViewOperHelper.chanageText(childPaperItemBean);
        }
    }

    /**
     * 暂停考试流程
     */
    private void pasueFlowWork(ChildPaperItemBean childPaperItemBean) {
        // Stops media and recording first, which sets isStop, so no queued step runs until the
        // view helper resumes the flow.
        stopStep();
        mPracticeExamViewOperHelper.executePause(childPaperItemBean);
    }

    private void playWait(ChildPaperItemBean childPaperItemBean) {
        // The step's play time is passed as both the remaining and the total time, so the wait
        // starts full. continueFlowWork passes a remaining value instead.
        mPracticeExamViewOperHelper.wait(childPaperItemBean.getmPlayTime(), childPaperItemBean.getmPlayTime(),
                childPaperItemBean.getmPlayHint());
    }

    /**
     * 播放视频或加载页面
     * @param childPaperItemBean
     */
    private void playOrLoadVideo(ChildPaperItemBean childPaperItemBean) {
        String fileParams = childPaperItemBean.getmFileParams();
        // File params "1" plays the video at once through startCurrStep from second 0, which hides
        // the surface view. Any other value loads the step as a page through the view helper.
        if ("1".equals(fileParams)) {
            startCurrStep(childPaperItemBean, 0);
        } else {
            if (mPracticeExamViewOperHelper != null) {
                mPracticeExamViewOperHelper.loadPager(childPaperItemBean);
            }
        }
    }

    /**
     * 脚本命令执行流程
     *
     * @param childPaperItemBean
     */
    private void script(ChildPaperItemBean childPaperItemBean) {
        // Only commands that start with viewpng are handled. For example, viewpng('bg1') gives the
        // image name bg1, taken between the first and last single quote. Such a command must
        // contain two quotes for the substring to work. Every script step finishes and advances
        // right away.
        String fileName = childPaperItemBean.getmFileName();

        //解析改变背景图
        if (fileName.startsWith("viewpng")) {
            int startIndex = fileName.indexOf("'") + 1;
            int endIndex = fileName.lastIndexOf("'");
            String backgroundImgName = fileName.substring(startIndex, endIndex);
            mPracticeExamViewOperHelper.setSubjectBg(backgroundImgName);
        }

        //运行下一步
        finshedStep();
    }

    private void recordAnswer(ChildPaperItemBean childPaperItemBean) {
        // Starts a recording with its result streamed to the stream scorer while the file is
        // written. The recorder callbacks below decide between scoring, dropping, a zero answer
        // and a permission stop.
        PointRequestHelper.getInstance().setRecordNotPoint();
        File destFile = RecorderHelper.getRecordFile(childPaperItemBean, mPaperId);
        wasRecordPermission = true;
        if (mRecorderHelper != null) {
            // In child-paper mode the file from an earlier attempt is deleted. Its existence later
            // therefore means this attempt produced it, which finshedStepOnDialogueRecord relies
            // on.
            if(isBaseChildPaperBean && destFile.exists())
            {
                //删除上一次的录音文件
                destFile.delete();
            }
            // Paired with the finshedConvertAnswer calls in finshRecord and recordEmpty.
            PointRequestHelper.getInstance().addConvertAnswer();

            // The resource id and the stream score pack are set before recording starts, ahead of
            // any streamData callback. In paper mode the pack is null when the item id cannot be
            // found.
            AudioStreamPointManager.setResId(mWorkResId, mEngineArea);
            AudioStreamPointManager.sendAudioStreamScorePack(
                    getAudioStreamScorePack(childPaperItemBean));

            // Captured into the listener as mLastRecordTime, so each recording's later scoring
            // carries its own start time even if another recording has begun.
            mLastRecordAnswerTime = System.currentTimeMillis();
            //开始录音
            mRecorderHelper.startRecord(destFile, new RecordUtils.RecordListener() {
                private long mLastRecordTime = mLastRecordAnswerTime;
                @Override
                public void recording(long time, int db) {
                    //显示录音音量
                    mPracticeExamViewOperHelper.showSoundWave(time, db);
                }

                @Override
                public void finshRecord(File destFile, String srcFilePath, PointTimeInfo pointTimeInfo) {

                    // 如果是退出后台停止的录音就不提交评分
                    if (EtsUtils.getStopRecordType() == 1) {
                        EtsUtils.setStopRecordType(0);
                        FileLogUtils.i(LOG_TAG, "recordAnswer.finshRecord : finished recording by exit backgroud, donot pint");
                        return;
                    }

                    FileLogUtils.i(LOG_TAG, "recordAnswer.finshRecord : finished recording to start pint");
                    PointRequestHelper.getInstance().finshedConvertAnswer();
                    FileLogUtils.i(LOG_TAG, "recordAnswer.finshRecord steamId = " + pointTimeInfo.getStreamId());
                    // A non-null source path is passed on as isConvertOgg2Zip = true.
                    recordScore(destFile, childPaperItemBean, srcFilePath == null ? false : true, pointTimeInfo, mLastRecordTime);
                }

                @Override
                public void stopRecord(File destFile) {

                    // 结束录音数据流
                    AudioStreamPointManager.addEndAudioStreamData();

                    FileLogUtils.i(LOG_TAG, "recordAnswer.stopRecord : stop record");
                    // The finished path is queued for scoring only if it is neither waiting nor
                    // already scored.
                    if (destFile != null && !willPointWavPathList.contains(destFile.getAbsolutePath())
                            && !pointEndWavPathList.contains(destFile.getAbsolutePath())) {
                        willPointWavPathList.add(destFile.getAbsolutePath());
                    }
                    // Completes a dialogue recording that finshedStepOnDialogueRecord stopped
                    // before its file existed. The flag is cleared and the flow advances, unless a
                    // stop was requested meanwhile.
                    if(wasDialogueStopRecord && !isStop)
                    {
                        wasDialogueStopRecord = false;
                        startNextStep();
                    }

                }

                @Override
                public void startRecord(File destFile) {
                    FileLogUtils.i(LOG_TAG, "recordAnswer.startRecord : start record");

                    EtsUtils.setPointMarkFlag(1, mPaperId, childPaperItemBean);
                    //标记开始录音
                    EtsUtils.setSpecialStopRecordFlag(1,mPaperId, childPaperItemBean);

                    // recordScore skips book-sync scoring for steps still marked bad, so a good
                    // start clears the mark.
                    childPaperItemBean.mRecordBad = false;
                }

                @Override
                public void recordError() {
                    // Without a paper, as in child-paper mode, a record error is only logged.
                    if(mPaperBean == null)
                    {
                        FileLogUtils.i(LOG_TAG, "recordAnswer.recordError : mPaperBean == null");
                        return;
                    }
                    FileLogUtils.i(LOG_TAG, "recordAnswer.recordError : record error");
                    EtsUtils.setSpecialStopRecordFlag(3, mPaperBean.getmId(),childPaperItemBean);
                    // 强行停止将未评分的停止
                    PointRequestHelper.getInstance().stopPoint(mPaperBean.getmId());

                    // A data-mark report with memo recordError is posted for the failed recording.
                    DataMarkReportRequest dataMarkReportRequest = new DataMarkReportRequest();
                    dataMarkReportRequest.init();
                    dataMarkReportRequest.setResArea(mWorkResId, mEngineArea);
                    dataMarkReportRequest.setMemo("recordError");
                    dataMarkReportRequest.sendPostRequest();
                }

                @Override
                public void recordPermissionForbidden() {
                    FileLogUtils.i(LOG_TAG, "recordAnswer.recordPermissionForbidden : donot have record permisssion");
                    // Stops everything and steps the index back by one, never below 0. This leaves
                    // the cursor before the record step, so running the next step starts recording
                    // again.
                    stopStep();
                    if (mCurrOperChildItemIndex > 0) {
                        mCurrOperChildItemIndex--;
                    }

                    wasRecordPermission = false;
                    mPracticeExamViewOperHelper.showRecordPermissionForbidden();
                    EtsUtils.setSpecialStopRecordFlag(3, mPaperId, childPaperItemBean);
                }

                @Override
                public void recordEmpty() {
                    FileLogUtils.i(LOG_TAG, "recordAnswer.recordEmpty : record file is empty");

                    //手动提交空的评测结果
                    sendEmptyAnswer2Server(childPaperItemBean);

                    EtsUtils.setSpecialStopRecordFlag(3, mPaperId,childPaperItemBean);
                    PointRequestHelper.getInstance().initNotRecordNotPoint();

                    PointRequestHelper.getInstance().finshedConvertAnswer();

                    // Child-paper mode then ends the subject with a zero answer. Paper mode only
                    // stops the step and does not advance here.
                    if(isBaseChildPaperBean)
                    {
                        finshedSubjectAndNoGetScore();
                    }
                    else
                    {
                        finshedOper();
                    }
                }

                @Override
                public void streamData(byte[] buffer, int readSize) {
                    // Each recorded buffer goes to the stream scorer as it arrives.
                    AudioStreamPointManager.addAudioStreamData(
                            buffer, readSize);
                }
            });

            // The record progress UI is shown for the step's play time unless permission was
            // refused during startRecord.
            if(wasRecordPermission)
            {
                // 显示录音进度
                mPracticeExamViewOperHelper.record(childPaperItemBean.getmPlayTime(), childPaperItemBean.getmPlayTime(),
                        childPaperItemBean.getmPlayHint());
            }
        }
    }

    /**
     *
     * 发送空的答案
     *
     *
     * @param childPaperItemBean
     */
    private void sendEmptyAnswer2Server(ChildPaperItemBean childPaperItemBean) {

        // Needs both the step and a paper, so nothing is sent in child-paper mode.
        if(childPaperItemBean == null || mPaperBean == null)
        {
            return;
        }

        // Looks up the section and the item by the step's own indices, not by the manager's
        // cursor.
        SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(childPaperItemBean.getmSectionIndex());
        SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(childPaperItemBean.getmSectionItemIndex());

        // Score "0" with empty xml and file ids. Expand 0 means pointResDataSave parses the xml
        // only when the exam type and category require it.
        PointResData pointResData = new PointResData();
        pointResData.setXmlUrl("");
        pointResData.setExpand(0);
        pointResData.setXml("");
        pointResData.setScore("0");
        pointResData.setUpload_file_id("");
        pointResData.setDetail_file_id("");

        PointRequestBean pointRequestBean = new PointRequestBean();
        pointRequestBean.setSectionBean(sectionBean);
        pointRequestBean.setSectionItemBean(sectionItemBean);
        // A null file makes pointResDataSave store an empty answer name and leave
        // pointEndWavPathList unchanged.
        pointRequestBean.setDestFile(null);

        pointResDataSave(pointResData, pointRequestBean);
    }

    /**
     *
     * 生成流式评分所需的数据
     *
     *
     * @param childPaperItemBean
     * @return AudioStreamScorePack
     */
    private AudioStreamScorePack getAudioStreamScorePack(
            ChildPaperItemBean childPaperItemBean) {

        String sectionItemId = childPaperItemBean.getmSectionItemId();
        SectionItemBean sectionItemBean = null;

        // In paper mode the item is found by its id, and results[1] holds the SectionItemBean. An
        // unknown id gives a null pack.
        if(!isBaseChildPaperBean)
        {
            Object[] results = PaperUtils.getInstance()
                    .getSectionItemBeanByItemId(sectionItemId, mPaperBean);
            if(results == null)
            {
                FileLogUtils.i(LOG_TAG, "getAudioStreamScorePack : return 1");
                return null;
            }

            sectionItemBean = (SectionItemBean) results[1];
        }

        // Score text, question id, category and region come from the dialogue item in child-paper
        // mode, or else from the section item.
        AudioStreamScorePack audioStreamScorePack = new AudioStreamScorePack();
        if(isBaseChildPaperBean)
        {
            audioStreamScorePack.markText = mDialoguePaperItemBean.getPointText();
            audioStreamScorePack.questId = mDialoguePaperItemBean.getOperId();
            audioStreamScorePack.category = mDialoguePaperItemBean.getmCategory();
            audioStreamScorePack.region = mDialoguePaperItemBean.getRegion();
            //判断是否是新的试卷结构
            audioStreamScorePack.paperId = mDialoguePaperItemBean.isNewStruct() ? "0" : mDialoguePaperItemBean.getPaperId();
        }
        else
        {
            audioStreamScorePack.markText = sectionItemBean.getPointTxt();
            audioStreamScorePack.questId = sectionItemBean.getmOperId();
            audioStreamScorePack.category = sectionItemBean.getCategory();
            audioStreamScorePack.region = sectionItemBean.getRegion();
            // New-structure papers send paper id "0" instead of their own id, the same rule
            // recordScore and pointResDataSave use.
            audioStreamScorePack.paperId = sectionItemBean.isNewStruct() ? "0" : sectionItemBean.getPaperId();
        }

        return audioStreamScorePack;
    }

    /**
     * 录音评分
     */
    private void recordScore(File destFile, ChildPaperItemBean childPaperItemBean
            , boolean isConvertOgg2Zip, PointTimeInfo pointTimeInfo, long mLastRecordTime) {
        // The result path is relative; for example, file name a.xml gives res/a.xml. It is later
        // joined to the item's absolute folder.
        String resXmlPath = "res" + File.separator + childPaperItemBean.getmFileName();
        PointRequestBean pointRequestBean = new PointRequestBean();
        String sectionItemId = childPaperItemBean.getmSectionItemId();
        FileLogUtils.i(LOG_TAG, "recordScore : begin sectionItmeId = " + sectionItemId);

        //教研室同步练习处理
        if(isBookSyncPractice)
        {
            // Book-sync practice drops recordings still marked bad, and recordings whose step
            // belongs to a different section than the current one.
            if(childPaperItemBean.mRecordBad || childPaperItemBean.mSectionIndex != mSectionIndex)
            {
                FileLogUtils.i(LOG_TAG, "recordScore : recordBad or index ["
                        + childPaperItemBean.mRecordBad + ","
                        + childPaperItemBean.mSectionIndex + ","
                        + mSectionIndex + "]");
                return;
            }
        }

        // Child-paper mode takes the score data from the dialogue item. Paper mode finds the
        // section and item by id and stops when either is missing.
        if(isBaseChildPaperBean)
        {
            pointRequestBean.setTxt(mDialoguePaperItemBean.getPointText());
            pointRequestBean.setEntity_Order(mDialoguePaperItemBean.getOperId());
            pointRequestBean.setType(mDialoguePaperItemBean.getmCategory());
            pointRequestBean.setPracticeType(mDialoguePaperItemBean.getPracticeType());
            pointRequestBean.setEngineArea(mDialoguePaperItemBean.getEngineArea());
            //判断是否是新的试卷结构
            pointRequestBean.setNewStruct(mDialoguePaperItemBean.isNewStruct());

            pointRequestBean.setPointResXmlDir(mDialoguePaperItemBean.getAbsoluteFilePath() + File.separator + resXmlPath);
        }
        else
        {
            Object[] results = PaperUtils.getInstance()
                    .getSectionItemBeanByItemId(sectionItemId, mPaperBean);
            if(results == null || results[0] == null || results[1] == null)
            {
                FileLogUtils.i(LOG_TAG, "recordScore : return by result == null");
                return;
            }
            SectionBean sectionBean = (SectionBean) results[0];
            SectionItemBean sectionItemBean = (SectionItemBean) results[1];

            FileLogUtils.i(LOG_TAG, "recordScore check section ["
                    + sectionItemBean.getCategory() + "," + sectionItemBean.getmOperId() + "]");
            pointRequestBean.setTxt(sectionItemBean.getPointTxt());
            pointRequestBean.setEntity_Order(sectionItemBean.getmOperId());
            pointRequestBean.setType(sectionItemBean.getCategory());
            pointRequestBean.setSectionBean(sectionBean);
            pointRequestBean.setSectionItemBean(sectionItemBean);
            // The relative path is also stored on the item. pointResDataSave later overwrites it
            // with the result xml.
            sectionItemBean.setmResXmlPath(resXmlPath);
            pointRequestBean.setPracticeType(sectionItemBean.getPracticeType());
            pointRequestBean.setEngineArea(sectionItemBean.getEngineArea());
            //判断是否是新的试卷结构
            pointRequestBean.setNewStruct(sectionItemBean.isNewStruct());

            pointRequestBean.setPointResXmlDir(sectionItemBean.getAbsoluteFilePath() + File.separator + resXmlPath);
        }
        // Resource, set, homework, file, position indices and timing all go on the request, so a
        // result can be matched back to its step and recording.
        pointRequestBean.setResource_id(mWorkResId);
        pointRequestBean.setSet_id(mPaperId);
        pointRequestBean.setWovpath(destFile.getAbsolutePath(),isConvertOgg2Zip);
        pointRequestBean.setDestFile(destFile);
        pointRequestBean.setSectionItmeId(sectionItemId);
        pointRequestBean.setStart_use_time(pointTimeInfo.getStart_use_time());

        pointRequestBean.mSectionIndex = childPaperItemBean.mSectionIndex;
        pointRequestBean.mSectionItemIndex = childPaperItemBean.mSectionItemIndex;
        pointRequestBean.mCurrOperIndex = childPaperItemBean.mChildPaperIndex;
        // The recording start time as a string, compared in onError against mLastRecordAnswerTime.
        pointRequestBean.mMarkData = mLastRecordTime + "";
        pointRequestBean.setPointTimeInfo(pointTimeInfo);
        pointRequestBean.setHomeworkId(mWorkId);

        // If the stream scorer already has a result for this stream, it is reported at once and no
        // upload happens. The isFinish and setFinish pair makes sure one stream result is
        // delivered only once, whether it is picked up here or in the upload callback.
        if(AudioStreamPointManager.isDone(pointTimeInfo.getStreamId()))
        {
            EtsUtils.setSpecialStopRecordFlag(3, mPaperId,childPaperItemBean);
            if(pointListener != null  && !AudioStreamPointManager.isFinish(pointTimeInfo.getStreamId()))
            {
                AudioStreamPointManager.setFinish(pointTimeInfo.getStreamId());
                //已经完成流式评分
                FileLogUtils.i(LOG_TAG, "recordScore : AudioStreamPointManager isDone success");
                pointListener.success(AudioStreamPointManager
                        .getPointResData(pointRequestBean));
            }
        }
        else
        {
            // Otherwise the file is uploaded, and the request is queued for file scoring.
            PointHelper pointHelper = new PointHelper(UIUtils.getContext());
            pointHelper.uploadFile(pointRequestBean, new UploadFileHelper.UploadFileListener() {

                @Override
                public void onFailure(String errorMessage) {

                    // On upload failure the request is still queued and onError receives the
                    // recording path, so MyPointListener decides between a retry and a zero
                    // answer.
                    FileLogUtils.i(LOG_TAG, "getPoint");
                    DataMarkReportRequest dataMarkReportRequest = new DataMarkReportRequest();
                    dataMarkReportRequest.init();
                    dataMarkReportRequest.setResArea(mWorkResId, mEngineArea);
                    dataMarkReportRequest.setStart_use_time(pointRequestBean.getStart_use_time());
                    dataMarkReportRequest.setRecord_status_success();
                    dataMarkReportRequest.setMark_type(pointRequestBean.getType());

                    // The report status depends on whether the path sent was an ogg file.
                    if (pointRequestBean.getWovpath().endsWith(".ogg"))
                    {
                        dataMarkReportRequest.setTempResult_status_ok_2_ogg();
                    }
                    else
                    {
                        dataMarkReportRequest.setTempResult_status_ok_3_ogg_local_error();
                    }

                    PointResData pointResData = new PointResData();
                    pointResData.setWovpath(pointRequestBean.getWovpath());
                    pointResData.setDataMarkReportRequest(dataMarkReportRequest);

                    PointRequestHelper.getInstance().
                            addPointRequestBean(pointRequestBean);

                    FileLogUtils.i(LOG_TAG, "recordScore.uploadFile.onFailure : " + pointRequestBean.toString());
                    EtsUtils.setSpecialStopRecordFlag(3,
                            pointRequestBean.getSet_id(), childPaperItemBean);
                    pointListener.onError("UploadFileHttp.UploadFileRequest error ", pointResData);
                }

                @Override
                public void onResponse(final UploadFileRes data) {

                    // A null response falls back to the stream result if it has finished since.
                    // Otherwise nothing is queued for this recording.
                    if (data == null) {
                        FileLogUtils.i(LOG_TAG, "recordScore.uploadFile.onResponse : data==null");
                        if (AudioStreamPointManager.isDone(pointRequestBean.getPointTimeInfo().getStreamId())
                                && pointListener != null && !AudioStreamPointManager.isFinish(pointRequestBean.getPointTimeInfo().getStreamId())) {
                            AudioStreamPointManager.setFinish(pointRequestBean.getPointTimeInfo().getStreamId());
                            FileLogUtils.i(LOG_TAG, "recordScore.uploadFile.onResponse : AudioStreamPointManager.isDone");
                            pointListener.success(AudioStreamPointManager
                                    .getPointResData(pointRequestBean));
                        }
                        EtsUtils.setSpecialStopRecordFlag(3, pointRequestBean.getSet_id(), childPaperItemBean);
                    } else {
                        FileLogUtils.i(LOG_TAG, "recordScore.uploadFile.onResponse : " + data.toString());
                        // With the upload id set, the request joins the scoring queue.
                        // addPointRequestBean returns the queue size, and getPoint is called when
                        // at least one request is queued.
                        pointRequestBean.setUpload_file_id(data
                                .getUpload_file_id());
                        // 加入评分队列，有待评分的就请求评分
                        int pointRequestBeansize = PointRequestHelper.getInstance().
                                addPointRequestBean(pointRequestBean);
                        EtsUtils.setSpecialStopRecordFlag(3,
                                pointRequestBean.getSet_id(), childPaperItemBean);
                        if (pointRequestBeansize >= 1) {
                            getPoint("", "", pointRequestBean.getWovpath());
                        }
                    }
                }

            });
        }
    }

    public void loadChildPaperJson(int mSectionIndex)
    {
        // Replaces the page list with the book-sync pages of the given section. This needs
        // mPaperBean.
        mPageChildPaperItemBeanList = PaperUtils.getInstance().getChildPaperBookSyncData(mPaperBean, mSectionIndex);
    }


    @Deprecated
    public int getPagerSize()
    {
        // Returns 1 rather than 0 when there is no page list.
        return mPageChildPaperItemBeanList == null ? 1 : mPageChildPaperItemBeanList.size();
    }

    @Deprecated
    public int getCurrPagerIndex(ChildPaperItemBean childPaperItemBean)
    {
        // Gives a 1-based position found by equals(). A null or empty list, a null item or an
        // unknown item gives 1; the third page gives 3.
        if(mPageChildPaperItemBeanList == null ||  childPaperItemBean == null || mPageChildPaperItemBeanList.isEmpty())
        {
            return 1;
        }

        int currIndex = 1;
        int indexOfValue = mPageChildPaperItemBeanList.indexOf(childPaperItemBean);
        if(indexOfValue >= 0)
        {
            currIndex = indexOfValue  + 1;
        }
        return currIndex;
    }

    public int getCurrSectionItemIndex()
    {
        return mSectionItemIndex;
    }

    public int getmCurrOperChildItemIndex()
    {
        return mCurrOperChildItemIndex;
    }
    private boolean isLastFlowworkStep()
    {
        // Only the last section, or the single section in section mode, can hold the last step.
        // After startNextStep the item index may already be one past the end, so both size and
        // size-1 count; with 4 items, index 4 or 3 both inspect item 3.
        if(isBaseSection || mPaperBean.getmSectionBeanList().size() - 1 == mSectionIndex)
        {
            SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(mSectionIndex);
            if(sectionBean.getmSectionItemBean().size() == mSectionItemIndex
                    || sectionBean.getmSectionItemBean().size() - 1 == mSectionItemIndex)
            {
                SectionItemBean sectionItemBean = null;
                if(sectionBean.getmSectionItemBean().size() == mSectionItemIndex)
                {
                    sectionItemBean = sectionBean.getmSectionItemBean().get(mSectionItemIndex - 1);
                }
                else
                {
                    sectionItemBean =  sectionBean.getmSectionItemBean().get(mSectionItemIndex);
                }
                List<ChildPaperItemBean> childPaperItemBeanList = sectionItemBean.getmChildPaperBean().getmFlowWorkBeanList();
                // True once the step index has reached the last entry of that item's flow list.
                if(childPaperItemBeanList.size() - 1 <= mCurrOperChildItemIndex)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts child-paper mode for a dialogue item. A different ChildPaperBean restarts at step 0;
     * the same one keeps the current index, for example one set by resetRecordIndex.
     */
    public void startFlowWorkOnChildItemPaper(ChildPaperBean childPaperBean, DialoguePaperItemBean dialoguePaperItemBean)
    {
        //新加载子试题，赋新值
        if(childPaperBean != mChildPaperBean)
        {
            mCurrOperChildItemIndex = 0;
            mChildPaperBean = childPaperBean;
        }
        mDialoguePaperItemBean = dialoguePaperItemBean;

        continueFlowWorkOnChildItemPaper(0);
    }

    public void continueFlowWorkOnChildItemPaper(int mCurrProgMaxPlayTime) {
        // Switches to child-paper mode and clears the stop flag. While a dialogue recording is
        // still waiting for its file, nothing resumes, because the recorder's stopRecord callback
        // will advance by itself.
        isBaseChildPaperBean = true;
        isStop = false;
        if(!wasDialogueStopRecord)
        {
            continueFlowWork(mCurrProgMaxPlayTime);
        }
    }

    public void setWasDialogueStopRecord(boolean wasDialogueStopRecord)
    {
        this.wasDialogueStopRecord = wasDialogueStopRecord;
    }

    public void finshedStepOnDialogueRecord() {
        // Stops the dialogue recording. If the file already exists, the step finishes and advances
        // now; otherwise the flag hands advancing to the recorder's stopRecord callback.
        RecordUtils.getInstance().stopRecordOnDialogue();
        ChildPaperItemBean childPaperItemBean = mChildPaperBean.getmFlowWorkBeanList().get(mCurrOperChildItemIndex);
        File destFile = RecorderHelper.getRecordFile(childPaperItemBean, mPaperId);
        if (destFile.exists())
        {
            wasDialogueStopRecord = false;
            finshedStep();
        }
        else
        {
            wasDialogueStopRecord = true;
        }
    }

    public void resetRecordIndex()
    {
        // Moves the index back to the nearest record step at or before it. Steps [html, audio,
        // record, wait] at index 3 go to 2. With no record step before it, the index becomes 0.
        if(mChildPaperBean != null)
        {
            int tempIndex = 0;
            for (int i = mCurrOperChildItemIndex; i > -1 ; i--)
            {
                ChildPaperItemBean childPaperItemBean = mChildPaperBean.getmFlowWorkBeanList().get(i);
                String type = childPaperItemBean.getmType();
                if(SchemaUtils.isRecord(type))
                {
                    tempIndex = i;
                    break;
                }
            }
            this.mCurrOperChildItemIndex = tempIndex;
        }
    }


    private void saveDialoguePointResData(PointResData pointResData, PointRequestBean pointRequestBean) {

        // Saves a dialogue score. The answer is written to the item that the view helper returns
        // and cached as JSON under the dialogue key. mDialoguePaperItemBean, which goes to
        // finsheChildPaperExam, is not changed here.
        ScoreTextManager scoreTextManager = ScoreTextManager.getInstance();

        SyncPraciticeScoreBean syncPraciticeScoreBean = new SyncPraciticeScoreBean();
        DialoguePaperItemBean dialoguePaperItemBean = mPracticeExamViewOperHelper.
                getDialogueItemById(mPaperId,mSubjectId,mDialoguePaperItemBean.getmSeq());
        if(dialoguePaperItemBean != null)
        {
            // dealResXmlFile fills the sub-scores from the xml, and its return value becomes the
            // answer's random flag.
            boolean isRandom = scoreTextManager
                    .dealResXmlFile(pointResData.getXml(), mDialoguePaperItemBean.getmCategory(), syncPraciticeScoreBean);
            AnswerBean answerBean = new AnswerBean();
            answerBean.setRandom(isRandom);
            String operId = mSubjectId + "_" + mDialoguePaperItemBean.getmSeq();
            // Sub-scores at or below 0 are stored as 0.
            float fluency = syncPraciticeScoreBean.mFluency > 0 ? syncPraciticeScoreBean.mFluency : 0;
            float accuracy = syncPraciticeScoreBean.mAccuracy > 0 ? syncPraciticeScoreBean.mAccuracy : 0;
            float full = syncPraciticeScoreBean.mFull > 0 ? syncPraciticeScoreBean.mFull : 0;
            float stress = syncPraciticeScoreBean.mStressed > 0 ? syncPraciticeScoreBean.mStressed : 0;
            float standard = syncPraciticeScoreBean.mStandard > 0 ? syncPraciticeScoreBean.mStandard : 0;
            answerBean.setmId(operId);
            answerBean.setmFluency(fluency);
            answerBean.setmAccuracy(accuracy);
            answerBean.setmFull(full);
            answerBean.setmStress(stress);
            answerBean.setmStandard(standard);
            answerBean.setmUploadFileId(pointResData.getUpload_file_id());
            answerBean.setmUploadFileUrl(pointResData.getUpload_file_url());
            answerBean.setmDetailFileId(pointResData.getDetail_file_id());
            answerBean.setmDetailFileUrl(pointResData.getDetail_file_url());

            answerBean.setmAnswer(pointRequestBean.getDestFile().getName());

            answerBean.setmExamAnswer(pointResData.getXml());
            // The total score string is parsed by StringUtils into the answer's current score.
            answerBean.setmCurrScore(StringUtils.parseFloat(pointResData.getScore()));
            answerBean.setmMaxScore(dialoguePaperItemBean.getmMaxScore());
            dialoguePaperItemBean.setmRepeatMode(mIsIntelligentModel);
            dialoguePaperItemBean.setmAnswerBean(answerBean);

            String key = StringUtils.generateDialogueCacheKey(mPaperId, mSubjectId, mDialoguePaperItemBean.getmSeq());
            String val = JsonUtils.toJson(dialoguePaperItemBean);
            ETSCache.getDataCache().put(key, val);
        }

        // The data-mark report, if one is attached, is sent whether or not the cached item was
        // found.
        if (pointResData != null
                && pointResData.getDataMarkReportRequest() != null){
            pointResData.getDataMarkReportRequest().sendPostRequest2();
        }

        mPracticeExamViewOperHelper.finsheChildPaperExam(mPaperId,mSubjectId,false, mDialoguePaperItemBean);
    }

    public DialoguePaperItemBean getmDialoguePaperItemBean() {
        return mDialoguePaperItemBean;
    }

    /**
     * 根据试题id和录音顺序查询题目
     *
     *
     * @param sectionItemId
     * @param order
     * @return ChildPaperItemBean
     */
    private ChildPaperItemBean getChildPaperItemBeanByOrder(String sectionItemId, String order) {
        // Counts record steps in order inside the item whose op id matches, and returns the one at
        // the 1-based order; order "2" is the second record step. Returns null with no paper, no
        // id or no match.
        if(mPaperBean == null || sectionItemId == null)
        {
            return null;
        }
        int pointOrder = 0;
        for (SectionBean sectionBean : mPaperBean.getmSectionBeanList()) {
            for (SectionItemBean sectionItemBean : sectionBean.getmSectionItemBean()) {
                if(sectionItemId.equals(sectionItemBean.getmOperId()) &&
                        sectionItemBean.getmChildPaperBean() != null
                        && sectionItemBean.getmChildPaperBean().getmFlowWorkBeanList() != null)
                {
                    for (ChildPaperItemBean childPaperItemBean :
                            sectionItemBean.getmChildPaperBean().getmFlowWorkBeanList()) {

                        if(SchemaUtils.isRecord(childPaperItemBean.getmType()))
                        {
                            pointOrder ++;
                            if(order.equals("" + pointOrder))
                            {
                                return childPaperItemBean;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Receives results from both stream and file scoring. A success saves the answer and then asks
     * PointRequestHelper for the next queued score. A failure either ends the subject with zero,
     * retries, or closes scoring for the paper.
     */
    public class MyPointListener implements PointHelper.PointListener {

        MyPointListener() {
        }

        /**
         * This constructor replaces the manager's paper and homework id.
         */
        public MyPointListener(PaperBean paperBean) {
            mPaperBean = paperBean;
            mWorkId = EtsUtils.getWorkingHomeworkId(mPaperBean.getmId());
        }

        @Override
        public void onError(String errorMessage, PointResData pointResData) {
            FileLogUtils.i(LOG_TAG, "MyPointListener.onError : " + errorMessage + ", "
                    + (pointResData == null ? "pointResData==null" : pointResData.toString()));
            // Sleeps one second on the calling thread before handling the failure.
            SystemClock.sleep(1000);
            // The queued request is looked up by recording path before its mark is cleared.
            PointRequestBean pointRequestBean = PointRequestHelper.getInstance().getPointRequestBeanOnSuccess(pointResData.getWovpath());
            removeGetScoreMark(pointResData);

            // In child-paper mode, a timeout, a network error, a missing file, the code 170004 or
            // any message containing "error" ends the subject with a zero answer instead of
            // retrying. This happens only when the failed request is unknown or carries the latest
            // recording's mark.
            if (errorMessage != null &&
                    ("评分超时".equals(errorMessage)
                            || errorMessage.trim().toLowerCase().contains("error")
                            || "170004".equals(errorMessage)
                            || "评分失败".equals(errorMessage)
                            || errorMessage.startsWith("评分失败，录音文件不存在")
                            || "网络异常".equals(errorMessage))
                    && isBaseChildPaperBean && (pointRequestBean == null
                    || pointRequestBean.mMarkData.equals(mLastRecordAnswerTime + "")))
            {
                // Cleared so a later failure of this recording no longer matches its mark.
                mLastRecordAnswerTime = 0;
                if(pointResData != null && !StringUtils.strEmpty(pointResData.getWovpath()))
                {
                    // The failed request leaves the queue, and its set, entity and order are
                    // marked as failed.
                    PointRequestHelper.getInstance().removeOnFailure(pointResData.getWovpath());
                    if(pointRequestBean != null)
                    {
                        SetPointInfoManager.getInstance().setFilePointFailed(pointRequestBean.getSet_id()
                                , pointRequestBean.getEntity_id()
                                , pointRequestBean.getOrder());
                    }
                }

                AnswerBean answerBean = new AnswerBean();
                answerBean.setRandom(true);
                String operId = mSubjectId + "_" + mDialoguePaperItemBean.getmSeq();
                answerBean.setmId(operId);
                answerBean.setmFluency(0);
                answerBean.setmAccuracy(0);
                answerBean.setmFull(0);
                answerBean.setmStress(0);
                answerBean.setmUploadFileId("-1");
                answerBean.setmDetailFileId("-1");
                // The answer's file name comes from the current step's record file, not from the
                // failed request.
                ChildPaperItemBean currChildPaperItemBean = mChildPaperBean.getmFlowWorkBeanList().get(mCurrOperChildItemIndex);
                File destFile = RecorderHelper.getRecordFile(currChildPaperItemBean, mPaperId);
                answerBean.setmAnswer(destFile.getName());

                answerBean.setmExamAnswer(pointResData.getXml());
                answerBean.setmCurrScore(StringUtils.parseFloat(pointResData.getScore()));
                answerBean.setmMaxScore(mDialoguePaperItemBean.getmMaxScore());
                mDialoguePaperItemBean.setmRepeatMode(mIsIntelligentModel);
                mDialoguePaperItemBean.setmAnswerBean(answerBean);

                mPracticeExamViewOperHelper.finsheChildPaperExam(mPaperId,mSubjectId,true, mDialoguePaperItemBean);
                FileLogUtils.i(LOG_TAG, "MyPointListener.onError : return");
                return;
            }

            FileLogUtils.i(LOG_TAG, "MyPointListener.onError : retry");
            // Every other failure asks PointRequestHelper to score again, with the error type, the
            // message and the recording path.
            getPoint("error", errorMessage, pointResData == null ? "" : pointResData.getWovpath());

            if(mPaperBean == null)
            {
                FileLogUtils.i(LOG_TAG, "MyPointListener.onError : mPaperBean = null");
            }
            else
            {
                int pointStatus = PointRequestHelper.getInstance().getPoint_status(mPaperBean.getmId());
                boolean hasSyncBean = AudioSyncMobileRequestHelper.getInstance().hasAudioSyncMobileRequestBean();

                FileLogUtils.i(LOG_TAG, "MyPointListener.onError isExitExam = " + isExitExam
                        + " ,pointStatus = " + pointStatus
                        + " ,hasSyncBean = " + hasSyncBean);
                // After exit, with nothing scoring and nothing waiting to upload, the paper is
                // cached. The cache key is registered, and PointFinishedEvent is posted with a
                // null key, which ends scoring with this failure.
                if (isExitExam && pointStatus == 0 &&
                        !hasSyncBean) {

                    //没有剩余任务，直接结束评分
                    if(pointResData != null && !StringUtils.strEmpty(pointResData.getWovpath()))
                    {
                        PointRequestHelper.getInstance().removeOnFailure(pointResData.getWovpath());
                        if(pointRequestBean != null)
                        {
                            SetPointInfoManager.getInstance().setFilePointFailed(pointRequestBean.getSet_id()
                                    , pointRequestBean.getEntity_id()
                                    , pointRequestBean.getOrder());
                        }
                    }

                    String dataKey = EtsUtils.getPaperInfoKey(mPaperBean.getmId(), mWorkId);
                    ETSCache.getDataCache().put(dataKey, JsonUtils.toJson(mPaperBean));
                    // 发送评分完成事件
                    EtsUtils.putPointFinishedPaperDataKey(mPaperBean.getmId(), mWorkId, dataKey);
                    EventBus.getDefault().post(new PointFinishedEvent(null, true));
                    EtsUtils.setPointFinishValueFlag(1, -1);
                    FileLogUtils.i(LOG_TAG, "MyPointListener.onError : EventBus post fail event");
                }

            }
        }

        @Override
        public void onSuccess(PointResData pointResData) {
            FileLogUtils.i(LOG_TAG, "MyPointListener.onSuccess : " +
                    (pointResData == null ? "pointResData==null" : pointResData.toString()));
            success(pointResData);
        }

        private void success(PointResData pointResData) {
            // Stream results carry their own request. File results are matched to the queued
            // request by recording path and then removed from the queue.
            if(pointResData.isAudioStreamPoint())
            {
                pointResData.setAudioStreamPoint();
                FileLogUtils.i(LOG_TAG, "success : AudioStream Point");
                PointRequestBean pointRequestBean = pointResData.getPointRequestBean();

                if (mPaperBean != null) {
                    // 设置评分标识
                    EtsUtils.setBookSyncScoreFinshFlag(1, pointRequestBean, "",null);
                }

                // Child-paper mode stamps the report's times and saves through the dialogue path.
                // Paper mode saves into the paper and queues an upload.
                if(isBaseChildPaperBean)
                {
                    DataMarkReportRequest dataMarkReportRequest = pointResData.getDataMarkReportRequest();
                    if (dataMarkReportRequest != null) {
                        dataMarkReportRequest.setStream_result_status_syn_point_success();
                        dataMarkReportRequest.setEnd_use_time();
                        dataMarkReportRequest.setResArea(mWorkResId, mEngineArea);
                    }
                    saveDialoguePointResData(pointResData, pointRequestBean);
                }
                else
                {
                    pointResDataSave(pointResData, pointRequestBean);
                }
            }
            else
            {
                FileLogUtils.i(LOG_TAG, "success : File Point");
                PointRequestBean pointRequestBean = PointRequestHelper.getInstance().getPointRequestBeanOnSuccess(pointResData.getWovpath());
                if (pointRequestBean != null) {
                    if (mPaperBean != null) {
                        // 设置评分标识
                        EtsUtils.setBookSyncScoreFinshFlag(1, pointRequestBean, "",null);
                    }

                    PointRequestHelper.getInstance().removeOnSuccess(pointRequestBean.getWovpath());

                    if(isBaseChildPaperBean)
                    {
                        DataMarkReportRequest dataMarkReportRequest = pointResData.getDataMarkReportRequest();
                        if (dataMarkReportRequest != null) {
                            if (pointRequestBean.getWovpath() != null
                                    && pointRequestBean.getWovpath().endsWith(".ogg")) {
                                dataMarkReportRequest.setTempResult_status_ok_2_ogg();
                            } else {
                                dataMarkReportRequest.setTempResult_status_ok_3_ogg_local_error();
                            }
                            dataMarkReportRequest.setResult_status();
                            dataMarkReportRequest.setEnd_use_time();
                            dataMarkReportRequest.setResArea(mWorkResId, mEngineArea);
                        }
                        saveDialoguePointResData(pointResData, pointRequestBean);
                    }
                    else
                    {
                        pointResDataSave(pointResData, pointRequestBean);
                    }
                }
                else
                {
                    // A file result with no queued request is only logged and is not saved.
                    FileLogUtils.i(LOG_TAG, "MyPointListener error : pointRequestBean==null");
                }
            }

            // Clears the mark for this recording, waits one second, and then asks for the next
            // queued score with an empty path.
            removeGetScoreMark(pointResData);

            SystemClock.sleep(1000);
            getPoint("success", "", "");
        }

        /**
         *
         * 清除评分标志位
         *
         *
         * @param pointResData
         */
        private void removeGetScoreMark(PointResData pointResData) {
            // Clears the pending-score mark of the record step that produced this result. It finds
            // the step through the request's item id and order, using
            // getChildPaperItemBeanByOrder.
            if(pointResData != null)
            {
                String wovPath = pointResData.getWovpath();
                if(!StringUtils.strEmpty(wovPath))
                {
                    PointRequestBean pointRequestBean = PointRequestHelper.getInstance().getPointRequestBeanOnSuccess(pointResData.getWovpath());
                    if(pointRequestBean != null)
                    {
                        //评分完成，清除标记
                        String sectionItemId = pointRequestBean.getSectionItmeId();
                        String order = pointRequestBean.getOrder();

                        ChildPaperItemBean childPaperItemBean = getChildPaperItemBeanByOrder(sectionItemId, order);
                        EtsUtils.setPointMarkFlag(3, mPaperId,childPaperItemBean);
                    }
                }
            }
        }

    }

    /**
     * 请求评分
     *
     *
     * @param msgType
     * @param msg
     * @param wovPath
     */
    private void getPoint(String msgType, String msg, String wovPath)
    {
        // Every score request goes through the shared pointListener, so every result comes back to
        // MyPointListener.
        PointRequestHelper.getInstance().getPoint(pointListener, msgType, msg, wovPath);
    }

    /**
     * 判断试卷是否完全做完
     *
     *
     * @param paperBean
     * @return boolean
     */
    private boolean isFinishedPaperBean(PaperBean paperBean) {
        FileLogUtils.i(LOG_TAG, "isFinishedPaperBean");
        // A paper counts as finished when each sub-item item has at least getmItemCount saved
        // answers; 5 expected and 4 saved gives false. Items that are not sub items are ignored,
        // and a null paper gives false.
        if(paperBean != null)
        {
            FileLogUtils.i(LOG_TAG, "isFinishedPaperBean : paperBean != null");
            for (SectionBean sectionBean : paperBean.getmSectionBeanList()) {
                for (SectionItemBean sectionItemBean : sectionBean.getmSectionItemBean()) {
                    String type = sectionItemBean.getmCaption();
                    if (SchemaUtils.isSubItem(type)) {
                        List<AnswerBean> answerBeanList = sectionItemBean.getmHistoryAnswerBeanList();
                        if (answerBeanList == null ||
                                answerBeanList.size() < sectionItemBean.getmItemCount()) {
                            FileLogUtils.i(LOG_TAG, "isFinishedPaperBean : return false");
                            return false;
                        }
                    }
                }
            }

            FileLogUtils.i(LOG_TAG, "isFinishedPaperBean : return true");
            return true;
        }
        FileLogUtils.i(LOG_TAG, "isFinishedPaperBean : return false as paperBean == null");
        return false;
    }

    private void sendToServer(String operId, PointResData pointResData) {
        // An empty op id, or no listener, ends here without sending.
        if (sentToServerUiDataListener == null || StringUtils.strEmpty(operId)) {
            return;
        }
        //记录发送到服务器的时间
        if (pointResData != null
                && pointResData.getPointRequestBean() != null
                && pointResData.getPointRequestBean().getPointTimeInfo() != null){
            // Stamps the time the score is handed over for upload. MyUiDataListener stamps the
            // reply time.
            pointResData.getPointRequestBean().getPointTimeInfo().setSend_score_to_server_time0();
        }

        // The shared listener now reports only this result on success.
        sentToServerUiDataListener.setPointResData(pointResData);
        //上传评分
        AudioSyncMobileRequestHelper.getInstance().removeNoneThisWork(mWorkId);
        AudioSyncMobileRequestHelper.getInstance().sendToServer(sentToServerUiDataListener);
    }

    /**
     * Handles each upload reply. A success saves and caches the paper, posts
     * SyncScoreFinishedEvent and sends the next queued bean. An error with code "done" and message
     * "finish" is where completion is checked; other errors retry after three seconds while beans
     * remain.
     */
    private class MyUiDataListener extends UIDataListener<AudioSyncMobileRes> {
        private PointResData pointResData = null;

        void setPointResData(PointResData pointResData) {
            this.pointResData = pointResData;
        }

        @Override
        public void onSuccess(final AudioSyncMobileRes data) {
            // When reportSynPointSuccess returns false, the data-mark report attached to this
            // result is sent here with its timing.
            boolean wasSave = AudioStreamPointManager.reportSynPointSuccess();
            FileLogUtils.i(LOG_TAG, "MyUiDataListener onSuccess : "
                    + (data == null ? "res data == null" : data.toString()));
            if (!wasSave && pointResData != null && pointResData.getDataMarkReportRequest() != null) {
                //上报评分记录
                pointResData.getPointRequestBean().getPointTimeInfo().setSend_score_to_server_time1();
                pointResData.getDataMarkReportRequest()
                        .setPointTimeInfo(pointResData.getPointRequestBean().getPointTimeInfo());
                pointResData.getDataMarkReportRequest().sendPostRequest2();

            }

            // One queued bean is confirmed.
            mPointUpload--;
            //本地保存试卷数据
            boolean isWork = !StringUtils.strEmpty(mWorkId);
            EtsUtils.setPaperCacheData(
                    isWork
                    , mPaperBean, mWorkResId, mWorkId, mMistakeId);
            if(isWork)
            {
                // Book-sync and child-paper modes cache the reply's getAvg_point. Paper mode
                // caches its getPoint.
                if(isBookSyncPractice || isBaseChildPaperBean)
                {
                    EtsUtils.cacheWorkPoint2Local(mWorkId, data.getAvg_point() + "");
                }
                else {
                    EtsUtils.cacheWorkPoint2Local(mWorkId, data.getPoint() + "");
                }
            }
            String mFirstColumnId;
            // For special exam types the first column id comes from setExamFirstColumnId;
            // otherwise the exam type itself is used.
            if(StringUtils.isLsSpecial(mExamType))
            {
                mFirstColumnId = mExamFirstColumnId;
            }
            else
            {
                mFirstColumnId = mExamType;
            }

            EventBus.getDefault().post(new SyncScoreFinishedEvent(mPaperBean.getmId(), mWorkId, mExamType, mFirstColumnId, mMistakeId, data));
            // The sent request is removed only after the event is posted, and then the next one is
            // sent. Each success therefore triggers exactly one further upload.
            SystemClock.sleep(100);
            // 再移除请求
            AudioSyncMobileRequestHelper.getInstance().removeOnSuccess();

            // 发送下一个评分
            AudioSyncMobileRequestHelper.getInstance().
                    sendNextToServer(sentToServerUiDataListener);
        }

        @Override
        public void onError(String errorCode, String errorMessage) {
            FileLogUtils.i(LOG_TAG, "MyUiDataListener onError : "
                    + "errorCode = " + errorCode + " ,errorMessage = " + errorMessage);

            // Work-not-practice and exam-unlock codes drop the queued beans of that work or paper
            // and post their events. They do not check completion.
            if (EtsUtils.isWorkNotPractice(errorCode)) {
                AudioSyncMobileRequestHelper.getInstance().removeWorkNotPratice(mWorkId);
                EventBus.getDefault().post(new PointWorkIsNotPraticeEvent(mWorkId));
            } else if (EtsUtils.isExamUnClock(errorCode)) {
                AudioSyncMobileRequestHelper.getInstance().removeRequestBeanForPaperId(mPaperBean.getmId());
                EventBus.getDefault().post(new PointExamUnlockEvent(mPaperBean.getmId()));
            } else {
                if (StringUtils.strEmpty(mWorkId)) {
                    EtsUtils.setLearnTabFlushFlag(true);
                } else {
                    EtsUtils.setWorkTabFlushFlag(true);
                }

                // Any other error refreshes the learn tab (no homework) or the work tab (homework)
                // and resets the point-finish flag before completion is checked.
                EtsUtils.setPointFinishValueFlag(1, 0);
                int errorSize = PointRequestHelper.getInstance().sizeOfError();
                int pointSize = PointRequestHelper.getInstance().size();
                boolean hasSyncBean = AudioSyncMobileRequestHelper.getInstance().hasAudioSyncMobileRequestBean();

                boolean isFinished = isFinishedPaperBean(mPaperBean);
                FileLogUtils.i(LOG_TAG, "MyUiDataListener onError"
                        + " errorSize = " + errorSize
                        + " ,pointSize = " + pointSize
                        + " ,hasSyncBean = " + hasSyncBean
                        + " ,isExitExam = " + isExitExam
                        + " ,isBookSyncPractice = " + isBookSyncPractice
                        + " ,isFinished = " + isFinished
                        + " ,mPaperId = " + mWorkId
                        + " ,mWorkId = " + pointSize
                        + " ,mPracticeExamViewOperHelper = null is " + (mPracticeExamViewOperHelper == null));

                // Completion needs the done and finish pair, book-sync mode or a finished paper,
                // and either some failed scores or empty scoring and upload queues. With 0 errors
                // and 1 pending score, this is not complete and the code falls to the retry
                // branch.
                if (errorCode.equals("done") && errorMessage.equals("finish") &&
                        (isBookSyncPractice || isFinished) &&
                        (errorSize > 0 ||
                                (errorSize <= 0 && pointSize <=0 && !hasSyncBean)))
                {

                    //等待上一个评分任务发送结束，才能发送评分完成
                    SystemClock.sleep(1000);

                    EventBus.getDefault().post(
                            new SyncAnswerFinshedEvent(mPaperId, mWorkId, mExamType));

                    if (isBookSyncPractice) {
                        //教研室同步练习
                        if (mPracticeExamViewOperHelper != null) {
                            // The section is done only when mSectionItemIndex has moved one past
                            // the last item and the step index sits on the last step of the last
                            // item. With 3 items and 5 steps in the last one, the indices must be
                            // 3 and 4.
                            SectionItemBean sectionItemBean = mSectionBean.getmSectionItemBean().get(mSectionBean.getmSectionItemBean().size() - 1);
                            int sectionItemSize = mSectionBean.getmSectionItemBean().size();
                            int childFlowWorkSize = sectionItemBean.getmChildPaperBean().getmFlowWorkBeanList().size() - 1;
                            FileLogUtils.i(LOG_TAG, "MyUiDataListener onError"
                                    + " 1 sectionItemSize = " + sectionItemSize
                                    + " ,mSectionItemIndex = " + mSectionItemIndex
                                    + " ,childFlowWorkSize = " + childFlowWorkSize
                                    + " ,mCurrOperChildItemIndex = " + mCurrOperChildItemIndex);
                            boolean wasSectionFinshed = sectionItemSize == mSectionItemIndex
                                    && childFlowWorkSize == mCurrOperChildItemIndex;
                            if (wasSectionFinshed) {
                                EtsUtils.setPointFinishValueFlag(1, 2);
                                mPracticeExamViewOperHelper.sectionUploadPointFinshed(mSectionIndex, mSectionItemIndex - 1);
                            }
                        }
                    } else {
                        // Pending scores for this paper lead to the cache-and-notify path;
                        // otherwise the answered check runs.
                        boolean hasWaitPoint = PointRequestHelper.getInstance().hasWaitPointByPaperId(mPaperBean.getmId());

                        FileLogUtils.i(LOG_TAG, "MyUiDataListener onError"
                                + " hasWaitPoint = " + hasWaitPoint
                                + " ,mPaperBean.getmId() = " + mPaperBean.getmId()
                                + " ,mPracticeExamViewOperHelper = null is " + (mPracticeExamViewOperHelper == null));
                        if (hasWaitPoint) {
                            if (mPracticeExamViewOperHelper != null) {
                                SectionItemBean sectionItemBean = mSectionBean.getmSectionItemBean().get(mSectionBean.getmSectionItemBean().size() - 1);
                                int sectionItemSize = mSectionBean.getmSectionItemBean().size();
                                int childFlowWorkSize = sectionItemBean.getmChildPaperBean().getmFlowWorkBeanList().size() - 1;
                                FileLogUtils.i(LOG_TAG, "MyUiDataListener onError"
                                        + " 2 sectionItemSize = " + sectionItemSize
                                        + " ,mSectionItemIndex = " + mSectionItemIndex
                                        + " ,childFlowWorkSize = " + childFlowWorkSize
                                        + " ,mCurrOperChildItemIndex = " + mCurrOperChildItemIndex);
                                boolean wasSectionFinshed = sectionItemSize == mSectionItemIndex
                                        && childFlowWorkSize == mCurrOperChildItemIndex;
                                if (wasSectionFinshed) {
                                    mPracticeExamViewOperHelper.sectionUploadPointFinshed(mSectionIndex, mSectionItemIndex - 1);
                                }

                                String dataKey = EtsUtils.getPaperInfoKey(mPaperBean.getmId(), mWorkId);

                                FileLogUtils.i(LOG_TAG, "MyUiDataListener onError 1 dataKey = " + dataKey);
                                ETSCache.getDataCache().put(dataKey, JsonUtils.toJson(mPaperBean));
                                EventBus.getDefault().post(new UpdatePracticeExamItemList(mPaperBean.getmId(), dataKey));

                                // 发送评分完成事件
                                EventBus.getDefault().post(new PointFinishedEvent(dataKey, true));
                                EtsUtils.putPointFinishedPaperDataKey(mPaperBean.getmId(), mWorkId, dataKey);
                                EtsUtils.setPointFinishValueFlag(1, 1);
                            }
                        } else {
                            String dataKey = EtsUtils.getPaperInfoKey(mPaperBean.getmId(), mWorkId);
                            FileLogUtils.i(LOG_TAG, "MyUiDataListener onError 2 dataKey = " + dataKey);
                            ETSCache.getDataCache().put(dataKey, JsonUtils.toJson(mPaperBean));

                            // Without a view helper, the score screen is closed by an event. With
                            // one, examPointFinshed runs only if the exam has finished or every
                            // item has its answers: the section check in section mode, the whole
                            // paper otherwise.
                            boolean answerOver = false;
                            if (mPracticeExamViewOperHelper != null) {

                                if(isExamFinshed)
                                {
                                    answerOver = true;
                                }
                                else
                                {
                                    if(isBaseSection)
                                    {
                                        answerOver = syncAnswerOver();
                                    }
                                    else
                                    {
                                        answerOver = examPracticeAnswerOver();
                                    }
                                }
                                if(answerOver)
                                {
                                    mPracticeExamViewOperHelper.examPointFinshed();
                                }
                            }
                            else
                            {
                                EventBus.getDefault().post(new PointFinshedCloseGetScoreActEvent());
                            }

                            // 发送评分完成事件
                            EventBus.getDefault().post(new PointFinishedEvent(dataKey, true));
                            EventBus.getDefault().post(new UpdatePracticeExamItemList(mPaperBean.getmId(), dataKey));
                            EtsUtils.putPointFinishedPaperDataKey(mPaperBean.getmId(), mWorkId, dataKey);
                            EtsUtils.setPointFinishValueFlag(1, 1);
                            FileLogUtils.i(LOG_TAG, "MyUiDataListener onError done");
                        }
                    }
                } else {
                    // If beans remain, the next upload is tried on a new thread after three
                    // seconds.
                    if (hasSyncBean) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SystemClock.sleep(3000);
                                FileLogUtils.i(LOG_TAG, "MyUiDataListener onError end send next");
                                AudioSyncMobileRequestHelper.getInstance().
                                        sendNextToServer(sentToServerUiDataListener);
                            }
                        }).start();
                    }
                    FileLogUtils.i(LOG_TAG, "MyUiDataListener onError end");
                }
            }
        }
    }

    /**
     * 保存评测结果
     *
     *
     * @param pointResData
     */
    private void pointResDataSave(PointResData pointResData, PointRequestBean pointRequestBean) {
        // Saves a scored recording into the paper, rescales and bounds the score, and queues an
        // upload bean. A null request cannot be matched, so the result is dropped.
        if(pointRequestBean == null)
        {
            return;
        }

        String pointResDataStr = "pointResData is null";
        if (pointResData != null) {
            pointResDataStr = pointResData.toString();
        }
        FileLogUtils.i(LOG_TAG, "pointResDataSave begin\r\n"
                + " pointResDataStr = " + pointResDataStr + "\r\n");

        SectionBean sectionBean = pointRequestBean.getSectionBean();
        SectionItemBean sectionItemBean = pointRequestBean.getSectionItemBean();

        //设置到对应的位置，只在第一个章节中查找
        if (sectionItemBean != null && sectionBean != null) {
            int sectionIndex = 0;
            if (sectionIndex < mPaperBean.getmSectionBeanList().size()) {
                SectionBean tempSectionBean = mPaperBean.getmSectionBeanList().get(sectionIndex);
                for (int j = 0; j < tempSectionBean.getmSectionItemBean().size(); j++) {
                    SectionItemBean tempSectionItemBean = tempSectionBean.getmSectionItemBean().get(j);
                    if (sectionItemBean.getmOperId().equals(tempSectionItemBean.getmOperId())) {
                        sectionBean = tempSectionBean;
                        sectionBean.getmSectionItemBean().set(j, sectionItemBean);
                        break;
                    }
                }
            }
        }

        String operId = sectionItemBean.getmOperId();
        // Replaces the relative path that recordScore stored with the result xml. The network path
        // is kept alongside it.
        sectionItemBean.setmResXmlPath(pointResData.getXml());
        //网络路径
        sectionItemBean.setmNetResXmlPath(pointResData.getDetail_file_url());
        // A missing expand value counts as 0.
        int expand = pointResData.getExpand() != null ? pointResData.getExpand() : 0;
        sectionItemBean.setExpand(expand);

        File destFile = pointRequestBean.getDestFile();

        String category = sectionItemBean.getCategory();

        //取配置分系数
        float category_score_des = EtsUtils
                .getConfigResCategoryScoreDes(mWorkResId, category);
        float category_change = EtsUtils
                .getConfigResCategoryChange(mWorkResId, category);

        float score_des = EtsUtils.getConfigResScoreDes(mWorkResId);

        final float engine_score = StringUtils.parseFloat(pointResData.getScore());
        float change_score = engine_score;
        //压力测试需要按配置处理分数
        boolean isNeedDealScore = StringUtils.isPracticeSimulation(mExamType);
        // Only practice-simulation exams rescale, and only when the paper-wide factor is positive.
        // A category factor with a positive engine score gives factor*score+offset (1.2*3+0.5 =
        // 4.1); otherwise the paper factor is applied (0.9*4 = 3.6).
        if (isNeedDealScore && score_des > 0) {
            if (category_score_des > 0 && engine_score > 0) {
                change_score = category_score_des * engine_score + category_change;
            } else {
                change_score = score_des * engine_score;
            }
        }
        // 分数限制在0到5之间
        if (change_score <= 0) {
            change_score = 0;
        } else if (change_score >= 5) {
            change_score = 5;
        }
        //评分时候计算得最小分为0.125，就保持评分结果最小分
        String pointSrc = "" + change_score;
        float score = ScoreUtils.parseEngineMinScore(pointSrc);


        float real_score;

        // 设置答案
        List<AnswerBean> historyAnswerBeanList = sectionItemBean.getmHistoryAnswerBeanList();
        AnswerBean answerBean;
        // The result goes into the first history answer, created on the first scoring. Scoring
        // again overwrites it rather than adding one.
        if (historyAnswerBeanList == null || historyAnswerBeanList.isEmpty()) {
            historyAnswerBeanList = new ArrayList<AnswerBean>(1);
            answerBean = new AnswerBean();
            historyAnswerBeanList.add(answerBean);
            sectionItemBean.setmHistoryAnswerBeanList(historyAnswerBeanList);
        } else {
            answerBean = historyAnswerBeanList.get(0);
        }

        final float maxScore = sectionItemBean.getmMaxScore();
        // Maps the 0-5 scale onto the item's max score; 3.5 on an item worth 2 gives 1.4.
        float real_score_pre = score * maxScore / 5;
        real_score = real_score_pre;
        float graduation = 0;
        // Simulation exams snap the score to 0.125 steps through parseFloatMinScale. The score is
        // then capped at the max and rounded to 2 decimals.
        if(isNeedDealScore)
        {
            graduation = 0.125f;
            real_score = StringUtils.parseFloatMinScale(real_score_pre, graduation);
        }

        if (real_score >= maxScore) {
            real_score = maxScore;
        }

        real_score = StringUtils.parseFloat(real_score, 2);


        // A rejected result zeroes the shown score, the 0-5 score and the score string sent.
        boolean isRejected = ScoreTextManager.getInstance().isHasRejected(pointResData.getXml(), category);

        FileLogUtils.i(LOG_TAG, "pointResDataSave"
                + "\r\n[ res_id = " + mWorkResId
                + ", homework_id = " + mWorkId
                + ", operId = " + operId
                + ", exam_type = " + mExamType
                + ", mCategory = " + category
                + "]\r\n[ engine_score = " + engine_score
                + " , maxScore = " + maxScore
                + " , graduation = " + graduation
                + " , score_des = " + score_des
                + ", category_score_des = " + category_score_des
                + ", category_change = " + category_change
                + "]\r\n[ score = " + score
                + " , real_score = " + real_score
                + " , real_score_pre = " + real_score_pre
                + " , pointSrc = " + pointSrc
                + " , isRejected = " + isRejected
                + " , expand = " + expand
                + "]\r\n");


        if (isRejected){
            real_score = 0;
            score = 0;
            pointSrc = "0";

        }
        answerBean.setmId(operId);
        answerBean.setmCurrScore(real_score);
        if (destFile == null) {
            answerBean.setmAnswer("");
        } else {
            answerBean.setmAnswer(destFile.getName());

        }
        answerBean.setmMaxScore(maxScore);

        // Records the path as scored once. With no file, index stays 0 and nothing is added.
        int index = 0;
        if (destFile != null) {
            index = pointEndWavPathList.indexOf(destFile.getAbsolutePath());
        }
        if (index == -1) {
            pointEndWavPathList.add(destFile.getAbsolutePath());
        }


        if(mPracticeExamViewOperHelper != null)
        {
            mPracticeExamViewOperHelper.chanageScore();
        }

        // operId must have the form entity_order; 1001_2 gives entity 1001 and order 2.
        String setId = mPaperBean.getmId();
        String entity_id = operId.split("_")[0];
        String order = operId.split("_")[1];
        String upload_file_id = pointResData.getUpload_file_id();
        String upload_file_url = pointResData.getUpload_file_url();
        String detail_file_id = pointResData.getDetail_file_id();
        String detail_file_url = pointResData.getDetail_file_url();

        // Checks that the upload URL contains setid_<set or 0>_ctrild_<entity>_<order>_, for
        // example setid_88_ctrild_1001_2_. A mismatch is only logged as syncError and does not
        // stop the upload.
        String tempPartUrl = "setid_"+(pointRequestBean.isNewStruct() ? "0": setId) +
                "_ctrild_" + entity_id + "_" + order + "_";
        boolean syncError = upload_file_url != null && !upload_file_url.contains(tempPartUrl);
        FileLogUtils.i(LOG_TAG, "pointResDataSave syncError is " + syncError
                + ", tempPartUrl = [ " + tempPartUrl + " ]"
                + "[ fileId = " + upload_file_id + ", fileUrl = " + upload_file_url + "]");

        AudioSyncMobileRequestBean audioSyncMobileRequestBean = new AudioSyncMobileRequestBean();
        audioSyncMobileRequestBean.setMistakeId(mMistakeId);
        audioSyncMobileRequestBean.setSet_id(setId);
        audioSyncMobileRequestBean.setEntity_id(entity_id);
        audioSyncMobileRequestBean.setOrder(order);
        audioSyncMobileRequestBean.setScore("" + score);
        audioSyncMobileRequestBean.setReal_score("" + real_score);
        audioSyncMobileRequestBean.setGraduation(graduation);
        audioSyncMobileRequestBean.setResourceId(mWorkResId);
        if (!StringUtils.strEmpty(mWorkId)) {
            audioSyncMobileRequestBean.setHomework_id(mWorkId);
        }


        // The xml is parsed for sub-scores when expand is 1 or the exam type and category require
        // it. The detailed score form, with fluency, accuracy, full and standard, is used when
        // dealResXmlFile returns false.
        boolean wasParseXml = expand == 1 || StringUtils.isNeedParseXml(mExamType, category);
        boolean isSyncMultiDimension = false;

        SyncPraciticeScoreBean scoreBean = new SyncPraciticeScoreBean();
        if(wasParseXml)
        {
            boolean isDealSuccess =
                    ScoreTextManager.getInstance().dealResXmlFile(pointResData.getXml(), category, scoreBean);
            isSyncMultiDimension = !isDealSuccess;
        }

        if(isSyncMultiDimension)
        {
            audioSyncMobileRequestBean.setScore_detail(
                    pointSrc, ""
                            ,scoreBean.getFluency() + "", scoreBean.getAccuracy() + "",scoreBean.getFull() + ""
                            , scoreBean.getStandard() + "", category, 1);
        }
        else
        {
            audioSyncMobileRequestBean.setScore_detail(pointSrc, category);
        }

        audioSyncMobileRequestBean.setUpload_file_id(upload_file_id);
        audioSyncMobileRequestBean.setUpload_file_url(upload_file_url);
        audioSyncMobileRequestBean.setDetail_file_id(detail_file_id);
        audioSyncMobileRequestBean.setDetail_file_url(detail_file_url);

        // Queues the bean, counts it as pending, and starts sending.
        AudioSyncMobileRequestHelper.getInstance().addAudioSyncMobileRequestBean(audioSyncMobileRequestBean);
        mPointUpload++;

        sendToServer(operId, pointResData);
    }

    public boolean preStepWasRecord() {
        // Looks at the page list, not the flow list, at position index-1. Index 0, or an index out
        // of range, gives false.
        if(mPageChildPaperItemBeanList != null && mCurrOperChildItemIndex > 0
           && mCurrOperChildItemIndex < mPageChildPaperItemBeanList.size())
        {
            ChildPaperItemBean childPaperItemBean =  mPageChildPaperItemBeanList.get(mCurrOperChildItemIndex - 1);
            if(childPaperItemBean != null)
            {
                return SchemaUtils.isRecord(childPaperItemBean.getmType());
            }
        }
        return false;
    }

    /**
     * 考试是否答过每一道题
     *
     *
     * @return boolean
     */
    private boolean examPracticeAnswerOver() {

        // Needs exact answer counts in every section; an item expecting 5 with 6 saved also fails.
        // The mSectionIndex test only guards the range.
        if(mPaperBean != null)
        {
            List<SectionBean> sectionBeanList = mPaperBean.getmSectionBeanList();

            int lastSectionIndex = sectionBeanList.size() - 1;
            if(lastSectionIndex >= mSectionIndex)
            {
                for (int i = 0; i < sectionBeanList.size(); i++) {
                    SectionBean sectionBean = sectionBeanList.get(i);
                    List<SectionItemBean> sectionItemBeanList = sectionBean.getmSectionItemBean();
                    for (int j = 0; j < sectionItemBeanList.size(); j++) {
                        SectionItemBean sectionItemBean = sectionItemBeanList.get(j);

                        String type = sectionItemBean.getmCaption();


                        if (SchemaUtils.isSubItem(type)) {
                            List<AnswerBean> answerBeanList = sectionItemBean.getmHistoryAnswerBeanList();
                            // A sub item with no history list counts as unanswered.
                            if (answerBeanList == null ||
                                    sectionItemBean.getmItemCount() != answerBeanList.size()) {
                                return false;
                            }
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 验证教研室同步练习，当前章节是否答过每一题
     *
     *
     * @return boolean
     */
    private boolean syncAnswerOver() {
        // Checks only the current section. Unlike examPracticeAnswerOver, an item with no history
        // list passes, and only a list of the wrong length fails.
        if(mPaperBean != null && mSectionIndex >= 0 && mSectionIndex <= mPaperBean.getmSectionBeanList().size() -1)
        {
            SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(mSectionIndex);
            List<SectionItemBean> sectionItemBeanList = sectionBean.getmSectionItemBean();
            for (int j = 0; j < sectionItemBeanList.size(); j++) {
                SectionItemBean sectionItemBean = sectionItemBeanList.get(j);

                String type = sectionItemBean.getmCaption();


                if (SchemaUtils.isSubItem(type)) {
                    List<AnswerBean> answerBeanList = sectionItemBean.getmHistoryAnswerBeanList();
                    if (answerBeanList != null &&
                            sectionItemBean.getmItemCount() != answerBeanList.size()) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 获取练习的试题
     */
    private void getPractise(ChildPaperItemBean childPaperItemBean) {
        //跳转到下一步
        finshedStep();
    }

    /**
     * 播放音频
     *
     *
     *@param childPaperItemBean
     */
    private void playAudio(final ChildPaperItemBean childPaperItemBean, final int startPosi) {
        // Mutes, then looks for the file as given and then case-insensitively. A file that is
        // still missing reports pack error 3 to the view helper and does not play, so the flow
        // waits there.
        AudioUtils.setAudioSound(false);
        File file = new File(childPaperItemBean.getAudioFilePath());
        if (!file.exists()) {
            file = FileUtils.getIngoreCaseFile(file);
        }
        if (!file.exists()) {
            if (mPracticeExamViewOperHelper != null) {
                FileLogUtils.i(LOG_TAG,"playAudio.file.exists.onError:[" + file.getAbsolutePath() + "]");
                mPracticeExamViewOperHelper.examPackErrorOnSelect(3);
            }
        } else {

            playAudioFile(file, startPosi, childPaperItemBean.getmPlayHint());
        }
    }

    /**
     *
     * 播放本地文件
     *
     *
     * @param file
     * @param withText
     */
    public void playAudioFile(File file, final int startPosi, final String withText) {
        // Plays only when the player exists and the file is present; otherwise nothing happens and
        // the flow waits.
        if (mAudioPlayHelper != null && file != null && file.exists()) {
            mAudioPlayHelper.play(file, new OnAudioPlayStateChanageListener() {
                @Override
                public void onMediaPlayStart() {
                    super.onMediaPlayStart();

                    if(mAudioPlayHelper != null)
                    {
                        int currStartPosi = startPosi;
                        // In child-paper mode the step's play params "start,end" (seconds) bound
                        // the start. A position outside that range jumps to start rounded to the
                        // nearest second; "12.6,30" with start 0 seeks to 13.
                        if (isBaseChildPaperBean && mChildPaperBean != null
                                && mChildPaperBean.getmFlowWorkBeanList().size() > mCurrOperChildItemIndex) {
                            ChildPaperItemBean childPaperItemBean = mChildPaperBean.getmFlowWorkBeanList().get(mCurrOperChildItemIndex);
                            String playParams = childPaperItemBean.getmPlayParams();
                            if (!StringUtils.strEmpty(playParams)) {
                                String[] playParamsArr = playParams.split(",");
                                if (playParamsArr.length == 2) {
                                    if (!(startPosi >= StringUtils.parseFloat(playParamsArr[0]) && startPosi <= StringUtils.parseFloat(playParamsArr[1])))
                                    {
                                        //取时间段的开始位置
                                        currStartPosi =(int) (StringUtils.parseFloat(playParamsArr[0]) + 0.5f);
                                    }
                                }
                            }
                        }
                        // Duration is rounded up to whole seconds for the view; 12,001 ms gives
                        // 13.
                        int duringTime = mAudioPlayHelper.getDuring() / 1000;
                        if(currStartPosi > 0)
                        {
                            mAudioPlayHelper.seekTo(currStartPosi * 1000);
                        }
                        if(mAudioPlayHelper.getDuring() % 1000 != 0 )
                        {
                            duringTime ++;
                        }
                        mPracticeExamViewOperHelper.play(duringTime, withText, currStartPosi);
                    }
                }

                @Override
                public void onCompleteListener() {
                    super.onCompleteListener();
                }
            });
        }
    }

    /**
     * 当前一步执行完毕，要执行下一步。
     */
    public void finshedStep() {
        // Stops the current step's media and recording, then advances by one step.
        finshedOper();
        startNextStep();
    }

    private void finshedStepOnJump()
    {
        // Same as finshedStep, with a 200 ms pause between stopping and advancing.
        finshedOper();
        //等待视图释放，等待时间200
        SystemClock.sleep(200);
        startNextStep();
    }

    /**
     * 仅仅执行完毕，不再执行下一步
     */
    private void finshedOper() {
        // Guarded because it can run at any index, including one past the end of the list.
        if (mCurrOperChildItemIndex < 0 || mChildPaperBean == null
                || mChildPaperBean.getmFlowWorkBeanList() == null
                || mCurrOperChildItemIndex >= mChildPaperBean.getmFlowWorkBeanList().size()) {
            return;
        }

        ChildPaperItemBean childPaperItemBean;
        try {
            childPaperItemBean = mChildPaperBean.getmFlowWorkBeanList().get(mCurrOperChildItemIndex);
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG,"finshedOper Exception " + e.getMessage());
            return;
        }
        String type = childPaperItemBean.getmType();

        // 录音时结束同步视频状态
        if (SchemaUtils.isRecord(type) && isQuitVideo) {
            isQuitVideo = false;
            mPreVideoChildPaperItemBean = null;
        }

        finshedOper(childPaperItemBean);
    }

    /**
     * 执行下一步
     */
    private void startNextStep() {
        // Exit, or no current flow list, stops the advance.
        if (isExitExam || mChildPaperBean == null
                || mChildPaperBean.getmFlowWorkBeanList() == null) {
            return;
        }
        // 当前索引加一
        mCurrOperChildItemIndex++;

        // 大于最大列表，处理下一个section
        if (mCurrOperChildItemIndex > mChildPaperBean.getmFlowWorkBeanList().size() - 1) {

            // The item index is raised first, so the checks below see the next item.
            mSectionItemIndex++;
            //单独子试题的流程直接结束
            if(isBaseChildPaperBean)
            {
                mCurrOperChildItemIndex --;
                // 完成考试
                isExamFinshed = true;
                stopStep();
                mPracticeExamViewOperHelper.finsheExam();
                return;
            }
            //本页处理完毕，开始下一页处理数据
            if (mSectionItemIndex > mSectionBean.getmSectionItemBean().size() - 1) {
                if(isBaseSection)
                {
                    if (mCurrOperChildItemIndex > 0) {
                        mCurrOperChildItemIndex--;
                    }
                    // 完成考试
                    isExamFinshed = true;
                    stopStep();
                    // The last item is mSectionItemIndex - 1, because the index is already one
                    // past it.
                    mPracticeExamViewOperHelper.finsheSectionExam(mSectionIndex, mSectionItemIndex - 1);

                    isBaseSection = false;
                    return;
                }

                mSectionItemIndex = 0;
                mSectionIndex++;

                // Past the last section the whole paper is done. The step index is moved back onto
                // a valid step and the section index returns to 0.
                if (mSectionIndex > mPaperBean.getmSectionBeanList().size() - 1) {
                    if (mCurrOperChildItemIndex > 0) {
                        mCurrOperChildItemIndex--;
                    }
                    // 完成考试
                    isExamFinshed = true;
                    stopStep();
                    mPracticeExamViewOperHelper.finsheExam();
                    mSectionIndex = 0;
                    return;
                }
                mCurrOperChildItemIndex = 0;
            }
            // Both the next-item and next-section cases restart at step 0, and startFlowWork
            // re-reads the section and item from the indices.
            mCurrOperChildItemIndex = 0;
            startFlowWork();
        } else {
            // Inside the same item, only the step index changed.
            startChildPaperOnSysn();
        }
    }

    /**
     * Moves the cursor forward one step like startNextStep, but without starting anything. It
     * loads the new section, item and flow list directly. It has no exit or child-paper check, and
     * nextStep uses it to skip a synchronised video step.
     */
    private void startNextStepIndex() {
        //本页处理完毕，开始下一页处理数据
        mCurrOperChildItemIndex++;

        // 大于最大列表，处理下一个section
        if (mCurrOperChildItemIndex > mChildPaperBean.getmFlowWorkBeanList().size() - 1) {
            mSectionItemIndex++;
            if (mSectionItemIndex > mSectionBean.getmSectionItemBean().size() - 1) {
                //教研室同步练习处理
                if(isBaseSection)
                {
                    if (mCurrOperChildItemIndex > 0) {
                        mCurrOperChildItemIndex--;
                    }
                    // 完成考试
                    isExamFinshed = true;
                    stopStep();
                    mPracticeExamViewOperHelper.finsheSectionExam(mSectionIndex, mSectionItemIndex - 1);

                    isBaseSection = false;
                    return;
                }

                mSectionItemIndex = 0;
                mSectionIndex++;

                if (mSectionIndex > mPaperBean.getmSectionBeanList().size() - 1) {
                    if (mCurrOperChildItemIndex > 0) {
                        mCurrOperChildItemIndex--;
                    }
                    // 完成考试
                    isExamFinshed = true;
                    stopStep();
                    mPracticeExamViewOperHelper.finsheExam();
                    mSectionIndex = 0;
                    return;
                }
            }
            mCurrOperChildItemIndex = 0;

            mSectionBean = mPaperBean.getmSectionBeanList().get(mSectionIndex);
            mSectionItemBean = mSectionBean.getmSectionItemBean().get(mSectionItemIndex);
            mChildPaperBean = mSectionItemBean.getmChildPaperBean();
        }
    }

    /**
     * 完成当前流程
     *
     * @param childPaperItemBean
     */
    private void finshedOper(ChildPaperItemBean childPaperItemBean) {
        //隐藏视频视图
        if (mPracticeExamViewOperHelper != null) {
            // Hiding the surface view is posted through UIUtils.runUiThread, because this method
            // also runs from the flow task.
            UIUtils.runUiThread(new Runnable() {

                @Override
                public void run() {
                    mPracticeExamViewOperHelper.hidenSuferView();
                }
            });
        }

        // Stops the recorder, audio and video, each only if present, since release sets them to
        // null.
        if (mRecorderHelper != null) {
            mRecorderHelper.stopRecord();
        }

        if (mAudioPlayHelper != null) {
            mAudioPlayHelper.stop();
        }

        if (mVideoPlayHelper != null) {
            mVideoPlayHelper.stop();
        }
    }

    /**
     * 继续当前流程
     */
    public void continueFlowWork(int startTime) {
        // Resumes the current step from startTime seconds. Audio and recorded audio restart at
        // that position (negative means 0). A wait resumes with startTime remaining (negative
        // means the full time). A video restarts from startTime.
        isStop = false;
        if (mChildPaperBean == null || mChildPaperBean.getmFlowWorkBeanList() == null) {
            return;
        }
        ChildPaperItemBean childPaperItemBean = mChildPaperBean.getmFlowWorkBeanList().get(mCurrOperChildItemIndex);
        String type = childPaperItemBean.getmType();

        if (SchemaUtils.isAudio(type)) {
            playAudio(childPaperItemBean, startTime < 0 ? 0 : startTime);
        } else if (SchemaUtils.isPlayRecordAudio(type)) {
            //播放录音
            playRecordAudio(childPaperItemBean, startTime < 0 ? 0 : startTime);
        } else if (SchemaUtils.isWait(type)) {
            startTime = startTime < 0 ? childPaperItemBean.getmPlayTime() : startTime;
            //播放进度为暂停，重新设置时间控制
            mPracticeExamViewOperHelper.wait(startTime
                    , childPaperItemBean.getmPlayTime()
                    , childPaperItemBean.getmPlayHint());
        } else if (SchemaUtils.isVideo(type)) {

            playVideo(childPaperItemBean, startTime < 0 ? 0 : startTime);
        } else {
            // 如果是同步录音视频的话就播放同步声音
            if (SchemaUtils.isRecord(type) && isQuitVideo) {
                List<ChildPaperItemBean> childPaperItemBeans = mChildPaperBean.getmFlowWorkBeanList();
                ChildPaperItemBean temp = null;
                for (int i = mCurrOperChildItemIndex; i > -1; i--) {
                    temp = childPaperItemBeans.get(i);
                    if (SchemaUtils.isVideo(temp.getmType())) {
                        mCurrOperChildItemIndex = i;
                        break;
                    }

                }

                if (temp != null) {
                    playAudio(temp, 0);
                }
                return;
            }
            // 继续下一步流程
            startChildPaperOnSysn();
        }
    }

    private void playVideo(ChildPaperItemBean childPaperItemBean, int startTime) {
        startCurrStep(childPaperItemBean, startTime);
    }

    /**
     * 停止当前流程
     *
     * @param rectord    是否停止录音部分
     * @param isPlayBack 关闭视频
     */
    private void stopStep(boolean rectord, boolean isPlayBack) {
        // isStop is set first, so a running or queued startChildPaper returns at its check.
        isStop = true;
        if (mVideoPlayHelper != null && isPlayBack) {
            mVideoPlayHelper.stop();
        }
        if (mAudioPlayHelper != null) {
            mAudioPlayHelper.stop();
        }
        if (mRecorderHelper != null && rectord) {
            mRecorderHelper.stopRecord();
        }
        // Ends any synchronised-video pairing.
        isQuitVideo = false;
        if (mCurrOperChildItemIndex < 0 || mChildPaperBean == null
                || mChildPaperBean.getmFlowWorkBeanList() == null
                || mCurrOperChildItemIndex >= mChildPaperBean.getmFlowWorkBeanList().size()) {
            return;
        }

        ChildPaperItemBean childPaperItemBean = mChildPaperBean.getmFlowWorkBeanList().get(mCurrOperChildItemIndex);
        String type = childPaperItemBean.getmType();

        mPreVideoChildPaperItemBean = null;
        // Messages are cleared only for record, wait and audio steps.
        if (SchemaUtils.isRecord(type)) {

            mPracticeExamViewOperHelper.clearMsg();
        } else if (SchemaUtils.isWait(type)) {

            mPracticeExamViewOperHelper.clearMsg();
        } else if (SchemaUtils.isAudio(type)) {

            mPracticeExamViewOperHelper.clearMsg();
        }
    }

    /**
     * 停止当前流程
     */
    public void stopStep() {
        stopStep(true, true);
    }

    public void index2PreStep() {

        //更新上一个题目
        if(mCurrOperChildItemIndex > 0)
        {
            mCurrOperChildItemIndex --;
        }
    }

    /**
     * 回到上一步
     */
    public void preStep() {
        preStep(false);
    }

    public boolean isLastRecord()
    {
        // Out-of-range indices count as last. Only for the last item of the last section does it
        // look for the final record step, and it returns true once the index has reached it. With
        // the record step at 4, index 5 gives true and index 3 gives false.
        if(mPaperBean == null || mSectionIndex >= mPaperBean.getmSectionBeanList().size())
        {
            return true;
        }
        SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(mSectionIndex);
        if(sectionBean == null)
        {
            return true;
        }
        if(sectionBean.getmSectionItemBean() == null
                || sectionBean.getmSectionItemBean().size() <= mSectionItemIndex)
        {
            return true;
        }

        if (mSectionIndex == mPaperBean.getmSectionBeanList().size() - 1) {
            if (mSectionItemIndex == mPaperBean.getmSectionBeanList()
                    .get(mPaperBean.getmSectionBeanList().size() - 1)
                    .getmSectionItemBean().size() -1)
            {
                //最后一页最后一项，检测是否有录音
                SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(mSectionItemIndex);

                ChildPaperBean childPaperBean = sectionItemBean.getmChildPaperBean();
                List<ChildPaperItemBean> childPaperItemBeanList = childPaperBean.getmFlowWorkBeanList();
                for (int i = childPaperItemBeanList.size() - 1; i > -1 ; i--)
                {
                    ChildPaperItemBean childPaperItemBean = childPaperItemBeanList.get(i);
                    String type = childPaperItemBean.getmType();
                    if (SchemaUtils.isRecord(type))
                    {
                        // 有录音，就要看是否做到录音这儿了
                        return i <= mCurrOperChildItemIndex;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 回到上一步
     *
     * @param wasStop 是否只停止而不启动流程
     */
    private void preStep(boolean wasStop) {
        FileLogUtils.i(LOG_TAG, "preStep\r\n");

        //处理压力测试回退中断录音重录
        if(StringUtils.isPracticeSimulation(mExamType)
                && mRecorderHelper != null
                && mCurrOperChildItemIndex >= 0
                && mChildPaperBean != null
                && mChildPaperBean.getmFlowWorkBeanList() != null
                && mCurrOperChildItemIndex < mChildPaperBean.getmFlowWorkBeanList().size() )
        {
            ChildPaperItemBean childPaperItemBean = mChildPaperBean.getmFlowWorkBeanList().get(mCurrOperChildItemIndex);
            String type = childPaperItemBean.getmType();

            FileLogUtils.i(LOG_TAG, "preStep type = " + type);

            if(SchemaUtils.isRecord(type))
            {
                mRecorderHelper.setPreMark();
                //释放评分监听器
                AudioStreamPointManager.setRecordListenerEmpty();
            }
        }

        //清除消息信息
        mPracticeExamViewOperHelper.clearMsg();

        //完成当前流程
        finshedOper();

        // No paper, or a cursor outside the paper, means there is nothing to go back to.
        if (mPaperBean == null || mSectionIndex >= mPaperBean.getmSectionBeanList().size()) {
            return;
        }
        SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(mSectionIndex);
        if (sectionBean == null) {
            return;
        }
        if (sectionBean.getmSectionItemBean() == null || sectionBean.getmSectionItemBean().size() <= mSectionItemIndex) {
            return;
        }

        // Steps back once, crossing into the previous item or section when the index is at 0.
        chanageIndexOnPreStep();

        ChildPaperItemBean showChildPaperItemBean = findShowPager();

        // If the page found for the new position differs from the last page entered, the cursor
        // jumps to that page's step.
        if(showChildPaperItemBean != mPreShowPager && mPreShowPager != null)
        {
            mCurrOperChildItemIndex = showChildPaperItemBean.getmChildPaperIndex();
            mSectionItemIndex = showChildPaperItemBean.getmSectionItemIndex();
            mSectionIndex = showChildPaperItemBean.getmSectionIndex();
        }
        else
        {
            SectionBean tempsectionBean = mPaperBean.getmSectionBeanList().get(mSectionIndex);
            SectionItemBean sectionItemBean = tempsectionBean.getmSectionItemBean().get(mSectionItemIndex);
            ChildPaperBean childPaperBean = sectionItemBean.getmChildPaperBean();

            if(childPaperBean != null && childPaperBean.getmFlowWorkBeanList() != null &&
                    mCurrOperChildItemIndex < childPaperBean.getmFlowWorkBeanList().size())
            {
                ChildPaperItemBean childPaperItemBean = childPaperBean.getmFlowWorkBeanList().get(mCurrOperChildItemIndex);
                String type = childPaperItemBean.getmType();
                String fileParams = childPaperItemBean.getmFileParams();

                // When it lands on a page step, it moves to the page before it in the page list,
                // but only when the found page is at list position 2 or later.
                if(SchemaUtils.isPager(type, fileParams))
                {
                    int index = mPageChildPaperItemBeanList.indexOf(showChildPaperItemBean);
                    if(index > 0 && index - 1 > 0)
                    {
                        showChildPaperItemBean = mPageChildPaperItemBeanList.get(index - 1);
                        mCurrOperChildItemIndex = showChildPaperItemBean.getmChildPaperIndex();
                        mSectionItemIndex = showChildPaperItemBean.getmSectionItemIndex();
                        mSectionIndex = showChildPaperItemBean.getmSectionIndex();
                    }
                }
            }
        }

        //重新获取section
        SectionBean tempsectionBean = mPaperBean.getmSectionBeanList().get(mSectionIndex);
        SectionItemBean tempsectionItemBean = tempsectionBean.getmSectionItemBean().get(mSectionItemIndex);
        ChildPaperItemBean newChildPaperItemBean = null;
        // 跳过练习和脚本流程
        while (mCurrOperChildItemIndex > -1) {
            if (tempsectionItemBean.getmChildPaperBean() != null
                    && tempsectionItemBean.getmChildPaperBean().getmFlowWorkBeanList() != null
                    && tempsectionItemBean.getmChildPaperBean().getmFlowWorkBeanList().size() > mCurrOperChildItemIndex) {

                newChildPaperItemBean = tempsectionItemBean.getmChildPaperBean().getmFlowWorkBeanList().get(mCurrOperChildItemIndex);
                String type = newChildPaperItemBean.getmType();
                if (!SchemaUtils.isPractise(type) && !SchemaUtils.isScript(type)) {
                    break;
                }
            }
            mCurrOperChildItemIndex--;
        }


        // A result outside the flow list falls back to step 0.
        if(mCurrOperChildItemIndex < 0 || mCurrOperChildItemIndex >= tempsectionItemBean.getmChildPaperBean().getmFlowWorkBeanList().size())
        {
            mCurrOperChildItemIndex = 0;
        }

        if(wasStop)
        {
            stopStep();
            return;
        }

        // Short pause before restarting, the same 200 ms used by finshedStepOnJump.
        SystemClock.sleep(200);
        startFlowWork();

        if(tempsectionItemBean.getmChildPaperBean() != null && tempsectionItemBean.getmChildPaperBean().getmFlowWorkBeanList() != null){
            if (tempsectionItemBean.getmChildPaperBean().getmFlowWorkBeanList().size() < mCurrOperChildItemIndex) {
                newChildPaperItemBean = mSectionItemBean.getmChildPaperBean().getmFlowWorkBeanList().get(mCurrOperChildItemIndex);
            }
        }
        // Shows the hint of the step that was returned to.
        showStepTips(newChildPaperItemBean);
    }

    private void showStepTips(ChildPaperItemBean currChildPaperItemBean) {
        // Only non-empty hints are shown as a toast.
        if(currChildPaperItemBean != null)
        {
            String msg = currChildPaperItemBean.getmPlayHint();
            if(!StringUtils.strEmpty(msg))
            {
                mPracticeExamViewOperHelper.toastTips(msg);
            }
        }
    }

    private void chanageIndexOnPreStep() {
        // Steps back within the item. At step 0 it goes to the previous item's last step; at the
        // first item it goes to the last step of the previous section's last item; at the very
        // start all indices stay 0. Item 2 step 0, with 6 steps in the previous item, gives item 1
        // step 5.
        if (mCurrOperChildItemIndex > 0) {
            mCurrOperChildItemIndex--;
        } else if (mSectionItemIndex > 0) {
            mSectionItemIndex--;
            SectionBean tempsectionBean = mPaperBean.getmSectionBeanList().get(mSectionIndex);
            SectionItemBean tempsectionItemBean = tempsectionBean.getmSectionItemBean().get(mSectionItemIndex);
            if (tempsectionItemBean.getmChildPaperBean() != null
                    && tempsectionItemBean.getmChildPaperBean().getmFlowWorkBeanList() != null) {
                mCurrOperChildItemIndex = tempsectionItemBean.getmChildPaperBean().getmFlowWorkBeanList().size() - 1;

            } else {
                mCurrOperChildItemIndex = 0;
            }
        } else if (mSectionIndex > 0) {
            mSectionIndex--;
            SectionBean tempsectionBean = mPaperBean.getmSectionBeanList().get(mSectionIndex);
            mSectionItemIndex = tempsectionBean.getmSectionItemBean().size() - 1;
            SectionItemBean tempsectionItemBean = tempsectionBean.getmSectionItemBean().get(mSectionItemIndex);
            if (tempsectionItemBean.getmChildPaperBean() != null
                    && tempsectionItemBean.getmChildPaperBean().getmFlowWorkBeanList() != null) {
                mCurrOperChildItemIndex = tempsectionItemBean.getmChildPaperBean().getmFlowWorkBeanList().size() - 1;

            } else {
                mCurrOperChildItemIndex = 0;
            }
        } else {
            mSectionIndex = 0;
            mSectionItemIndex = 0;
            mCurrOperChildItemIndex = 0;
        }
    }

    private ChildPaperItemBean findShowPager() {
        ChildPaperItemBean result = null;
        // Scans the pages in order for the one covering the cursor. An exact step match wins. The
        // first page past the cursor (same item, later item or later section) yields the page
        // before it, or itself when it is first. If no page lies past the cursor, the last page is
        // used. With pages at steps 0 and 4 and the cursor at 2, the result is the page at 0.
        for (int i = 0; i < mPageChildPaperItemBeanList.size(); i++)
        {
            ChildPaperItemBean childPaperItemBean = mPageChildPaperItemBeanList.get(i);
            if(mSectionIndex == childPaperItemBean.getmSectionIndex()
                    && mSectionItemIndex == childPaperItemBean.getmSectionItemIndex())
            {
                if(mCurrOperChildItemIndex == childPaperItemBean.getmChildPaperIndex())
                {
                    result = childPaperItemBean;
                    break;
                }
                else
                {
                    if(mCurrOperChildItemIndex < childPaperItemBean.getmChildPaperIndex())
                    {
                        if(i < 1)
                        {
                            result = childPaperItemBean;
                            break;
                        }

                        result = mPageChildPaperItemBeanList.get(i - 1);
                        break;
                    }
                }
            }
            else if(mSectionIndex == childPaperItemBean.getmSectionIndex()
                    && mSectionItemIndex < childPaperItemBean.getmSectionItemIndex()
                    ||
                    (mSectionIndex < childPaperItemBean.getmSectionIndex()))
            {
                if(i < 1)
                {
                    result = childPaperItemBean;
                    break;
                }

                result = mPageChildPaperItemBeanList.get(i - 1);
                break;
            }
        }
        if(result == null && mPageChildPaperItemBeanList.size() > 0)
        {
            result = mPageChildPaperItemBeanList.get(mPageChildPaperItemBeanList.size() - 1);
        }
        return result;
    }

    /**
     * 执行下一步
     */
    public void nextStep() {
        FileLogUtils.i(LOG_TAG, "nextStep\r\n");
        if(isExitExam)
        {
            return;
        }
        isStop = false;
        // Only sub-item entries with a valid step index are checked for skipping.
        if (mSectionItemBean != null && SchemaUtils.isSubItem(mSectionItemBean.getmCaption())
                && mSectionItemBean.getmChildPaperBean() != null
                && mSectionItemBean.getmChildPaperBean().getmFlowWorkBeanList() != null
                && mSectionItemBean.getmChildPaperBean().getmFlowWorkBeanList().size() > mCurrOperChildItemIndex) {

            ChildPaperItemBean childPaperItemBean = mSectionItemBean.getmChildPaperBean().getmFlowWorkBeanList().get(mCurrOperChildItemIndex);
            String type = childPaperItemBean.getmType();
            String fileParams = childPaperItemBean.getmFileParams();
            String synChro = childPaperItemBean.getmSynChro();

            // 跳过同步视图
            if (SchemaUtils.isVideo(type)) if (!"1".equals(fileParams)) if ("1".equals(synChro)) {
                startNextStepIndex();
            }

        }

        finshedStepOnJump();

        // After advancing, the hint of the step now under the cursor is shown.
        if(mSectionItemBean != null && mSectionItemBean.getmChildPaperBean() != null && mSectionItemBean.getmChildPaperBean().getmFlowWorkBeanList() != null
                && mSectionItemBean.getmChildPaperBean().getmFlowWorkBeanList().size() > mCurrOperChildItemIndex)
        {
            ChildPaperItemBean showChildPaperItemBean
                    = mSectionItemBean.getmChildPaperBean().getmFlowWorkBeanList().get(mCurrOperChildItemIndex);
            showStepTips(showChildPaperItemBean);
        }
    }

    /**
     * 退出考试
     */
    public void exitExam(View view, ChildPaperItemBean currChildPaperItemBean) {

        // Stops the flow and sets the exit flag before saving, so startNextStep and nextStep no
        // longer advance.
        stopStep();
        isExitExam = true;
        // Saved answers are sent; with no answers, the close-event check runs instead.
        saveScore(view, currChildPaperItemBean, new ExamScoreSaveListener() {

            @Override
            public void examScoreSaveFinshed(List<AnswerBean> answerBeanList,
                                             ChildPaperItemBean clickChildPaperItemBean) {
                // 发送成绩
                FlowWorkManager.this.sendChooseAnswer2Server(answerBeanList, clickChildPaperItemBean);
                if (answerBeanList == null || answerBeanList.isEmpty()) {
                    // 没有答案时检测评分状态
                    sendPointCloseEvent(clickChildPaperItemBean);
                }
            }
        });

        mPracticeExamViewOperHelper.chanageScore();
    }

    /**
     * 检测评分状态，评分全部完成时设置评分完成标识
     *
     * @param pointCloseChildPaperItemBean
     */
    private void sendPointCloseEvent(ChildPaperItemBean pointCloseChildPaperItemBean) {
        // Checked only at the very last flow step. The finished flag is set when nothing is
        // scoring, nothing waits to upload, isNotRecordNotPoint holds and no upload is counted as
        // pending.
        if (mPaperBean == null || !isLastFlowworkStep()) {
            return;
        }

        int pointStatus = PointRequestHelper.getInstance().getPoint_status(mPaperBean.getmId());
        boolean hasSyncBean = AudioSyncMobileRequestHelper.getInstance().hasAudioSyncMobileRequestBean();
        boolean isNotRecordNotPoint = PointRequestHelper.getInstance().isNotRecordNotPoint();
        boolean isEventPostFinishd = pointStatus == 0 &&
                !hasSyncBean &&
                isNotRecordNotPoint;

        FileLogUtils.i(LOG_TAG, " sendPointCloseEvent pointStatus = " + pointStatus
                + " ,hasSyncBean = " + hasSyncBean
                + " ,isNotRecordNotPoint = " + isNotRecordNotPoint
                + " ,mPointUpload = " + mPointUpload);

        //考试完成，并且还剩评分数量为0
        if (isEventPostFinishd && mPointUpload < 1) {
            EtsUtils.setScoreFinishedFlag(1, mPaperBean.getmId(),true);
        }
    }

    /**
     * 发送选择题答案到服务器
     *
     * @param answerBeanList
     * @param childPaperItemBean
     */
    private void sendChooseAnswer2Server(List<AnswerBean> answerBeanList, ChildPaperItemBean
            childPaperItemBean) {
        if (answerBeanList == null || answerBeanList.isEmpty()) {
            return;
        }

        mPracticeExamViewOperHelper.chanageScore();

        // The step's item id is the op id, and its part before "_" is the entity id.
        String operId = childPaperItemBean.mSectionItemId;
        SectionBean currSectionBean
                = mPaperBean.getmSectionBeanList().get(childPaperItemBean.mSectionIndex);

        String entity_id = operId.split("_")[0];
        for (AnswerBean answer : answerBeanList) {
            AudioSyncMobileRequestBean audioSyncMobileRequestBean = new AudioSyncMobileRequestBean();
            audioSyncMobileRequestBean.setMistakeId(mMistakeId);
            audioSyncMobileRequestBean.setSet_id(mPaperBean.getmId());
            audioSyncMobileRequestBean.setEntity_id(entity_id);
            // The order is the last "_" part of each answer id, parsed as an int; 1001_3 gives 3.
            String[] indexArr = answer.getmId().split("_");
            int intIndex = StringUtils.parseInt(indexArr[indexArr.length - 1]);
            String order = "" + intIndex;
            audioSyncMobileRequestBean.setOrder(order);

            audioSyncMobileRequestBean.setScore("" + answer.getmCurrScore());
            String desAnswer = answer.getmAnswer();
            desAnswer = StringUtils.replaceStr(desAnswer);
            audioSyncMobileRequestBean.setScore_detail("" + answer.getmCurrScore(), desAnswer
                    , currSectionBean.getmCategory());
            // Choice answers carry upload id "0" and no detail file.
            audioSyncMobileRequestBean.setUpload_file_id("0");
            audioSyncMobileRequestBean.setDetail_file_id("");
            audioSyncMobileRequestBean.setResourceId(mWorkResId);
            if (!StringUtils.strEmpty(mWorkId)) {
                audioSyncMobileRequestBean.setHomework_id(mWorkId);
            }

            AudioSyncMobileRequestHelper.getInstance().addAudioSyncMobileRequestBean(audioSyncMobileRequestBean);
            mPointUpload++;
        }

        // 发送成绩
        sendToServer(operId, null);
    }

    /**
     * 页面加载完成，检查图片是否存在
     *
     * @param htmlChildPaperItemBean
     * @param view
     */
    public void htmlLoadFinshed(final ChildPaperItemBean htmlChildPaperItemBean, WebView view) {

        ((ExamWebView) view).checkImgInfo(new BaseWebView.CheckImgExistListener() {
            @Override
            public void checkImgExist(String imgName, boolean isExist) {
                // Each missing image reports pack error 1. The view passed in must be an
                // ExamWebView.
                if (!isExist) {
                    FileLogUtils.i(LOG_TAG,"htmlLoadFinshed.file.exists.onError:[" + imgName + "]");
                    mPracticeExamViewOperHelper.examPackErrorOnSelect(1);
                }
            }
        });
    }

    /**
     * 获取试题的item列表
     *
     * @return List<ChildPaperItemBean>
     */
    public List<ChildPaperItemBean> getPapgerItemList() {
        return mPageChildPaperItemBeanList;
    }

    /**
     * 保存选择题答案，并异步发送答案到服务器
     *
     * @param currChildPaperItemBean
     */
    public void saveScore(View mtyView, ChildPaperItemBean currChildPaperItemBean, final boolean isPreStepClick) {

        // A missing paper or step, or an out-of-range section, ends silently.
        if (mPaperBean == null || currChildPaperItemBean == null
                || currChildPaperItemBean.mSectionIndex >= mPaperBean.getmSectionBeanList().size()) {
            return;
        }

        SectionBean currSectionBean
                = mPaperBean.getmSectionBeanList().get(currChildPaperItemBean.mSectionIndex);
        SectionItemBean currSectionItemBean
                = currSectionBean.getmSectionItemBean().get(currChildPaperItemBean.mSectionItemIndex);

        String type = currSectionItemBean.getmCaption();
        // Only sub-item entries save answers. A previous-step click stores the answers locally but
        // does not send them.
        if (SchemaUtils.isSubItem(type)) {

            ExamScoreSaveListener examScoreSaveListener = new ExamScoreSaveListener() {
                @Override
                public void examScoreSaveFinshed(List<AnswerBean> answerBeanList,
                                                 ChildPaperItemBean clickChildPaperItemBean) {
                    if (!isPreStepClick) {
                        FlowWorkManager.this.sendChooseAnswer2Server(answerBeanList, clickChildPaperItemBean);
                    }
                    if (answerBeanList == null || answerBeanList.isEmpty()) {
                        // 没有答案时检测评分状态
                        sendPointCloseEvent(clickChildPaperItemBean);
                    }
                }
            };

            saveScore(mtyView, currChildPaperItemBean, examScoreSaveListener);
        }
    }

    /**
     * 考试结果保存处理
     */
    private void saveScore(View mtyView, ChildPaperItemBean currChildPaperItemBean, ExamScoreSaveListener examScoreSaveListener) {
        // Video steps are only stopped.
        String type = currChildPaperItemBean.getmType();
        if (SchemaUtils.isVideo(type)) {
            finshedOper(currChildPaperItemBean);
            return;
        }

        boolean selectAns = true;
        int sectionIndex = currChildPaperItemBean.getmSectionIndex();
        if (mPaperBean != null && sectionIndex > -1
                && sectionIndex < mPaperBean.getmSectionBeanList().size()) {
            SectionBean sectionBean = mPaperBean.getmSectionBeanList()
                    .get(currChildPaperItemBean.getmSectionIndex());
            if (sectionBean != null) {
                // isGetAnswerHtml decides whether this page carries answers. Fill-in-the-blank
                // sections read their answers asynchronously and return before finshedOper.
                boolean hasText = isGetAnswerHtml(currChildPaperItemBean);
                if (hasText) {
                    if (SchemaUtils.isFillInTheBlanks(sectionBean.getmCategory())) {
                        //获取完形填空的作答数据
                        saveFillInBlank(currChildPaperItemBean, mtyView, examScoreSaveListener);
                        return;
                    } else {
                        selectAns = SchemaUtils.isChooseAnswer(sectionBean.getmCategory());
                    }
                } else {
                    selectAns = false;
                }
            }
        }

        // Choice answers are read asynchronously from the web view, while finshedOper runs right
        // away regardless.
        if (SchemaUtils.isHtml(type) && selectAns) {
            //保存整卷的选择题成绩
            saveHtmlScore(currChildPaperItemBean, mtyView, examScoreSaveListener);
        }

        //关闭当前题目
        finshedOper();
    }

    /**
     * 是否需要获取答案
     *
     * @param currChildPaperItemBean
     * @return
     */
    private boolean isGetAnswerHtml(ChildPaperItemBean currChildPaperItemBean) {

        // For a sub item, answers are read only from the last html step of its flow; with html
        // steps at 0 and 3, only step 3 qualifies. With no html step at all, the page's html file
        // is searched for a choose2 div or the fill_word span text.
        int sectionIndex = currChildPaperItemBean.getmSectionIndex();
        int sectionItemIndex = currChildPaperItemBean.mSectionItemIndex;
        SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(sectionIndex);
        SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(sectionItemIndex);

        String type = sectionItemBean.getmCaption();
        if (SchemaUtils.isSubItem(type)) {
            ChildPaperBean childPaperBean = sectionItemBean.getmChildPaperBean();
            List<ChildPaperItemBean> childPaperItemBeanList = childPaperBean.getmFlowWorkBeanList();
            for (int i = childPaperItemBeanList.size() - 1; i > -1; i--) {
                ChildPaperItemBean childPaperItemBean = childPaperItemBeanList.get(i);
                if (SchemaUtils.isHtml(childPaperItemBean.getmType())) {
                    return currChildPaperItemBean.getmChildPaperIndex() == i;
                }
            }

            if (!StringUtils.strEmpty(currChildPaperItemBean.getmFileName())) {
                File file = new File(currChildPaperItemBean.getHtmlFilePath());
                String fileContent = FileUtils.file2Str(file);
                String regex = "<div class=\"choose2\\w*\">";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(fileContent);
                boolean find = matcher.find();
                if (!find) {
                    regex = "<span class\"fill_word\">";
                    find = fileContent.contains(regex);
                }
                return find;
            }
        }
        return false;
    }

    /**
     * 保存答案，并且异步发送到服务器
     *
     * @param currChildPaperItemBean
     */
    private void saveHtmlScore(final ChildPaperItemBean currChildPaperItemBean, View mtyView, final ExamScoreSaveListener examScoreSaveListener) {
        // Answers come back through the web-view callback. They are stored, and the listener is
        // called, in a pool task.
        if (mtyView != null) {
            final ExamWebView wvWebview = (ExamWebView) mtyView.findViewById(R.id.wv_webview);
            if (wvWebview != null) {
                SectionBean sectionBean = mPaperBean.getmSectionBeanList()
                        .get(currChildPaperItemBean.getmSectionIndex());
                wvWebview.getAnswerList(sectionBean.getmCategory(), new ExamWebView.WebAnswerListener() {
                    @Override
                    public void webAnswer(final List<AnswerBean> answerBeanList) {

                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                saveHtmlScoreOnSyns(answerBeanList, currChildPaperItemBean);
                                if (examScoreSaveListener != null) {
                                    examScoreSaveListener.examScoreSaveFinshed(answerBeanList, currChildPaperItemBean);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * 返回完形填空结果数据
     *
     * @param currChildPaperItemBean
     * @param mtyView
     * @param examScoreSaveListener
     */
    private void saveFillInBlank(final ChildPaperItemBean currChildPaperItemBean, View mtyView, final ExamScoreSaveListener examScoreSaveListener) {
        // The item's op id is passed so the web view can return that item's blanks. Storage and
        // the listener call again run in a pool task.
        if (mtyView != null) {
            final ExamWebView webView = (ExamWebView) mtyView.findViewById(R.id.wv_webview);
            if (webView != null) {
                SectionBean sectionBean = mPaperBean.getmSectionBeanList()
                        .get(currChildPaperItemBean.getmSectionIndex());
                SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean()
                        .get(currChildPaperItemBean.mSectionItemIndex);

                webView.getFillInTheBlankAnswer(new ExamWebView.WebAnswerListener() {
                    @Override
                    public void webAnswer(final List<AnswerBean> answerBeanList,int currProg, int maxProg) {
                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                saveHtmlScoreOnSyns(answerBeanList, currChildPaperItemBean);
                                if (examScoreSaveListener != null) {
                                    examScoreSaveListener.examScoreSaveFinshed(answerBeanList, currChildPaperItemBean);
                                }
                            }
                        });
                    }
                }, sectionItemBean.getmOperId());
            }
        }
    }

    private void saveHtmlScoreOnSyns(final List<AnswerBean> answerBeanList, final ChildPaperItemBean currChildPaperItemBean) {

        // Finds the item by id. Choice sections always save, treating a missing list as no
        // answers; fill-in-the-blank sections save only a non-empty list.
        String sectionItemId = currChildPaperItemBean.getmSectionItemId();
        Object results[] = PaperUtils.getInstance().getSectionItemBeanByItemId(sectionItemId, mPaperBean);

        if (results == null) {
            return;
        }

        SectionBean currSectionBean = (SectionBean) results[0];
        SectionItemBean currSectionItemBean = (SectionItemBean) results[1];
        String sectionType = currSectionBean.getmCategory();

        //选择题
        if (SchemaUtils.isChooseAnswer(sectionType)) {
            //没有答案时按空答案处理
            saveChooseOrBlankAnswer(currSectionItemBean, answerBeanList == null ? new ArrayList<AnswerBean>() : answerBeanList);
        }
        //完形填空
        else if (SchemaUtils.isFillInTheBlanks(sectionType)) {
            if (answerBeanList != null && !answerBeanList.isEmpty()) {
                // The raw list is stored first, and then again after saveBlankAnswer has scored
                // it; it is the same list object.
                currSectionItemBean.setmHistoryAnswerBeanList(answerBeanList);
                saveBlankAnswer(currSectionItemBean, answerBeanList);
            }
        }
    }

    /**
     * 保存填空题答案
     *
     * @param currSectionItemBean
     * @param currAnswerBeanList
     */
    private void saveBlankAnswer(SectionItemBean currSectionItemBean, List<AnswerBean> currAnswerBeanList) {
        try {
            // Each entered answer is matched to the correct answer with the same id. It is
            // re-keyed as the item op id plus its own second id part, its runs of spaces are
            // collapsed ("  a   big  dog " gives "a big dog"), and it gets full marks only if
            // StringUtils.answerIsOk accepts it. Answers with no match are left unchanged. An
            // exception stops the pass and leaves the stored list as it was.
            List<AnswerBean> sourceAnswertList = currSectionItemBean.getmCorrectAnswer();
            String operId = currSectionItemBean.getmOperId();
            for (int i = 0; i < currAnswerBeanList.size(); i++) {
                AnswerBean currAnswerBean = currAnswerBeanList.get(i);
                for (AnswerBean sourceAnswer : sourceAnswertList) {
                    if (sourceAnswer.getmId().equals(currAnswerBean.getmId())) {
                        String[] splitoperId = currAnswerBean.getmId().split("_");
                        String id = operId + "_" + splitoperId[1];
                        currAnswerBean.setmId(id);
                        float maxScore = sourceAnswer.getmMaxScore();
                        currAnswerBean.setmMaxScore(maxScore);
                        currAnswerBean.setmCurrScore(0);
                        currAnswerBean.setmExamAnswer(sourceAnswer.getmExamAnswer());
                        String answer = currAnswerBean.getmAnswer();
                        if (answer != null) {
                            answer = answer.trim().replaceAll("\\s{2,}", " ");
                            currAnswerBean.setmAnswer(answer);
                        }

                        if (StringUtils.answerIsOk(currAnswerBean.getmAnswer(), sourceAnswer.getmExamAnswer(), true, false)) {
                            currAnswerBean.setmCurrScore(maxScore);
                        }
                        break;
                    }
                }
            }
            //保存答案
            currSectionItemBean.setmHistoryAnswerBeanList(currAnswerBeanList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存选择题答案
     *
     * @param currSectionItemBean
     * @param sourceList
     */
    private void saveChooseOrBlankAnswer(SectionItemBean currSectionItemBean, List<AnswerBean> sourceList) {
        // Builds one answer per correct answer. The choice comes from the new list, else from the
        // saved history (matched by raw or re-keyed id), else stays "Z". Only an exact match with
        // the key scores the max: key B with choice B scores full, and no choice gives Z and 0.
        List<AnswerBean> historyBeen = currSectionItemBean.getmHistoryAnswerBeanList();
        try {
            List<AnswerBean> correctAnswerList = currSectionItemBean.getmCorrectAnswer();
            List<AnswerBean> answertList = new ArrayList<>(correctAnswerList.size());
            for (AnswerBean answerBean : correctAnswerList) {
                AnswerBean bean = new AnswerBean();
                String chooseResult = "Z";
                for (AnswerBean been : sourceList) {
                    if (TextUtils.equals(been.getmId(), answerBean.getmId())) {
                        chooseResult = been.getmAnswer();
                        break;
                    }
                }
                if (historyBeen != null && StringUtils.equals2Str("Z", chooseResult)) {
                    for (AnswerBean been : historyBeen) {
                        if (TextUtils.equals(been.getmId(), answerBean.getmId())
                                || TextUtils.equals(been.getmId(), currSectionItemBean.getmOperId() + "_" +
                                answerBean.getmId().split("_")[1])) {
                            chooseResult = been.getmAnswer();
                            break;
                        }
                    }
                }
                bean.setmId(currSectionItemBean.getmOperId() + "_" + answerBean.getmId().split("_")[1]);
                bean.setmMaxScore(answerBean.getmMaxScore());
                bean.setmCurrScore(0);
                bean.setmExamAnswer(answerBean.getmExamAnswer());
                bean.setmAnswer(chooseResult);
                if (TextUtils.equals(bean.getmAnswer(), bean.getmExamAnswer())) {
                    bean.setmCurrScore(answerBean.getmMaxScore());
                }
                answertList.add(bean);
            }
            // The caller's list is replaced in place, so when that list was non-null the listener
            // later receives the scored answers.
            sourceList.clear();
            sourceList.addAll(answertList);
            //保存答案
            currSectionItemBean.setmHistoryAnswerBeanList(sourceList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查看试题
     *
     * @param childPaperItemBean
     */
    public void newStartStep(ChildPaperItemBean childPaperItemBean) {
        // Moves the cursor to the chosen page's step and remembers it as the last shown page. It
        // then finishes that step and advances, so the flow continues from the step after it.
        mPreShowPager = childPaperItemBean;
        mSectionIndex = childPaperItemBean.getmSectionIndex();
        mSectionBean = mPaperBean.getmSectionBeanList().get(mSectionIndex);
        mSectionItemIndex = childPaperItemBean.getmSectionItemIndex();
        mSectionItemBean = mSectionBean.getmSectionItemBean().get(mSectionItemIndex);
        mChildPaperBean = mSectionItemBean.getmChildPaperBean();
        mCurrOperChildItemIndex = childPaperItemBean.getmChildPaperIndex();

        finshedStep();
    }


    /**
     * 释放助手类
     */
    public void release() {
        // Releases and nulls each helper. Methods that use them check for null, so later calls
        // skip the media work.
        if (mAudioPlayHelper != null) {
            mAudioPlayHelper.release();
            mAudioPlayHelper = null;
        }

        if (mRecorderHelper != null) {
            mRecorderHelper.release();
            mRecorderHelper = null;
        }

        if (mVideoPlayHelper != null) {
            mVideoPlayHelper.release();
            mVideoPlayHelper = null;
        }

        // A runnable that has already been created is told to stop, so a queued step returns at
        // once.
        if(mFlowWorkRunnable != null)
        {
            isStop = true;
        }
    }

    /**
     * 执行当前流程
     *
     *
     * @param childPaperItemBean
     * @param startTime
     */
    public void startCurrStep(ChildPaperItemBean childPaperItemBean, int startTime) {
        startCurrStep(childPaperItemBean, startTime, true);
    }

    /**
     * 控制录像播放
     *
     *
     *@param childPaperItemBean
     * @param startTime
     * @param isNewStart
     */
    private void playView(ChildPaperItemBean childPaperItemBean
            , int startTime, boolean isNewStart, ChildPaperBean childPaperBean) {

        // Ignores a repeated new start of the same synchronised video.
        if (mPreVideoChildPaperItemBean == childPaperItemBean && isNewStart) {
            return;
        }

        String synchro = childPaperItemBean.getmSynChro();
        // 记录上一个
        if ("1".equals(synchro)) {
            mPreVideoChildPaperItemBean = childPaperItemBean;
            if (childPaperBean != null
                    && childPaperBean.getmFlowWorkBeanList() != null
                    && mCurrOperChildItemIndex + 1 < childPaperBean.getmFlowWorkBeanList().size()) {
                ChildPaperItemBean recordChildItemBean
                        = childPaperBean.getmFlowWorkBeanList().get(mCurrOperChildItemIndex + 1);

                // One hour in milliseconds; longer videos leave the next step's play time
                // unchanged.
                int hourTime = 3600000;

                if(mVideoPlayHelper == null)
                {
                    //中断流程
                    return;
                }

                int videoDurringTime = mVideoPlayHelper.getDuring();
                if (videoDurringTime < hourTime) {
                    recordChildItemBean.setmPlayTime(videoDurringTime / 1000);
                }
            }
            isQuitVideo = true;

            if (isNewStart) {
                startNextStep();
            } else {
                mPreVideoChildPaperItemBean = null;
            }

        } else {
            // A normal video reports its rounded-up duration to the view, but only on a new start.
            if (mVideoPlayHelper != null) {

                int srcDuringTime = mVideoPlayHelper.getDuring();
                int duringTime = srcDuringTime / 1000;
                if(srcDuringTime % 1000 != 0 )
                {
                    duringTime ++;
                }
                if (isNewStart) {
                    mPracticeExamViewOperHelper.play(duringTime, childPaperItemBean.getmPlayHint(), startTime);
                }
            }

        }
    }

    /**
     * 初始化原子题基本信息
     *
     *
     * @param childPaperItemBean
     */
    private void initWorkBeanInfo(ChildPaperItemBean childPaperItemBean) {
        //更新当前 试题在整卷中的位置
        mCurrOperChildItemIndex = childPaperItemBean.getmChildPaperIndex();
        // Moves the whole cursor, and the cached section, item and flow list, to the step's own
        // position in mPaperBean.
        mSectionIndex = childPaperItemBean.getmSectionIndex();
        mSectionItemIndex = childPaperItemBean.getmSectionItemIndex();
        mSectionBean = mPaperBean.getmSectionBeanList().get(mSectionIndex);
        mSectionItemBean = mSectionBean.getmSectionItemBean().get(mSectionItemIndex);
        mChildPaperBean = mSectionItemBean.getmChildPaperBean();
    }

    /**
     * 是否正在播放视频
     *
     *
     * @return boolean
     */
    public boolean isPlayingVideo() {
        return mVideoPlayHelper != null && mVideoPlayHelper.isPlaying();
    }

    /**
     * 是否是跟读界面
     *
     * @return boolean
     */
    public boolean isRecord() {

        boolean isRecord = false;

        // The index is checked on both ends before the step is read.
        if (mChildPaperBean != null
                && mChildPaperBean.getmFlowWorkBeanList() != null
                && mChildPaperBean.getmFlowWorkBeanList().size() > mCurrOperChildItemIndex
                && mCurrOperChildItemIndex >= 0) {

            ChildPaperItemBean childPaperItemBean = mChildPaperBean.getmFlowWorkBeanList().get(mCurrOperChildItemIndex);
            String type = childPaperItemBean.getmType();
            isRecord = SchemaUtils.isRecord(type);
        }
        return isRecord;
    }

    /**
     * 当前播放是否是不显示的视频
     *
     *
     * @return boolean
     */
    public boolean isPlayNotShowVideo() {
        return isQuitVideo;
    }

    /**
     * 获取当前执行的流程内容
     *
     *
     * @return ChildPaperItemBean
     */
    public ChildPaperItemBean getChildPaperItemBean() {

        ChildPaperItemBean currChildPaperItemBean = null;
        if (mChildPaperBean != null && mChildPaperBean.getmFlowWorkBeanList() != null &&
                mChildPaperBean.getmFlowWorkBeanList().size() > mCurrOperChildItemIndex) {

            currChildPaperItemBean = mChildPaperBean.getmFlowWorkBeanList().get(mCurrOperChildItemIndex);
        }
        return currChildPaperItemBean;
    }

    public ChildPaperBean getmChildPaperBean()
    {
        return mChildPaperBean;
    }

    /**
     * 获取之前的流程内容
     *
     * @return ChildPaperItemBean
     */
    public ChildPaperItemBean getPrePaperChildItemBean() {
        if (mChildPaperBean == null || mChildPaperBean.getmFlowWorkBeanList() == null) {
            return null;
        }
        // Returns the step before the cursor, or null at step 0 or when the index is out of range.
        int tempChildIndex = mCurrOperChildItemIndex - 1;
        if (tempChildIndex <= -1 || tempChildIndex >= mChildPaperBean.getmFlowWorkBeanList().size())
            return null;
        ChildPaperItemBean childPaperItemBean = mChildPaperBean.getmFlowWorkBeanList().get(tempChildIndex);
        return childPaperItemBean;
    }

    /**
     * 执行当前流程
     *
     *
     * @param childPaperItemBean
     * @param startTime
     * @param isNewStart
     */
    private void startCurrStep(ChildPaperItemBean childPaperItemBean, final int startTime, boolean isNewStart) {
        // Wraps the call with a listener that ignores progress and reports playback errors as a
        // pack error.
        startCurrStep(childPaperItemBean, startTime, isNewStart, new VideoPlayViewListener() {
            @Override
            public void play(int maxProg, int currProg) {
            }

            @Override
            public void error() {
                mPracticeExamViewOperHelper.examPackError();
            }
        });
    }

    /**
     *
     * 执行当前流程
     *
     *
     * @param childPaperItemBean
     * @param startTime
     * @param isNewStart
     * @param videoPlayViewListener
     */
    public void startCurrStep(final ChildPaperItemBean childPaperItemBean
            , final int startTime, final boolean isNewStart, final VideoPlayViewListener videoPlayViewListener) {


        // A resume, rather than a new start, clears the remembered synchronised video.
        if(!isNewStart)
        {
            mPreVideoChildPaperItemBean = null;
        }

        // Stops the current step, then moves the cursor to this step's position.
        stopStep();
        initWorkBeanInfo(childPaperItemBean);
        String fileParams = childPaperItemBean.getmFileParams();

        //播放视频
        File videoFile = new File(childPaperItemBean.getAudioFilePath());
        if (!videoFile.exists()) {
            videoFile = FileUtils.getIngoreCaseFile(videoFile);
        }
        if (!videoFile.exists()) {
            videoFile = new File(childPaperItemBean.getAudioFileMp4Path());
        }

        if (!videoFile.exists()) {
            if (mPracticeExamViewOperHelper != null) {

                FileLogUtils.i(LOG_TAG,"startCurrStep.file.exists.onError:[" + videoFile.getAbsolutePath() + "]");
                mPracticeExamViewOperHelper.examPackErrorOnSelect(2);
            }
        } else {

            final File finalVideoFile = videoFile;
            final VideoPlayUtils.VideoPlayListener videoPlayListener
                    = new VideoPlayUtils.VideoPlayListener() {
                @Override
                public void startPlay(int maxProg, int currProg) {

                    // Playback start hands over to playView, which decides whether to advance or
                    // to show the duration, before the caller's listener is told.
                    playView(childPaperItemBean, startTime, isNewStart, mChildPaperBean);

                    if (videoPlayViewListener != null) {
                        videoPlayViewListener.play(maxProg, currProg);
                    }
                }

                @Override
                public void playError(Uri mMediaUrl, Throwable throwable) {

                    FileLogUtils.i(LOG_TAG, "FlowWorkManager playError [" + mMediaUrl + " ; " + startTime + "]", throwable);
                    if (videoPlayViewListener != null) {
                        videoPlayViewListener.error();
                    }
                }
            };

            // Params "1" play with no surface after hiding it. Otherwise sound is on only for
            // synchronised videos, the step becomes the last shown page, and the surface is shown.
            // Both paths are posted through UIUtils.runUiThread, with the start time converted to
            // milliseconds.
            if ("1".equals(fileParams)) {
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPracticeExamViewOperHelper.hidenSuferView();
                        if (mVideoPlayHelper != null) {
                            mVideoPlayHelper.play(finalVideoFile, null, startTime * 1000, videoPlayListener);
                        }
                    }
                });
            } else {

                String synchro = childPaperItemBean.getmSynChro();
                if ("1".equals(synchro)) {
                    AudioUtils.setAudioSound(true);
                } else {
                    AudioUtils.setAudioSound(false);
                }

                mPreShowPager = childPaperItemBean;
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPracticeExamViewOperHelper.showSuferView();
                        if (mVideoPlayHelper != null) {
                            mVideoPlayHelper.play(finalVideoFile, mPracticeExamViewOperHelper.getSurfaceView(), startTime * 1000, videoPlayListener);
                        }
                    }
                });
            }
        }
    }

    public boolean wasRecord() {
        if (mChildPaperBean == null) {
            return false;
        }
        // True for record steps and for synchronised video steps. This needs a valid step index,
        // because the list is read without a range check.
        ChildPaperItemBean childPaperItemBean = mChildPaperBean.getmFlowWorkBeanList().get(mCurrOperChildItemIndex);
        String type = childPaperItemBean.getmType();
        String synChro = childPaperItemBean.getmSynChro();

        return SchemaUtils.isRecord(type) || SchemaUtils.isVideo(type) && "1".equals(synChro);
    }

    public PaperBean getPaperBean() {
        return mPaperBean;
    }
}
