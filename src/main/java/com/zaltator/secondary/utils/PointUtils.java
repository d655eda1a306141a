/*
 * Scores recorded speech for items of the paper held in mPaperBean, uploads the scores, and merges
 * scores fetched from the server back into that same paper. A scoring call builds a PointBean,
 * forces the item's max score to 100 and hands a PointRequestBean to PointHelper. MyScoreListener
 * receives the engine result, rejects results the XML check flags as noise, and passes a single
 * AnswerBean to sendPointToServer. Uploads are queued in the AudioSyncMobileRequestHelper
 * singleton with a shared listener that asks for the next request after each success, retries
 * failures, writes accepted answers into the paper, caches it and posts EventBus events. In the
 * other direction, syncServerWorkAnswer and syncServcerAnswer fetch homework or paper scores and
 * feed each item to dealScoreDetailData, which finds the matching item, updates or creates its
 * history answer and fetches its result XML.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltator.secondary.listener.OnSyncAnswerListener;
import com.zaltator.secondary.logic.AudioStreamPointManager;
import com.zaltator.secondary.logic.ScoreTextManager;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.BookSyncPracticeContentBean;
import com.zaltator.secondary.model.bean.ChildPaperJsonBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.PointBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.bean.SyncPraciticeScoreBean;
import com.zaltator.secondary.model.bean.SyncPracticeContentBean;
import com.zaltator.secondary.model.event.DownloadXmlFininshedEvent;
import com.zaltator.secondary.model.event.PointExamUnlockEvent;
import com.zaltator.secondary.model.event.SyncAnswerFinshedEvent;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.downloadfile.DownloadFileHelper;
import com.zaltator.secondary.request.homework.HomeworkInfoRequest;
import com.zaltator.secondary.request.homework.HomeworkInfoRes;
import com.zaltator.secondary.request.homework.HomeworkInfoScoreItem;
import com.zaltator.secondary.request.point.AudioSyncMobileRequestBean;
import com.zaltator.secondary.request.point.AudioSyncMobileRequestHelper;
import com.zaltator.secondary.request.point.AudioSyncMobileRes;
import com.zaltator.secondary.request.point.PointHelper;
import com.zaltator.secondary.request.point.PointWorkIsNotPraticeEvent;
import com.zaltator.secondary.request.point.SetGetScoreDetailItemRes;
import com.zaltator.secondary.request.point.SetGetScoreDetailListRes;
import com.zaltator.secondary.request.point.SetGetScoreDetailRequest;
import com.zaltator.secondary.request.point.pointbase.PointRequestBean;
import com.zaltator.secondary.request.point.pointbase.PointResData;
import com.zaltator.secondary.request.report.PointTimeInfo;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 评分工具类
 *
 */
public class PointUtils extends AudioStreamPointManager {
    private final static String LOG_TAG = "PointUtils";
    /**
     *评分超时
     */
    public static final int POINT_OVERTIME = 1;//评分超时
    /**
     * 评分失败, 乱读
     */
    public static final int POINT_DIRTY_READ = 2;//乱读
    /**
     * Shared section/item tree that every path indexes into and mutates (max score, history
     * answers, XML paths). The commit entry points, syncServcerAnswer and clearWorkRecord check it
     * for null; the other paths dereference it directly.
     */
    private PaperBean mPaperBean;//试卷对象
    private Context mContext;//上下文对象
    private ScoreTextManager mScoreTextManager;
    /**
     * An empty value means the paper is not a homework: uploads then send a null homework id and
     * setPaperCacheData gets false as its first argument. It is also the key for the locally
     * cached work point and for pruning the upload queue.
     */
    private final String mWorkId;
    /**
     * Bound to the main looper in the constructor, so delayed retries and the final finished event
     * run on the main thread whatever thread the network callback used.
     */
    private Handler mHandler;//用于做线程间通信
    private String mWorkResId;
    private String mEngineArea;
    /**
     * Course type that chooses between the average and the total point when a work is complete,
     * and steers the id and answer handling in dealScoreDetailData; the constructor always
     * overwrites the empty default.
     */
    private String mOperExamType = "";

    /**
     * Only stores the arguments, takes the ScoreTextManager singleton and logs them; no request is
     * made until one of the commit or sync methods is called.
     */
    public PointUtils(PaperBean paperBean, Context context, String workId, String operExamType, String homeworkResId, String engineArea) {
        this.mPaperBean = paperBean;
        this.mContext = context;
        this.mScoreTextManager = ScoreTextManager.getInstance();

        this.mWorkId = workId;
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mOperExamType = operExamType;
        this.mWorkResId = homeworkResId;
        this.mEngineArea = engineArea;
        FileLogUtils.i(LOG_TAG, "[mCourseType = " + mOperExamType + " , " + "paperId = " + (mPaperBean == null ? "null" : mPaperBean.getmId())
                + " , homeworkId = " + mWorkId + " , resourceId = " + mWorkResId + " , mEngineArea = " + mEngineArea + "]");
    }


    /**
     * 跟读卷评分
     *
     * @param recordFile
     * @param mBookSyncPracticeContentBean
     * @param isNew
     * @param pointTimeInfo
     * @param iPointStatuListener
     */
    public void commitBookSyncRecordGetScore(File recordFile, BookSyncPracticeContentBean mBookSyncPracticeContentBean, boolean isNew, PointTimeInfo pointTimeInfo, IPointStatuListener iPointStatuListener) {
        // Returns without calling the listener, so the caller gets no error or finish callback for
        // a missing bean or paper.
        if (mBookSyncPracticeContentBean == null || mPaperBean == null) {
            return;
        }

        PointBean pointBean = new PointBean();
        pointBean.setmSectionIndex(mBookSyncPracticeContentBean.getSectionIndex());
        pointBean.setmSectionItemIndex(mBookSyncPracticeContentBean.getSectionItemIndex());
        pointBean.setmChildIndex(mBookSyncPracticeContentBean.getmIndex());
        pointBean.setmSectionItemId(mBookSyncPracticeContentBean.getSectionItemId());
        pointBean.setmRecordName(mBookSyncPracticeContentBean.getRecord());
        // The section and item indices must be valid for the paper, since List.get throws
        // otherwise. The item's max score is forced to 100 before scoring, so pointResDataSave
        // later reads 100 as the max score for this kind of practice.
        SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(pointBean.getmSectionIndex());
        SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(pointBean.getmSectionItemIndex());
        sectionItemBean.setmMaxScore(100f);
        commitRecordGetScore(recordFile, pointBean, isNew, pointTimeInfo, iPointStatuListener);
    }

    /**
     * 同步评分
     *
     * @param recordFile
     * @param syncPracticeContentBean
     * @param isNew
     * @param pointTimeInfo
     * @param pointStatuListener
     */
    public void commitSyncRecordGetScore(File recordFile, SyncPracticeContentBean syncPracticeContentBean, boolean isNew, PointTimeInfo pointTimeInfo, IPointStatuListener pointStatuListener) {
        // Same flow as commitBookSyncRecordGetScore, but for SyncPracticeContentBean, whose child
        // index is read from its public field; a null bean or paper returns silently.
        if (syncPracticeContentBean == null || mPaperBean == null) {
            return;
        }

        PointBean pointBean = new PointBean();
        pointBean.setmSectionIndex(syncPracticeContentBean.getSectionIndex());
        pointBean.setmSectionItemIndex(syncPracticeContentBean.getSectionItemIndex());
        pointBean.setmChildIndex(syncPracticeContentBean.mIndex);
        pointBean.setmSectionItemId(syncPracticeContentBean.getSectionItemId());
        pointBean.setmRecordName(syncPracticeContentBean.getRecord());
        SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(pointBean.getmSectionIndex());
        SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(pointBean.getmSectionItemIndex());
        // Forcing 100 here means both the uploaded AnswerBean and the SyncPraciticeScoreBean built
        // from this scoring carry 100 as their max score.
        sectionItemBean.setmMaxScore(100f);
        commitRecordGetScore(recordFile, pointBean, isNew, pointTimeInfo, pointStatuListener);
    }

    /**
     * 评分
     *
     * @param recordFile
     * @param pointBean
     * @param isNew
     * @param pointTimeInfo
     * @param pointStatuListener 回调接口 IPointStatuListener
     */
    private void commitRecordGetScore(File recordFile, PointBean pointBean, boolean isNew, PointTimeInfo pointTimeInfo, IPointStatuListener pointStatuListener) {
        // Each call creates its own PointHelper and MyScoreListener that captures the indices,
        // record file and status listener, so several scorings in flight each report back to their
        // own item.
        SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(pointBean.getmSectionIndex());
        PointHelper pointHelper = new PointHelper(mContext);
        SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(pointBean.getmSectionItemIndex());
        PointHelper.PointListener pointListener = new MyScoreListener(pointBean.getmSectionIndex(),
                pointBean.getmSectionItemIndex(), pointBean.getmChildIndex(), recordFile, pointStatuListener);
        // The result XML location is the item's absolute folder plus "res" plus the record name;
        // for a folder "/data/p1" and record name "a" it becomes "/data/p1/res/a".
        File resXmlFile = new File(sectionItemBean.getAbsoluteFilePath(), "res" + File.separator + pointBean.getmRecordName());

        PointRequestBean pointRequestBean = new PointRequestBean();
        pointRequestBean.setPracticeType(sectionItemBean.getPracticeType());//评分类型
        pointRequestBean.setPointResXmlDir(resXmlFile.getAbsolutePath());//资源路径
        pointRequestBean.setTxt(sectionItemBean.getPointTxt());//评分txt内容
        pointRequestBean.setNewStruct(sectionItemBean.isNewStruct());//是否是新的结构
        pointRequestBean.setResource_id(mWorkResId);//资源ID
        pointRequestBean.setSet_id(sectionItemBean.getPaperId());//试卷
        pointRequestBean.setEntity_Order(sectionItemBean.getmOperId());//题型和序号(2_1)

        pointRequestBean.setType(sectionItemBean.getCategory());//题型
        pointRequestBean.setWovpath(recordFile.getAbsolutePath(), isNew);//录音路径
        // pointTimeInfo is dereferenced here and must not be null; its stream id is read again in
        // pointResDataSave to decide whether the second report is sent.
        pointRequestBean.setStart_use_time(pointTimeInfo.getStart_use_time());//开始时间
        pointRequestBean.setPointTimeInfo(pointTimeInfo);
        pointRequestBean.setEngineArea(sectionItemBean.getEngineArea());//评分引擎
        pointHelper.setPointListener(pointListener);
        // The outcome comes back through the listener set on the line above: onSuccess leads to
        // pointResDataSave and the upload, onError to getScoreError with POINT_OVERTIME.
        pointHelper.getPoint(pointRequestBean);//评分
    }

    /**
     * 保存数据到试卷对象中
     *
     * @param sectionIndex            内容一级编号
     * @param sectionItemIndex        子题编号
     * @param childIndex
     * @param answerBeanList          答案列表
     * @param syncPraciticeScoreBean  同步评分信息
     * @param pointStatuListener      回调接口 IPointStatuListener
     * @param engineScoreInfoResPoint 底层返回的评分信息类
     */
    private void saveData2PaperBean(int sectionIndex, int sectionItemIndex, int childIndex,
                                    List<AnswerBean> answerBeanList, SyncPraciticeScoreBean syncPraciticeScoreBean,
                                    IPointStatuListener pointStatuListener, PointResData engineScoreInfoResPoint) {
        // Called only from the upload success callback, so the paper changes only after the server
        // accepted the score. The engine XML paths are updated only when engine data is present,
        // then the whole paper is written to the cache before the listener hears
        // syncAnswerFinshed.
        SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(sectionIndex);
        SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(sectionItemIndex);
        if (engineScoreInfoResPoint != null) {
            sectionItemBean.setmResXmlPath(engineScoreInfoResPoint.getXml());
            sectionItemBean.setmNetResXmlPath(engineScoreInfoResPoint.getXmlUrl());
        }
        // Replaces the item's history list with the uploaded list rather than merging, so earlier
        // history answers of this item are dropped.
        sectionItemBean.setmHistoryAnswerBeanList(answerBeanList);
        EtsUtils.setPaperCacheData(!StringUtils.strEmpty(mWorkId), mPaperBean, mWorkResId, mWorkId, "");
        if (pointStatuListener != null) {
            pointStatuListener.syncAnswerFinshed(
                    sectionIndex,
                    sectionItemIndex,
                    childIndex,
                    answerBeanList,
                    syncPraciticeScoreBean);
        }
    }

    /**
     * 将分数上传到服务端
     *
     * @param sectionIndex
     * @param sectionItemIndex
     * @param childIndex
     * @param answerBeanList
     * @param syncPraciticeScoreBean
     * @param pointStatuListener       IPointStatuListener 回调接口
     * @param engineScoreInfoResPoint 底层返回的评分信息类
     */
    public void sendPointToServer(int sectionIndex, int sectionItemIndex, int childIndex,
                                  final List<AnswerBean> answerBeanList, final SyncPraciticeScoreBean syncPraciticeScoreBean,
                                  final IPointStatuListener pointStatuListener, final PointResData engineScoreInfoResPoint) {
        // Nothing is queued and no callback fires for a null or empty answer list.
        if (answerBeanList == null || answerBeanList.isEmpty()) {
            return;
        }
        // When offline, a toast is shown and the listener gets error code "1"; the answers are not
        // queued.
        if (!NetworkUtils.isNetworkConnected()) {
            UIUtils.showShortToast("网络异常，请检查！");
            if (pointStatuListener != null) {
                pointStatuListener.syncAnswerError(sectionIndex, sectionItemIndex, childIndex, "1", "网络异常，请检查！");
            }
            return;
        }
        // One listener is created per call and attached to every request bean queued below. Its
        // counters persist across callbacks: mFailCount counts failures since the last success,
        // and isSyncError records whether the latest response was a failure.
        UIDataListener<AudioSyncMobileRes> uiDataListener = new UIDataListener<AudioSyncMobileRes>() {
            private int mFailCount = 0;
            private boolean isSyncError = false;

            @Override
            public void onSuccess(AudioSyncMobileRes audioSyncMobileRes) {
                // On success: mark the learn and work tabs for refresh, record the success, store
                // the answers in the paper, post SyncScoreFinishedEvent, cache the work point when
                // complete, reset the counters, then ask the helper for the next request using
                // this same listener.
                FileLogUtils.i(LOG_TAG, "sendPointToServer.AudioSyncMobileRes = " + audioSyncMobileRes.toString());
                EtsUtils.setLearnTabFlushFlag(true);
                EtsUtils.setWorkTabFlushFlag(true);
                AudioStreamPointManager.reportSynPointSuccess();
                saveData2PaperBean(sectionIndex, sectionItemIndex, childIndex, answerBeanList,
                        syncPraciticeScoreBean, pointStatuListener, engineScoreInfoResPoint);
                SyncScoreFinishedEvent syncScoreFinishedEvent = new SyncScoreFinishedEvent(
                        mPaperBean.getmId(),
                        mWorkId,
                        mOperExamType,
                        mOperExamType,
                        "",
                        audioSyncMobileRes
                );
                EventBus.getDefault().post(syncScoreFinishedEvent);
                // A completion of 100 means the whole work is done; book-sync, book-repeat,
                // phonogram and sync-practice courses cache the average point, every other course
                // caches the total point.
                if (audioSyncMobileRes.getComplete() == 100) {

                    if (StringUtils.isBookSync(mOperExamType)
                            || StringUtils.isBookRepeat(mOperExamType)
                            || StringUtils.isPhonogramStudy(mOperExamType)
                            || StringUtils.isSyncPractice(mOperExamType)) {
                        EtsUtils.cacheWorkPoint2Local(mWorkId, "" + audioSyncMobileRes.getAvg_point());
                    } else {
                        EtsUtils.cacheWorkPoint2Local(mWorkId, "" + audioSyncMobileRes.getPoint());
                    }
                }
                mFailCount = 0;
                isSyncError = false;
                // removeOnSuccess runs before sendNextToServer, and the next send is given this
                // listener, so each following response comes back to this object with its counters
                // intact.
                AudioSyncMobileRequestHelper.getInstance().removeOnSuccess();
                // SystemClock.sleep blocks whatever thread runs this callback for 100 ms before
                // the next request is sent.
                SystemClock.sleep(100);
                AudioSyncMobileRequestHelper.getInstance().sendNextToServer(this);
            }

            @Override
            public void onError(String code, String msg) {
                // Two server codes end the upload at once without retry or listener callback: a
                // work-not-practice code removes this work's queued requests and posts
                // PointWorkIsNotPraticeEvent; an exam-unlock code removes requests for this paper
                // id and posts PointExamUnlockEvent.
                if (EtsUtils.isWorkNotPractice(code)) {
                    AudioSyncMobileRequestHelper.getInstance().removeWorkNotPratice(mWorkId);
                    EventBus.getDefault().post(new PointWorkIsNotPraticeEvent(mWorkId));
                } else if (EtsUtils.isExamUnClock(code)) {
                    AudioSyncMobileRequestHelper.getInstance().removeRequestBeanForPaperId(mPaperBean.getmId());
                    EventBus.getDefault().post(new PointExamUnlockEvent(mPaperBean.getmId()));
                } else {
                    EtsUtils.setLearnTabFlushFlag(true);
                    EtsUtils.setWorkTabFlushFlag(true);
                    //出现异常发起重试机制
                    if (code.equals("done") || msg.equals("finish") || mFailCount >= 3) {
                        if (pointStatuListener != null) {
                            if (isSyncError) {
                                pointStatuListener.syncAnswerError(sectionIndex, sectionItemIndex, childIndex, code, msg);
                            } else {
                                pointStatuListener.syncAllAnswerFinshed();
                            }
                        }
                        final SyncAnswerFinshedEvent syncAnswerFinshedEvent = new SyncAnswerFinshedEvent(mPaperBean.getmId(), mWorkId, mOperExamType);
                        // The finished event is posted 5 s later on the main thread, on both the
                        // error and the all-finished outcome.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FileLogUtils.i("PointUtils", "sendUiFlushEvent : post syncAnswerFinshedEvent");
                                EventBus.getDefault().post(syncAnswerFinshedEvent);
                            }
                        }, 5000);
                    } else {
                        // Counts this failure, marks the latest state as failed, and schedules a
                        // resend of the next queued request after 3 s on the main thread.
                        mFailCount++;
                        isSyncError = true;
                        // Captured because inside the Runnable below "this" would refer to the
                        // Runnable, not to this listener.
                        final UIDataListener self = this;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AudioSyncMobileRequestHelper.getInstance().sendNextToServer(self, true);
                            }
                        }, 3 * 1000);
                        // Every failure that leads to a retry is recorded, so a request that fails
                        // three times is reported three times.
                        AudioStreamPointManager.reportSynPointError();
                    }
                }
            }
        };

        AudioSyncMobileRequestBean audioSyncMobileRequestBean;
        // Each answer id must contain "_": the part before the first "_" is the entity id and the
        // next part the order. For "12_3" that gives entity 12, order 3; for "12_1_3" it gives
        // entity 12, order 1, and the third part is not sent.
        for (AnswerBean answerBean : answerBeanList) {
            audioSyncMobileRequestBean = new AudioSyncMobileRequestBean();
            audioSyncMobileRequestBean.setSet_id(mPaperBean.getmId());
            audioSyncMobileRequestBean.setEntity_id(answerBean.getmId().split("_")[0]);
            audioSyncMobileRequestBean.setOrder(answerBean.getmId().split("_")[1]);
            // Without a sync score bean the raw score and the cleaned answer text are sent with no
            // file ids; with one, the score is converted by ScoreUtils.parseEngineScore and the
            // fluency, accuracy, integrity and standard values plus the engine's upload and detail
            // file ids are sent.
            if (syncPraciticeScoreBean == null) {
                audioSyncMobileRequestBean.setScore("" + answerBean.getmCurrScore());
                String answer = answerBean.getmAnswer();
                answer = StringUtils.replaceStr(answer);
                audioSyncMobileRequestBean.setScore_detail("" + answerBean.getmCurrScore(), answer, answerBean.getmCategory());
                audioSyncMobileRequestBean.setUpload_file_id("0");
                audioSyncMobileRequestBean.setUpload_file_url("");
                audioSyncMobileRequestBean.setDetail_file_id("");
                audioSyncMobileRequestBean.setDetail_file_url("");
            } else {
                audioSyncMobileRequestBean.setScore("" + ScoreUtils.parseEngineScore(answerBean.getmCurrScore()));
                audioSyncMobileRequestBean.setReal_score("" + ScoreUtils.parseEngineScore(answerBean.getmCurrScore()));
                audioSyncMobileRequestBean.setScore_detail(
                        "" + answerBean.getmCurrScore(),
                        "",
                        "" + syncPraciticeScoreBean.mFluency,
                        "" + syncPraciticeScoreBean.mAccuracy,
                        "" + syncPraciticeScoreBean.mFull,
                        "" + syncPraciticeScoreBean.mStandard,
                        "" + answerBean.getmCategory());
                audioSyncMobileRequestBean.setUpload_file_id(answerBean.getmUploadFileId());
                audioSyncMobileRequestBean.setUpload_file_url(answerBean.getmUploadFileUrl());
                audioSyncMobileRequestBean.setDetail_file_id(answerBean.getmDetailFileId());
                audioSyncMobileRequestBean.setDetail_file_url(answerBean.getmDetailFileUrl());
            }
            // A work id counts as empty per StringUtils.strEmpty; in that case the homework id is
            // null and only the resource id ties the score to its material.
            if (StringUtils.strEmpty(mWorkId)) {
                audioSyncMobileRequestBean.setHomework_id(null);
                audioSyncMobileRequestBean.setResourceId(mWorkResId);
            } else {
                audioSyncMobileRequestBean.setHomework_id(mWorkId);
                audioSyncMobileRequestBean.setResourceId(mWorkResId);
            }
            audioSyncMobileRequestBean.setmUIDataListener(uiDataListener);

            // Beans are only queued here; sending starts with sendToServer after the loop, once
            // the queue has been pruned of requests for other works.
            AudioSyncMobileRequestHelper.getInstance().addAudioSyncMobileRequestBean(audioSyncMobileRequestBean);
        }
        AudioSyncMobileRequestHelper.getInstance().removeNoneThisWork(mWorkId);
        AudioSyncMobileRequestHelper.getInstance().sendToServer(uiDataListener);

    }

    /**
     * 根据服务器作业打分信息 更新本地的分数
     *
     * @param context
     * @param workId
     * @param syncAnswerListener
     * @param isLast
     * @param courseType         课程类型
     */
    public void syncServerWorkAnswer(Context context, final String workId,
                                     final OnSyncAnswerListener syncAnswerListener, final boolean isLast,
                                     final String courseType) {
        FileLogUtils.i(LOG_TAG, "syncServerAnswer courseType = " + courseType + ", workId = " + workId);
        final HomeworkInfoRequest getHomeworkGetScoreDetailRequest = new HomeworkInfoRequest(context);
        // The work id string is converted with StringUtils.parseInt before being sent as the
        // homework id.
        getHomeworkGetScoreDetailRequest.setHomework_id(StringUtils.parseInt(workId));
        getHomeworkGetScoreDetailRequest.setResource_id(mWorkResId);
        getHomeworkGetScoreDetailRequest.setUiDataListener(new UIDataListener<HomeworkInfoRes>() {
            @Override
            public void onSuccess(HomeworkInfoRes homeworkInfoRes) {
                if (homeworkInfoRes != null) {
                    boolean tmpIsLast = false;
                    // The last completed attempt is used only when the caller asked for it, the
                    // current completion is below 100 and that attempt has at least one score.
                    // Example: isLast true, complete 40, last_complete with 5 scores merges
                    // last_complete and skips both clearing and caching.
                    if (isLast && (homeworkInfoRes.getComplete() < 100 && homeworkInfoRes.getLast_complete() != null &&
                            homeworkInfoRes.getLast_complete().getScore() != null &&
                            homeworkInfoRes.getLast_complete().getScore().size() > 0)) {
                        tmpIsLast = true;
                    }
                    FileLogUtils.i(LOG_TAG, "syncServerWorkAnswer onSuccess isLast = " + tmpIsLast + " [ dealLastComplate = " + isLast + " , complete = " + homeworkInfoRes.getComplete() + " ]");
                    if (tmpIsLast) {
                        dealWorkScoreDetailListData(homeworkInfoRes.getLast_complete(), courseType);
                    } else if (homeworkInfoRes.getScore() != null && !homeworkInfoRes.getScore().isEmpty()) {
                        // With current scores present, every history answer of the paper is
                        // cleared first so the server data replaces local data, then merged, then
                        // the paper is cached as homework under this work id.
                        clearWorkRecord();
                        dealWorkScoreDetailListData(homeworkInfoRes, courseType);
                        EtsUtils.setPaperCacheData(true, mPaperBean, mWorkResId, workId, "");
                    }
                    // The listener receives the raw response even when nothing was merged; a null
                    // response produces no callback at all.
                    if (syncAnswerListener != null) {
                        syncAnswerListener.onSuccess(homeworkInfoRes);
                    }
                }
            }

            @Override
            public void onError(String code, String msg) {
                if (syncAnswerListener != null) {
                    syncAnswerListener.onError(code, msg);
                }
            }
        });
        getHomeworkGetScoreDetailRequest.sendPostRequest();
    }

    /**
     * 清除页面的评分
     */
    private void clearWorkRecord() {
        // Clears each history list in place and keeps the list objects, so references to those
        // lists elsewhere see the empty state.
        if (mPaperBean != null) {
            for (SectionBean tempSectionBean : mPaperBean.getmSectionBeanList()) {
                for (SectionItemBean tempSectionItemBean2 : tempSectionBean.getmSectionItemBean()) {
                    if (tempSectionItemBean2.getmHistoryAnswerBeanList() != null) {
                        tempSectionItemBean2.getmHistoryAnswerBeanList().clear();
                    }
                }
            }
        }
    }

    private void dealWorkScoreDetailListData(HomeworkInfoRes homeworkInfoRes, String courseType) {
        // Converts each homework score item into a SetGetScoreDetailItemRes so it goes through the
        // same merge as paper scores; score rate is not copied and the mistakes-bar flag is false,
        // so no rescaling happens here.
        if (homeworkInfoRes.getScore() != null && !homeworkInfoRes.getScore().isEmpty()) {
            for (HomeworkInfoScoreItem item : homeworkInfoRes.getScore()) {
                SetGetScoreDetailItemRes setGetScoreDetailItemRes = new SetGetScoreDetailItemRes();
                setGetScoreDetailItemRes.setEntity_id(item.getEntity_id() + "");
                setGetScoreDetailItemRes.setOrder("" + item.getOrder());
                setGetScoreDetailItemRes.setReal_score(item.getReal_score());
                setGetScoreDetailItemRes.setStandard_score(item.getStandard_score());
                setGetScoreDetailItemRes.setDetail(item.getDetail());
                setGetScoreDetailItemRes.setAudio(item.getAudio());
                setGetScoreDetailItemRes.setDetail_file(item.getDetail_file());
                dealScoreDetailData(setGetScoreDetailItemRes, null, courseType, false);
            }
        }
    }


    /**
     * @param syncAnswerListener
     * @param context
     * @param courseType         课程类型
     */
    public void syncServcerAnswer(final OnSyncAnswerListener syncAnswerListener, Context context, final String courseType) {
        // A null paper sends no request and calls neither listener method.
        if (mPaperBean != null) {
            FileLogUtils.i(LOG_TAG, "syncServerAnswer courseType = " + courseType);
            SetGetScoreDetailRequest setGetScoreDetailRequest = new SetGetScoreDetailRequest(context);
            setGetScoreDetailRequest.setResource_id(mWorkResId);
            setGetScoreDetailRequest.setSet_id(mPaperBean.getmId());
            setGetScoreDetailRequest.setUiDataListener(new UIDataListener<SetGetScoreDetailListRes>() {
                @Override
                public void onSuccess(SetGetScoreDetailListRes setGetScoreDetailListRes) {
                    // Unlike the homework path, existing history answers are not cleared before
                    // merging; the paper is then cached with the homework flag false and an empty
                    // work id, and the listener is told of success either way.
                    if (!setGetScoreDetailListRes.isEmpty()) {
                        dealScoreDetailListData(setGetScoreDetailListRes.getScore(), courseType, false);

                        EtsUtils.setPaperCacheData(
                                false, mPaperBean, mWorkResId, "", "");

                    }
                    if (syncAnswerListener != null) {
                        syncAnswerListener.onSuccess(setGetScoreDetailListRes);
                    }
                }

                @Override
                public void onError(String code, String msg) {
                    if (syncAnswerListener != null) {
                        syncAnswerListener.onError(code, msg);
                    }
                }
            });
            setGetScoreDetailRequest.sendPostRequest();
        }

    }


    /**
     * 处理分数解析
     *
     * @param setGetScoreDetailItemRespList
     * @param courseType                    课程类型
     * @param isMistakesBar
     */
    public void dealScoreDetailListData(List<SetGetScoreDetailItemRes> setGetScoreDetailItemRespList,
                                        String courseType, boolean isMistakesBar) {

        // The list must not be null; each item is merged on its own, so an item that matches no
        // question is skipped while the rest still apply.
        for (int i = 0; i < setGetScoreDetailItemRespList.size(); i++) {
            SetGetScoreDetailItemRes setGetScoreDetailItemRes = setGetScoreDetailItemRespList.get(i);
            dealScoreDetailData(setGetScoreDetailItemRes, null, courseType, isMistakesBar);
        }
    }

    /**
     * @param setGetScoreDetailItemRes 服务端返回的单题分数信息
     * @param tempStr
     * @param courseType               课程类型
     * @param isMistakesBar
     */
    private void dealScoreDetailData(SetGetScoreDetailItemRes setGetScoreDetailItemRes, String tempStr,
                                     String courseType, boolean isMistakesBar) {
        // The lookup key defaults to "entity_order" from the response; a recursive call passes its
        // own key so the fallback search below uses it instead.
        if (StringUtils.strEmpty(tempStr)) {
            tempStr = setGetScoreDetailItemRes.getEntity_id() + "_" + setGetScoreDetailItemRes.getOrder();
        }
        List<SectionBean> mSectionBeanList = mPaperBean.getmSectionBeanList();
        List<SectionItemBean> mSectionItemBeans;
        SectionItemBean tempSectionItemBean = null;
        SectionBean tempSectionBean = null;
        //查询对应的题目
        boolean isStartsWith = false;
        // Fill-in sections and items holding more than one child match by entity prefix: item
        // "12_1" with key "12_2" matches because the key starts with "12_". Other items need an
        // exact id match. If nothing matches, the variables keep the last item scanned.
        outer:
        for (int i = 0; i < mSectionBeanList.size(); i++) {
            tempSectionBean = mSectionBeanList.get(i);
            mSectionItemBeans = tempSectionBean.getmSectionItemBean();
            for (int j = 0; j < mSectionItemBeans.size(); j++) {
                tempSectionItemBean = mSectionItemBeans.get(j);
                String tmpOperId = tempSectionItemBean.getmOperId();
                if (SchemaUtils.isFillInTheBlanks(tempSectionBean.getmCategory())
                        || tempSectionItemBean.getmItemCount() > 1) {
                    String[] strArr = tmpOperId.split("_");
                    if (tempStr.startsWith(strArr[0] + "_")) {
                        isStartsWith = true;
                        break outer;
                    }
                } else if (tempStr.equals(tmpOperId)) {
                    break outer;
                }
            }
        }

        if (null != tempSectionItemBean) {
            // The mismatch test detects the no-match case, since the loop leaves the last scanned
            // item behind. The search is retried once with "entity_1"; for key "12_3" that tries
            // "12_1", and a failed "12_1" search stops because the key already ends with "_1".
            if (!isStartsWith && !tempStr.equals(tempSectionItemBean.getmOperId())) {
                // 未找到对应题目时按序号 "_1" 再查找一次
                if (!tempStr.endsWith("_1")) {
                    dealScoreDetailData(setGetScoreDetailItemRes, setGetScoreDetailItemRes.getEntity_id() + "_1",
                            courseType, isMistakesBar);
                }
            } else {
                // Resetting the key means a match found through the "_1" fallback is still stored
                // under the response's own entity and order, e.g. "12_3".
                tempStr = setGetScoreDetailItemRes.getEntity_id() + "_" + setGetScoreDetailItemRes.getOrder();
                // Real score is max score times score_rate over 100; a max of 5 and rate 60 give
                // 3.0. For choice and fill-in items the max comes from the correct answer whose id
                // equals the key, and with no such answer the item is left untouched.
                if (isMistakesBar) {//错题本有些需要乘以scoreRate
                    float scoreRate = setGetScoreDetailItemRes.getScore_rate();
                    float realScore = 0;
                    if (SchemaUtils.isChooseAnswer(tempSectionItemBean.getCategory()) ||
                            SchemaUtils.isFillInTheBlanks(tempSectionItemBean.getCategory())) {//选择\填空另外处理
                        boolean contain = false;
                        for (AnswerBean answerBean : tempSectionItemBean.getmCorrectAnswer()) {
                            if (TextUtils.equals(answerBean.getmId(), tempStr)) {
                                contain = true;
                                realScore = answerBean.getmMaxScore() * scoreRate / 100;
                                break;
                            }
                        }
                        if (!contain) {// 没有对应的正确答案则不处理
                            return;
                        }
                    } else {
                        realScore = tempSectionItemBean.getmMaxScore() * scoreRate / 100;
                    }
                    setGetScoreDetailItemRes.setReal_score(StringUtils.parseFloatD2(realScore) + "");
                }

                // History answer ids with three parts are reduced to first and third part before
                // comparing, so "12_1_3" matches key "12_3". A match supplies the max score;
                // otherwise a new AnswerBean is appended, and a null or empty history gets a new
                // list.
                List<AnswerBean> answerBeans = tempSectionItemBean.getmHistoryAnswerBeanList();
                List<AnswerBean> tempListAnswerBeans;
                boolean isExists = false;
                AnswerBean tempAnswerBean = null;
                float score1 = StringUtils.parseFloat(setGetScoreDetailItemRes.getReal_score(), 2);
                float maxScore1 = tempSectionItemBean.getmMaxScore();
                String result = setGetScoreDetailItemRes.getAudio();
                if (answerBeans == null || answerBeans.isEmpty()) {
                    tempListAnswerBeans = new ArrayList<AnswerBean>();
                    tempSectionItemBean.setmHistoryAnswerBeanList(tempListAnswerBeans);
                    tempAnswerBean = new AnswerBean();
                    tempListAnswerBeans.add(tempAnswerBean);
                } else {
                    for (int j = 0; j < answerBeans.size(); j++) {
                        tempAnswerBean = answerBeans.get(j);
                        String tempAnswerBeanId = tempAnswerBean.getmId();
                        String[] split = tempAnswerBeanId.split("_");
                        if (split.length == 3) {
                            tempAnswerBeanId = split[0] + "_" + split[2];
                        }
                        if (tempStr.equals(tempAnswerBeanId)) {
                            isExists = true;
                            break;
                        }
                    }
                    if (isExists) {
                        maxScore1 = tempAnswerBean.getmMaxScore();
                    } else {
                        tempAnswerBean = new AnswerBean();
                        answerBeans.add(tempAnswerBean);
                    }
                }

                // For choice sections in practice simulation the stored id takes the three-part
                // form "entity_1_order", which the reduction above maps back to "entity_order" on
                // the next merge.
                if (SchemaUtils.isChooseAnswer(tempSectionBean.getmCategory()) &&
                        StringUtils.isPracticeSimulation(mOperExamType)) {
                    tempStr = setGetScoreDetailItemRes.getEntity_id() + "_" + "1" + "_" + setGetScoreDetailItemRes.getOrder();
                }
                String resXmlUrl = setGetScoreDetailItemRes.getDetail_file();
                // Updates the item's network and local result XML paths, starting a download when
                // no local file exists, before the detail JSON is read.
                syncServcerAnswer(tempSectionItemBean, tempSectionItemBean.getAbsoluteFilePath(), resXmlUrl, courseType);

                String detail = setGetScoreDetailItemRes.getDetail();
                if (!StringUtils.strEmpty(detail)) {
                    try {
                        String category = tempSectionBean.getmCategory();
                        JSONObject jsonObject = new JSONObject(detail);
                        // If "choose" is missing, the audio value is kept as the answer.
                        result = jsonObject.optString("choose", result);
                        if (SchemaUtils.isChooseAnswer(category)
                                || SchemaUtils.isFillInTheBlanks(category)
                                || SchemaUtils.isListenJudge(category)) {//选择题 根据顺序获取 position_maxscore
                            // For choice, fill-in and listen-judge sections, total_score from the
                            // detail overrides real_score. The max score comes from the correct
                            // answer with the same id in the mistakes bar, otherwise from position
                            // order minus 1: order "2" uses index 1, and an index outside the list
                            // leaves the max unchanged.
                            score1 = StringUtils.parseFloat(jsonObject.getString("total_score"));
                            tempAnswerBean.setmCurrScore(score1);

                            List<AnswerBean> correctAnswerList = tempSectionItemBean.getmCorrectAnswer();
                            if (isMistakesBar) {//错题本按题目id和序号查找正确答案
                                boolean isGet = false;
                                AnswerBean matchedAnswerBean = null;
                                String entityOrder = setGetScoreDetailItemRes.getEntity_id() + "_" + setGetScoreDetailItemRes.getOrder();
                                for (AnswerBean answerBean : correctAnswerList) {
                                    if (TextUtils.equals(answerBean.getmId(), entityOrder)) {
                                        isGet = true;
                                        matchedAnswerBean = answerBean;
                                        break;
                                    }
                                }
                                if (isGet) {
                                    float maxScoreTmp = matchedAnswerBean.getmMaxScore();
                                    tempAnswerBean.setmMaxScore(maxScoreTmp);
                                    tempAnswerBean.setmExamAnswer(matchedAnswerBean.getmExamAnswer());
                                    maxScore1 = maxScoreTmp;
                                }
                            } else {
                                int index = StringUtils.parseInt(setGetScoreDetailItemRes.getOrder()) - 1;
                                if (index < correctAnswerList.size() && index > -1) {
                                    float maxScoreTmp = correctAnswerList.get(index).getmMaxScore();

                                    String mExamAnswer = correctAnswerList.get(index).getmExamAnswer();
                                    tempAnswerBean.setmMaxScore(maxScoreTmp);
                                    tempAnswerBean.setmExamAnswer(mExamAnswer);
                                    maxScore1 = maxScoreTmp;
                                }
                            }

                        } else if (SchemaUtils.isListeningLyrics(category)) {//AI片段听力
                            tempAnswerBean.setmId(tempStr);
                            tempAnswerBean.setmCurrScore(0);
                            tempAnswerBean.setmAnswer("");
                            tempAnswerBean.setmMaxScore(tempSectionItemBean.getmMaxScore());
                            ChildPaperJsonBean childPaperJsonBean = tempSectionItemBean.getmChildPaperJsonBean();
                            if (childPaperJsonBean != null) {
                                tempAnswerBean.setmExamAnswer(childPaperJsonBean.getValue());
                            }
                        } else if (SchemaUtils.isCheckAnswer(category)) {
                            tempAnswerBean.setmId(tempStr);
                            tempAnswerBean.setmCurrScore(0);
                            tempAnswerBean.setmAnswer("");
                            tempAnswerBean.setmMaxScore(tempSectionItemBean.getmMaxScore());
                            tempAnswerBean.setmExamAnswer("1");
                        } else {
                            // 听读题设置当前得分和录音地址
                            if (SchemaUtils.isSimpleReader(category) && !StringUtils.isSyncPractice(mOperExamType)
                                    && !StringUtils.isPhonogramStudy(mOperExamType)) {
                                tempAnswerBean.setmId(tempStr);
                                result = setGetScoreDetailItemRes.getAudio();
                            } else {
                                result = setGetScoreDetailItemRes.getAudio();
                                tempAnswerBean.setmMaxScore(tempSectionItemBean.getmMaxScore());

                                String standard = setGetScoreDetailItemRes.getReal_score();
                                tempAnswerBean.setmCurrScore(ScoreUtils.parseEngineScore(standard));
                                // getDouble throws when a key is missing, which sends control to
                                // the catch below with the sub-scores zeroed but the max score and
                                // current score set above kept.
                                float integrity_score = (float) jsonObject.getDouble("integrity_score");
                                float fluency_score = (float) jsonObject.getDouble("fluency_score");
                                float accuracy_score = (float) jsonObject.getDouble("accuracy_score"); // 从评语获取准确 全面 流畅

                                tempAnswerBean.setmAccuracy(accuracy_score);
                                tempAnswerBean.setmFull(integrity_score);
                                tempAnswerBean.setmFluency(fluency_score);
                                // The item's result XML path is set to the detail file value from
                                // the response, replacing any local path set by syncServcerAnswer
                                // above.
                                tempSectionItemBean.setmResXmlPath(setGetScoreDetailItemRes.getDetail_file());
                            }
                        }
                    } catch (Exception e) {
                        // Any JSON failure zeroes the three sub-scores; score1 and result keep
                        // whatever value they had reached, so a missing total_score leaves score1
                        // at the parsed real_score.
                        e.printStackTrace();
                        tempAnswerBean.setmAccuracy(0);
                        tempAnswerBean.setmFull(0);
                        tempAnswerBean.setmFluency(0);

                    }
                } else {
                    // Without detail JSON the sub-scores are zeroed and the score, answer and max
                    // score come from real_score, the audio value and the item or history max.
                    tempAnswerBean.setmAccuracy(0);
                    tempAnswerBean.setmFull(0);
                    tempAnswerBean.setmFluency(0);
                }
                // These four assignments run for every category, after an exception too, and
                // override any current score, answer, max score or id set in the branches above,
                // while the expected answer and sub-scores set there remain.
                tempAnswerBean.setmCurrScore(score1);
                tempAnswerBean.setmAnswer(result);
                tempAnswerBean.setmMaxScore(maxScore1);
                tempAnswerBean.setmId(tempStr);

            }
        }
    }

    /**
     * @param baseFolderName 父路径
     * @param sectionItemBean
     * @param url
     * @param courseType      课程类型
     */
    public static void syncServcerAnswer(final SectionItemBean sectionItemBean, final String baseFolderName,
                                         String url, final String courseType) {
        // An empty URL changes nothing. Otherwise the network path is always recorded; an existing
        // local file found by getXmlPathBySectionItemBean is used directly, else the file is
        // downloaded to base folder plus "res" plus the item's oper id, except in practice
        // simulation.
        if (!StringUtils.strEmpty(url)) {
            sectionItemBean.setmNetResXmlPath(url);
            String xmlPath = StringUtils.getXmlPathBySectionItemBean(sectionItemBean, baseFolderName);
            if (StringUtils.strEmpty(xmlPath) || StringUtils.isUrl(xmlPath) || !new File(xmlPath).exists()) {
                File resPathFile = new File(baseFolderName, "res" + File.separator + sectionItemBean.getmOperId());
                String tmpStr = resPathFile.getAbsolutePath();
                //同步练习不需要下载res.xml文件
                if (!StringUtils.isPracticeSimulation(courseType)) {
                    // Only a finished download acts: it sets the local path and posts
                    // DownloadXmlFininshedEvent with the URL and item id. Start, progress and
                    // failure are ignored, so a failed download leaves the local path as it was.
                    DownloadFileHelper.getInstance().downloadFileWithoutToast(url, tmpStr, new DownloadFileHelper.DownloadFileListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(long fileSize, long downloadedSize) {

                        }

                        @Override
                        public void onFailure(String message) {

                        }

                        @Override
                        public void onResponse(String filePath) {
                            sectionItemBean.setmResXmlPath(filePath);
                            DownloadXmlFininshedEvent downloadXmlFininshedEvent = new DownloadXmlFininshedEvent(url);
                            downloadXmlFininshedEvent.mSectionItemId = sectionItemBean.getmOperId();
                            FileLogUtils.i(LOG_TAG, "syncServcerAnswer.onResponse : post downloadXmlFininshedEvent\r\nfilePath = " + filePath);
                            EventBus.getDefault().post(downloadXmlFininshedEvent);
                        }
                    });
                }
            } else {
                sectionItemBean.setmResXmlPath(xmlPath);
            }
        }
    }

    /**
     * IPointStatuListener
     */
    public static interface IPointStatuListener {
        /**
         * @param sectionBeanIndex
         * @param sectionItemBeanIndex
         * @param childIndex
         * @param mAnswerBeanList
         * @param syncPraciticeScoreBean
         */
        public void syncAnswerFinshed(int sectionBeanIndex, int sectionItemBeanIndex, int childIndex,
                                      List<AnswerBean> mAnswerBeanList, SyncPraciticeScoreBean syncPraciticeScoreBean);

        /**
         * Called with code "1" when there is no network, or with the server code and message when
         * the upload queue ends right after a failed attempt.
         */
        public void syncAnswerError(int sectionBeanIndex, int sectionItemBeanIndex, int childIndex, String errorCode, String errorMsg);

        /**
         * @param sectionBeanIndex
         * @param sectionItemBeanIndex
         * @param childIndex
         */
        public void getScoreFinshed(int sectionBeanIndex, int sectionItemBeanIndex, int childIndex);

        /**
         * @param sectionBeanIndex
         * @param sectionItemBeanIndex
         * @param childIndex
         * @param errcode
         * @param msg
         */
        public void getScoreError(int sectionBeanIndex, int sectionItemBeanIndex, int childIndex, int errcode, String msg);

        /**
         * Called when the upload queue ends and the latest response before that end was not a
         * failure.
         */
        public void syncAllAnswerFinshed();
    }

    /**
     * Holds the position and recording of one scoring request so the engine callback writes into
     * the right item and reports to the listener given at commit time.
     */
    private class MyScoreListener implements PointHelper.PointListener {
        private int mSectionBeanIndex;
        private int mSectionItemBeanIndex;
        private File mRecordFile;
        private int mChildIndex;
        private IPointStatuListener mPointStatuListener;

        MyScoreListener(int mSectionBeanIndex, int mSectionItemBeanIndex, int mChildIndex,
                        File mRecordFile, IPointStatuListener pointStatuListener) {
            this.mSectionBeanIndex = mSectionBeanIndex;
            this.mSectionItemBeanIndex = mSectionItemBeanIndex;
            this.mRecordFile = mRecordFile;
            this.mChildIndex = mChildIndex;
            this.mPointStatuListener = pointStatuListener;
        }

        @Override
        public void onError(String msg, PointResData pointResData) {

            // The engine message is only logged; the listener always receives POINT_OVERTIME with
            // a fixed message.
            FileLogUtils.i(LOG_TAG, "onError : msg = " + msg + " , pointResData = " + pointResData.toString());
            if (mPointStatuListener != null) {
                mPointStatuListener.getScoreError(mSectionBeanIndex, mSectionItemBeanIndex, mChildIndex, POINT_OVERTIME, "评分超时");
            }
        }

        @Override
        public void onSuccess(PointResData pointResData) {

            FileLogUtils.i(LOG_TAG, "onSuccess : pointResData = " + pointResData.toString());
            pointResDataSave(pointResData);
        }

        /**
         * Order matters: the noise check runs first and returns early with no upload, then the
         * stream finish report, then the upload. getScoreFinshed is called right after the upload
         * is queued, before the server answers; syncAnswerFinshed follows later through
         * saveData2PaperBean.
         */
        private void pointResDataSave(PointResData pointResData) {
            SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(mSectionBeanIndex);
            List<AnswerBean> answerBeanList;
            AnswerBean answerBean;
            SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(mSectionItemBeanIndex);

            // maxScore is read from the item, which the commit entry points set to 100 before
            // scoring.
            float score = StringUtils.parseFloatD2(pointResData.getScore());
            float maxScore = sectionItemBean.getmMaxScore();
            String xml = pointResData.getXml();
            SyncPraciticeScoreBean syncPraciticeScoreBean = null;
            // The XML check runs only when the engine returned a path to an existing file. A true
            // result from dealResXmlFile marks the report as noise, sends it, reports
            // POINT_DIRTY_READ and returns before anything is stored or uploaded.
            if (!StringUtils.strEmpty(xml) && new File(xml).exists()) {
                syncPraciticeScoreBean = new SyncPraciticeScoreBean();
                boolean dealResult = mScoreTextManager.dealResXmlFile(xml, sectionBean.getmCategory(), syncPraciticeScoreBean);
                if (dealResult) {
                    AudioStreamPointManager.reportReadingNotNormal();
                    pointResData.getDataMarkReportRequest().setResult_status_noise();// 结果状态设置为乱读
                    pointResData.getDataMarkReportRequest().sendPostRequest();
                    if (mPointStatuListener != null) {
                        mPointStatuListener.getScoreError(mSectionBeanIndex, mSectionItemBeanIndex, mChildIndex, POINT_DIRTY_READ, "乱读");
                    }
                    return;
                }
            }
            // The stream is marked finished and the second report sent only when the stream is
            // neither done nor finished yet, so a stream already in either state sends nothing
            // here.
            if (!AudioStreamPointManager.isDone(pointResData.getPointRequestBean().getPointTimeInfo().getStreamId()) &&
                    !AudioStreamPointManager.isFinish(pointResData.getPointRequestBean().getPointTimeInfo().getStreamId())) {
                AudioStreamPointManager.setFinish(pointResData.getPointRequestBean().getPointTimeInfo().getStreamId());
                pointResData.getDataMarkReportRequest().sendPostRequest2();
            }
            // The score bean exists only when the XML file was present; without it the upload
            // takes the raw-score branch of sendPointToServer and sends no sub-scores.
            if (null != syncPraciticeScoreBean) {
                syncPraciticeScoreBean.mCurrScore = score;
                syncPraciticeScoreBean.mMaxScore = maxScore;
                syncPraciticeScoreBean.mResPath = xml;
                syncPraciticeScoreBean.isLooked = false;
            }

            answerBeanList = new ArrayList<>();
            answerBean = new AnswerBean();
            // The answer id is the item's oper id, which sendPointToServer splits into entity and
            // order, and the stored answer is the recording's file name only.
            answerBean.setmId(sectionItemBean.getmOperId());
            answerBean.setmAnswer(mRecordFile.getName());
            answerBean.setmMaxScore(sectionItemBean.getmMaxScore());
            answerBean.setmCurrScore(score);

            answerBean.setmUploadFileId(pointResData.getUpload_file_id());
            answerBean.setmUploadFileUrl(pointResData.getUpload_file_url());
            answerBean.setmDetailFileId(pointResData.getDetail_file_id());
            answerBean.setmDetailFileUrl(pointResData.getDetail_file_url());

            answerBeanList.add(answerBean);
            sendPointToServer(mSectionBeanIndex, mSectionItemBeanIndex, mChildIndex, answerBeanList,
                    syncPraciticeScoreBean, mPointStatuListener, pointResData);

            if (mPointStatuListener != null) {
                mPointStatuListener.getScoreFinshed(mSectionBeanIndex, mSectionItemBeanIndex, mChildIndex);
            }
        }

    }
}
