/*
 * Runs a phonics test with one question per pager page. The user plays the question audio and
 * records an answer, and the recording is scored. The next page is then shown, or the trophy
 * screen is opened once the whole paper is done. The paper, ids and course type come from either a
 * homework item or a mock bean in the intent. The stream scoring manager is started in onCreate
 * and stopped in onDestroy. While recording, a score pack describing the question is sent to that
 * manager, followed by the audio bytes. When recording ends, the file is submitted through
 * PointUtils and the result is written back onto the question's content bean. The isRecord flag is
 * shared by the record button, playback, the pager adapter and the stop timer.
 */
package com.zaltator.secondary.ui.learn.phonogram;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.BasePhonogramExamAdapter;
import com.zaltator.secondary.listener.OnSyncAnswerListener;
import com.zaltator.secondary.logic.AudioPlayHelper;
import com.zaltator.secondary.logic.AudioStreamPointManager;
import com.zaltator.secondary.logic.RecorderHelper;
import com.zaltator.secondary.model.audiostream.AudioStreamScorePack;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.bean.SyncPraciticeScoreBean;
import com.zaltator.secondary.model.bean.SyncPracticeContentBean;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.report.PointTimeInfo;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.EtsConstant;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.PointUtils;
import com.zaltator.secondary.utils.RecordUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CircleProgressCenterStatuImg;

import java.io.File;
import java.util.List;

/**
 * 自然拼读闯关：逐题播放、录音、评分，全部完成后进入奖杯页
 */
public class PhonogramExamAct extends BaseActivity implements BasePhonogramExamAdapter.IViewHelper {

    /**
     * The what code of the delayed message posted on mMainHandler when a recording starts;
     * dispatcherMsg turns it into stopRecord.
     */
    private static final int STOP_RECORD_WHAT = 1;

    private SetMockBean mSetMockBean;
    private HomeworkListItemRes mHomeworkListItemRes;
    /**
     * Defaults to the study entry type; here it is only logged.
     */
    private int mJumpType;
    private String mWorkId = "";
    private String mWorkResId = "";
    private String mEngineArea = "";
    private String mCourseType = "";

    private PaperBean mPaperBean;
    private PointUtils mPointUtils;
    private List<SyncPracticeContentBean> mContentList;
    private BasePhonogramExamAdapter mAdapter;

    private ViewPager mViewPager;
    private TextView mTvProgress;
    private CircleProgressCenterStatuImg mRecordView;
    private boolean isRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_phonogram_exam);
        Intent intent = getIntent();
        mSetMockBean = (SetMockBean) intent.getSerializableExtra("key_set_mock_bean");
        mHomeworkListItemRes = (HomeworkListItemRes) intent.getSerializableExtra("key_homework_item_bean");
        mJumpType = intent.getIntExtra(EtsConstant.KEY_JUMP_PHONOEXAM_TYPE, EtsConstant.KEY_JUMPPHONOEXAM_FORM_STUDY);
        // A homework item takes precedence over a mock bean; with neither, the ids stay empty
        // strings. Only the homework path sets mWorkId.
        if (mHomeworkListItemRes != null) {
            mWorkId = mHomeworkListItemRes.getId();
            mWorkResId = mHomeworkListItemRes.getResource_id();
            mEngineArea = mHomeworkListItemRes.getEngine_area();
            mCourseType = mHomeworkListItemRes.getmCourseType();
        } else if (mSetMockBean != null) {
            mWorkResId = mSetMockBean.getResId() + "";
            mEngineArea = mSetMockBean.getEngineArea();
            mCourseType = mSetMockBean.getmCourseType();
        }
        mPaperBean = PaperUtils.getInstance().getLocalPaperBean(mSetMockBean, mHomeworkListItemRes, mCourseType);
        FileLogUtils.i(LOG_TAG, "jumpType = " + mJumpType + ", paper = " + (mPaperBean == null ? null : mPaperBean.getmId()));
        // Without a local paper there is nothing to show, so the screen closes before any view or
        // scoring setup.
        if (mPaperBean == null) {
            finish();
            return;
        }
        // The views must exist before showContent, which sets the pager adapter and the progress
        // text.
        initView();
        mPointUtils = new PointUtils(mPaperBean, this, mWorkId, mCourseType, mWorkResId, mEngineArea);
        EtsUtils.setExamResArea(mWorkResId, mEngineArea);
        // Started before any recording can send stream data, and stopped in onDestroy.
        AudioStreamPointManager.start(mPointUtils);
        // The default of -1 counts as out of range in showContent, which then computes a start
        // page instead.
        showContent(intent.getIntExtra("key_start_index", -1));
        // Once saved answers are synced, the current page is redrawn so it shows them; on failure
        // nothing changes.
        OnSyncAnswerListener syncAnswerListener = new OnSyncAnswerListener() {
            @Override
            public void onResult(boolean isOk) {
                if (isOk && mAdapter != null) {
                    mAdapter.reLoadHtml(mViewPager.getCurrentItem());
                }
            }
        };
        // Homework answers and study answers are synced through different PointUtils calls.
        if (mHomeworkListItemRes != null) {
            mPointUtils.syncServerWorkAnswer(this, mWorkId, syncAnswerListener, false, mCourseType);
        } else {
            mPointUtils.syncServcerAnswer(syncAnswerListener, this, mCourseType);
        }
    }

    private void initView() {
        initTopBarView("", getString(R.string.phonogram_exam_title), "");
        mViewPager = (ViewPager) findViewById(R.id.vp_phonogram_exam);
        mTvProgress = (TextView) findViewById(R.id.tv_phonogram_exam_progress);
        mRecordView = (CircleProgressCenterStatuImg) findViewById(R.id.cpcs_phonogram_exam_record);
        mRecordView.setCenterBg(R.mipmap.recording);
        // One button toggles: it stops a running recording or starts a new one.
        mRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecord) {
                    stopRecord();
                } else {
                    startRecord();
                }
            }
        });
        findViewById(R.id.iv_phonogram_exam_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playCurrent();
            }
        });
        findViewById(R.id.btn_phonogram_exam_trophy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTrophy();
            }
        });
        // Changing page stops playback and refreshes the counter; a running recording is left to
        // its timer or to the button.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                stopPlay();
                showProgress();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void showContent(int startIndex) {
        mContentList = PaperUtils.getInstance().getSyncData(mPaperBean);
        // An empty or unreadable pack is treated as broken: its local folder is deleted and the
        // screen closes.
        if (mContentList == null || mContentList.isEmpty()) {
            PaperUtils.getInstance().deletePaperFileDir(mPaperBean);
            UIUtils.showShortToast(getString(R.string.phonogram_pack_error));
            finish();
            return;
        }
        mAdapter = new BasePhonogramExamAdapter(mContentList, this, this, mPaperBean.getmId());
        mViewPager.setAdapter(mAdapter);
        // Example: with 5 questions, a requested index of 7 or -1 is replaced by
        // EtsUtils.getPhonogramStartIndex, while 3 is used as is.
        if (startIndex < 0 || startIndex >= mContentList.size()) {
            startIndex = EtsUtils.getPhonogramStartIndex(mContentList, mPaperBean);
        }
        mViewPager.setCurrentItem(startIndex);
        showProgress();
    }

    private void showProgress() {
        // The counter is one-based: page 0 of 10 shows 1/10.
        mTvProgress.setText((mViewPager.getCurrentItem() + 1) + "/" + mContentList.size());
    }

    private SyncPracticeContentBean getCurrContent() {
        return mContentList.get(mViewPager.getCurrentItem());
    }

    private void playCurrent() {
        if (isRecord) {
            return;
        }
        // Ignored while recording; a missing audio file plays nothing and shows no message.
        File audioFile = new File(getCurrContent().getAudioAbsolutePath());
        if (audioFile.exists()) {
            AudioPlayHelper.getInstance().play(audioFile);
        }
    }

    private void startRecord() {
        stopPlay();
        // The question and page are captured now, so the score lands on the question that was
        // recorded even if the user has paged away by the time scoring finishes.
        final SyncPracticeContentBean contentBean = getCurrContent();
        final int position = mViewPager.getCurrentItem();
        // Set before the recorder starts, so a second tap is taken as stop.
        isRecord = true;
        String recordName = StringUtils.getNewRecordName(contentBean.getRecord(), mPaperBean.getmId());
        File wavFile = new File(SystemConstant.APP_BASE_USER_DIR, "/record/" + recordName + ".wav");
        if (!wavFile.getParentFile().exists()) {
            wavFile.getParentFile().mkdirs();
        }
        mRecordView.setCenterBg(R.mipmap.icon_recording);
        SectionItemBean sectionItemBean = getSectionItemBean(contentBean.getSectionIndex(), contentBean.getSectionItemIndex());
        AudioStreamScorePack pack = new AudioStreamScorePack();
        pack.markText = sectionItemBean.getPointTxt();
        pack.questId = sectionItemBean.getmOperId();
        pack.category = sectionItemBean.getCategory();
        pack.region = sectionItemBean.getRegion();
        // Items of the new structure send "0" as the paper id instead of their own.
        pack.paperId = sectionItemBean.isNewStruct() ? "0" : sectionItemBean.getPaperId();
        AudioStreamPointManager.setResId(mWorkResId, mEngineArea);
        // The score pack goes out before any audio bytes, which streamData then appends.
        AudioStreamPointManager.sendAudioStreamScorePack(pack);
        RecorderHelper.getInstance().startRecord(wavFile, new RecordUtils.RecordListener() {
            @Override
            public void recording(long millisecond, int mVolume) {
            }

            @Override
            public void finshRecord(File destFile, String oggFilePath, PointTimeInfo pointTimeInfo) {
                // Whether the ogg file is used for scoring depends on the ogg path being non-null.
                commitGetScore(destFile, contentBean, position, oggFilePath != null, pointTimeInfo);
            }

            @Override
            public void stopRecord(File destFile) {
                // Marks the end of the stream and flags the question as awaiting a score until a
                // result callback clears it.
                AudioStreamPointManager.addEndAudioStreamData();
                contentBean.isGetScore = true;
            }

            // The auto-stop delay is the question's play time in seconds, at least one: a play
            // time of 0 gives 1000 ms, and 5 gives 5000 ms.
            @Override
            public void startRecord(File destFile) {
                // 录音时长到题目规定时间自动停止
                mMainHandler.sendEmptyMessageDelayed(STOP_RECORD_WHAT, Math.max(contentBean.getPlaytime(), 1) * 1000L);
            }

            @Override
            public void recordError() {
                // Any failure only restores the button; no score is requested.
                resetRecordView();
            }

            @Override
            public void recordPermissionForbidden() {
                resetRecordView();
            }

            @Override
            public void recordEmpty() {
                resetRecordView();
            }

            @Override
            public void streamData(byte[] data, int len) {
                AudioStreamPointManager.addAudioStreamData(data, len);
            }
        });
    }

    private void stopRecord() {
        // The pending auto-stop is cancelled first, so an old timer cannot end a later recording.
        mMainHandler.removeMessages(STOP_RECORD_WHAT);
        if (isRecord) {
            RecorderHelper.getInstance().stopRecord();
        }
        // Runs even when not recording, so the button is restored on every call.
        resetRecordView();
    }

    private void resetRecordView() {
        // Posted to the UI thread so that recorder callbacks can call it; isRecord stays true
        // until the runnable runs.
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                isRecord = false;
                mRecordView.setCenterBg(R.mipmap.recording);
            }
        });
    }

    private void commitGetScore(File recordFile, final SyncPracticeContentBean contentBean, final int position,
                                boolean useOggFile, PointTimeInfo pointTimeInfo) {
        mPointUtils.commitSyncRecordGetScore(recordFile, contentBean, useOggFile, pointTimeInfo,
                new PointUtils.IPointStatuListener() {
                    @Override
                    public void syncAnswerFinshed(int sectionIndex, int sectionItemIndex, int childIndex,
                                                  List<AnswerBean> answerBeanList, SyncPraciticeScoreBean scoreBean) {
                        // The awaiting-score flag set when recording stopped is cleared here and
                        // in both error callbacks.
                        contentBean.isGetScore = false;
                        contentBean.mSyncPraciticeScoreBean = scoreBean;
                        UIUtils.runUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.reLoadHtml(position);
                                // A finished paper goes to the trophy screen. Otherwise the pager
                                // advances only if the user is still on the scored page, so a user
                                // who has moved on is not moved again.
                                if (EtsUtils.isPhonogramFinished(mPaperBean)) {
                                    openTrophy();
                                } else if (position == mViewPager.getCurrentItem()) {
                                    showNextSubject();
                                }
                            }
                        });
                    }

                    @Override
                    public void syncAnswerError(int sectionIndex, int sectionItemIndex, int childIndex, String code, String msg) {
                        contentBean.isGetScore = false;
                    }

                    @Override
                    public void getScoreFinshed(int sectionIndex, int sectionItemIndex, int childIndex) {
                    }

                    @Override
                    public void getScoreError(int sectionIndex, int sectionItemIndex, int childIndex, int type, String msg) {
                        contentBean.isGetScore = false;
                        // Type 2 asks the user to read normally; any other type reports a scoring
                        // timeout.
                        UIUtils.showShortToast(2 == type ? "请正常朗读" : "评分超时");
                    }

                    @Override
                    public void syncAllAnswerFinshed() {
                    }
                });
    }

    private void openTrophy() {
        Intent intent = new Intent(this, PhonogramTrophyAct.class);
        intent.putExtra("key_set_mock_bean", mSetMockBean);
        intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
        // The trophy screen is told whether the test came from homework or from study, judged by
        // the homework item alone.
        intent.putExtra(EtsConstant.KEY_JUMPTYOPHY_TYPE, mHomeworkListItemRes != null
                ? EtsConstant.KEY_JUMPTYOPHY_FORM_WORK : EtsConstant.KEY_JUMPTYOPHY_FORM_STUDY);
        startActivity(intent);
        // This screen closes, so back from the trophy screen does not return to the test.
        finish();
    }

    @Override
    public void back() {
        // 闯关未完成时，确认后再退出
        if (EtsUtils.isPhonogramFinished(mPaperBean)) {
            super.back();
            return;
        }
        // The qualified super call leaves without going through this override again, so confirming
        // does not reopen the dialog.
        DialogUtils.showPhonogramExamUnFinished(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhonogramExamAct.super.back();
            }
        });
    }

    @Override
    protected void dispatcherMsg(Message msg) {
        if (msg.what == STOP_RECORD_WHAT) {
            stopRecord();
        }
    }

    @Override
    public List<AnswerBean> getAnswerList(int sectionIndex, int sectionItemIndex) {
        // Both lookups index straight into the paper's sections; an index out of range throws.
        return getSectionItemBean(sectionIndex, sectionItemIndex).getmHistoryAnswerBeanList();
    }

    @Override
    public SectionItemBean getSectionItemBean(int sectionIndex, int sectionItemIndex) {
        return mPaperBean.getmSectionBeanList().get(sectionIndex).getmSectionItemBean().get(sectionItemIndex);
    }

    @Override
    public void stopPlay() {
        AudioPlayHelper.getInstance().stop();
    }

    @Override
    public boolean isRecord() {
        return isRecord;
    }

    @Override
    public void showNextSubject() {
        // On the last page nothing happens.
        int next = mViewPager.getCurrentItem() + 1;
        if (next < mContentList.size()) {
            mViewPager.setCurrentItem(next);
        }
    }

    @Override
    public View getViewByPosi(int position) {
        // Finds the view whose tag equals the boxed position; returns null when no such view is
        // found.
        return mViewPager.findViewWithTag(position);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopPlay();
        // Leaving the screen ends playback and any recording, and stopRecord also cancels the
        // auto-stop timer.
        if (isRecord) {
            stopRecord();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the start in onCreate.
        AudioStreamPointManager.stop();
    }
}
