/*
 * Shows the detail screen for one homework or competition item received through the intent. It
 * first makes sure the item's content is on the device: it either checks the shared common files
 * or downloads the item's zip or struct files. It then fills the left panel (title, type badge,
 * deadline, remark, time limit), the right panel (progress ring or score), the ranking strip, the
 * list of parts and the start button label. Read-write items go through a network chain
 * (structure, composition upload, answer upload, progress fetch) that ends by posting
 * FLAG_LOAD_RW_WORK_FINISH to the main handler. Practice-simulation items parse a local paper and
 * sync server answers. Each exam or answer screen is started with request code 301, so this screen
 * closes when that screen returns.
 */
package com.zaltator.secondary.ui.learn.work;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.CourseDownloadAdapter;
import com.zaltator.secondary.cache.EcardCacheData;
import com.zaltator.secondary.listener.CourseDownloadListener;
import com.zaltator.secondary.listener.OnCommonDownloadListener;
import com.zaltator.secondary.listener.OnSyncAnswerListener;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.logic.CourseDownloadHelper;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.DialoguePaperBean;
import com.zaltator.secondary.model.bean.MistakeEntityBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.PointRankListInfoBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.event.SyncClearScoreEvent;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.model.event.TimeDownEvent;
import com.zaltator.secondary.request.baserequest.OkHttpClientHelper;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.composition.CompositionSaveDraftRequest;
import com.zaltator.secondary.request.downloadfile.DownloadFileHelper;
import com.zaltator.secondary.request.homework.HomeworkInfoRequest;
import com.zaltator.secondary.request.homework.HomeworkInfoRes;
import com.zaltator.secondary.request.homework.HomeworkInfoRwRequest;
import com.zaltator.secondary.request.homework.HomeworkInfoRwRes;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.homework.HomeworkStructRequest;
import com.zaltator.secondary.request.homework.HomeworkStructRes;
import com.zaltator.secondary.request.homework.struct.WorkCombinationBean;
import com.zaltator.secondary.request.mistake.MistakeCheckRequest;
import com.zaltator.secondary.request.mistake.MistakeCheckRes;
import com.zaltator.secondary.request.point.PointRequestHelper;
import com.zaltator.secondary.request.point.SetResetScoreRequet;
import com.zaltator.secondary.request.readwrite.ReadWriteSyncAnswerBean;
import com.zaltator.secondary.request.readwrite.ReadWriteSyncAnswerRequest;
import com.zaltator.secondary.request.readwrite.ReadWriteSyncAnswerRes;
import com.zaltator.secondary.request.report.LogCollectorReportRequest;
import com.zaltator.secondary.request.resource.SetMockStructBean;
import com.zaltator.secondary.request.resource.SetMockStructItemBean;
import com.zaltator.secondary.ui.ecard.EcardListAct;
import com.zaltator.secondary.ui.learn.bookrepeat.BookRepeatExamAct;
import com.zaltator.secondary.ui.learn.bookrepeat.BookRepeatScoreDetailAct;
import com.zaltator.secondary.ui.learn.booksync.BookSyncAct;
import com.zaltator.secondary.ui.learn.composition.CompositionAct;
import com.zaltator.secondary.ui.learn.composition.CompositionScoreDetailAct;
import com.zaltator.secondary.ui.learn.phonogram.PhonogramExamAct;
import com.zaltator.secondary.ui.learn.phonogram.PhonogramTrophyAct;
import com.zaltator.secondary.ui.learn.practiceexam.PracticeExamAct;
import com.zaltator.secondary.ui.learn.practiceexam.PracticeExamAnswerAct;
import com.zaltator.secondary.ui.learn.practiceexam.PracticeExamHistoryScoreAct;
import com.zaltator.secondary.ui.learn.practiceexam.PracticeExamWaitScoreAct;
import com.zaltator.secondary.ui.learn.readwrite.ReadWriteAnswerAct;
import com.zaltator.secondary.ui.learn.readwrite.ReadWriteExamAct;
import com.zaltator.secondary.ui.learn.syncpractice.SyncPracticeAct;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.ui.main.MainTabAct;
import com.zaltator.secondary.utils.DateUtils;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.DownloadCommonUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.ExamFileUtils;
import com.zaltator.secondary.utils.FileConstantUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.PointUtils;
import com.zaltator.secondary.utils.RwUtils;
import com.zaltator.secondary.utils.SchemaUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CircleImageView;
import com.zaltator.secondary.widget.CircleProgressView;
import com.zaltator.secondary.widget.RatingbarView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业详情
 */

public class WorkDetailAct extends BaseActivity {
    /**
     * Panel shown instead of the content when the item's resource files are not on the device,
     * offering a retry that downloads them again.
     */
    private LinearLayout mLayoutDownloadFail;
    /**
     * Item passed in by the caller; every panel, button and request reads from it. When it is
     * null, onCreate finishes the screen before any view is touched.
     */
    private HomeworkListItemRes mHomeworkListItemRes = null;
    private RelativeLayout mLayoutContent;
    private FrameLayout mLayoutRankingPanel;
    private FrameLayout mLayoutRightPanel;
    private RelativeLayout mLayoutRankingContent;
    private RelativeLayout mLayoutHasScore;
    private RelativeLayout mLayoutNoScore;
    private LinearLayout mLayoutOffline;
    private CircleImageView mCivTeacherAvatar;
    /**
     * Ring showing mComplete out of 100; its colour marks the expired or pending state set by
     * dealRightPanelView.
     */
    private CircleProgressView mCpvWorkProgress;
    /**
     * Rating bar showing the item's average point out of 100 when the item is in the finished
     * list.
     */
    private RatingbarView mRbvProg;

    private ImageView mIvWorkGrayLock;
    private ImageView mIvWorkWhiteLock;
    private TextView mTvPractice;
    private TextView mTvRePractice;
    private TextView mTvScore;

    private TextView mTvTitleName;
    private TextView mTvExamType;
    private TextView mTvWorkType;
    private TextView mTvWorkTime;
    private TextView mTvProgress;
    private TextView mTvWorkRemark;
    private TextView mTvTimeLimit;

    private TextView mTvExamTotalPart;
    private TextView mTvExamTotalScore;
    private LinearLayout mLayoutPart;
    private RelativeLayout mLayoutStart;
    private RelativeLayout mLayoutRestart;

    /**
     * Course type string read from the item. Almost every branch in this screen (loading, part
     * list, score, routing) switches on it through the StringUtils type checks.
     */
    private String mCourseType;
    /**
     * Completion percentage, normally 0 to 100. It starts from the item and is replaced by server
     * progress, answer syncs and events; it drives the ring, the progress text and the start
     * button label.
     */
    private int mComplete;

    private TextView mTvAfterComplete;
    private LinearLayout mLayoutTop3;
    private TextView mTvStatus;
    private TextView mTvRetry;
    private CircleImageView mCivRank1;
    private CircleImageView mCivRank2;
    private CircleImageView mCivRank3;
    private TextView mTvRank;
    /**
     * Set by showNoRankView. Later successful rank responses check it and then keep the
     * placeholder, so one failed rank request keeps the strip in its no-rank state; nothing in
     * this screen sets it back to false.
     */
    private boolean isGetRankFail;

    /**
     * Read-write structure: first taken from the local cache, then replaced by server data or a
     * TimeDownEvent. After every change it is written back to the cache as JSON.
     */
    private HomeworkStructRes mHomeworkStructRes;
    /**
     * Handler message codes read by dispatcherMsg; the two values must stay distinct.
     */
    private static final int FLAG_LOAD_NET_PAPER_DATA_FINSHED = 17;
    public static final int FLAG_LOAD_RW_WORK_FINISH = 16;

    /**
     * Parsed paper, loaded only for practice-simulation items in initData. It stays null for every
     * other course type.
     */
    private PaperBean mPaperBean;
    /**
     * Section and sub-item where a simulation exam resumes; both are set by getStartSectionIndex
     * and reset to zero by restartExam.
     */
    private int mStartSectionIndex; // 开始部分,0基础
    private int mStartSectionItemIndex; // 开始小题,0基础
    private MistakeEntityBean mMistakeEntityBean;
    /**
     * True when getStartSectionIndex found every sub-item fully answered; toPractice then offers a
     * restart instead of resuming.
     */
    private boolean mWasFinished; // 是否做完

    /**
     * Unzip directory for the item, built as the cache unzip root plus the exam file name;
     * getLsWorkStructInfo deletes it when the paper cannot be parsed.
     */
    private String mBaseDir;
    private String mWorkId;
    private String mWorkResId;
    private String mZipUrl;
    private String mExamFileName;

    /**
     * Seconds already spent on a read-write item: the larger of the server value and the locally
     * stored value, kept in step with the item and local storage.
     */
    private int mCurrentUseTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_work_detail);
        // The item must be read before the null check below; all later steps assume it is present.
        initIntent();
        if (null == mHomeworkListItemRes) {
            FileLogUtils.i(LOG_TAG, "mHomeworkListItemRes == null");
            finish();
            return;
        }
        // Views are bound before any download starts, because download callbacks write to the
        // loading tip and then call initData.
        initView();
        // With no network, only the load-fail view is shown; tapping it runs reLoading, which
        // retries startDownload once a connection exists.
        if (NetworkUtils.isNetworkConnected()) {
            startDownload();
        } else {
            FileLogUtils.i(LOG_TAG, "No network connected, show fail view.");
            showDuckLoadFailView();
        }
    }

    private void initIntent() {
        // Reads the serialized item; if it is absent every field below keeps its default and
        // onCreate closes the screen.
        mHomeworkListItemRes = (HomeworkListItemRes) getIntent().getSerializableExtra("key_homework_item_bean");
        mComplete = 0;
        if (mHomeworkListItemRes != null) {
            // Copies the identifiers and paths used by downloads, cache keys and requests, so
            // later code does not have to go back to the item for them.
            mComplete = mHomeworkListItemRes.getComplete();

            mWorkId = mHomeworkListItemRes.getId();
            mWorkResId = mHomeworkListItemRes.getResource_id();

            mCourseType = mHomeworkListItemRes.getmCourseType();
            mExamFileName = mHomeworkListItemRes.getFileName();
            // The unzip path is a plain concatenation, so it depends on the file name given by the
            // item.
            mBaseDir = FileConstantUtils.getCacheUnZipDir() + mExamFileName;
            mZipUrl = mHomeworkListItemRes.getZip_url();
        }
    }

    /**
     * 区分比赛和练习 添加topbar
     */
    private void initView() {
        // The top bar title depends only on whether the item is a competition or an ordinary
        // practice.
        String title = "练习详情";
        if (mHomeworkListItemRes.isCompetition()) {
            title = "比赛详情";
        }
        initTopBarView("", title, "");

        // Load and load-fail views come from the base activity; they overlay the content while
        // files download or requests run.
        initDuckFailView();
        initDuckLoadView();
        setTopBarGreenBg();

        mLayoutContent = (RelativeLayout) findViewById(R.id.layout_content);
        mLayoutRankingPanel = (FrameLayout) findViewById(R.id.layout_work_ranking_bg);
        mLayoutRightPanel = (FrameLayout) findViewById(R.id.layout_right_panel);

        mLayoutHasScore = (RelativeLayout) findViewById(R.id.layout_has_score);
        mLayoutRankingContent = (RelativeLayout) findViewById(R.id.layout_rank_content);

        mLayoutNoScore = (RelativeLayout) findViewById(R.id.layout_no_score);
        mLayoutOffline = (LinearLayout) findViewById(R.id.layout_work_offline);
        mLayoutPart = (LinearLayout) findViewById(R.id.layout_part);
        mLayoutDownloadFail = (LinearLayout) findViewById(R.id.layout_download_fail);

        mLayoutTop3 = (LinearLayout) findViewById(R.id.layout_top3_rank);
        mLayoutStart = (RelativeLayout) findViewById(R.id.layout_start);
        mLayoutRestart = (RelativeLayout) findViewById(R.id.layout_restart);
        mCivTeacherAvatar = (CircleImageView) findViewById(R.id.civ_teacher_avatar);
        mCpvWorkProgress = (CircleProgressView) findViewById(R.id.cpv_work_progress);
        mRbvProg = (RatingbarView) findViewById(R.id.rbv_score_prog);

        mIvWorkWhiteLock = (ImageView) findViewById(R.id.iv_work_white_lock);
        mIvWorkGrayLock = (ImageView) findViewById(R.id.iv_work_gray_lock);
        mTvPractice = (TextView) findViewById(R.id.tv_practice);
        mTvRePractice = (TextView) findViewById(R.id.tv_re_practice);
        mTvScore = (TextView) findViewById(R.id.tv_score);
        mTvTitleName = (TextView) findViewById(R.id.tv_exam_worktitle);
        mTvExamType = (TextView) findViewById(R.id.tv_exam_typename);
        mTvWorkType = (TextView) findViewById(R.id.tv_exam_worktype);
        mTvWorkTime = (TextView) findViewById(R.id.tv_exam_worktime);
        mTvProgress = (TextView) findViewById(R.id.tv_progress);

        mTvWorkRemark = (TextView) findViewById(R.id.tv_exam_workremark);
        mTvTimeLimit = (TextView) findViewById(R.id.tv_exam_time_limit);
        mTvExamTotalPart = (TextView) findViewById(R.id.tv_exam_totalpart);
        mTvExamTotalScore = (TextView) findViewById(R.id.tv_exam_totalscore);
        mTvAfterComplete = (TextView) findViewById(R.id.tv_after_complete);
        mTvStatus = (TextView) findViewById(R.id.tv_status);
        mTvRetry = (TextView) findViewById(R.id.tv_retry);
        mTvRank = (TextView) findViewById(R.id.tv_ranking);
        mCivRank1 = (CircleImageView) findViewById(R.id.civ_rank_1);
        mCivRank2 = (CircleImageView) findViewById(R.id.civ_rank_2);
        mCivRank3 = (CircleImageView) findViewById(R.id.civ_rank_3);

        // Progress ring style: rounded ends and equal 10dp widths for the track and the filled
        // arc.
        mCpvWorkProgress.setStrokeCap(Paint.Cap.ROUND);
        mCpvWorkProgress.setmUnProgWidth(DisplayUtils.dp2Px(10));
        mCpvWorkProgress.setmProgWidth(DisplayUtils.dp2Px(10));
        mCpvWorkProgress.setmUnProgColor(ContextCompat.getColor(this, R.color.color_unprog));

        // Listeners are attached last, because clickAction touches views that are only assigned
        // above.
        clickAction();
    }

    /**
     * 加载本地数据并刷新界面
     */
    private void initData() {
        // 检查文件是否存在
        if (StringUtils.isComposition(mCourseType) || StringUtils.isReadWrite(mCourseType) || StringUtils.isRwSimulation(mCourseType)
                || mHomeworkListItemRes.isFileExists()) {
            //预加载题目到本地
            if (StringUtils.isPracticeSimulation(mCourseType)) {
                // Practice simulation needs the paper parsed from the unzipped files; an empty
                // paper closes the screen, because there is nothing to start or review.
                mPaperBean = PaperUtils.getInstance().getLocalPaperBean(null, mHomeworkListItemRes, mCourseType);
                //如果考试题库不存在不允许进入
                if (PaperUtils.getInstance().isEmptyPaperBean(mPaperBean, null, mHomeworkListItemRes)) {
                    finish();
                    return;
                }
                // The mistake bean must be loaded before initLsSimulationData, which reads its
                // mistake data to decide whether to send a check request.
                mMistakeEntityBean = PaperUtils.getInstance().getPaperMistakeBean(null, mHomeworkListItemRes, null);
                initLsSimulationData();
                // If the paper already has a score pending, or scoring failed for it, the user
                // goes straight to the wait-score screen and no panel is built here; that screen
                // returns with code 301, which finishes this one.
                if (StringUtils.wasGetScore(mHomeworkListItemRes.getmPaperId()) ||
                        PointRequestHelper.getInstance().isPointFailedByPaperId(mHomeworkListItemRes.getmPaperId())) {
                    toWaitScoreAct();
                    return;
                }
            }
            // Reached for composition and read-write items without a file check, because their
            // content arrives through requests, and for other items only when their files exist.
            mLayoutContent.setVisibility(View.VISIBLE);
            mLayoutDownloadFail.setVisibility(View.GONE);

            // Left and right panels, ranking, parts and button are built in this order from the
            // same item. dealBottomLayout may start the read-write request chain, which later
            // rebuilds the parts and button again.
            dealLeftPanelView();
            dealRightPanelView();
            dealRankingView();
            dealBottomLayout();
            dealPracticeView();

            mCivTeacherAvatar.setAvatarUrl(EtsUtils.getTeacherAvatarUrl(), R.mipmap.teacher_def_icon);

            // For read-write items the loading view stays until FLAG_LOAD_RW_WORK_FINISH hides it
            // at the end of the request chain.
            if (!StringUtils.isReadWrite(mCourseType) && !StringUtils.isRwSimulation(mCourseType)) {
                hideDuckLoadView(0, null);
            }
        } else {
            // The content is only available by download, so the screen offers a retry rather than
            // continuing without files.
            FileLogUtils.i(LOG_TAG, "initData: file not exist,show download fail view");
            // 资源只允许通过下载的方式获取
            hideDuckLoadView(0, null);
            mLayoutContent.setVisibility(View.GONE);
            mLayoutDownloadFail.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mHomeworkListItemRes == null) {
            return;
        }
        // Clears the flag recording that the history-score screen is open for this paper, so it
        // can be opened again after the user comes back here.
        EtsUtils.removeIsOpenExamHistoryScoreAct(mHomeworkListItemRes.getmPaperId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 301 is used for every child screen started here, so returning from any of
        // them closes this detail screen.
        if (requestCode == 301) {
            finish();
        } else if (EtsUtils.isAddOrBuyEcardResult(resultCode)) {
            Intent intent = new Intent(WorkDetailAct.this, EcardListAct.class);
            startActivityForResult(intent, 0);
        } else if (208 == resultCode) {
            EtsUtils.setLearnTabFlushFlag(true);
            EtsUtils.setExamTabFlushFlag(true);
            EtsUtils.setWorkTabFlushFlag(true);
            Intent intent2 = new Intent(WorkDetailAct.this, MainTabAct.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent2.putExtra("key_go_tab_learn", true);
            startActivity(intent2);
        }
    }


    @Override
    public void dispatcherMsg(Message msg) {
        switch (msg.what) {
            // End of the read-write chain. Without the read-write HTML resources or a structure
            // the item is shown as offline; otherwise the parts, time limit and button are rebuilt
            // from the freshly merged structure, and the loading view is hidden in both cases.
            case FLAG_LOAD_RW_WORK_FINISH:
                if (!EtsUtils.isRwHtmlFileExists() || null == mHomeworkStructRes) {
                    showWorkOffline();
                    hideDuckLoadView(0, null);
                } else {
                    dealWorkStructBean(mHomeworkStructRes);
                    // 做时间限制
                    dealUseTimeView(mHomeworkListItemRes.getLimit_time(), mCurrentUseTime);
                    dealPracticeView();
                    hideDuckLoadView(0, null);
                }
                break;
            // Posted after server answers were synced into the paper, so the button label and
            // resume position are computed again from those answers.
            case FLAG_LOAD_NET_PAPER_DATA_FINSHED:
                dealPracticeView();
                break;
            default:
                break;
        }
    }

    /**
     * 处理左侧区域信息
     */
    public void dealLeftPanelView() {
        if (mHomeworkListItemRes == null) {
            return;
        }
        mTvTitleName.setText(mHomeworkListItemRes.getName());
        // Competitions get a badge with fixed text, colour, size and padding; ordinary items show
        // their course name in the same view.
        if (mHomeworkListItemRes.isCompetition()) {
            mTvExamType.setBackgroundResource(R.mipmap.homework_list_compete_bg);
            mTvExamType.setText("比赛");
            mTvExamType.setTextColor(Color.WHITE);
            mTvExamType.setTextSize(12);
            mTvExamType.setPadding(DisplayUtils.dp2Px(6), 0, DisplayUtils.dp2Px(10), 0);
        } else {
            mTvExamType.setText(mHomeworkListItemRes.getmCourseName());
        }

        //练习时间限制
        dealUseTimeView(mHomeworkListItemRes.getLimit_time(), mHomeworkListItemRes.getUse_time());

        // Labels: exam value 1 means the item can be done only once; show_answer_time "1" means
        // answers are published after the deadline instead of after completion.
        String mWorkExamTypeStr = "可重复练习";
        String mWorkShowAnswerStr = "完成后公布答案";
        if (mHomeworkListItemRes.getExam() == 1) {
            mWorkExamTypeStr = "只能练习一次";
        }
        if (StringUtils.equals2Str(mHomeworkListItemRes.getShow_answer_time(), "1")) {
            mWorkShowAnswerStr = "截止后公布答案";
        }
        // Read-write compositions that are not simulations show only the repeat rule, without the
        // answer-publishing part.
        if (mHomeworkListItemRes.isRwComposition() && !StringUtils.isRwSimulation(mCourseType)) {
            mTvWorkType.setText(mWorkExamTypeStr);
        } else {
            mTvWorkType.setText(mWorkExamTypeStr
                    + " | " + mWorkShowAnswerStr);
        }

        String timeTip = null;
        // A countdown to the end time is shown for unfinished items, and for finished items that
        // have not expired. Both times are in seconds: the end value is compared with the current
        // milliseconds divided by 1000.
        if (mHomeworkListItemRes.isUnFinishedList()
                || (mHomeworkListItemRes.isFinishedList() && !mHomeworkListItemRes.isExpired())) {
            timeTip = DateUtils.getSpace2Time(mHomeworkListItemRes.getEnd(),
                    System.currentTimeMillis() / 1000);
            if (!StringUtils.strEmpty(timeTip)) {
                timeTip = timeTip + "后截止";
            }
        }

        // If no countdown was produced, the end date is shown instead; multiplying by 1000L
        // converts seconds to milliseconds in long arithmetic, so large timestamps cannot overflow
        // int.
        if (StringUtils.strEmpty(timeTip)) {
            timeTip = StringUtils.getWorkTitle(mHomeworkListItemRes.getEnd() * 1000L);
        }
        mTvWorkTime.setText(timeTip);
        // With no remark, a placeholder is shown. Otherwise the remark dialog opens automatically
        // only the first time for each work id and resource id pair, because the flag is saved
        // right after the dialog is shown.
        if (StringUtils.strEmpty(mHomeworkListItemRes.getRemark())) {
            if (mHomeworkListItemRes.isCompetition()) {
                mTvWorkRemark.setText("无比赛留言");
            } else {
                mTvWorkRemark.setText("无练习留言");
            }
        } else {
            mTvWorkRemark.setVisibility(View.VISIBLE);
            mTvWorkRemark.setText(mHomeworkListItemRes.getRemark());
            if (!EtsUtils.isReadWorkRemark(mHomeworkListItemRes.getId(), mWorkResId)) {
                DialogUtils.showWorkRemarkDialog(this, mHomeworkListItemRes.getRemark(),
                        EtsUtils.getTeacherAvatarUrl());
                EtsUtils.setIsReadWorkRemark(mHomeworkListItemRes.getId(), mWorkResId, true);
            }
        }
    }

    /**
     * 处理右侧信息
     */
    public void dealRightPanelView() {
        if (mHomeworkListItemRes == null) {
            return;
        }
        // Three states: expired shows the progress in the expired colour with no click action;
        // finished shows the score and opens the answer screen on tap; anything else shows pending
        // progress.
        if (mHomeworkListItemRes.isExpireList()) {
            mLayoutHasScore.setVisibility(View.GONE);
            mLayoutRightPanel.setOnClickListener(null);
            mTvStatus.setText("已过期");
            mLayoutNoScore.setVisibility(View.VISIBLE);
            mTvProgress.setText(mComplete + "%");
            mTvProgress.setTextColor(ContextCompat.getColor(this, R.color.color_work_status));
            mCpvWorkProgress.setProg(100, mComplete);
            mCpvWorkProgress.setmProgColor(ContextCompat.getColor(this, R.color.color_prog_expired));
        } else if (mHomeworkListItemRes.isFinishedList()) {
            // Tapping the score panel is refused with a toast when the content is offline;
            // otherwise it opens the answer or score screen for the course type.
            mLayoutRightPanel.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String s) {
                    mLayoutRightPanel.setEnabled(false);
                    if (mHomeworkListItemRes.isOffline()) {
                        if (mHomeworkListItemRes.isCompetition()) {
                            UIUtils.showShortToast("比赛内容已下线");
                        } else {
                            UIUtils.showShortToast("练习内容已下线");
                        }
                    } else {
                        // 进入比赛/作业详情页
                        toAnswerAct();
                    }
                    mLayoutRightPanel.setEnabled(true);
                }
            });
            // Score view: the rating bar uses the average point out of 100, while the text comes
            // from setScoreLayout, which picks the point per course type.
            mRbvProg.setProg(100, mHomeworkListItemRes.getAvg_point());
            mLayoutHasScore.setVisibility(View.VISIBLE);
            mLayoutNoScore.setVisibility(View.GONE);
            // 设置分数
            setScoreLayout();
        } else {
            mLayoutHasScore.setVisibility(View.GONE);
            mLayoutRightPanel.setOnClickListener(null);
            mTvStatus.setText("待完成");
            mLayoutNoScore.setVisibility(View.VISIBLE);
            mTvProgress.setText(mComplete + "%");
            mCpvWorkProgress.setProg(100, mComplete);
            mCpvWorkProgress.setmProgColor(ContextCompat.getColor(this, R.color.color_prog_unfinished));
        }
    }

    /**
     * 底部区域信息
     */
    private void dealBottomLayout() {
        // Offline items skip all part building. The remaining branches fill the part list from the
        // item, from the read-write structure chain, or from the local paper, depending on the
        // course type.
        if (mHomeworkListItemRes.isOffline()) {
            showWorkOffline();
        } else if (StringUtils.isComposition(mCourseType)) {
            getCompositionStructInfo();
        } else if (StringUtils.isReadWrite(mCourseType) || StringUtils.isRwSimulation(mCourseType)) {
            // Read-write items start from the cached structure, so the parts can render even if
            // the requests fail. Use time takes the larger of the two sources, e.g. server 120 s
            // and local 300 s gives 300 s, and that value is written back to both the item and
            // local storage.
            mHomeworkStructRes = EtsUtils.getWorkExamStructBeanById("", mWorkId, mWorkResId);
            int useTime = EtsUtils.getRwWorkUseTime(mWorkId, mWorkResId);
            if (mHomeworkListItemRes.getUse_time() < useTime) {
                mCurrentUseTime = useTime;
            } else {
                mCurrentUseTime = mHomeworkListItemRes.getUse_time();
            }
            mHomeworkListItemRes.setUse_time(mCurrentUseTime);
            EtsUtils.setRwWorkUseTime(mWorkId, mWorkResId, mCurrentUseTime);
            getRwWorkStructInfo();
        } else if (mHomeworkListItemRes.isFileExists()) {
            // Checks the local exam files; if the check's dialog is confirmed the screen finishes.
            // A failed check shows the item as offline, so the user cannot start it.
            boolean isCheckOk = ExamFileUtils.checkExamFile(this, mHomeworkListItemRes,
                    new OnViolentClickListener() {
                        @Override
                        public void onClick(View v, String noUse) {
                            finish();
                        }
                    });
            if (!isCheckOk) {
                showWorkOffline();
                return;
            }
            // Book repeat with follow type 1 or 2, phonogram, sync practice and book sync items
            // are all shown as one part worth 100 points; simulation items list one part per
            // section of their paper.
            if (StringUtils.isBookRepeat(mCourseType) && (mHomeworkListItemRes.getFollow_type() == 1
                    || mHomeworkListItemRes.getFollow_type() == 2)) {
                dealOnePartView();
            } else if (StringUtils.isPhonogramStudy(mCourseType)) {
                // 自然拼读年级分册
                dealOnePartView();
            } else if (StringUtils.isSyncPractice(mCourseType)) {
                dealOnePartView();
            } else if (StringUtils.isBookSync(mCourseType)) {
                dealOnePartView();
            } else if (StringUtils.isPracticeSimulation(mCourseType)) {
                getLsWorkStructInfo();
            }
        }

    }

    /**
     * 获取排名
     */
    private void dealRankingView() {
        // With ranking enabled, the strip is 86dp tall and stays disabled until a rank arrives.
        // Finished items show the no-rank placeholder and then fire both rank requests; unfinished
        // items show a hint to complete first. Without ranking the strip shrinks to 48dp.
        if (mHomeworkListItemRes.isShowRank()) {
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) mLayoutRankingPanel.getLayoutParams();
            params.height = DisplayUtils.dp2Px(86);
            mLayoutRankingContent.setVisibility(View.VISIBLE);
            mLayoutRankingContent.setEnabled(false);
            mTvAfterComplete.setVisibility(View.VISIBLE);
            mLayoutTop3.setVisibility(View.GONE);
            if (mHomeworkListItemRes.isFinishedList()) {
                if (mHomeworkListItemRes.isCompetition()) {
                    mTvAfterComplete.setText(getString(R.string.str_no_competition_rank));
                } else {
                    mTvAfterComplete.setText(getString(R.string.str_no_work_rank));
                }
                getRank();
                getRankList();
            } else {
                if (mHomeworkListItemRes.isCompetition()) {
                    mTvAfterComplete.setText("完成比赛后可查看");
                } else {
                    mTvAfterComplete.setText("完成练习后可查看");
                }
            }
        } else {
            hideRankingView();
        }
    }

    /**
     * 处理练习按钮
     */
    public void dealPracticeView() {
        if (mHomeworkListItemRes == null) {
            return;
        }
        String text;
        // Resets the button to a disabled state with no locks and no restart button; only the
        // unfinished and finished branches enable it again.
        mLayoutStart.setEnabled(false);
        mIvWorkGrayLock.setVisibility(View.GONE);
        mIvWorkWhiteLock.setVisibility(View.GONE);
        mLayoutRestart.setVisibility(View.GONE);
        // Checks run in priority order: offline, expired, one-time exam already done, unfinished
        // list, finished list, and anything else is labelled offline.
        if (mHomeworkListItemRes.isOffline()) {
            if (mHomeworkListItemRes.isCompetition()) {
                text = "比赛内容已下线";
            } else {
                text = "练习内容已下线";
            }
        } else if (mHomeworkListItemRes.isExpired()) {
            if (mHomeworkListItemRes.isCompetition()) {
                text = "比赛已截止";
            } else {
                text = "练习已截止";
            }
        } else {
            if (mHomeworkListItemRes.isExamComplete()) {
                if (mHomeworkListItemRes.isCompetition()) {
                    text = "比赛只能完成一次";
                } else {
                    text = "考试练习只能完成一次";
                }
            } else if (mHomeworkListItemRes.isUnFinishedList()) {
                mLayoutStart.setEnabled(true);
                // Unfinished labels: 0 gives start, 100 or more gives continue with the percentage
                // marked as not submitted, e.g. 45 gives continue (45%).
                if (mComplete == 0) {
                    if (mHomeworkListItemRes.isCompetition()) {
                        text = "开始比赛";
                    } else {
                        text = "开始做练习";
                    }
                } else if (mComplete >= 100) {
                    if (mHomeworkListItemRes.isCompetition()) {
                        text = "继续比赛(" + mComplete + "%，未提交)";
                    } else {
                        text = "继续做练习(" + mComplete + "%，未提交)";
                    }
                } else {
                    if (mHomeworkListItemRes.isCompetition()) {
                        text = "继续比赛(" + mComplete + "%)";
                    } else {
                        text = "继续做练习(" + mComplete + "%)";
                    }
                }
                // Simulation items may replace the label and show a restart button; the early
                // return also skips the lock icons below, because dealLsSimulationBtn sets them
                // itself.
                boolean isDeal = dealLsSimulationBtn();
                if (isDeal) {
                    return;
                }
            } else if (mHomeworkListItemRes.isFinishedList()) {
                mLayoutStart.setEnabled(true);
                // Finished read-write items that are not compositions at exactly 100% have answers
                // that were not submitted, so the label offers to continue. Other finished items
                // at 0 or 100 get a redo label, and values in between get continue.
                if ((StringUtils.isReadWrite(mCourseType) || StringUtils.isRwSimulation(mCourseType))
                        && mComplete == 100 && !mHomeworkListItemRes.isRwComposition()) {
                    if (mHomeworkListItemRes.isCompetition()) {
                        text = "继续比赛(" + mComplete + "%，未提交)";
                    } else {
                        text = "继续做练习(" + mComplete + "%，未提交)";
                    }
                } else {
                    if (mComplete == 0 || mComplete == 100) {
                        if (mHomeworkListItemRes.isCompetition()) {
                            text = "重新比赛";
                        } else {
                            text = "重新做练习";
                        }
                    } else {
                        if (mHomeworkListItemRes.isCompetition()) {
                            text = "继续比赛(" + mComplete + "%)";
                        } else {
                            text = "继续做练习(" + mComplete + "%)";
                        }
                    }
                }
                boolean isDeal = dealLsSimulationBtn();
                if (isDeal) {
                    return;
                }
            } else {
                if (mHomeworkListItemRes.isCompetition()) {
                    text = "比赛内容已下线";
                } else {
                    text = "练习内容已下线";
                }
            }
        }
        mTvPractice.setText(text);
        // Locked items keep their label but show lock icons; tapping the button then opens the
        // buy-ecard dialog instead of the exam.
        if (mHomeworkListItemRes.isLock()) {
            mIvWorkGrayLock.setVisibility(View.VISIBLE);
            mIvWorkWhiteLock.setVisibility(View.VISIBLE);
        }
    }

    public void toPractice() {
        // The lock check comes first, so a locked item never reaches any exam screen.
        if (mHomeworkListItemRes.isLock()) {
            DialogUtils.showBuyEcardDialog(this, EtsUtils.isTestEcardType(), EtsUtils.getResCurrId());
        } else if (StringUtils.isComposition(mCourseType) || mHomeworkListItemRes.isRwComposition()) {
            Intent intent = new Intent(WorkDetailAct.this, CompositionAct.class);
            intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
            startActivityForResult(intent, 301);
        } else if (StringUtils.isReadWrite(mCourseType) || StringUtils.isRwSimulation(mCourseType)) {
            Intent intent = new Intent(WorkDetailAct.this, ReadWriteExamAct.class);
            intent.putExtra("key_readwrite_struct_bean", mHomeworkStructRes);
            intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
            startActivityForResult(intent, 301);
        } else if (mHomeworkListItemRes.isFileExists()) {
            boolean isCheckOk = ExamFileUtils.checkExamFile(this, mHomeworkListItemRes,
                    new OnViolentClickListener() {
                        @Override
                        public void onClick(View v, String noUse) {
                            finish();
                        }
                    });
            if (!isCheckOk) {
                return;
            }
            if (StringUtils.isBookRepeat(mCourseType) && (mHomeworkListItemRes.getFollow_type() == 1
                    || mHomeworkListItemRes.getFollow_type() == 2)) {
                // Book repeat needs its dialogue paper; if it cannot be loaded the tap does
                // nothing beyond a log entry.
                DialoguePaperBean mDialoguePaperBean =
                        PaperUtils.getInstance().getBookRepeatPaperBean(null, mHomeworkListItemRes);
                if (mDialoguePaperBean == null) {
                    FileLogUtils.i(LOG_TAG, "mDialoguePaperBean == null");
                    return;
                }
                Intent intent = new Intent(WorkDetailAct.this, BookRepeatExamAct.class);
                intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
                intent.putExtra("key_dialogue_paper_bean_key", mDialoguePaperBean);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 301);
            } else if (StringUtils.isPhonogramStudy(mCourseType)) {
                Intent intent = new Intent(WorkDetailAct.this, PhonogramExamAct.class);
                intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
                intent.putExtra("key_phonogram_jumpexam_type", 3);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 301);
            } else if (StringUtils.isSyncPractice(mCourseType)) {
                Intent intent = new Intent(WorkDetailAct.this, SyncPracticeAct.class);
                // The score-click flag is false here and true in toAnswerAct; it travels inside
                // the serialized item, so the same screen can open in practice or review mode.
                mHomeworkListItemRes.setScoreClick(false);
                intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
                startActivityForResult(intent, 301);
            } else if (StringUtils.isBookSync(mCourseType)) {
                mHomeworkListItemRes.setScoreClick(false);
                Intent intent = new Intent(WorkDetailAct.this, BookSyncAct.class);
                intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 301);
            } else if (StringUtils.isPracticeSimulation(mCourseType)) {
                // A simulation item without a parsed paper closes the screen, because neither a
                // start nor a restart is possible.
                if (mPaperBean == null) {
                    FileLogUtils.i(LOG_TAG, "toLsPractice: paperbean = null");
                    finish();
                    return;
                }
                EtsUtils.removeIsOpenExamHistoryScoreAct(mPaperBean.getmId());
                //做完且自动提交的开始重新考试
                if (mWasFinished && mComplete == 100) {
                    restartExam();
                } else {
                    startPaperExam();
                }
            }
        }
    }

    public void toAnswerAct() {
        // Composition scores are only viewable online, so without network only a toast is shown.
        if (StringUtils.isComposition(mCourseType)
                || (StringUtils.isReadWrite(mCourseType) && mHomeworkListItemRes.isRwComposition())) {
            if (NetworkUtils.isNetworkConnected()) {
                Intent intent = new Intent(WorkDetailAct.this, CompositionScoreDetailAct.class);
                intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
                startActivityForResult(intent, 301);
            } else {
                UIUtils.showShortToast("请检查网络后重试");
            }
        } else if (StringUtils.isReadWrite(mCourseType) || StringUtils.isRwSimulation(mCourseType)) {
            Intent intent = new Intent(WorkDetailAct.this, ReadWriteAnswerAct.class);
            intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
            startActivityForResult(intent, 301);
        } else if (mHomeworkListItemRes.isFileExists()) {
            boolean isCheckOk = ExamFileUtils.checkExamFile(this, mHomeworkListItemRes,
                    new OnViolentClickListener() {
                        @Override
                        public void onClick(View v, String noUse) {
                            finish();
                        }
                    });
            if (!isCheckOk) {
                return;
            }
            if (StringUtils.isBookRepeat(mCourseType) && (mHomeworkListItemRes.getFollow_type() == 1
                    || mHomeworkListItemRes.getFollow_type() == 2)) {
                Intent intent = new Intent(WorkDetailAct.this, BookRepeatScoreDetailAct.class);
                intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
                startActivityForResult(intent, 301);
            } else if (StringUtils.isPhonogramStudy(mCourseType)) {
                Intent intent = new Intent(WorkDetailAct.this, PhonogramTrophyAct.class);
                intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
                intent.putExtra("key_phonogram_jumptyophy_type", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 301);
            } else if (StringUtils.isSyncPractice(mCourseType)) {
                Intent intent = new Intent(WorkDetailAct.this, SyncPracticeAct.class);
                mHomeworkListItemRes.setScoreClick(true);
                intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
                startActivityForResult(intent, 301);
            } else if (StringUtils.isBookSync(mCourseType)) {
                mHomeworkListItemRes.setScoreClick(true);
                Intent intent = new Intent(WorkDetailAct.this, BookSyncAct.class);
                intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 301);
            } else if (StringUtils.isPracticeSimulation(mCourseType)) {
                if (mPaperBean == null) {
                    FileLogUtils.i(LOG_TAG, "toAnswerAct paper == null");
                    return;
                }
                Intent intent;
                // A paper with a single section opens the answer screen directly; papers with more
                // sections open the history-score screen, which lists the sections.
                if (mPaperBean.getmSectionBeanList().size() == 1) {
                    intent = new Intent(WorkDetailAct.this, PracticeExamAnswerAct.class);
                } else {
                    intent = new Intent(WorkDetailAct.this, PracticeExamHistoryScoreAct.class);
                }
                intent.putExtra("key_paper_bean", mPaperBean);
                intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
                intent.putExtra("key_mistake_entity_bean", mMistakeEntityBean);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 301);
            }
        }
    }

    /**
     * 点击事件
     */
    public void clickAction() {
        // Each handler disables its view for the duration of its work and re-enables it
        // afterwards; the exam screens it starts run asynchronously, so the view is enabled again
        // straight after the launch.
        mLayoutStart.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String s) {
                mLayoutStart.setEnabled(false);
                toPractice();
                mLayoutStart.setEnabled(true);
            }
        });

        // Restart respects the lock in the same way as start, and re-enables the view before
        // returning early.
        mLayoutRestart.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String s) {
                mLayoutRestart.setEnabled(false);
                if (mHomeworkListItemRes.isLock()) {
                    DialogUtils.showBuyEcardDialog(WorkDetailAct.this,
                            EtsUtils.isTestEcardType(), EtsUtils.getResCurrId());
                    mLayoutRestart.setEnabled(true);
                    return;
                }
                restartExam();
                mLayoutRestart.setEnabled(true);
            }
        });

        mTvWorkRemark.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String s) {
                mTvWorkRemark.setEnabled(false);
                if (StringUtils.strEmpty(mHomeworkListItemRes.getRemark())) {
                    mTvWorkRemark.setEnabled(true);
                    return;
                }
                DialogUtils.showWorkRemarkDialog(WorkDetailAct.this, mHomeworkListItemRes.getRemark(),
                        EtsUtils.getTeacherAvatarUrl());
                mTvWorkRemark.setEnabled(true);
            }
        });

        // The load-fail overlay retries the whole load through reLoading.
        mLayoutDuckLoadFail.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String s) {
                mLayoutDuckLoadFail.setEnabled(false);
                reLoading();
                mLayoutDuckLoadFail.setEnabled(true);
            }
        });

        // Only enabled by showHaveRankView, so the full ranking opens only after a rank or top-3
        // list has loaded.
        mLayoutRankingContent.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String clickFlag) {
                Intent intent = new Intent(WorkDetailAct.this, WorkRankingAct.class);
                intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
                startActivity(intent);
            }
        });

        // Retry after files were found absent: resets the download counter for the paper, shows
        // the loading view and downloads again; initData runs again from the download callbacks.
        mTvRetry.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String s) {
                EtsUtils.setDownloadCount(mHomeworkListItemRes.getmPaperId(), 0);
                showDuckLoadView();
                downloadWorkZip(mHomeworkListItemRes);
                mLayoutContent.setVisibility(View.VISIBLE);
                mLayoutDownloadFail.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 获取排名信息
     */
    private void getRank() {
        // Course types scored by average (book sync, book repeat, phonogram, sync practice) are
        // ranked by average point; all others by point.
        float point;
        if (StringUtils.isBookSync(mCourseType) || StringUtils.isBookRepeat(mCourseType) ||
                StringUtils.isPhonogramStudy(mCourseType) || StringUtils.isSyncPractice(mCourseType)) {
            point = mHomeworkListItemRes.getAvg_point();
        } else {
            point = mHomeworkListItemRes.getPoint();
        }
        // This URL with query parameters is only logged; the actual request posts the same fields
        // as a form to the same path.
        String rankUrl = SystemConstant.HOST_IP + "/point-service/homework/rank?homework_id="
                + mHomeworkListItemRes.getId() + "&point=" + point;

        FileLogUtils.i(LOG_TAG, "getRank: " + rankUrl);

        FormBody formBody = new FormBody.Builder()
                .add("homework_id", mWorkId)
                .add("point", "" + point)
                .add("token", EtsApplication.userLoginInfo.getToken())
                .build();

        Request request = new Request.Builder()
                .url(SystemConstant.HOST_IP + "/point-service/homework/rank")
                .post(formBody)
                .build();

        Call call = OkHttpClientHelper.getOkHttpClient().newCall(request);
        // OkHttp calls these callbacks on a background thread, so every view change is posted to
        // the UI thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FileLogUtils.i(LOG_TAG, "getRank IOException," + e);
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNoRankView();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the callback thread, before switching threads.
                final String res = response.body().string();
                FileLogUtils.i(LOG_TAG, "getRank response: " + res);
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject;
                        // A response without "data" or "rank" throws JSONException and ends in the
                        // no-rank view; a code other than "0" does the same.
                        try {
                            jsonObject = new JSONObject(res);
                            JSONObject data = jsonObject.getJSONObject("data");
                            String code = jsonObject.getString("code");
                            String rank = data.getString("rank");
                            if (StringUtils.equals2Str(code, "0")) {
                                // If either rank request already failed, the placeholder stays
                                // even when this one succeeds.
                                if (!isGetRankFail) {
                                    mTvRank.setText(getString(R.string.str_work_my_rank, rank));
                                    showHaveRankView();
                                }
                            } else {
                                showNoRankView();
                            }
                        } catch (JSONException e) {
                            FileLogUtils.i(LOG_TAG, "getRank JSONException: " + e);
                            showNoRankView();
                        }
                    }
                });
            }
        });
    }

    /**
     * 排名详细信息
     */
    private void getRankList() {
        String rankListUrl = SystemConstant.HOST_IP + "/point-service/homework/rank/list?homework_id="
                + mHomeworkListItemRes.getId();

        FileLogUtils.i(LOG_TAG, "getRankList: " + rankListUrl);

        // Asks for at most three entries, matching the three avatar slots.
        FormBody formBody = new FormBody.Builder()
                .add("homework_id", mWorkId)
                .add("token", EtsApplication.userLoginInfo.getToken())
                .add("size", "3")
                .build();

        Request request = new Request.Builder()
                .url(SystemConstant.HOST_IP + "/point-service/homework/rank/list")
                .post(formBody)
                .build();

        Call call = OkHttpClientHelper.getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FileLogUtils.i(LOG_TAG, "getRankList IOException," + e);
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNoRankView();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String res = response.body().string();
                FileLogUtils.i(LOG_TAG, "getRankList response: " + res);
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PointRankListInfoBean bean = JsonUtils.fromJson(res,
                                PointRankListInfoBean.class);
                        // showHaveRankView runs before the size check, so an empty list still ends
                        // in the no-rank view through the last branch.
                        if (bean != null && bean.getCode() == 0) {
                            if (!isGetRankFail) {
                                showHaveRankView();
                                int size = bean.getData().size();
                                // Slot mapping: with 3 entries they fill slots 1, 2, 3 in order;
                                // with 2 the first goes to slot 3 and the second to slot 2, and
                                // slot 1 is hidden; with 1 it goes to slot 3 and slots 1 and 2 are
                                // hidden.
                                if (size == 3) {
                                    mCivRank1.setAvatarUrl(bean.getData().get(0).getPortrait_cache(), R.mipmap.user_def_icon);
                                    mCivRank2.setAvatarUrl(bean.getData().get(1).getPortrait_cache(), R.mipmap.user_def_icon);
                                    mCivRank3.setAvatarUrl(bean.getData().get(2).getPortrait_cache(), R.mipmap.user_def_icon);
                                } else if (size == 2) {
                                    mCivRank3.setAvatarUrl(bean.getData().get(0).getPortrait_cache(), R.mipmap.user_def_icon);
                                    mCivRank2.setAvatarUrl(bean.getData().get(1).getPortrait_cache(), R.mipmap.user_def_icon);
                                    mCivRank1.setVisibility(View.GONE);
                                } else if (size == 1) {
                                    mCivRank3.setAvatarUrl(bean.getData().get(0).getPortrait_cache(), R.mipmap.user_def_icon);
                                    mCivRank2.setVisibility(View.GONE);
                                    mCivRank1.setVisibility(View.GONE);
                                } else {
                                    showNoRankView();
                                }
                            }
                        } else {
                            showNoRankView();
                        }
                    }
                });
            }
        });
    }


    /**
     * 隐藏排名
     */
    private void hideRankingView() {
        // Shrinks the strip to 48dp and hides its content when ranking is off for the item.
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) mLayoutRankingPanel.getLayoutParams();
        params.height = DisplayUtils.dp2Px(48);
        mLayoutRankingContent.setVisibility(View.GONE);
    }

    /**
     * 没有排名
     */
    private void showNoRankView() {
        // Recording the failure makes every later successful response leave the placeholder in
        // place.
        isGetRankFail = true;
        mTvAfterComplete.setVisibility(View.VISIBLE);
        mLayoutTop3.setVisibility(View.GONE);
        if (mHomeworkListItemRes.isCompetition()) {
            mTvAfterComplete.setText(getString(R.string.str_no_competition_rank));
        } else {
            mTvAfterComplete.setText(getString(R.string.str_no_work_rank));
        }
        mLayoutRankingContent.setEnabled(false);
    }

    /**
     * 有排名
     */
    private void showHaveRankView() {
        mTvAfterComplete.setVisibility(View.GONE);
        mLayoutTop3.setVisibility(View.VISIBLE);
        // Enabling the content makes it clickable, so the full ranking screen can be opened.
        mLayoutRankingContent.setEnabled(true);
    }

    /**
     * 分数
     */
    private void setScoreLayout() {
        float curPoint;
        float totalPoint;
        // The point source depends on the course type: simulation and read-write use point over
        // total point; composition (and read-write composition) parse the point with parseInt5;
        // all other types use the average over a fixed 100.
        if (StringUtils.isPracticeSimulation(mCourseType)) {
            curPoint = mHomeworkListItemRes.getPoint();
            totalPoint = mHomeworkListItemRes.getTotal_point();
        } else if (StringUtils.isComposition(mCourseType)) {
            curPoint = StringUtils.parseInt5(mHomeworkListItemRes.getPoint());
            totalPoint = mHomeworkListItemRes.getTotal_point();
        } else if (StringUtils.isReadWrite(mCourseType) || StringUtils.isRwSimulation(mCourseType)) {
            if (mHomeworkListItemRes.isRwComposition()) {
                curPoint = StringUtils.parseInt5(mHomeworkListItemRes.getPoint());
            } else {
                curPoint = mHomeworkListItemRes.getPoint();
            }
            totalPoint = mHomeworkListItemRes.getTotal_point();
        } else {
            curPoint = mHomeworkListItemRes.getAvg_point();
            totalPoint = 100.0F;
        }

        // Both numbers pass through removeLastZero with 2 as its second argument and are joined
        // with a slash, followed by the points unit.
        String scoreTips = StringUtils.removeLastZero(curPoint, 2) +
                "/" + StringUtils.removeLastZero(totalPoint, 2) + "分";
        mTvScore.setText(scoreTips);
    }

    public void reLoading() {
        // A retry without network only shows a toast and leaves the fail view in place.
        if (!NetworkUtils.isNetworkConnected()) {
            UIUtils.showShortToast("网络异常，请检查！");
        } else {
            showDuckLoadView();
            hideDuckLoadFialView();
            startDownload();
        }
    }

    /**
     * 只有一个部分的练习
     */
    private void dealOnePartView() {
        // Types with a single part show one row named after the set, worth a fixed 100 points.
        View view = getPartView(mHomeworkListItemRes.getSetName(), "100");
        mLayoutPart.addView(view);
        mTvExamTotalPart.setText(String.format("共%s个部分", "1"));
        mTvExamTotalScore.setText(String.format("共%s分", "100"));
    }

    /**
     * 得到部分
     */
    public View getPartView(String mName, String mScore) {
        // Every part row uses the same read-write part layout, whatever the course type; callers
        // add the returned view to mLayoutPart themselves.
        View view = null;

        //读写练习部分（听读写）
        view = UIUtils.getViewByLayoutId(R.layout.layout_readwrite_part_detail, mLayoutPart);

        TextView mTvPartName = (TextView) view.findViewById(R.id.tv_exam_partname);
        TextView mTvPartScore = (TextView) view.findViewById(R.id.tv_exam_partscore);
        mTvPartName.setText(mName);
        mTvPartScore.setText(mScore + "分");

        return view;
    }


    public void getRwWorkStructInfo() {
        // First step of the read-write chain: structure request, then composition draft upload,
        // then answer upload, then progress fetch, then FLAG_LOAD_RW_WORK_FINISH. Both success and
        // error go on to the next step, so the chain always reaches the handler message except for
        // the two blocking error dialogs.
        showDuckLoadView();
        HomeworkStructRequest request = new HomeworkStructRequest(this);
        request.setId(mWorkId);
        request.setResourceId(mWorkResId);
        request.setUiDataListener(new UIDataListener<HomeworkStructRes>() {
            @Override
            public void onSuccess(HomeworkStructRes data) {
                // Server data is processed, then merged with the previously cached structure
                // before replacing it, so local state kept in the old structure carries over.
                RwUtils.dealRwStructData(data, true);
                RwUtils.changeHomeworkStructRes(data, mHomeworkStructRes, true);
                mHomeworkStructRes = data;
                EtsUtils.setExamStructBean("", mWorkId, mWorkResId, JsonUtils.toJson(mHomeworkStructRes));
                commitRwComposition();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                commitRwComposition();
            }
        });
        request.sendPostRequest();
    }

    public void commitRwComposition() {
        // The same client time is passed to the upload list and to the reset after success, so the
        // entries marked as sent are exactly the ones uploaded.
        String clientTime = DateUtils.getCurTimeStr();
        List<ReadWriteSyncAnswerBean> listBeans = RwUtils.getRwCommitCompositionDetailList(
                mHomeworkStructRes, "", clientTime);
        // With no structure, or no composition entries to send, the upload step is skipped.
        if (mHomeworkStructRes == null || listBeans.size() == 0) {
            commitRwAnswer();
            return;
        }
        CompositionSaveDraftRequest request = new CompositionSaveDraftRequest(this);
        request.setUse_time(mCurrentUseTime);
        request.setHomework_id(mWorkId);
        request.setResource_id(mWorkResId);
        request.setDetailList(listBeans);
        request.setUiDataListener(new UIDataListener<ReadWriteSyncAnswerRes>() {
            @Override
            public void onSuccess(ReadWriteSyncAnswerRes data) {
                EtsUtils.setWorkTabFlushFlag(true);
                RwUtils.resetStructResCompositonTime(mHomeworkStructRes, clientTime);
                EtsUtils.setExamStructBean("", mWorkId, mWorkResId, JsonUtils.toJson(mHomeworkStructRes));
                mComplete = RwUtils.getRwCurrentComplete(mHomeworkStructRes);
                commitRwAnswer();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // A work-not-open error and an exam-locked error show their dialogs and stop the
                // chain there; any other error shows its message and continues with answer upload.
                if (EtsUtils.isWorkNotPractice(errorCode)) {
                    DialogUtils.showWorkIsNotPracticeDialog(WorkDetailAct.this);
                } else if (EtsUtils.isExamUnClock(errorCode)) {
                    DialogUtils.showExamUnClockDialog(WorkDetailAct.this);
                } else {
                    UIUtils.showShortToast(errorMessage);
                    commitRwAnswer();
                }
            }
        });
        request.sendPostRequest();
    }

    public void commitRwAnswer() {
        // Answers are uploaded only if the structure reports pending answers and the detail list
        // is not empty; otherwise the chain goes straight to the progress fetch.
        if (mHomeworkStructRes != null && RwUtils.isRwHasCommitAnswer(mHomeworkStructRes)) {
            String clientTime = DateUtils.getCurTimeStr();
            List<ReadWriteSyncAnswerBean> listBeans = RwUtils.getRwCommitDetailList(
                    mHomeworkStructRes, clientTime, false);
            if (listBeans.size() == 0) {
                getNetWorkInfo();
                return;
            }
            ReadWriteSyncAnswerRequest request = new ReadWriteSyncAnswerRequest(WorkDetailAct.this);
            request.setHomework_id(mWorkId);
            request.setResourceId(mWorkResId);
            request.setUse_time(mCurrentUseTime);
            request.setDetailList(listBeans);
            request.setUiDataListener(new UIDataListener<ReadWriteSyncAnswerRes>() {
                @Override
                public void onSuccess(ReadWriteSyncAnswerRes data) {
                    EtsUtils.setWorkTabFlushFlag(true);
                    // After a successful upload, the sent entries are reset with the shared client
                    // time, the cache is rewritten and progress is recalculated before the server
                    // progress is fetched.
                    RwUtils.resetHomeworkStructResTime(mHomeworkStructRes, clientTime, false);
                    EtsUtils.setExamStructBean("", mWorkId, mWorkResId, JsonUtils.toJson(mHomeworkStructRes));
                    mComplete = RwUtils.getRwCurrentComplete(mHomeworkStructRes);
                    getNetWorkInfo();
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    if (EtsUtils.isWorkNotPractice(errorCode)) {
                        DialogUtils.showWorkIsNotPracticeDialog(WorkDetailAct.this);
                    } else if (EtsUtils.isExamUnClock(errorCode)) {
                        DialogUtils.showExamUnClockDialog(WorkDetailAct.this);
                    } else {
                        UIUtils.showShortToast(errorMessage);
                        getNetWorkInfo();
                    }
                }
            });
            request.sendPostRequest();
        } else {
            getNetWorkInfo();
        }
    }

    public void getNetWorkInfo() {
        // Without a structure there is nothing to merge, so the handler is told to finish at once;
        // the handler then shows the item as offline.
        if (null == mHomeworkStructRes) {
            mMainHandler.sendEmptyMessage(FLAG_LOAD_RW_WORK_FINISH);
        } else {
            HomeworkInfoRwRequest request = new HomeworkInfoRwRequest(WorkDetailAct.this);
            request.setHomework_id(mWorkId);
            request.setResourceId(mWorkResId);
            request.setUiDataListener(new UIDataListener<HomeworkInfoRwRes>() {
                @Override
                public void onSuccess(HomeworkInfoRwRes data) {
                    // Server scores and the composition draft are merged into the structure, the
                    // item takes the server's completion value, and the cache is updated. Errors
                    // still post the finish message, so the loading view is always hidden.
                    RwUtils.dealHomeWorkInfoData(data.getScore(), mHomeworkStructRes, false);
                    RwUtils.dealComposition_draft(data.getComposition_draft(), mHomeworkStructRes);
                    mComplete = StringUtils.parseInt(data.getComplete());
                    mHomeworkListItemRes.setComplete(mComplete);
                    EtsUtils.setExamStructBean("", mWorkId, mWorkResId, JsonUtils.toJson(mHomeworkStructRes));
                    mMainHandler.sendEmptyMessage(FLAG_LOAD_RW_WORK_FINISH);
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    UIUtils.showShortToast(errorMessage);
                    mMainHandler.sendEmptyMessage(FLAG_LOAD_RW_WORK_FINISH);
                }
            });
            request.sendPostRequest();
        }
    }


    public void dealWorkStructBean(HomeworkStructRes homeworkStructRes) {
        // Existing rows are removed first, because this runs both from the handler and from
        // TimeDownEvent. If the structure is null or has no combinations the list stays empty and
        // the totals keep their previous text.
        mLayoutPart.removeAllViews();
        if (homeworkStructRes != null && !homeworkStructRes.isCombinationEmpty()) {
            int mTotalPartNum = 0;
            float mTotalPartScore = 0;
            float currentScore;
            View rwView;
            // Combination parts are listed before composition parts; the total is the sum of both,
            // e.g. combinations of 30 and 20 plus a composition of 50 give 3 parts and 100 points.
            for (WorkCombinationBean workCombinationBean : homeworkStructRes.getCombination()) {
                mTotalPartNum = mTotalPartNum + 1;
                currentScore = workCombinationBean.getTotal_point();
                mTotalPartScore = mTotalPartScore + currentScore;
                rwView = getPartView(workCombinationBean.getName(),
                        StringUtils.removeLastZero(currentScore + "", 2));
                mLayoutPart.addView(rwView);
            }
            for (WorkCombinationBean workCombinationBean : homeworkStructRes.getComposition()) {
                mTotalPartNum = mTotalPartNum + 1;
                currentScore = workCombinationBean.getTotal_point();
                mTotalPartScore = mTotalPartScore + currentScore;
                rwView = getPartView(workCombinationBean.getName(),
                        StringUtils.removeLastZero(currentScore + "", 2));
                mLayoutPart.addView(rwView);
            }
            mTvExamTotalPart.setText(String.format("共%s个部分", mTotalPartNum + ""));
            mTvExamTotalScore.setText(String.format("共%s分",
                    StringUtils.removeLastZero(mTotalPartScore + "", 2)));
        }
    }

    private void getLsWorkStructInfo() {
        // If the paper cannot be parsed, the unzip directory, the zip flag and the download URL
        // record are all removed, so the next attempt downloads the files again; meanwhile the
        // item is shown as offline.
        PaperBean paperBean = PaperUtils.getInstance().getLocalPaperBean(null, mHomeworkListItemRes,
                mCourseType);
        if (null == paperBean) {
            if (!StringUtils.strEmpty(mBaseDir)) {
                FileUtils.deleteFile(mBaseDir);
            }
            if (!StringUtils.strEmpty(mExamFileName)) {
                EtsUtils.setZipFlagClear(mExamFileName);
            }
            if (!StringUtils.strEmpty(mZipUrl)) {
                DownloadFileHelper.getInstance().removeDownloadUrl(mZipUrl);
            }
            showWorkOffline();
            return;
        }
        List<SectionBean> sectionBeanList = paperBean.getmSectionBeanList();
        float totalScore = 0;
        float lsStructScore;
        View rwView;
        // Each section's score is the sum of its items' maximum scores, e.g. items of 5, 5 and 10
        // give a section of 20; the total adds up all sections.
        for (SectionBean sectionBean : sectionBeanList) {
            // 作业、练习题型结构名称
            String name = sectionBean.getmCaption();
            // 作业、练习题型结构分数
            lsStructScore = 0;
            List<SectionItemBean> mSectionItemBeanList = sectionBean.getmSectionItemBean();
            for (SectionItemBean sectionItemBean : mSectionItemBeanList) {
                lsStructScore = lsStructScore + sectionItemBean.getmMaxScore();
            }
            rwView = getPartView(name, StringUtils.removeLastZero(lsStructScore + "", 2));
            mLayoutPart.addView(rwView);
            totalScore = totalScore + lsStructScore;
        }

        // 共几个部分
        mTvExamTotalPart.setText(String.format("共%s个部分", sectionBeanList.size()));
        // 共几分
        mTvExamTotalScore.setText(String.format("共%s分",
                StringUtils.removeLastZero(totalScore + "", 2)));

    }

    private void startPaperExam() {
        // Starts the exam at the resume position, passing the paper and mistake bean along with
        // the item.
        Intent intent = new Intent(WorkDetailAct.this, PracticeExamAct.class);
        intent.putExtra("exam_section_index", mStartSectionIndex);
        intent.putExtra("exam_on_start_item_index", mStartSectionItemIndex);
        intent.putExtra("key_paper_bean", mPaperBean);
        intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
        intent.putExtra("key_mistake_entity_bean", mMistakeEntityBean);
        startActivityForResult(intent, 301);
    }

    private void setResetScoreRequet(String setId) {
        // Resets the set's score on the server; on success it clears the local exam cache and
        // marks the learn tab for refresh when there is no work id, or the work tab otherwise.
        // Errors are ignored.
        SetResetScoreRequet req = new SetResetScoreRequet(this);
        req.setSet_id(setId);
        req.setHomework_id(mWorkId);
        req.setResourceId(mWorkResId);
        req.setUiDataListener(new UIDataListener() {
            @Override
            public void onSuccess(BaseRespone baseRespone) {
                EtsUtils.clearExamCache(mHomeworkListItemRes.getmPaperId(), mWorkId, mCourseType, mCourseType, mWorkResId);
                if (StringUtils.strEmpty(mWorkId)) {
                    EtsUtils.setLearnTabFlushFlag(true);
                } else {
                    EtsUtils.setWorkTabFlushFlag(true);
                }
            }

            @Override
            public void onError(String s, String s1) {

            }
        });
        req.sendPostRequest();
    }

    private void restartExam() {
        // Asks for confirmation first. On confirm it clears the cached score, resets the resume
        // position and the paper, starts the exam, and only then sends the server reset. The end
        // log runs as soon as the dialog is shown, not after the choice.
        FileLogUtils.i(LOG_TAG, "restartExam : begin");
        DialogUtils.showOkCancelDlg(WorkDetailAct.this, getString(R.string.str_btn_reexam),
                getString(R.string.str_reset_exam_title), getString(R.string.str_btn_comfirm),
                getString(R.string.str_cancle), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        FileLogUtils.i(LOG_TAG, "showOkCancelDlg.onClick  againExam");
                        if (mPaperBean == null) {
                            FileLogUtils.i(LOG_TAG, "showOkCancelDlg.onClick againExam mPaperBean == null");
                        } else {
                            //将缓存的分数清除了
                            EcardCacheData.getInstance().updateClearScore(
                                    new SyncClearScoreEvent(mPaperBean.getmId(), null, mCourseType, mCourseType));

                            mStartSectionIndex = 0; // 开始部分,0基础
                            mStartSectionItemIndex = 0; // 开始小题,0基础
                            PaperUtils.getInstance().resetPaperInfo(mPaperBean);
                            startPaperExam();
                            setResetScoreRequet(mPaperBean.getmId());

                        }
                    }
                });
        FileLogUtils.i(LOG_TAG, "againExam : end");
    }

    private void initLsSimulationData() {
        // Syncs server answers into the paper; the listener posts FLAG_LOAD_NET_PAPER_DATA_FINSHED
        // on success, so the button is recomputed. A mistake check is sent only when mistake data
        // exists.
        PointUtils mPointUtils = new PointUtils(mPaperBean, this, mWorkId, mCourseType,
                mWorkResId, mHomeworkListItemRes.getEngine_area());

        // 同步服务器答案
        mPointUtils.syncServerWorkAnswer(this, mWorkId, syncAnswerListener, false, mCourseType);
        if (mMistakeEntityBean.getMistakeData().size() > 0) {
            getMistakeCheckData();
        }
    }

    private void getMistakeCheckData() {
        // On success the mistake bean is updated in place from the check result; errors leave it
        // unchanged.
        MistakeCheckRequest request = new MistakeCheckRequest(this);
        request.setEntityData(mMistakeEntityBean.getEntityData());
        request.setUiDataListener(new UIDataListener<MistakeCheckRes>() {
            @Override
            public void onSuccess(MistakeCheckRes data) {
                PaperUtils.getInstance().checkMistakeEntityData(mMistakeEntityBean, data);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {

            }
        });
        request.sendPostRequest();
    }

    /**
     * 跳转到考试等待打分界面
     */
    private void toWaitScoreAct() {
        // Clears the history-score open flag before moving to the wait-score screen, in the same
        // way onResume does.
        EtsUtils.removeIsOpenExamHistoryScoreAct(mHomeworkListItemRes.getmPaperId());
        Intent intent = new Intent(WorkDetailAct.this, PracticeExamWaitScoreAct.class);
        intent.putExtra("key_paper_bean", mPaperBean);
        intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
        intent.putExtra("key_mistake_entity_bean", mMistakeEntityBean);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 301);
    }

    private void getStartSectionIndex() {
        // 检测所有的是否做完了
        mStartSectionIndex = 0; // 开始部分,0基础
        mStartSectionItemIndex = 0; // 开始小题,0基础
        mWasFinished = false; // 是否做完
        List<SectionBean> sectionBeanList = mPaperBean.getmSectionBeanList();
        l1:
        for (int i = 0; i < sectionBeanList.size(); i++) {
            SectionBean sectionBean = sectionBeanList.get(i);
            mStartSectionItemIndex = 0;
            List<SectionItemBean> sectionItemBeanList = sectionBean.getmSectionItemBean();
            for (int j = 0; j < sectionItemBeanList.size(); j++) {
                SectionItemBean sectionItemBean = sectionItemBeanList.get(j);
                List<AnswerBean> answerBeanList = sectionItemBean.getmHistoryAnswerBeanList();
                if (SchemaUtils.isSubItem(sectionItemBean.getmCaption())) { // 如果是子题
                    if (null == answerBeanList
                            || sectionItemBean.getmItemCount() != answerBeanList.size()) {
                        break l1;
                    }
                    mStartSectionItemIndex = j + 1;
                }
            }
            mStartSectionIndex++;
        }

        // If no section stopped the scan, every sub-item was answered: the flag is set and the
        // position returns to (0, 0). An empty section list also reaches this case, because 0 is
        // not less than 0.
        if (mStartSectionIndex >= sectionBeanList.size()) {
            // 全部做完了
            mWasFinished = true;
            mStartSectionIndex = 0;
            mStartSectionItemIndex = 0;
        }
    }

    private boolean dealLsSimulationBtn() {
        // Applies only to simulation items that are not one-time exams. It counts answered items
        // against the total item count across all sections.
        boolean isDealt = false;
        if (StringUtils.isPracticeSimulation(mCourseType)) {
            getStartSectionIndex();
            if (!mHomeworkListItemRes.isExam()) {
                int currSubject = 0;
                int maxSubject = 0;
                List<SectionBean> sectionBeanList = mPaperBean.getmSectionBeanList();
                for (int i = 0; i < sectionBeanList.size(); i++) {
                    SectionBean sectionBean = sectionBeanList.get(i);
                    List<SectionItemBean> sectionItemBeanList = sectionBean.getmSectionItemBean();
                    for (int j = 0; j < sectionItemBeanList.size(); j++) {
                        SectionItemBean sectionItemBean = sectionItemBeanList.get(j);
                        List<AnswerBean> answerList = sectionItemBean.getmHistoryAnswerBeanList();
                        if (answerList != null && !answerList.isEmpty()) {
                            currSubject += answerList.size();
                        }
                        maxSubject += sectionItemBean.getmItemCount();
                    }
                }
                // Restart is offered only while the paper is partly answered. Below 100 the label
                // uses mComplete; at 100 or more it uses answered times 100 divided by total with
                // integer division, e.g. 7 of 20 gives 35.
                if (!mWasFinished && currSubject > 0) {
                    mLayoutRestart.setVisibility(View.VISIBLE);
                    int curPercent = 0;
                    if (mComplete < 100) {
                        curPercent = mComplete;
                    } else {
                        curPercent = currSubject * 100 / maxSubject;
                    }
                    String textStart, textRestart;
                    if (mHomeworkListItemRes.isCompetition()) {
                        textStart = "继续比赛(" + curPercent + "%)";
                        textRestart = "重新比赛";
                        mTvRePractice.setText(textRestart);
                        mTvPractice.setText(textStart);
                    } else {
                        textStart = "继续做练习(" + curPercent + "%)";
                        textRestart = "重新做练习";
                        mTvRePractice.setText(textRestart);
                        mTvPractice.setText(textStart);
                    }
                    if (mHomeworkListItemRes.isLock()) {
                        mIvWorkGrayLock.setVisibility(View.VISIBLE);
                        mIvWorkWhiteLock.setVisibility(View.VISIBLE);
                    }
                    // Returning true tells dealPracticeView that the labels and lock icons are
                    // already set, so it skips its own.
                    isDealt = true;
                }
            }
        }
        return isDealt;
    }

    /**
     * 读写作文处理
     */
    private void getCompositionStructInfo() {
        // 作业、练习题型结构分数
        String total = StringUtils.removeLastZero(mHomeworkListItemRes.getTotal_point(), 2);
        // A composition item is one part, named by its instruction, worth the item's total point.
        View practiceView = getPartView(mHomeworkListItemRes.getInstruction(), total);
        mLayoutPart.addView(practiceView);
        // 共几个部分
        mTvExamTotalPart.setText(String.format("共%s个部分", 1));
        // 共几分
        mTvExamTotalScore.setText(String.format("共%s分", total));
    }

    /**
     * 作业
     */
    private void showWorkOffline() {
        // Offline keeps the content visible but shows the offline notice and disables both start
        // and restart.
        mLayoutOffline.setVisibility(View.VISIBLE);
        if (mHomeworkListItemRes.isCompetition()) {
            mTvPractice.setText("比赛内容已下线");
        } else {
            mTvPractice.setText("练习内容已下线");
        }

        mLayoutStart.setEnabled(false);
        mLayoutRestart.setEnabled(false);
    }

    private void startDownload() {
        // Composition and read-write types, or items whose files already exist, only need the
        // shared common files checked, after which initData runs. Other items reset their download
        // counter and download their files, and initData runs from onDownloadFlushView.
        FileLogUtils.i(LOG_TAG, "startDownload");
        if (StringUtils.isComposition(mHomeworkListItemRes.getmCourseType())
                || StringUtils.isReadWrite(mHomeworkListItemRes.getmCourseType())
                || StringUtils.isRwSimulation(mHomeworkListItemRes.getmCourseType())
                || mHomeworkListItemRes.isFileExists()) {
            checkCommon();
            return;
        }
        EtsUtils.setDownloadCount(mHomeworkListItemRes.getmPaperId(), 0);
        showDuckLoadView();
        downloadWorkZip(mHomeworkListItemRes);
    }

    public void checkCommon() {
        FileLogUtils.i(LOG_TAG, "checkCommon");
        // The finish callback may arrive off the main thread, so initData is posted to the UI
        // thread.
        DownloadCommonUtils.getInstance().clickCheckCommonFile(WorkDetailAct.this,
                new OnCommonDownloadListener() {
                    @Override
                    public void onDownloadStart() {
                        showDuckLoadView();
                    }

                    @Override
                    public void onFinish() {
                        UIUtils.runUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initData();
                            }
                        });
                    }
                });
    }

    public void downloadWorkZip(HomeworkListItemRes itemRes) {
        FileLogUtils.i(LOG_TAG, "downloadWorkZip");
        // New-structure items download each struct's template and each content file that is absent
        // and not already downloading or queued. If nothing needed downloading, the method returns
        // without sending the download-click report.
        if (itemRes.isNewStruct()) {
            if (!itemRes.isValidStruct()) {
                UIUtils.showShortToast("服务端文件不存在");
                return;
            }
            boolean isDownload = false;
            List<SetMockStructBean> structData = itemRes.getStructs();
            for (SetMockStructBean structBean : structData) {
                SetMockStructItemBean template = structBean.getTemplate();
                String url = itemRes.getmBaseUrl() + template.getUrl();
                if (!template.isFileExits()
                        && !itemRes.isDownloadOrWait(url)) {
                    isDownload = true;
                    startDownload(itemRes, url, template.getSize(), template.getFileName());
                }
                for (SetMockStructItemBean itemBean : structBean.getContents()) {
                    url = itemRes.getmBaseUrl() + itemBean.getUrl();
                    if (!itemBean.isFileExits()
                            && !itemRes.isDownloadOrWait(url)) {
                        isDownload = true;
                        startDownload(itemRes, url, itemBean.getSize(), itemBean.getFileName());
                    }
                }
            }
            FileLogUtils.i(LOG_TAG, "isDownload = " + isDownload);
            if (isDownload != true) {
                return;
            }
        } else {
            // Old-structure items download a single zip; an empty URL gives a toast and no
            // download.
            String zipUrl = mHomeworkListItemRes.getZip_url();
            if (StringUtils.strEmpty(zipUrl)) {
                UIUtils.showShortToast("服务端文件不存在");
                return;
            }

            startDownload(mHomeworkListItemRes, mHomeworkListItemRes.getZip_url(),
                    mHomeworkListItemRes.getSize(), mHomeworkListItemRes.getFileName());
        }
        LogCollectorReportRequest.init().setDownloadClick(EtsUtils.getResCurrId(),
                mHomeworkListItemRes.getmPaperId());
    }

    public void startDownload(HomeworkListItemRes itemRes, String link, int size, String fileName) {
        // One listener is kept per paper id and file name in the adapter's registry and is reused
        // on repeated calls; its helper is replaced each time so callbacks reach this activity.
        CourseDownloadListener courseDownloadListener = CourseDownloadAdapter.
                getDownloadListener(itemRes.getmPaperId(), fileName);
        if (null == courseDownloadListener) {
            courseDownloadListener = new CourseDownloadListener();
            CourseDownloadAdapter.
                    putDownloadListener(itemRes.getmPaperId(), fileName, courseDownloadListener);
        }
        courseDownloadListener.setHomeworkItemData(itemRes, link, size, fileName);
        courseDownloadListener.setmDownloadHelper(new WorkDownloadHelper());
        DownloadFileHelper.getInstance().downloadFileWithoutToast(link,
                EtsUtils.getDownloadZipDirPath(), courseDownloadListener);
    }

    /**
     * Receives download callbacks on the download thread and posts every view update to the UI
     * thread.
     */
    public class WorkDownloadHelper extends CourseDownloadHelper {
        @Override
        public void onDownloadStart(String paperId, String link) {
        }

        @Override
        public void onDownloadProgress(String paperId, String link, final String fileName,
                                       final long read, final long total) {
            UIUtils.runUiThread(new Runnable() {
                @Override
                public void run() {
                    int progress;
                    // New-structure progress is combined across files by the item. Otherwise it is
                    // read times 100 divided by total, e.g. 3 MB of 12 MB gives 25; read at or
                    // above total counts as 100, which also covers a total of 0 without dividing
                    // by it.
                    if (null != mHomeworkListItemRes && mHomeworkListItemRes.isNewStruct()) {
                        progress = mHomeworkListItemRes.getNewStructProgress(fileName, read);
                    } else {
                        if (read >= total){
                            progress = 100;
                        } else {
                            progress = (int) (read * 100 / total);
                        }
                    }
                    if (progress >= 100) {
                        mTvDuckLoadTip.setText("解压中");
                    } else {
                        mTvDuckLoadTip.setText("下载中" + progress + "%");
                    }
                }
            });
        }

        @Override
        public void onDownloadZip(String id, String zipUrl) {
            UIUtils.runUiThread(new Runnable() {
                @Override
                public void run() {
                    // 新结构要等全部文件下载完后才显示解压中
                    if (null != mHomeworkListItemRes && mHomeworkListItemRes.isNewStruct()) {
                        if (!mHomeworkListItemRes.isDownloadIng()) {
                            mTvDuckLoadTip.setText("解压中");
                        }
                    } else {
                        mTvDuckLoadTip.setText("解压中");
                    }
                }
            });

        }


        @Override
        public void onDownloadFlushView(String paperId, String link) {
            FileLogUtils.i(LOG_TAG, "onDownloadFlushView");
            UIUtils.runUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each finished file triggers this; for new-structure items only the last one,
                    // when nothing is still downloading, rebuilds the screen through initData.
                    if (null != mHomeworkListItemRes && mHomeworkListItemRes.isNewStruct()) {
                        if (!mHomeworkListItemRes.isDownloadIng()) {
                            mTvDuckLoadTip.setText("玩命加载中");
                            initData();
                        }
                    } else {
                        mTvDuckLoadTip.setText("玩命加载中");
                        initData();
                    }
                }
            });
        }
    }

    public void onEventMainThread(TimeDownEvent event) {
        // Only type 4 events that carry a structure are handled. The structure and completion are
        // replaced, the time view is refreshed from local storage when there is a time limit, and
        // the parts, button and progress ring are redrawn unless the read-write HTML resources are
        // absent.
        if (event != null && event.getType() == 4) {
            if (event.getmHomeworkStructRes() != null) {
                mHomeworkStructRes = event.getmHomeworkStructRes();
                mComplete = RwUtils.getRwCurrentComplete(mHomeworkStructRes);
                if (mHomeworkListItemRes != null
                        && mHomeworkListItemRes.getLimit_time() > 0) {
                    mCurrentUseTime = EtsUtils.getRwWorkUseTime(
                            mHomeworkListItemRes.getId(), mWorkResId);
                    mHomeworkListItemRes.setUse_time(mCurrentUseTime);
                    dealUseTimeView(mHomeworkListItemRes.getLimit_time(), mCurrentUseTime);
                }
                if (!EtsUtils.isRwHtmlFileExists()) {
                    showWorkOffline();
                } else {
                    dealWorkStructBean(mHomeworkStructRes);
                    dealPracticeView();
                    mCpvWorkProgress.setProg(100, mComplete);
                    mTvProgress.setText(mComplete + "%");
                }
                FileLogUtils.i(LOG_TAG, "onEventMainThread TimeDownEvent DOWN_FLUSH  " + mComplete);
            }
        }
    }

    /**
     * Runs after the server answer sync; a failed sync leaves the button as it is.
     */
    private OnSyncAnswerListener syncAnswerListener = new OnSyncAnswerListener() {
        @Override
        public void onResult(boolean isOk) {
            if (isOk) {
                mMainHandler.sendEmptyMessage(FLAG_LOAD_NET_PAPER_DATA_FINSHED);
            }
        }

    };

    /**
     * 有时间限制时显示限制和剩余时间，否则显示已用时
     */
    private void dealUseTimeView(int limitTime, int useTime) {
        // With a limit, the text shows the limit in whole minutes and, once time was used, either
        // exhausted or the time remaining. E.g. limit 1800 s and use 1500 s leave 300 s, shown as
        // 5 minutes 0 seconds; 45 s left is shown in seconds only.
        mTvTimeLimit.setVisibility(View.VISIBLE);
        StringBuffer buffer = new StringBuffer();
        if (limitTime > 0) {
            //限制时间
            buffer.append(String.format("限%s分钟内完成", limitTime / 60 + ""));
            if (useTime != 0) {
                if (useTime >= limitTime) {
                    buffer.append(" | 时间已耗尽");
                } else {
                    int spaceTime = limitTime - useTime;
                    buffer.append(" | 剩余");
                    if (spaceTime / 60 == 0) {
                        buffer.append(spaceTime + "秒");
                    } else {
                        buffer.append(spaceTime / 60 + "分"
                                + spaceTime % 60 + "秒");
                    }
                }
            }
        } else {
            // 取出使用时间
            setTvTimeLimit(EtsUtils.getWorkUseTime(mWorkId, mWorkResId), 0);
            getUseTimeFromServer();
        }
        mTvTimeLimit.setText(buffer.toString());
    }

    /**
     * 从服务器获取已用时间
     */
    private void getUseTimeFromServer() {
        HomeworkInfoRequest request = new HomeworkInfoRequest(WorkDetailAct.this);
        // The work id is parsed to an int for this request; errors leave the time text as it was.
        request.setHomework_id(StringUtils.parseInt(mWorkId));
        request.setResource_id(mWorkResId);
        request.setUiDataListener(new UIDataListener<HomeworkInfoRes>() {
            @Override
            public void onSuccess(HomeworkInfoRes data) {
                setTvTimeLimit(data.getUse_time(), data.getLast_complete().getUse_time());
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
        request.sendPostRequest();
    }

    private void setTvTimeLimit(int useTime, int lastUseTime) {
        // With no current use time, the last completion time is shown, or a no-record text when
        // there is none. With a positive use time, it is stored on the item and shown as
        // completion time for finished items without a last completion, otherwise as used time.
        // E.g. 125 s becomes 2 minutes 5 seconds.
        String timeString = "";
        if (useTime <= 0) {
            if (lastUseTime <= 0) {
                timeString = "无用时记录";
            } else {
                if (lastUseTime < 60) {
                    timeString = "完成用时"
                            + lastUseTime + "秒";
                } else {
                    timeString = "完成用时"
                            + lastUseTime / 60 + "分"
                            + lastUseTime % 60 + "秒";
                }
            }
        } else {
            mHomeworkListItemRes.setUse_time(useTime);
            if (lastUseTime <= 0 && mHomeworkListItemRes.isFinishedList()) {
                if (useTime < 60) {
                    timeString = "完成用时"
                            + useTime + "秒";
                } else {
                    timeString = "完成用时"
                            + useTime / 60 + "分"
                            + useTime % 60 + "秒";
                }
            } else {
                if (useTime < 60) {
                    timeString = "已用时"
                            + useTime + "秒";
                } else {
                    timeString = "已用时"
                            + useTime / 60 + "分"
                            + useTime % 60 + "秒";
                }
            }
        }
        final String timeText = timeString;
        // Posted to the UI thread because this is also called from the network callback.
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                mTvTimeLimit.setText(timeText);
            }
        });
    }

    /**
     * EventBus 同步分数完成后刷新界面
     */
    public void onEventMainThread(SyncScoreFinishedEvent syncScoreFinishedEvent) {
        // Only book repeat, phonogram, sync practice, book sync and simulation events for this
        // homework id are applied. At 100% or more the item is marked with status 1 and takes the
        // event's point and total point, then the right panel and button are rebuilt.
        if (syncScoreFinishedEvent != null) {
            String courseType = syncScoreFinishedEvent.getCourseType();
            if (StringUtils.isBookRepeat(courseType) || StringUtils.isPhonogramStudy(courseType)
                    || StringUtils.isSyncPractice(courseType) || StringUtils.isBookSync(courseType)
                    || StringUtils.isPracticeSimulation(courseType)) {
                if (StringUtils.equals2Str(syncScoreFinishedEvent.getHomeworkId(), mHomeworkListItemRes.getId())) {
                    mComplete = syncScoreFinishedEvent.getAudioSyncMobileRes().getComplete();
                    mHomeworkListItemRes.setComplete(mComplete);
                    if (mComplete >= 100) {
                        mHomeworkListItemRes.setStatus(1);
                        mHomeworkListItemRes.setPoint(syncScoreFinishedEvent.getAudioSyncMobileRes().getPoint());
                        mHomeworkListItemRes.setTotal_point(syncScoreFinishedEvent.getAudioSyncMobileRes().getTotal_point());
                    }
                    dealRightPanelView();
                    dealPracticeView();
                }
            }
        }
    }
}
