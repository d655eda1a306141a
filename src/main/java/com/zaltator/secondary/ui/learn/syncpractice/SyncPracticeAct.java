/*
 * An Android screen where a learner steps through the spoken items of a locally stored paper,
 * hears each item's prompt audio, records an answer and gets it scored. Either a homework item or
 * a mock bean arrives in the intent extras; the paper is loaded, turned on a worker thread into
 * one flat list of page beans, and the main-thread handler then builds the ViewPager adapter and
 * picks the start page. Selecting a page stops any playback or recording, rebinds its card and
 * plays the prompt from the start. Recording writes a wav under the user directory while raw
 * chunks stream to AudioStreamPointManager; PointUtils scores the result and its callbacks merge
 * the score into the list bean and clear the busy flags. mMainHandler drives the play progress and
 * the record countdown through the shared mStartTime, and homework also runs a one-second use-time
 * counter that is saved locally and posted when the screen stops.
 */
package com.zaltator.secondary.ui.learn.syncpractice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.SyncPracticeContentAdapter;
import com.zaltator.secondary.listener.OnAudioPlayStateChanageListener;
import com.zaltator.secondary.listener.OnSyncAnswerListener;
import com.zaltator.secondary.logic.AudioPlayHelper;
import com.zaltator.secondary.logic.AudioStreamPointManager;
import com.zaltator.secondary.logic.RecorderHelper;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.model.audiostream.AudioStreamScorePack;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.bean.SyncPraciticeScoreBean;
import com.zaltator.secondary.model.bean.SyncPracticeContentBean;
import com.zaltator.secondary.model.event.DownloadXmlFininshedEvent;
import com.zaltator.secondary.model.event.PointExamUnlockEvent;
import com.zaltator.secondary.model.event.PointFinishedEvent;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.homework.SetUseTimeRequest;
import com.zaltator.secondary.request.point.PointWorkIsNotPraticeEvent;
import com.zaltator.secondary.request.report.DataMarkReportRequest;
import com.zaltator.secondary.request.report.DataUserReportRequest;
import com.zaltator.secondary.request.report.LogCollectorReportRequest;
import com.zaltator.secondary.request.report.PointTimeInfo;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.common.DoingExerciseTipsAct;
import com.zaltator.secondary.ui.main.LightingScreenAct;
import com.zaltator.secondary.ui.main.WorkCommitTipsAct;
import com.zaltator.secondary.utils.DateUtils;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.PointUtils;
import com.zaltator.secondary.utils.RecordUtils;
import com.zaltator.secondary.utils.SchemaUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.ThreadUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CircleProgressCenterStatuImg;
import com.zaltator.secondary.widget.RippleRelativeView;
import com.zaltator.secondary.widget.SyncPraciticeViewPager;
import com.zaltator.secondary.widget.popwindow.SelectContentPop;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SyncPracticeAct extends LightingScreenAct {

    /**
     * Message code for the one-second use-time tick on mTimeHandler; only the homework path
     * creates that handler, so mock practice never counts time.
     */
    private static final int FLAG_TIME_OUT_MSG = 1;
    /**
     * Message code that makes dispatchMsg rebind the attached pages through flushDiaplayShow after
     * a server answer sync has reloaded the list.
     */
    private static final int FLUSH_CURR_SHOW_PAGE_WHAT = 7;
    /**
     * 播放计时器
     */
    private static final int PLAY_TIMER_WHAT = 2;
    /**
     * 录音计时器
     */
    private static final int RECORD_TIMER_WHAT = 3;
    /**
     * 停止播放
     */
    private static final int STOP_PLAY = 4;
    /**
     * 显示tips界面
     */
    private static final int SHOW_TIPS_LAYER = 6;
    /**
     * Guards the use-time counter: startTimeout sets it and stopTimeout clears it, so repeated
     * onRestart/onStop calls neither schedule two tick chains nor post the used time twice.
     */
    private boolean isStartTime;
    private String mCourseType;
    /**
     * Seconds of use time: seeded in startTimeout with the larger of the locally saved and server
     * values, then increased by one on each tick.
     */
    private int mCurrentUseTime;
    private String mEngineArea;
    private String mTitle;
    /**
     * Copied from the homework item; when true, initView hides the record controls,
     * getSectionItemIndex always starts at page 0, and each page switch hides the adapter's note.
     */
    private boolean mWasClickScore;
    private String mWorkId;
    private String mWorkResId;
    /**
     * At most one of these two beans drives the screen; if both are null onCreate finishes at
     * once, and where both are checked the order of the checks decides which one wins.
     */
    private SetMockBean mSetMockBean = null;
    private HomeworkListItemRes mHomeworkListItemRes = null;
    private SyncPraciticeViewPager mSyncPraciticeViewPager;
    private SyncPracticeContentAdapter mSyncPracticeContentAdapter;
    private CircleProgressCenterStatuImg mCpcsiPlayIcon;
    private CircleProgressCenterStatuImg mCpcsiRecordIcon;
    private RippleRelativeView mRippleRelativeView;
    private TextView mTvSubjectProg;
    private Button mBtnNextSubject;
    private View mViewProg;
    private Handler mMainHandler;
    /**
     * Milliseconds between play-progress ticks and the amount added to mStartTime per tick; it
     * starts at 10 and is set to 100 once a prompt actually begins playing.
     */
    private int mProgSpaceTime = 10;
    /**
     * Section of the page on screen, set in selectCurrentChildPaper and used to find the item
     * count for the "n/size" counter.
     */
    private int mSectionIndex;
    private boolean isRecord = false;
    private boolean isPlay = false;
    /**
     * Shared by playback and recording: while playing it holds elapsed milliseconds (also the seek
     * position if playback restarts), while recording it holds seconds left, and -1 or 0 mean no
     * countdown is running.
     */
    private int mStartTime = 0;
    private Handler mTimeHandler;
    private SyncPracticeContentBean mSyncPracticeContentBean;
    private List<SyncPracticeContentBean> mSyncPracticeContentBeanList;
    /**
     * Position in mSyncPracticeContentBeanList of the page being shown; also the index
     * getSyncPracticeContentList and stopPlay read.
     */
    private int mCurrSyncPraciticeIndex = 0;
    private PointUtils mPointUtils;
    /**
     * True while the scoring spinner is shown; the adapter's helper reads it to keep the next
     * button hidden during scoring.
     */
    private boolean wasGetScore = false;
    /**
     * Set in onStop and cleared in onResume and initData; the recorder's stop callback checks it
     * so a recording ended by leaving the screen does not bring up the scoring spinner.
     */
    private boolean wasBackStopRecord = false;
    private PaperBean mPaperBean;
    private TextView mTvGetScoreTips;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before initIntent so that, even when the screen finishes at once for
        // lack of a bean, the content view exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sync_pracitice);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initIntent();
        if (mSetMockBean == null && mHomeworkListItemRes == null) {
            FileLogUtils.i(LOG_TAG, "bean == null");
            this.finish();
        } else {
            initView();
            initData();
        }
    }

    /**
     * Reads the two Serializable extras; a missing intent leaves both beans null, which makes
     * onCreate finish.
     */
    private void initIntent() {
        Intent intent = this.getIntent();
        if (intent != null) {
            mSetMockBean = (SetMockBean) intent.getSerializableExtra("key_set_mock_bean");
            mHomeworkListItemRes = (HomeworkListItemRes) intent
                    .getSerializableExtra("key_homework_item_bean");
        }

        // The homework item is checked first, so when both extras are present its id, score-click
        // flag, resource id, engine area and course type are used.
        if (null != mHomeworkListItemRes) {
            mWorkId = mHomeworkListItemRes.getId();
            mWasClickScore = mHomeworkListItemRes.isScoreClick();
            mWorkResId = mHomeworkListItemRes.getResource_id();
            mEngineArea = mHomeworkListItemRes.getEngine_area();
            mCourseType = mHomeworkListItemRes.getmCourseType();
        } else if (mSetMockBean != null) {
            // The mock path leaves mWorkId null and mWasClickScore false; its resource id is
            // turned into a String by concatenation.
            mWorkResId = mSetMockBean.getResId() + "";
            mEngineArea = mSetMockBean.getEngineArea();
            mCourseType = mSetMockBean.getmCourseType();
        }
    }

    @SuppressLint("HandlerLeak")
    private void initData() {
        wasBackStopRecord = false;
        // Created on the UI thread, so this handler runs dispatchMsg on the main looper; every
        // progress tick, countdown and refresh message goes through it.
        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dispatchMsg(msg);
            }
        };

        // Must exist before any recording ends, since the recorder's stop callback adds each
        // finished file path to it.
        mExamFinshedList = new ArrayList<>();
        // A null paper ends the screen here, before PointUtils or the stream manager are set up.
        mPaperBean = PaperUtils.getInstance().getLocalPaperBean(mSetMockBean, mHomeworkListItemRes, mCourseType);
        if (null == mPaperBean) {
            finish();
            return;
        }

        mPointUtils = new PointUtils(mPaperBean, this, mWorkId, mCourseType,mWorkResId,mEngineArea);

        // The resource id and engine area are registered before AudioStreamPointManager starts,
        // and startRecord sets them on the manager again before each recording.
        EtsUtils.setExamResArea(mWorkResId,mEngineArea);

        AudioStreamPointManager.start(mPointUtils);


        // First load passes true so the worker picks the start page and then posts message 4096,
        // which builds the adapter through dataFinshed.
        convertDataAndShow(true);
        if (null != mHomeworkListItemRes) {
            // The homework path pulls the learner's earlier answers from the server;
            // syncAnswerListener then reloads the list without moving the start page.
            mPointUtils.syncServerWorkAnswer(this, mWorkId, syncAnswerListener, false, mCourseType);
            mTimeHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case FLAG_TIME_OUT_MSG:
                            // Each tick adds one second, schedules the next tick, saves the total
                            // locally and redraws the top-bar time; with a seed of 130, five ticks
                            // give 135.
                            mCurrentUseTime++;
                            mTimeHandler.sendEmptyMessageDelayed(FLAG_TIME_OUT_MSG, 1000);

                            EtsUtils.setWorkUseTime(mHomeworkListItemRes.getId(), mWorkResId, mCurrentUseTime);
                            setTimeout();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
            startTimeout();
        } else if (null != mSetMockBean) {
            // The mock path only syncs answers; it has no use-time counter, so onRestart and
            // onStop skip timing for it.
            mPointUtils.syncServcerAnswer(syncAnswerListener, this, mCourseType);
        }
        wasGetScore = false;
    }

    /**
     * On a successful sync the list is rebuilt with wasFlush false, which refreshes the existing
     * adapter; a failed sync changes nothing.
     */
    private OnSyncAnswerListener syncAnswerListener = new OnSyncAnswerListener() {
        @Override
        public void onResult(boolean isOk) {
            if (isOk) {
                convertDataAndShow(false);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        FileLogUtils.i(LOG_TAG, "onResume");
        wasBackStopRecord = false;
        // Restarts the learn-time count that onStop closes and posts through setLearn_time and
        // sendPostRequest.
        DataUserReportRequest.getInstance(this).initLearnTime();
    }


    @Override
    protected void onRestart() {
        // The timer is stopped in onStop, so returning to the screen restarts it here; the
        // isStartTime guard stops a second chain from starting.
        super.onRestart();
        if (null != mHomeworkListItemRes) {
            startTimeout();
        }
    }

    @Override
    protected void onStop() {
        // Leaving the screen ends playback and recording, clears every pending mMainHandler
        // message so no progress or countdown tick fires later, resets both icons and closes the
        // use-time count.
        super.onStop();
        FileLogUtils.i(LOG_TAG, "onStop");
        wasBackStopRecord = true;
        DataUserReportRequest.getInstance(this).setLearn_time();
        DataUserReportRequest.getInstance(this).sendPostRequest();

        AudioPlayHelper.getInstance().stop();
        RecorderHelper.getInstance().stopRecord();

        // With the null token every queued message and callback is removed, which also stops the
        // RECORD_TIMER countdown that would otherwise call stopRecord again.
        mMainHandler.removeCallbacksAndMessages(null);

        mCpcsiPlayIcon.setCenterBg(R.mipmap.stop_step);
        mCpcsiPlayIcon.setProg(10, 0);

        mCpcsiRecordIcon.setCenterBg(R.mipmap.wait_record);
        mCpcsiRecordIcon.setProg(10, 0);
        recordedBtnStyle();

        isRecord = false;
        isPlay = false;
        if (null != mHomeworkListItemRes) {
            stopTimeout();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The tips screen is started with SHOW_TIPS_LAYER from dataFinshed; when it returns OK the
        // first page is selected and its prompt starts playing.
        super.onActivityResult(requestCode, resultCode, data);
        if (SHOW_TIPS_LAYER == requestCode && resultCode == RESULT_OK) {
            selectCurrentChildPaper(mCurrSyncPraciticeIndex);
        }
    }

    /**
     * Builds the page list on a worker thread; an empty or null list deletes the local paper
     * folder and shows the pack error. With wasFlush true it picks the start page and posts 4096
     * so the adapter is built on the main thread; with false it refreshes the existing adapter on
     * the UI thread and asks for a rebind of attached pages.
     */
    private void convertDataAndShow(boolean wasFlush) {

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {

                if (null != mPaperBean) {
                    // The shared list field is replaced here on the worker thread; the main-thread
                    // code only reads it after the handler message or view post that follows.
                    mSyncPracticeContentBeanList = PaperUtils.getInstance().getSyncData(mPaperBean);
                } else {
                    showPackError();
                    return;
                }

                if (null == mSyncPracticeContentBeanList
                        || mSyncPracticeContentBeanList.isEmpty()) {
                    PaperUtils.getInstance().deletePaperFileDir(mPaperBean);
                    showPackError();
                } else {
                    if (wasFlush) {
                        mCurrSyncPraciticeIndex = getSectionItemIndex();
                        // Clamp for a start index past the end, e.g. a list of 3 pages with a
                        // computed index of 5 starts at page 0.
                        if (mCurrSyncPraciticeIndex > mSyncPracticeContentBeanList.size() - 1) {
                            mCurrSyncPraciticeIndex = 0;
                        }
                        // Code 4096 has no named constant; dispatchMsg sends it to dataFinshed.
                        mMainHandler.sendEmptyMessage(4096);
                    } else {
                        // Adapter calls must run on the UI thread, hence the post; if the 4096
                        // message has not yet built the adapter, the null check makes this a
                        // no-op.
                        mSyncPraciticeViewPager.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mSyncPracticeContentAdapter != null) {
                                    mSyncPracticeContentAdapter
                                            .combinSyncPracticeContentBean(mSyncPracticeContentBeanList);
                                    mSyncPracticeContentAdapter.notifyDataSetChanged();

                                    if (mSyncPracticeContentBeanList != null && mSyncPracticeContentBeanList
                                            .size() > 0) {
                                        int currentIndex = getSectionItemIndex();
                                        mSyncPraciticeViewPager
                                                .setCurrentItemNoDuration(currentIndex, true);
                                    }
                                }
                            }
                        });
                        mMainHandler.sendEmptyMessage(FLUSH_CURR_SHOW_PAGE_WHAT);
                    }
                }
            }
        });
    }

    /**
     * ViewPager keeps only a few pages attached as children, and each child's tag holds its page
     * index, so only those attached pages are rebound.
     */
    private void flushDiaplayShow() {
        // 只重新设置 显示的界面
        if (null != mSyncPraciticeViewPager && null != mSyncPracticeContentAdapter) {
            for (int i = 0; i < mSyncPraciticeViewPager.getChildCount(); i++) {
                // 只实现设置可视界面的数据
                View tempView = mSyncPraciticeViewPager.getChildAt(i);
                if (null != tempView) {
                    mSyncPracticeContentAdapter.updateShowView((Integer) tempView.getTag(), tempView);
                }
            }
        }
    }

    /**
     * Runs on the main thread. A play tick adds mProgSpaceTime to mStartTime until the icon
     * reports it is full (at 100 ms steps, 30 ticks give 3000 ms), then fills the ring and queues
     * STOP_PLAY. A record tick counts mStartTime down once a second (a playtime of 5 shows 5, 4, …
     * 0) and, on reaching zero or below, resets the icon and stops recording.
     */
    private void dispatchMsg(Message msg) {
        int what = msg.what;
        if (4096 == what) {
            dataFinshed();
        } else if (PLAY_TIMER_WHAT == what) {
            if (mCpcsiPlayIcon.wasFinsh()) {
                mStartTime = 0;
                mCpcsiPlayIcon.setProg(100, 100);
                mMainHandler.sendEmptyMessageDelayed(STOP_PLAY, mProgSpaceTime);
            } else {
                mStartTime += mProgSpaceTime;
                mCpcsiPlayIcon.setCurrProg(mStartTime);
                mMainHandler.sendEmptyMessageDelayed(PLAY_TIMER_WHAT, mProgSpaceTime);
            }
        } else if (RECORD_TIMER_WHAT == what) {
            // stopRecord sets mStartTime to -1, so the next pending tick takes the else branch and
            // ends the countdown; the second stopRecord call does nothing once the recorder has
            // stopped.
            if (mStartTime > 0) {
                mStartTime--;
                mCpcsiRecordIcon.setCurrProg(mStartTime);
                mMainHandler.sendEmptyMessageDelayed(RECORD_TIMER_WHAT, 1000);
            } else {
                mCpcsiRecordIcon.setProg(10, 0);
                mCpcsiRecordIcon.setCenterBg(R.mipmap.wait_record);
                stopRecord();
                mStartTime = 0;
            }

        } else if (STOP_PLAY == what) {
            mCpcsiPlayIcon.setCenterBg(R.mipmap.stop_step);

            stopPlay();
        } else if (FLUSH_CURR_SHOW_PAGE_WHAT == what) {
            flushDiaplayShow();
        }

    }

    /**
     * Runs on the main thread once the list exists: it builds the adapter and the section picker,
     * shows the counter and either opens the one-time tips screen or selects the start page
     * directly.
     */
    private void dataFinshed() {
        if (null != mSyncPracticeContentBeanList
                && mCurrSyncPraciticeIndex < mSyncPracticeContentBeanList.size()) {
            mSyncPracticeContentAdapter = new SyncPracticeContentAdapter(SyncPracticeAct.this,
                    mSyncPracticeContentBeanList, playRecordClickLinstener, new SyncPracticeViewHelper());
            mSyncPracticeContentAdapter.setWasWorkScoreClick(mWasClickScore);
            mSyncPraciticeViewPager.setAdapter(mSyncPracticeContentAdapter);
            mSyncPraciticeViewPager.setOnPageChangeListener(onPageChangeListener);

            // Set before getSyncPracticeContentList, which reads the list at
            // mCurrSyncPraciticeIndex to find the current section.
            mSyncPracticeContentBean = mSyncPracticeContentBeanList.get(mCurrSyncPraciticeIndex);

            List<SyncPracticeContentBean> sectionSyncPracticeContentList = getSyncPracticeContentList();

            mSelectContentPopWin = new SelectContentPop(sectionSyncPracticeContentList,
                    new SelectContentPop.ItemClickListener() {
                        @Override
                        public void itemOnClick(SyncPracticeContentBean contentBean) {
                            mSyncPraciticeViewPager.setCurrentItemNoDuration(contentBean.mIndex, true);
                        }
                    });

            // onPageSelected ignores the page already held in mCurrSyncPraciticeIndex, so the page
            // is started explicitly below rather than through this call.
            mSyncPraciticeViewPager.setCurrentItem(mCurrSyncPraciticeIndex);

            // mSectionIndex still holds its earlier value here, and the text uses the page index;
            // selectCurrentChildPaper rewrites the counter from the section item index.
            int size = mPaperBean.getmSectionBeanList().get(mSectionIndex).getmSectionItemBean().size();
            String subjectStr = (mCurrSyncPraciticeIndex + 1) + "/" + size;

            mTvSubjectProg.setText(subjectStr);

            hidenLoadProgress();
            // Once the tips flag is set the page starts at once; otherwise the flag is set first,
            // playback is reset through STOP_PLAY and the first page waits for onActivityResult.
            if (EtsUtils.getExamWasTips()) {
                selectCurrentChildPaper(mCurrSyncPraciticeIndex);
            } else {
                EtsUtils.setExamWasTips(true);
                mMainHandler.sendEmptyMessage(STOP_PLAY);
                Intent intent = new Intent(SyncPracticeAct.this, DoingExerciseTipsAct.class);
                startActivityForResult(intent, SHOW_TIPS_LAYER);
                overridePendingTransition(R.anim.dlg_bottom_in, 0);
            }

        } else {
            // A null list or a start index outside it is treated like a broken package: the paper
            // folder is deleted and the error dialog shown.
            PaperUtils.getInstance().deletePaperFileDir(mPaperBean);
            showPackError();
        }
    }

    /**
     * Plays the learner's earlier answer for a page. A running prompt is stopped first, and the
     * call returns while recording. The lookup tries a server-side answer whose id matches the
     * record name, then the local wav under the new record name, then the local wav under the
     * plain record name, and otherwise shows a toast.
     */
    private void playUserRecord(SyncPracticeContentBean syncPracticeContentBean) {
        if (isPlay) {
            stopPlay();
            mStartTime = 0;
        } else if (isRecord) {
            // 正在录音，不给操作
            return;
        }
        String recordName = syncPracticeContentBean.getRecord();
        if (!StringUtils.strEmpty(recordName)) {
            int sectionIndex = syncPracticeContentBean.getSectionIndex();
            int sectionItemIndex = syncPracticeContentBean.getSectionItemIndex();

            File wavFile;
            // Both bounds checks let stale section indices fall through to the local file lookup
            // instead of failing.
            if (mPaperBean.getmSectionBeanList().size() > sectionIndex) {
                SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(sectionIndex);
                if (sectionBean.getmSectionItemBean().size() > sectionItemIndex) {
                    SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(sectionItemIndex);

                    if (sectionItemBean.getmHistoryAnswerBeanList() != null) {
                        for (AnswerBean answerBean : sectionItemBean.getmHistoryAnswerBeanList()) {
                            if (answerBean.getmId().equals(syncPracticeContentBean.getRecord())) {
                                if (StringUtils.isNetRecord(answerBean.getmAnswer())) {
                                    try {
                                        Uri uri = Uri.parse(answerBean.getmAnswer());

                                        AudioPlayHelper.getInstance().checkUrlValid(answerBean.getmAnswer());
                                        AudioPlayHelper.getInstance().play(uri);
                                        return;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // A matching answer that is not a network record, or whose
                                // playback threw, ends the search and falls back to the local
                                // files.
                                break;
                            }
                        }
                    }
                }
            }
            // The same naming startRecord uses when writing the wav, so a recording made on this
            // device is found here.
            recordName = StringUtils.getNewRecordName(recordName, mPaperBean.getmId());
            String recordFileName = "/record/" + recordName + ".wav";
            wavFile = new File(SystemConstant.APP_BASE_USER_DIR, recordFileName);

            if (wavFile.exists()) {
                try {
                    AudioPlayHelper.getInstance().play(wavFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The fallback name is only tried when getNewRecordName actually changed the name;
                // otherwise the same missing file would be checked twice.
                if (!syncPracticeContentBean.getRecord().equals(recordName)) {
                    recordName = syncPracticeContentBean.getRecord();
                    recordFileName = "/record/" + recordName + ".wav";
                    wavFile = new File(SystemConstant.APP_BASE_USER_DIR, recordFileName);
                    if (wavFile.exists()) {
                        try {
                            AudioPlayHelper.getInstance().play(wavFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }
                UIUtils.showShortToast("用户录音不存在 ....");
            }
        }
    }

    /**
     * Central page switch used by page selection, the tips result and dataFinshed. It stops any
     * prompt, rebinds the card, updates the next button, title, picker list and counter, resets
     * both rings, stops recording and plays the new page's prompt from the start.
     */
    private void selectCurrentChildPaper(int posi) {
        if (AudioPlayHelper.getInstance().isPlaying()) {
            stopPlay();
        } else if (isRecord) {
            mStartTime = 0;
        }
        flushCardView(posi);
        mCurrSyncPraciticeIndex = posi;
        mSyncPracticeContentBean = mSyncPracticeContentBeanList.get(posi);
        // The next button is shown only when the card's score bar is visible and there are at
        // least two pages; a single page keeps it invisible, and no score bar makes it GONE.
        if (scoreViewBarWasShow() && getCurrPosi() < mSyncPracticeContentBeanList.size()) {
            if (mSyncPracticeContentBeanList.size() < 2) {
                mBtnNextSubject.setVisibility(View.INVISIBLE);
            } else {
                mBtnNextSubject.setVisibility(View.VISIBLE);
            }
        } else {
            mBtnNextSubject.setVisibility(View.GONE);
        }

        mTvGetScoreTips.setVisibility(View.INVISIBLE);
        mSectionIndex = mSyncPracticeContentBean.getSectionIndex();
        int mSectionItemIndex = mSyncPracticeContentBean.getSectionItemIndex();
        // Here the mock bean's name is checked before the homework name, the reverse of the order
        // used in initView.
        String currName = "";
        if (null != mSetMockBean) {
            currName = mSetMockBean.getName();
        } else if (null != mHomeworkListItemRes) {
            currName = mHomeworkListItemRes.getName();
        }

        if (null != currName) {
            if (!mTitle.equals(currName)) {
                mTitle = currName;
                mTvTopBarTitle.setText(mTitle);
            }
        }

        // The picker lists the run of neighbouring pages sharing the current section's category
        // and caption; fewer than two such pages leaves the title without its arrow and click.
        List<SyncPracticeContentBean> syncPracticeContentBeanList = getSyncPracticeContentList();
        if (null == syncPracticeContentBeanList || syncPracticeContentBeanList.size() < 2) {
            hideClickTitle();
        } else {
            showClickTitle();
        }

        mSelectContentPopWin.setmSyncPracticeContentBeanList(syncPracticeContentBeanList);

        // Counter from the section item index, e.g. the third item of a 5-item section shows
        // "3/5".
        int size = mPaperBean.getmSectionBeanList().get(mSectionIndex).getmSectionItemBean().size();
        String subjectStr = (mSectionItemIndex + 1) + "/" + size;

        mTvSubjectProg.setText(subjectStr);

        mCpcsiPlayIcon.setProg(100, 0);
        mCpcsiRecordIcon.setProg(100, 0);
        mCpcsiRecordIcon.setCenterBg(R.mipmap.wait_record);
        mStartTime = 0;
        // stopRecord acts only if the recorder is running, so switching pages while idle just
        // resets the flags.
        stopRecord();

        isRecord = false;

        if (AudioPlayHelper.getInstance().isPlaying()) {
            AudioPlayHelper.getInstance().stop();
        }

        // mStartTime was set to 0 above, so the prompt starts from the beginning with no seek.
        startPlay();
        if (mWasClickScore) {
            // Posted so that the adapter looks up the page view after the page change has laid
            // out.
            mSyncPraciticeViewPager.post(new Runnable() {
                @Override
                public void run() {
                    mSyncPracticeContentAdapter.hideNote(getCurrView());
                }
            });
        }
    }


    /**
     * Resolves the page's prompt audio, falling back to a case-insensitive file match; a missing
     * file shows the pack error. Playback starts on a worker thread, and when it begins the ring's
     * maximum becomes the duration, a saved position in mStartTime is sought, and the 100 ms
     * progress ticks begin.
     */
    private void startPlay() {
        if (null != mSyncPracticeContentBean) {
            isPlay = true;
            mCpcsiPlayIcon.setCenterBg(R.mipmap.play_step);
            mCpcsiPlayIcon.setmProgColor(getResources().getColor(R.color.system_color));
            // Removing pending ticks first keeps two progress chains from running at once.
            mMainHandler.removeMessages(PLAY_TIMER_WHAT);
            File tempFile = new File(mSyncPracticeContentBean.getAudioAbsolutePath());
            if (!tempFile.exists()) {
                tempFile = FileUtils.getIngoreCaseFile(tempFile);
            }

            final File file = tempFile;

            if (!file.exists()) {
                showPackError();
            } else {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        AudioPlayHelper.getInstance().play(file, new OnAudioPlayStateChanageListener() {
                            @Override
                            public void onMediaPlayStart() {
                                int playTime = AudioPlayHelper.getInstance().getDuring();
                                mProgSpaceTime = 100;

                                mCpcsiPlayIcon.setMaxProg(playTime);
                                if (mStartTime > 0) {
                                    AudioPlayHelper.getInstance().seekTo(mStartTime);
                                }
                                mMainHandler.sendEmptyMessage(PLAY_TIMER_WHAT);

                            }
                        });
                    }
                });
            }
        }

    }


    /**
     * Sets the title, makes it clickable when the paper has more than one sub-item page, and wires
     * the play, record and next buttons; in score-view mode only the play control stays.
     */
    private void initView() {

        if (null != mHomeworkListItemRes) {
            mTitle = mHomeworkListItemRes.getName();
        } else if (null != mSetMockBean) {
            mTitle = mSetMockBean.getName();
        }

        int pageCount = getExamPageCount();

        initTopBarView("", mTitle + "", "");
        if (pageCount > 1) {
            showClickTitle();
        } else {
            hideClickTitle();
        }
        mTvTopBarTitle.setGravity(Gravity.CENTER);
        mSyncPraciticeViewPager = (SyncPraciticeViewPager) findViewById(R.id.svp_pracitice_content);
        mSyncPraciticeViewPager.setPageMargin(DisplayUtils.dp2Px(36));

        mTvSubjectProg = (TextView) findViewById(R.id.tv_subject_prog);
        mCpcsiPlayIcon = (CircleProgressCenterStatuImg) findViewById(R.id.cpcsi_play_statu2);
        mCpcsiPlayIcon.setmProgColor(getResources().getColor(R.color.system_color));
        mCpcsiPlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playBtnClick();
            }
        });

        mCpcsiRecordIcon = (CircleProgressCenterStatuImg) findViewById(R.id.cpcsi_record_statu3);
        mCpcsiRecordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mSyncPracticeContentBean) {
                    // A homework exam (getExam() of 1) whose page already has a score of 0 or more
                    // may not be recorded again; a score of -1 means the page is unscored.
                    if (null != mHomeworkListItemRes && mHomeworkListItemRes.getExam() == 1 &&
                            null != mSyncPracticeContentBean.mSyncPraciticeScoreBean &&
                            mSyncPracticeContentBean.mSyncPraciticeScoreBean.mCurrScore > -1) {
                        DialogUtils.showWorkNoReExamDialog(SyncPracticeAct.this);
                    } else {
                        // recordBtnClick sleeps, so it runs off the UI thread; clearing isIdle
                        // first makes a second quick tap a no-op until a reset or callback sets it
                        // back.
                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (null != mSyncPracticeContentBean && mSyncPracticeContentBean.isIdle) {
                                    mSyncPracticeContentBean.isIdle = false;
                                    recordBtnClick();
                                }
                            }
                        });
                    }
                }
            }
        });
        mBtnNextSubject = (Button) findViewById(R.id.btn_next_subject);
        mBtnNextSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextSubjectClick();
            }
        });
        mRippleRelativeView = (RippleRelativeView) findViewById(R.id.prv_btn);

        mCpcsiRecordIcon.setmProgColor(getResources().getColor(R.color.record_circle_prog_color));

        mViewProg = findViewById(R.id.view_prog);
        mTvGetScoreTips = (TextView) findViewById(R.id.tv_get_score_tips);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCpcsiPlayIcon.getLayoutParams();

        // Score-view mode removes the play icon's right margin and hides recording, ripple,
        // spinner and tips, leaving only playback.
        if (mWasClickScore) {

            layoutParams.rightMargin = 0;

            mRippleRelativeView.setVisibility(View.GONE);
            mCpcsiRecordIcon.setVisibility(View.GONE);
            mViewProg.setVisibility(View.GONE);
            mTvGetScoreTips.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a 12 dp arrow to the right of the title and makes a tap open the section picker.
     */
    private void showClickTitle() {
        // 题目中有小题
        Drawable rightDraw = ContextCompat
                .getDrawable(SyncPracticeAct.this, R.mipmap.ic_top_arrow_black_bottom);
        if (null != rightDraw) {
            rightDraw.setBounds(0, 0, DisplayUtils.dp2Px(12), DisplayUtils.dp2Px(12));
        }

        mTvTopBarTitle.setCompoundDrawables(null, null, rightDraw, null);
        mTvTopBarTitle.setCompoundDrawablePadding(UIUtils.dip2px(5));
        mTvTopBarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleBtnClick();
            }
        });
    }

    /**
     * Undoes showClickTitle: no arrow, no padding and no click listener.
     */
    private void hideClickTitle() {
        mTvTopBarTitle.setCompoundDrawables(null, null, null, null);
        mTvTopBarTitle.setCompoundDrawablePadding(0);
        mTvTopBarTitle.setOnClickListener(null);

    }

    /**
     * Moves the pager one page on; onPageSelected then does the page switch. On the last page the
     * bounds check makes it a no-op.
     */
    private void nextSubjectClick() {
        int tempIndex = mCurrSyncPraciticeIndex + 1;
        if (tempIndex > 0 && tempIndex < mSyncPracticeContentBeanList.size()) {
            mSyncPraciticeViewPager.setCurrentItem(mCurrSyncPraciticeIndex + 1);
        }
    }

    /**
     * Toggles recording; runs on a worker thread. When starting, isRecord is set before the 200 ms
     * sleep so play taps are ignored, and stopPlay runs again right before the recorder starts.
     */
    private void recordBtnClick() {
        if (isPlay) {
            stopPlay();
        }
        if (isRecord) {
            stopRecord();
        } else {
            isRecord = true;
            SystemClock.sleep(200);
            stopPlay();
            startRecord();
        }
    }

    /**
     * Flags and the button style change at once, while the recorder itself is stopped on the UI
     * thread; the -1 ends the record countdown on its next tick.
     */
    private void stopRecord() {
        if (RecorderHelper.getInstance().isRecord()) {
            recordedBtnStyle();
            mStartTime = -1;
            isRecord = false;
            UIUtils.runUiThread(new Runnable() {
                @Override
                public void run() {
                    mCpcsiRecordIcon.setCenterBg(R.mipmap.wait_record);
                    RecorderHelper.getInstance().stopRecord();
                }
            });
        }

    }

    /**
     * The record button shrinks to 68 dp while recording and the next button is hidden;
     * recordedBtnStyle returns it to 76 dp.
     */
    private void recordingBtnStyle() {
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                changeRecordWidthAndHeight(UIUtils.dip2px(68), UIUtils.dip2px(68));
                mBtnNextSubject.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void recordedBtnStyle() {
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                changeRecordWidthAndHeight(UIUtils.dip2px(76), UIUtils.dip2px(76));
                if (null != mRippleRelativeView) {
                    mRippleRelativeView.stopRippleAnimation();
                }
            }
        });
    }


    private void changeRecordWidthAndHeight(int width, int height) {
        ViewGroup.LayoutParams layoutParams = mCpcsiRecordIcon.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mCpcsiRecordIcon.requestLayout();
    }

    /**
     * Builds the scoring metadata for the page being recorded from its section item: text,
     * question id, category, region and paper id, where items of the new structure send "0" as the
     * paper id.
     */
    private AudioStreamScorePack getAudioStreamScorePack() {
        SectionBean sectionBean = mPaperBean.getmSectionBeanList()
                .get(mSyncPracticeContentBean.getSectionIndex());
        SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean()
                .get(mSyncPracticeContentBean.getSectionItemIndex());
        AudioStreamScorePack audioStreamScorePack = new AudioStreamScorePack();
        audioStreamScorePack.markText = sectionItemBean.getPointTxt();
        audioStreamScorePack.questId = sectionItemBean.getmOperId();
        audioStreamScorePack.category = sectionItemBean.getCategory();
        audioStreamScorePack.region = sectionItemBean.getRegion();
        audioStreamScorePack.paperId = sectionItemBean.isNewStruct() ? "0" : sectionItemBean.getPaperId();
        return audioStreamScorePack;

    }

    private List<String> mExamFinshedList;
    /**
     * Starts recording the current page to its wav file. The scoring pack goes to the stream
     * manager before the recorder starts, so the metadata is in place before any audio chunk
     * arrives through streamData.
     */
    private void startRecord() {
        isRecord = true;
        mSyncPracticeContentBean.isIdle = true;
        String recordName = mSyncPracticeContentBean.getRecord();
        // The page's playtime is the recording limit in seconds; startRecord's callback seeds the
        // countdown with it.
        final int playTime = mSyncPracticeContentBean.getPlaytime();


        recordName = StringUtils.getNewRecordName(recordName, mPaperBean.getmId());
        String recordFileName = "/record/" + recordName + ".wav";
        final File wavFile =
                new File(SystemConstant.APP_BASE_USER_DIR, recordFileName);
        File recordDirFile = wavFile.getParentFile();
        // The record directory may not exist on first use, so it is created before the recorder
        // opens the file.
        if (!recordDirFile.exists()) {
            recordDirFile.mkdirs();
        }
        recordingBtnStyle();

        AudioStreamScorePack pack = getAudioStreamScorePack();

        AudioStreamPointManager.setResId(mWorkResId,mEngineArea);

        AudioStreamPointManager.sendAudioStreamScorePack(pack);

        RecorderHelper.getInstance().startRecord(wavFile, new RecordUtils.RecordListener() {
            // Captures the page being recorded so that later callbacks update that page's bean
            // even if the learner has moved to another page.
            final SyncPracticeContentBean syncPracticeContentBean = mSyncPracticeContentBean;

            @Override
            public void recording(long millisecond, final int mVolume) {
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isRecord) {
                            // The ripple starts only when the reported volume is above 2850, and
                            // stops as soon as recording is no longer flagged.
                            if (mVolume > 2850) {
                                mRippleRelativeView.startRippleAnimation();
                            }
                        } else {
                            mRippleRelativeView.stopRippleAnimation();
                        }
                    }
                });
            }

            @Override
            public void finshRecord(File destFile, String oggFilePath, PointTimeInfo pointTimeInfo) {
                // useOggFile is true when the recorder produced an ogg path; scoring then goes
                // through PointUtils with the recorded page's bean.
                mRippleRelativeView.stopRippleAnimation();
                FileLogUtils.i(LOG_TAG, "startRecord.finshRecord : finished recording to start pint");
                commitRecordGetScore(destFile, syncPracticeContentBean, oggFilePath != null, pointTimeInfo);
            }

            @Override
            public void stopRecord(File destFile) {
                FileLogUtils.i(LOG_TAG, "startRecord.stopRecord : stop record");
                // Marks the end of the audio stream and flags the page as scoring; the spinner is
                // shown only if that page is still on screen and the screen was not left.
                AudioStreamPointManager.addEndAudioStreamData();
                syncPracticeContentBean.isGetScore = true;
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (syncPracticeContentBean == mSyncPracticeContentBean && !wasBackStopRecord) {
                            showScoreProg();
                        }
                    }
                });
                if (null != destFile) {
                    if (!mExamFinshedList.contains(destFile.getAbsolutePath())) {
                        mExamFinshedList.add(destFile.getAbsolutePath());
                    }
                }
            }

            @Override
            public void startRecord(File destFile) {
                FileLogUtils.i(LOG_TAG, "startRecord.startRecord : start record");
                // The countdown is seeded with the playtime, set again on the UI thread where the
                // ring is drawn, and the first RECORD tick is sent from there.
                mStartTime = playTime;
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mStartTime = playTime;
                        mCpcsiRecordIcon.setProg(mStartTime, mStartTime);
                        mCpcsiRecordIcon.setCenterBg(R.mipmap.icon_recording);
                        mCpcsiRecordIcon.setmProgColor(getResources().getColor(R.color.record_circle_prog_color));
                        mMainHandler.sendEmptyMessage(RECORD_TIMER_WHAT);

                    }
                });
            }

            @Override
            public void recordError() {
                FileLogUtils.i(LOG_TAG, "startRecord.recordError : record error");
                DataMarkReportRequest dataMarkReportRequest = new DataMarkReportRequest();
                dataMarkReportRequest.init();
                dataMarkReportRequest.setResArea(mWorkResId,mEngineArea);
                dataMarkReportRequest.sendPostRequest();

            }

            @Override
            public void recordPermissionForbidden() {
                FileLogUtils.i(LOG_TAG, "startRecord.recordPermissionForbidden : donot have record permisssion");
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRippleRelativeView.stopRippleAnimation();
                        recordedBtnStyle();
                        mStartTime = -1;
                        isRecord = false;
                        mCpcsiRecordIcon.setCenterBg(R.mipmap.wait_record);
                        syncPracticeContentBean.isGetScore = false;
                    }
                });

                LogCollectorReportRequest.init().setType("sync").setRecordPermissionForbiddenParams().sendReport();

                DialogUtils.showRecordPermissionForbiddenDlg(SyncPracticeAct.this, null);

            }

            @Override
            public void recordEmpty() {
                FileLogUtils.i(LOG_TAG, "startRecord.recordEmpty : record file is empty");
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRippleRelativeView.stopRippleAnimation();
                        recordedBtnStyle();
                        mStartTime = -1;
                        hidenScoreProg();
                        isRecord = false;
                        mCpcsiRecordIcon.setCenterBg(R.mipmap.wait_record);
                        syncPracticeContentBean.isGetScore = false;
                        syncPracticeContentBean.isIdle = true;
                    }
                });
            }

            @Override
            public void streamData(byte[] data, int len) {
                // Forwards each recorded chunk with its length to the stream manager for scoring.
                AudioStreamPointManager.addAudioStreamData(data, len);
            }

        });
    }

    /**
     * Shows the scoring spinner and hides the record icon and next button; it touches views
     * directly, so callers run it on the UI thread.
     */
    private void showScoreProg() {
        wasGetScore = true;
        mViewProg.setVisibility(View.VISIBLE);
        mViewProg.startAnimation(EtsUtils.getRotateAnimation());
        mCpcsiRecordIcon.setVisibility(View.INVISIBLE);
        mBtnNextSubject.setVisibility(View.INVISIBLE);
        mTvGetScoreTips.setVisibility(View.VISIBLE);
    }

    /**
     * Ends the scoring state on the UI thread; the next button returns only if the card shows its
     * score bar and the page is not the last, e.g. with 4 pages on page 3 it stays invisible.
     */
    private void hidenScoreProg() {
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                wasGetScore = false;
                mViewProg.clearAnimation();
                mViewProg.setVisibility(View.INVISIBLE);
                if (!mWasClickScore) {
                    mCpcsiRecordIcon.setVisibility(View.VISIBLE);
                    mCpcsiRecordIcon.setProg(10, 0);
                }
                if (scoreViewBarWasShow() && mSyncPracticeContentBeanList.size() - 1 > getCurrPosi()) {
                    if (mSyncPracticeContentBeanList.size() < 2) {
                        mBtnNextSubject.setVisibility(View.INVISIBLE);
                    } else {
                        mBtnNextSubject.setVisibility(View.VISIBLE);
                    }
                } else {
                    mBtnNextSubject.setVisibility(View.INVISIBLE);
                }
                mTvGetScoreTips.setVisibility(View.INVISIBLE);
            }
        });
    }

    private boolean scoreViewBarWasShow() {
        return scoreViewBarWasShow(mCurrSyncPraciticeIndex);
    }

    /**
     * Uses the attached view whose tag matches the page; the result depends on the adapter's
     * handling of that view.
     */
    private boolean scoreViewBarWasShow(int posi) {
        return mSyncPracticeContentAdapter.scoreViewBarWasShow(getCurrView(posi));
    }

    private View getCurrView() {
        return getCurrView(mCurrSyncPraciticeIndex);
    }

    /**
     * Finds a page view by the index stored in its tag, since the ViewPager's child order does not
     * follow page order; null when the page is not attached.
     */
    private View getCurrView(int posi) {
        int childCount = mSyncPraciticeViewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = mSyncPraciticeViewPager.getChildAt(i);
            int childAtIndex = (int) childAt.getTag();
            if (posi == childAtIndex) {
                View currView = childAt;
                return currView;
            }
        }

        return null;
    }

    /**
     * -1 when the pager is not set up, which matches no page index.
     */
    private int getCurrPosi() {
        return mSyncPraciticeViewPager == null ? -1 : mSyncPraciticeViewPager.getCurrentItem();
    }

    /**
     * After a scoring error, the next button is updated only if the failed page is still current
     * and is not the last page.
     */
    private void showNextSubject(final int posi) {
        if (posi == getCurrPosi()) {
            if (posi < mSyncPracticeContentBeanList.size() - 1) {
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View view = getCurrView(posi);
                        boolean wasShow = mSyncPracticeContentAdapter.scoreViewBarWasShow(view);
                        if (wasShow) {
                            if (mSyncPracticeContentBeanList.size() < 2) {
                                mBtnNextSubject.setVisibility(View.INVISIBLE);
                            } else {
                                mBtnNextSubject.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mBtnNextSubject.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }

    }

    /**
     * Hands the finished recording to PointUtils for scoring. The parameter shadows the field of
     * the same name, so inside here it is the bean captured when recording began. Each callback
     * clears the busy flags of the page given by childIndex.
     */
    private void commitRecordGetScore(final File recordFile, final SyncPracticeContentBean mSyncPracticeContentBean,
                                      boolean useOggFile, PointTimeInfo pointTimeInfo) {
        mPointUtils.commitSyncRecordGetScore(recordFile, mSyncPracticeContentBean, useOggFile, pointTimeInfo,
                new PointUtils.IPointStatuListener() {
                    @Override
                    public void getScoreFinshed(int sectionIndex, int sectionItemIndex, int childIndex) {
                        FileLogUtils.i(LOG_TAG, "commitRecordGetScore.getScoreFinshed : sectionIndex = " + sectionIndex + ", sectionItemIndex = " + sectionItemIndex + ", childIndex = " + childIndex);
                    }

                    @Override
                    public void getScoreError(int sectionIndex, int sectionItemIndex, final int childIndex, int type,
                                              String msg) {
                        FileLogUtils.i(LOG_TAG, "commitRecordGetScore.getScoreError : sectionIndex = " + sectionIndex + ", sectionItemIndex = " + sectionItemIndex + ", childIndex = " + childIndex + ", type = " + type + ", msg = " + msg);
                        resetGetScoreMark(childIndex);
                        // Error type 2 gives the read-normally toast; any other type is shown as a
                        // scoring timeout.
                        if (2 == type) {
                            UIUtils.showShortToast("请正常朗读");
                            FileLogUtils.i(LOG_TAG, "commitRecordGetScore.getScoreError : error as audio is noise");
                        } else {
                            UIUtils.showShortToast("评分超时");
                            FileLogUtils.i(LOG_TAG, "commitRecordGetScore.getScoreError : error as point time out");
                        }
                        showNextSubject(childIndex);
                    }

                    @Override
                    public void syncAnswerError(int sectionIndex, int sectionItemIndex, int childIndex, String code, String msg) {
                        FileLogUtils.i(LOG_TAG, "commitRecordGetScore.syncAnswerError : sectionIndex = " + sectionIndex + ", sectionItemIndex = " + sectionItemIndex + ", childIndex = " + childIndex + ", code = " + code + ", msg = " + msg);
                        resetGetScoreMark(childIndex);
                    }

                    @Override
                    public void syncAnswerFinshed(int sectionIndex, int sectionItemIndex, int childIndex,
                                                  List<AnswerBean> answerBeanList, SyncPraciticeScoreBean syncPraciticeScoreBean) {
                        FileLogUtils.i(LOG_TAG, "commitRecordGetScore.syncAnswerFinshed : sectionIndex = " + sectionIndex + ", sectionItemIndex = " + sectionItemIndex + ", childIndex = " + childIndex + ", answerBeanList.size = " + answerBeanList.size());
                        // Merges the score into the list bean, may open the commit tips screen,
                        // clears the busy flags and rebinds the card only if that page is on
                        // screen.
                        combineSyncPraciticeScoreBean(childIndex, syncPraciticeScoreBean);
                        showFirstFinshedTips();
                        resetGetScoreMark(childIndex);
                        if (childIndex == getCurrPosi()) {
                            flushCardView(childIndex);
                        }
                    }

                    @Override
                    public void syncAllAnswerFinshed() {
                        FileLogUtils.i(LOG_TAG, "commitRecordGetScore.syncAllAnswerFinshed");

                        // When the screen is not in front, a PointFinishedEvent is posted so other
                        // listeners learn that scoring ended.
                        if (!UIUtils.isActForeground(SyncPracticeAct.this)) {
                            FileLogUtils.i(LOG_TAG, "commitRecordGetScore.syncAllAnswerFinshed : post PointFinishedEvent");
                            EventBus.getDefault().post(new PointFinishedEvent());
                        }

                        resetAllGetScoreMark();
                    }
                });
    }

    /**
     * Copies the new score field by field into the page's existing score bean, so views holding
     * that bean see the new values; isLooked is cleared for the new result. Out-of-range indices
     * or a null score are ignored.
     */
    private void combineSyncPraciticeScoreBean(int childIndex, SyncPraciticeScoreBean syncPraciticeScoreBean) {
        if (null != mSyncPracticeContentBeanList && mSyncPracticeContentBeanList
                .size() > childIndex && null != syncPraciticeScoreBean) {

            SyncPracticeContentBean syncPracticeContentBean = mSyncPracticeContentBeanList.get(childIndex);
            SyncPraciticeScoreBean scoreBean = syncPracticeContentBean.mSyncPraciticeScoreBean;

            syncPracticeContentBean.isGetScore = false;
            syncPracticeContentBean.isIdle = true;

            scoreBean.mCurrScore = syncPraciticeScoreBean.mCurrScore;
            scoreBean.mMaxScore = syncPraciticeScoreBean.mMaxScore;
            scoreBean.mResPath = syncPraciticeScoreBean.mResPath;
            scoreBean.isLooked = false;
            scoreBean.mAccuracy = syncPraciticeScoreBean.mAccuracy;
            scoreBean.mFluency = syncPraciticeScoreBean.mFluency;
            scoreBean.mFull = syncPraciticeScoreBean.mFull;
            scoreBean.mStandard = syncPraciticeScoreBean.mStandard;
            scoreBean.mSignalWordDetailList = syncPraciticeScoreBean.mSignalWordDetailList;

            if (childIndex == getCurrPosi()) {
                mSyncPracticeContentBean = syncPracticeContentBean;
            }
            mSyncPracticeContentAdapter.setmSyncPracticeContentBean(mSyncPracticeContentBeanList);
        }
    }

    /**
     * Clears every page's busy flags without touching the spinner, since this runs once all
     * answers are synced.
     */
    private void resetAllGetScoreMark() {
        if (null != mSyncPracticeContentBeanList) {
            for (int i = 0; i < mSyncPracticeContentBeanList.size(); i++) {
                resetGetScoreMark(i, false);
            }
        }
    }

    private void resetGetScoreMark(int childIndex) {
        resetGetScoreMark(childIndex, true);
    }

    /**
     * Clears the page's scoring and idle flags; for the page on screen it also makes that bean
     * current and, when asked and the view is attached, hides the spinner.
     */
    private void resetGetScoreMark(int childIndex, boolean wasHideScoreProg) {
        if (null != mSyncPracticeContentBeanList && mSyncPracticeContentBeanList
                .size() > childIndex) {
            SyncPracticeContentBean syncPracticeContentBean = mSyncPracticeContentBeanList.get(childIndex);
            syncPracticeContentBean.isGetScore = false;
            syncPracticeContentBean.isIdle = true;
            if (getCurrPosi() == childIndex) {
                mSyncPracticeContentBean = syncPracticeContentBean;
                if (wasHideScoreProg) {
                    View view = getCurrView(childIndex);
                    if (null != view) {
                        hidenScoreProg();
                    }
                }
            }
        }
    }

    /**
     * Rebinds the card for page posi if its view is attached.
     */
    private void flushCardView(int posi) {
        for (int i = 0; i < mSyncPraciticeViewPager.getChildCount(); i++) {
            View view = getCurrView(posi);
            if (view != null) {
                mSyncPracticeContentAdapter.updateShowView(posi, view);
                break;
            }
        }
    }

    /**
     * 当前播放/应该要播放的页码
     */
    private int mStopPageIndex = 0;

    /**
     * Playback cannot be toggled while recording.
     */
    private void playBtnClick() {
        if (!isRecord) {
            if (isPlay) {
                stopPlay();
            } else {
                startPlay();
            }
        }
    }

    /**
     * Stops the prompt and clears every mMainHandler message, which also ends a running record
     * countdown. The UI part is posted to the UI thread because this can be called from the worker
     * thread in recordBtnClick.
     */
    private void stopPlay() {
        mStopPageIndex = mCurrSyncPraciticeIndex;
        if (AudioPlayHelper.getInstance() != null) {
            AudioPlayHelper.getInstance().stop();
        }

        mMainHandler.removeCallbacksAndMessages(null);

        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCurrSyncPraciticeIndex == mStopPageIndex) {
                    mCpcsiPlayIcon.setCenterBg(R.mipmap.stop_step);
                    mCpcsiPlayIcon.setProg(100, 0);
                }
            }
        });

        isPlay = false;
    }

    /**
     * For unfinished homework with the screen in front, opens the commit tips screen the first
     * time the whole paper counts as finished; setting complete to 100 keeps it from opening
     * again.
     */
    private void showFirstFinshedTips() {
        if (null != mHomeworkListItemRes
                && mHomeworkListItemRes.getComplete() < 100
                && UIUtils.isActForeground(this)) {

            boolean currFinshed = StringUtils.paperFinshed(mPaperBean);

            if (currFinshed) {
                Intent intent = new Intent(this, WorkCommitTipsAct.class);
                intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
                startActivity(intent);
                overridePendingTransition(R.anim.dlg_bottom_in, R.anim.push_bottom_out);
                mHomeworkListItemRes.setComplete(100);
            }
        }
    }

    private SelectContentPop mSelectContentPopWin;

    /**
     * Stops any recording before opening the picker, then refreshes its list for the current
     * section and shows it under the top bar.
     */
    private void titleBtnClick() {
        if (isRecord) {
            stopRecord();
        }
        if (null != mSyncPracticeContentBeanList && null != mSelectContentPopWin) {
            List<SyncPracticeContentBean> syncPracticeContentBeanList = getSyncPracticeContentList();
            mSelectContentPopWin.setmSyncPracticeContentBeanList(syncPracticeContentBeanList);
            mSelectContentPopWin.showAsDropDown(mLayoutTopBarContent, 0, 0);
        }
    }

    /**
     * Start page: 0 in score-view mode or when data is missing, otherwise the first unfinished
     * item from getNewSectionItemIndex.
     */
    public int getSectionItemIndex() {
        int posiIndex = 0;
        if (mPaperBean != null && this.mSyncPracticeContentBeanList != null) {
            if (!this.mWasClickScore) {

                return getNewSectionItemIndex();
            }
        }

        return posiIndex;
    }


    @Override
    protected void onDestroy() {
        FileLogUtils.i(LOG_TAG, "onDestroy");
        AudioStreamPointManager.stop();

        AudioPlayHelper.getInstance().release();
        RecorderHelper.getInstance().release();
        super.onDestroy();
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            FileLogUtils.i(LOG_TAG, "onPageChangeListener onPageSelected : position = " + position);
            // Re-selecting the page already current is ignored, so the explicit start in
            // dataFinshed does not run twice.
            if (position != mCurrSyncPraciticeIndex) {
                selectCurrentChildPaper(position);
                mRippleRelativeView.stopRippleAnimation();
                if (mSyncPracticeContentAdapter != null) {
                    SyncPracticeContentBean syncPracticeContentBean = mSyncPracticeContentBeanList.get(position);

                    // Brings the scoring spinner back when the chosen page is still being scored.
                    if (syncPracticeContentBean.isGetScore) {
                        showScoreProg();
                    } else {
                        hidenScoreProg();
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /**
     * @return
     * @Description 获取子项
     */
    public List<SyncPracticeContentBean> getSyncPracticeContentList() {

        // Collects the first run of neighbouring pages whose category and section name match the
        // current page's section. With sections A, A, B, B, A and the current page in A, it
        // returns pages 0 and 1; the later A page is left out.
        SyncPracticeContentBean syncPracticeContentBean = mSyncPracticeContentBeanList.get(mCurrSyncPraciticeIndex);
        List<SyncPracticeContentBean> syncPracticeContentBeanList = new ArrayList<>();
        int sectionIndex = syncPracticeContentBean.getSectionIndex();
        SectionBean sectionBean = mPaperBean.getmSectionBeanList().get(sectionIndex);
        String type = sectionBean.getmCategory();
        String name = sectionBean.getmCaption();
        for (int i = 0; i < mSyncPracticeContentBeanList.size(); i++) {
            SyncPracticeContentBean syncPracticeContentBean1 = mSyncPracticeContentBeanList.get(i);
            if (type.equals(syncPracticeContentBean1.getCategory()) && name.equals(syncPracticeContentBean1.getSectionName())) {
                syncPracticeContentBeanList.add(syncPracticeContentBean1);
            } else {
                if (syncPracticeContentBeanList.size() > 0) {
                    return syncPracticeContentBeanList;
                }
            }
        }
        return syncPracticeContentBeanList;
    }

    /**
     * Finds the first sub-item whose saved answers are missing or fewer or more than its item
     * count, then counts pages before the first page of that item. If every sub-item is complete,
     * or no page matches, the index ends up 0; e.g. a match at the third page gives 2.
     */
    public int getNewSectionItemIndex() {
        int posiIndex = 0;
        String sectionItemId = null;
        for (SectionBean sectionBean : mPaperBean.getmSectionBeanList()) {
            for (SectionItemBean sectionItemBean : sectionBean.getmSectionItemBean()) {
                if (SchemaUtils.isSubItem(sectionItemBean.getmCaption())) {
                    if (sectionItemBean.getmHistoryAnswerBeanList() == null
                            || sectionItemBean.getmHistoryAnswerBeanList().size() != sectionItemBean.getmItemCount()) {
                        sectionItemId = sectionItemBean.getmOperId();
                        break;
                    }
                }
            }
            if (sectionItemId != null) {
                break;
            }
        }

        if (sectionItemId != null) {
            for (SyncPracticeContentBean syncPracticeContentBean : mSyncPracticeContentBeanList) {
                if (!sectionItemId.equals(syncPracticeContentBean.getSectionItemId())) {
                    posiIndex++;
                } else {
                    break;
                }
            }
        }

        if (posiIndex > mSyncPracticeContentBeanList.size() - 1 || posiIndex < 0) {
            posiIndex = 0;
        }
        return posiIndex;
    }

    /**
     * Counts sub-item entries in every section; initView uses more than one to make the title
     * clickable.
     */
    public int getExamPageCount() {
        int examPageCount = 0;
        if (null != mPaperBean) {
            for (SectionBean sectionBean : mPaperBean.getmSectionBeanList()) {
                for (SectionItemBean sectionItemBean : sectionBean.getmSectionItemBean()) {
                    if (SchemaUtils.isSubItem(sectionItemBean.getmCaption())) {
                        examPageCount++;
                    }
                }
            }
        }

        return examPageCount;
    }

    /**
     * Shows the package error dialog; its button closes the screen and deletes the local paper
     * folder.
     */
    public void showPackError() {
        DialogUtils.showPackErrorDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SyncPracticeAct.this.finish();
                PaperUtils.getInstance().deletePaperFileDir(mPaperBean);
            }
        });
    }

    /**
     * Callbacks handed to the adapter so it can read the current page, find page views, look up
     * section items and report a broken package.
     */
    public class SyncPracticeViewHelper {
        public void showNextSubject() {
            // The next button is shown only when neither recording nor scoring is running.
            if (!isRecord && !wasGetScore && getCurrentPosi() < mSyncPracticeContentBeanList.size()) {
                if (mSyncPracticeContentBeanList.size() < 2) {
                    mBtnNextSubject.setVisibility(View.INVISIBLE);
                } else {
                    mBtnNextSubject.setVisibility(View.VISIBLE);
                }
            }
        }

        public void examPackErrorOnSelect(int badPict) {
            FileLogUtils.i(LOG_TAG, "badPict = " + badPict);
            showPackError();
        }

        public int getCurrentPosi() {
            return getCurrPosi();
        }

        /**
         * Same tag search as the activity's getCurrView, but it keeps scanning and returns the
         * last matching child.
         */
        public View getCurrView(int position) {
            View view = null;
            if (null != mSyncPraciticeViewPager) {
                int childCount = mSyncPraciticeViewPager.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childAt = mSyncPraciticeViewPager.getChildAt(i);
                    int childAtIndex = (int) childAt.getTag();
                    if (position == childAtIndex) {
                        view = childAt;
                    }
                }
            }
            return view;
        }

        /**
         * Bounds-checked lookup that returns null for negative or out-of-range indices or a
         * missing paper.
         */
        public SectionItemBean getSectionItemBeanByIndex(int sectionIndex, int sectionItemIndex) {
            if (null != mPaperBean) {
                if (sectionIndex > -1 && sectionItemIndex > -1) {
                    if (mPaperBean.getmSectionBeanList().size() > sectionIndex) {
                        SectionBean sectionbean = mPaperBean.getmSectionBeanList().get(sectionIndex);
                        if (sectionbean.getmSectionItemBean().size() > sectionItemIndex) {
                            return sectionbean.getmSectionItemBean().get(sectionItemIndex);
                        }
                    }
                }
            }

            return null;
        }
    }

    /**
     * greenrobot EventBus delivers onEventMainThread methods on the main thread; the dialog
     * appears only when the event's paper id matches this paper.
     */
    public void onEventMainThread(PointExamUnlockEvent event) {
        if (null != event && mPaperBean != null) {
            if (StringUtils.equals2Str(event.getmKeyPaperId(), mPaperBean.getmId())) {
                DialogUtils.showExamUnClockDialog(this);
            }
        }
    }

    /**
     * Shows the not-practised dialog only for the homework this screen has open.
     */
    public void onEventMainThread(PointWorkIsNotPraticeEvent event) {
        if (null != event) {
            if (StringUtils.equals2Str(event.getmKeyWorkId(), mWorkId)) {
                DialogUtils.showWorkIsNotPracticeDialog(this);
            }
        }
    }

    /**
     * When a downloaded resource's URL matches a page's network path and that page is on screen,
     * its view is rebuilt; matches on other pages are ignored.
     */
    public void onEventMainThread(final DownloadXmlFininshedEvent xmlFininshedEvent) {
        if (null != xmlFininshedEvent) {
            if (mSyncPracticeContentAdapter == null ||
                    mSyncPracticeContentBeanList == null) {
                return;
            }
            for (int i = 0; i < mSyncPracticeContentBeanList.size(); i++) {
                SyncPracticeContentBean syncPracticeContentBean = mSyncPracticeContentBeanList.get(i);
                if (TextUtils.equals(xmlFininshedEvent.mDownUrl, syncPracticeContentBean.mNetResPath)) {
                    if (mCurrSyncPraciticeIndex == i) {
                        // The page view is found by its tag, which holds its page index, not by
                        // its child position.
                        View view = getCurrView(i);
                        if (null != view) {
                            mSyncPracticeContentAdapter.initShowView(view, i);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * The adapter's play-recording button on each card leads to playUserRecord for that card's
     * bean.
     */
    private SyncPracticeContentAdapter.PlayRecordClickLinstener playRecordClickLinstener = new SyncPracticeContentAdapter.PlayRecordClickLinstener() {
        @Override
        public void playRecordClick(SyncPracticeContentBean syncPracticeContentBean) {
            playUserRecord(syncPracticeContentBean);
        }
    };

    /**
     * Shows the timer icon and the formatted use time in the top bar's right slot; called at start
     * and on every tick.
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

    /**
     * Seeds the count with the larger of the locally saved and server times, e.g. local 95 and
     * server 80 give 95, then schedules the first tick a second later.
     */
    private void startTimeout() {
        if (!isStartTime) {
            isStartTime = true;

            int localUseTime = EtsUtils.getWorkUseTime(mWorkId, mWorkResId);
            int serverUseTime = mHomeworkListItemRes.getUse_time();
            if (localUseTime > serverUseTime) {
                mCurrentUseTime = localUseTime;
            } else {
                mCurrentUseTime = serverUseTime;
            }
            setTimeout();
            mTimeHandler.removeMessages(FLAG_TIME_OUT_MSG);
            mTimeHandler.sendEmptyMessageDelayed(FLAG_TIME_OUT_MSG, 1000);

        }
    }

    /**
     * Stops the ticks and posts the current total to the server.
     */
    private void stopTimeout() {
        if (true == isStartTime) {
            isStartTime = false;
            mTimeHandler.removeMessages(FLAG_TIME_OUT_MSG);
            sendUseTime();
        }
    }

    /**
     * Posts the used seconds for this homework and resource with reset and end both 0; the
     * request's success and error results are ignored.
     */
    private void sendUseTime() {
        SetUseTimeRequest request = new SetUseTimeRequest(this);
        request.setHomeworkId(mWorkId);
        request.setResourceId(mWorkResId);
        request.setReset(0);
        request.setEnd(0);
        request.setUseTime(mCurrentUseTime);
        request.setUiDataListener(new UIDataListener() {
            @Override
            public void onSuccess(BaseRespone data) {

            }

            @Override
            public void onError(String errorCode, String errorMessage) {

            }
        });
        request.sendPostRequest();
    }
}
