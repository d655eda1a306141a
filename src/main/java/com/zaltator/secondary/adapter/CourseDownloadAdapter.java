/*
 * Renders each mock-exam package as a grid card showing its score, lock and download state, and
 * turns taps into a purchase prompt, an exam screen or a download. getView reuses a holder and
 * calls initCardStatus, which picks the background and status text from the score fields, then the
 * download overlay, and hands any existing download listener a fresh CourseDataHelper. Download
 * listeners live in a static map keyed by package id and file name, so they outlive adapter
 * instances and rebinds. startDownload creates or reuses one of these listeners and passes it to
 * DownloadFileHelper, which reports back through the CourseDataHelper callbacks. Those callbacks
 * find the visible card through the view helper by package id, and a redownload callback re-enters
 * downloadZip at the package's current position.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.CourseDownloadListener;
import com.zaltator.secondary.listener.CourseDownloadViewHelper;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.logic.CourseDownloadHelper;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.request.downloadfile.DownloadFileHelper;
import com.zaltator.secondary.request.point.PointRequestHelper;
import com.zaltator.secondary.request.report.LogCollectorReportRequest;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.request.resource.SetMockStructItemBean;
import com.zaltator.secondary.ui.learn.practiceexam.PracticeExamSubjectListAct;
import com.zaltator.secondary.ui.learn.practiceexam.PracticeExamWaitScoreAct;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.ExamFileUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CircleProgressView;
import com.zaltator.secondary.widget.RatingbarView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseDownloadAdapter extends BaseAdapter {

    /**
     * Passed unchanged to the buy dialog shown when a locked package is tapped; false until
     * setTestEcard is called.
     */
    private boolean isTestEcard;

    private List<SetMockBean> mData;
    private Context mContext;
    private CourseDownloadViewHelper mViewHelper;
    /**
     * Height from EtsUtils, written into every card's root layout params on each bind so recycled
     * cards keep a uniform size.
     */
    private int cardHeight;
    /**
     * Static, so it is shared by every adapter instance. Keys are built by getDownloadListenerKey,
     * e.g. pid "12" with file "a.zip" gives "12_a.zip". Nothing in this class removes entries.
     */
    private static Map<String, CourseDownloadListener> mSetMockListenerMap = new HashMap<>();

    public CourseDownloadAdapter(Context context, CourseDownloadViewHelper viewHelper, List<SetMockBean> data) {
        cardHeight = 0;
        mContext = context;
        mViewHelper = viewHelper;
        mData = data;
        cardHeight = EtsUtils.getCardHeight();
    }

    public void setTestEcard(boolean isTestEcard) {
        this.isTestEcard = isTestEcard;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero items, so the grid shows nothing instead of throwing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow list order rather than package identity.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // A new view gets a new holder, whose constructor stores itself as the view's tag. A
        // recycled view gets its holder back from that tag.
        final CourseDownloadHolder holder;
        if (convertView == null) {
            convertView = UIUtils.getViewByLayoutId(R.layout.item_course_grid_download);
            holder = new CourseDownloadHolder(convertView);
        } else {
            holder = (CourseDownloadHolder) convertView.getTag();
        }
        initCardStatus(holder, position);
        // The listener is replaced on every bind so that a recycled view fires for its current
        // position, not the one it was first created for.
        holder.convertView.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                examCardItemClick(position);
            }
        });
        return convertView;
    }

    /**
     * Rebuilds the whole card from the package at this position: background and status text from
     * the score, the lock icon, the title, and then one download-state overlay. Out-of-range
     * positions are ignored.
     */
    private void initCardStatus(CourseDownloadHolder holder, int position) {
        if (mData == null) return;
        if (position >= mData.size()) return;
        SetMockBean mockBean = mData.get(position);
        holder.mLayoutRootView.getLayoutParams().height = cardHeight;

        int statusColorId;
        int complete = mockBean.getScore_complete();
        // A score counts only when hasScore is set and completion is at least 100. The average
        // picks the background: 59 gives bad, 75 gives normal, and 80 or more gives better.
        if (mockBean.isScore_hasScore() && complete >= 100) {
            int avgPoint = mockBean.getScore_avg_point();
            if (avgPoint < 60) {
                statusColorId = R.mipmap.card_bad_bg;
            } else if (avgPoint < 80) {
                statusColorId = R.mipmap.card_normal_bg;
            } else {
                statusColorId = R.mipmap.card_better_bg;
            }
            holder.mRbvProg.setVisibility(View.VISIBLE);
            holder.mRbvProg.setProg(100.0f, avgPoint);
            // Shows the score point formatted by StringUtils with the 分 suffix.
            String sStatus = StringUtils.removeLastZero(mockBean.getScore_point(), 2) + "分";
            holder.mTvStatus.setText(sStatus);
        } else {
            holder.mRbvProg.setVisibility(View.GONE);
            String sStatus;
            // Unscored cards show the completion, e.g. 40 gives "已完成 40%". Zero or below shows
            // "未练习". Their background comes from the position, not from the score.
            if (complete > 0) {
                sStatus = "已完成 " + complete + "%";
            } else {
                sStatus = "未练习";
            }
            holder.mTvStatus.setText(sStatus);
            statusColorId = EtsUtils.getCourseCardBg(position);
        }
        holder.mLayoutRootView.setBackgroundResource(statusColorId);

        // Uses the keyed setTag, which is stored apart from the plain tag, so the holder saved by
        // CourseDownloadHolder is not overwritten by the package id.
        holder.convertView.setTag(R.layout.item_course_grid_download, mockBean.getId());
        if (mockBean.isLock()) {
            holder.mIvLock.setVisibility(View.VISIBLE);
        } else {
            holder.mIvLock.setVisibility(View.GONE);
        }
        holder.mTvTitle.setText(mockBean.getName());
        // Zip processing is checked first, then waiting, then downloading. Only a package in none
        // of these states falls through to the file-exists check. The downloading case passes -1,
        // so the percentage text stays blank until the next progress callback.
        if (mockBean.isDownloadZip()) {
            initStatusZip(holder);
        } else if (mockBean.isDownloadWait()) {
            initStatusWait(holder);
        } else if (mockBean.isDownloadIng()) {
            initStatusProg(holder, -1);
        } else {
            if (mockBean.isFileExists()) {
                initStatusPractice(holder, mockBean);
                // initStatusPractice has already hidden the score-status layout. A recycled card
                // therefore shows it only for simulation packages outside homework that are either
                // being scored or have a failed score.
                if (StringUtils.isPracticeSimulation(mockBean.getmCourseType())
                        && !PointRequestHelper.getInstance().isHomeWork()) {
                    if (StringUtils.wasGetScore(mockBean.getId())) {
                        holder.mLayoutPointStatus.setVisibility(View.VISIBLE);
                        holder.mTvPointIng.setVisibility(View.VISIBLE);
                        holder.mTvPointFailed.setVisibility(View.GONE);
                    } else if (StringUtils.wasExistScoreFail(mockBean.getId())) {
                        holder.mLayoutPointStatus.setVisibility(View.VISIBLE);
                        holder.mTvPointIng.setVisibility(View.GONE);
                        holder.mTvPointFailed.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                initStatusNotDownload(holder);
            }
        }
        // New-structure packages reattach listeners for the template and every content file, while
        // an invalid structure attaches none. Old packages have a single file.
        if (mockBean.isNewStruct()) {
            if (mockBean.isValidStruct()) {
                SetMockStructItemBean itemBean = mockBean.getStruct().getTemplate();
                addDownloadListener(mockBean.getId(), itemBean.getFileName());
                for (SetMockStructItemBean item : mockBean.getStruct().getContents()) {
                    addDownloadListener(mockBean.getId(), item.getFileName());
                }
            }
        } else {
            addDownloadListener(mockBean.getId(), mockBean.getFileName());
        }
    }

    /**
     * Only touches listeners already in the map. It gives each one a new CourseDataHelper bound to
     * this adapter, so downloads started earlier or from another adapter instance update this
     * adapter's views.
     */
    private void addDownloadListener(String pid, String fileName) {
        CourseDownloadListener listener = getDownloadListener(pid, fileName);
        if (listener != null) {
            CourseDataHelper downloadHelper = new CourseDataHelper();
            listener.setmDownloadHelper(downloadHelper);
        }
    }

    public static CourseDownloadListener getDownloadListener(String pid, String fileName) {
        return mSetMockListenerMap.get(getDownloadListenerKey(pid, fileName));
    }

    public static void putDownloadListener(String pid, String fileName, CourseDownloadListener l) {
        mSetMockListenerMap.put(getDownloadListenerKey(pid, fileName), l);
    }

    /**
     * Joins the id and file name with an underscore, so different files of one package get
     * separate listeners.
     */
    private static String getDownloadListenerKey(String key, String fileName) {
        return key + "_" + fileName;
    }

    /**
     * The order of checks decides the outcome. A locked package always shows the buy dialog and
     * never downloads. An empty link blocks only old-structure packages. Zip processing is checked
     * before file existence, so a package still being unpacked cannot be opened.
     */
    private void examCardItemClick(final int position) {
        if (position < 0) return;
        if (mData == null) return;
        if (position >= mData.size()) return;
        final SetMockBean mockBean = mData.get(position);
        mockBean.clickLog();
        if (mockBean.isLock()) { //题包锁定，显示购买提示
            DialogUtils.showBuyEcardDialog(mContext, isTestEcard, mockBean.getResId());
        } else if (!mockBean.isNewStruct() && mockBean.isEmptyLink()) {//下载地址为空，不可用
            UIUtils.showFileNotExistTips();
        } else if (mockBean.isDownloadZip()) {//zip包处理中不能点击
            UIUtils.showZipTips();
        } else if (mockBean.isFileExists()) {//文件已经存在……
            // If checkExamFile fails, the tap ends here without opening any screen.
            if (!ExamFileUtils.checkExamFile(mContext, mockBean)) {
                return;
            }
            jumpExamPage(position);
        } else if (mockBean.isDownloadIng()) {//文件正在下载！
            UIUtils.showDownloadingTips();
        } else {//没有下载过，开始下载
            // This runs before the network check, so it happens even when no download follows.
            mockBean.removeDownloadUrl();
            // The download goes ahead only when showNetErrorToast returns false. Off Wi-Fi, the
            // dialog shows the total size and the download starts only from its confirm callback.
            if (!UIUtils.showNetErrorToast()) {
                if (!NetworkUtils.isWifi()) {
                    DialogUtils.showWifiDownloadDialog(mContext, mockBean.getDownloadTotalSize(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDownloadZip(position);
                        }
                    });
                } else {
                    UIUtils.showShortToast("开始下载试题包....");
                    startDownloadZip(position);
                }
            }
        }
    }

    /**
     * 执行点击，跳到你该跳的地方去吧~
     *
     * @param position
     */
    private void jumpExamPage(int position) {
        // Acts only on practice-simulation packages, so for any other course type a tap on a
        // downloaded package opens nothing.
        if (position < 0) return;
        if (mData == null) return;
        if (position >= mData.size()) return;
        SetMockBean mockBean = mData.get(position);
        String courseType = mockBean.getmCourseType();
        if (StringUtils.isPracticeSimulation(courseType)) {//模拟考试
            boolean wasGetScore = StringUtils.wasGetScore(mockBean.getId());
            // A package that is being scored, or whose scoring failed, opens the wait-score
            // screen. It first clears the history-score flag for that package id.
            if (wasGetScore || PointRequestHelper.getInstance().isPointFailedByPaperId(mockBean.getId())) {
                //正在评分或评分失败，打开等待评分界面
                EtsUtils.removeIsOpenExamHistoryScoreAct(mockBean.getId());
                PaperBean paperBean = PaperUtils.getInstance().getLocalPaperBean(mockBean, null, mockBean.getmCourseType());
                // If the local paper cannot be read, the list is refreshed and a toast is shown
                // instead of opening the screen with an empty paper.
                if (PaperUtils.getInstance().isEmptyPaperBean(paperBean, mockBean, null)) {
                    if (mViewHelper != null) {
                        mViewHelper.updateView();
                    }
                    UIUtils.showShortToast("试题包解析失败,请重试..");
                    return;
                }
                Intent intent = new Intent(mContext, PracticeExamWaitScoreAct.class);
                intent.putExtra("key_paper_bean", paperBean);
                intent.putExtra("key_set_mock_bean", mockBean);
                // SINGLE_TOP stops a repeated tap from stacking a second copy of a screen that is
                // already on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mContext.startActivity(intent);
            } else {
                //打开试题列表界面
                Intent intent = new Intent(mContext, PracticeExamSubjectListAct.class);
                intent.putExtra("key_set_mock_bean", mockBean);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * 开始下载试题包,清空一下已下载次数~
     *
     * @param position
     */
    private void startDownloadZip(int position) {
        if (position < 0) return;
        if (mData == null) return;
        if (position >= mData.size()) return;
        SetMockBean mockBean = mData.get(position);
        // The download count is reset only on a user-started download. onDownloadReDownload calls
        // downloadZip directly, so the count is kept across automatic retries.
        EtsUtils.setDownloadCount(mockBean.getId(), 0);
        downloadZip(position);
    }

    /**
     * 下载zip
     */
    private void downloadZip(int position) {
        if (position < 0) return;
        if (mData == null) return;
        if (position >= mData.size()) return;
        final SetMockBean mockBean = mData.get(position);
        // For the new structure, each URL is the base URL plus the item URL. The template and then
        // each content file are started only if the file is missing and that URL is not already
        // downloading or waiting. If nothing was started, the method returns before the click
        // report and the card is not switched to waiting.
        if (mockBean.isNewStruct()) {
            if (!mockBean.isValidStruct()) {
                UIUtils.showShortToast("服务端文件不存在");
                return;
            }
            boolean isDownload = false;
            SetMockStructItemBean itemBean = mockBean.getStruct().getTemplate();
            String url = mockBean.getmBaseUrl() + itemBean.getUrl();
            //如果文件存在则不用下载,否则开始下载
            if (!itemBean.isFileExits() && !mockBean.isDownloadOrWait(url)) {
                isDownload = true;
                startDownload(mockBean, url, itemBean.getSize(), itemBean.getFileName());
            }
            for (SetMockStructItemBean item : mockBean.getStruct().getContents()) {
                url = mockBean.getmBaseUrl() + item.getUrl();
                //如果文件存在则不用下载,否则开始下载
                if (!item.isFileExits() && !mockBean.isDownloadOrWait(url)) {
                    isDownload = true;
                    startDownload(mockBean, url, item.getSize(), item.getFileName());
                }
            }
            FileLogUtils.i("CourseDownload", "isDownload = " + isDownload);
            if (!isDownload) {
                return;
            }
        } else {
            // An old package with an empty link stops here with a toast, and no listener is
            // created.
            if (StringUtils.strEmpty(mockBean.getLink())) {
                UIUtils.showShortToast("服务端文件不存在");
                return;
            }
            startDownload(mockBean, mockBean.getLink(), mockBean.getSize(), mockBean.getFileName());
        }
        LogCollectorReportRequest.init().setDownloadClick(mockBean.getResId(), mockBean.getId());
        // Switches the card to waiting on the UI thread. The holder is null when the card is not
        // on screen, and initStatusWait ignores null.
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                if (mViewHelper != null) {
                    CourseDownloadHolder holder = mViewHelper.getHolderOnView(mockBean.getId());
                    initStatusWait(holder);
                }
            }
        });
    }

    /**
     * 开始下载
     *
     * @param mockBean
     * @param url
     * @param totalSize
     * @param fileName
     */
    private void startDownload(SetMockBean mockBean, String url, int totalSize, String fileName) {
        // There is one listener per package id and file name, reused across downloads. Its data
        // and helper are reset on every start, so it reports for the latest request and to this
        // adapter.
        CourseDownloadListener dl = getDownloadListener(mockBean.getId(), fileName);
        if (dl == null) {
            dl = new CourseDownloadListener();
            putDownloadListener(mockBean.getId(), fileName, dl);
        }
        dl.setSetMockData(mockBean, url, totalSize, fileName);
        CourseDataHelper downloadHelper = new CourseDataHelper();
        dl.setmDownloadHelper(downloadHelper);
        DownloadFileHelper.getInstance().downloadZipFile(url, EtsUtils
                .getDownloadZipDirPath(), dl);

    }

    /**
     * 显示下载中，百分比
     *
     * @param holder
     * @param progress
     */
    private void initStatusProg(CourseDownloadHolder holder, int progress) {
        if (holder == null) return;

        // -1 blanks the percentage and leaves the circle at whatever value it last had. Any other
        // value sets both the text and the circle out of 100.
        if (progress == -1) {
            holder.mTvDownloadProg.setText("");
        } else {
            String sDown = progress + "";
            holder.mTvDownloadProg.setText(sDown);
            holder.mCpvProg.setProg(100.0f, progress);
        }
        holder.mTvDownloadProg.setVisibility(View.VISIBLE);
        holder.mCpvProg.setVisibility(View.VISIBLE);
        holder.mIvDownload.setVisibility(View.GONE);
        holder.mLayoutPointStatus.setVisibility(View.GONE);
        holder.mTvDownloadWait.setVisibility(View.GONE);
    }

    /**
     * Shows only the download icon and hides the progress, score-status and waiting views left
     * over from a recycled state.
     */
    private void initStatusNotDownload(CourseDownloadHolder holder) {
        if (holder == null) return;
        holder.mTvDownloadProg.setVisibility(View.GONE);
        holder.mCpvProg.setVisibility(View.GONE);
        holder.mIvDownload.setVisibility(View.VISIBLE);
        holder.mLayoutPointStatus.setVisibility(View.GONE);
        holder.mTvDownloadWait.setVisibility(View.GONE);
    }

    /**
     * 文件已存在，显示练习状态
     *
     * @param holder
     * @param mockBean
     */
    private void initStatusPractice(CourseDownloadHolder holder, SetMockBean mockBean) {
        // Both branches hide the same views, so a downloaded package shows no download overlay
        // whether or not it has a score.
        if (holder == null) return;
        holder.mTvDownloadWait.setVisibility(View.GONE);
        if (mockBean.isScore_hasScore()
                && mockBean.getScore_complete() >= 100) {//有考试成绩
            holder.mTvDownloadProg.setVisibility(View.GONE);
            holder.mCpvProg.setVisibility(View.GONE);
            holder.mIvDownload.setVisibility(View.GONE);
            holder.mLayoutPointStatus.setVisibility(View.GONE);
        } else {//没有成绩
            holder.mTvDownloadProg.setVisibility(View.GONE);
            holder.mCpvProg.setVisibility(View.GONE);
            holder.mIvDownload.setVisibility(View.GONE);
            holder.mLayoutPointStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Only the waiting label stays visible. downloadZip uses this state right after starting
     * downloads, until onDownloadStart replaces it with progress.
     */
    private void initStatusWait(CourseDownloadHolder holder) {
        if (holder == null) return;
        holder.mTvDownloadProg.setVisibility(View.GONE);
        holder.mCpvProg.setVisibility(View.GONE);
        holder.mIvDownload.setVisibility(View.GONE);
        holder.mLayoutPointStatus.setVisibility(View.GONE);
        holder.mTvDownloadWait.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a full circle with "100". It is used both while the zip is processed and when progress
     * reaches 100.
     */
    private void initStatusZip(CourseDownloadHolder holder) {
        if (holder == null) return;
        String sDown = "100";
        holder.mTvDownloadProg.setText(sDown);
        holder.mTvDownloadProg.setVisibility(View.VISIBLE);
        holder.mCpvProg.setProg(100.0f, 100.0f);
        holder.mCpvProg.setVisibility(View.VISIBLE);
        holder.mIvDownload.setVisibility(View.GONE);
        holder.mLayoutPointStatus.setVisibility(View.GONE);
        holder.mTvDownloadWait.setVisibility(View.GONE);
    }

    /**
     * Each callback identifies the package by pid and posts its work to the UI thread, except
     * onDownloadFlushView. Each one looks up the holder at the moment it runs, so a card scrolled
     * off screen is simply skipped.
     */
    public class CourseDataHelper extends CourseDownloadHelper {

        @Override
        public void onDownloadStart(final String pid, String homeworkId) {
            UIUtils.runUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mViewHelper != null) {
                        CourseDownloadHolder holder = mViewHelper
                                .getHolderOnView(pid);
                        if (holder != null) {
                            SetMockBean bean = getMockBean(pid);
                            // A new-structure package downloads several files, so it starts with a
                            // blank percentage. An old zip starts at 0.
                            if (bean != null && bean.isNewStruct()) {//新结构试题包不显示进度数字
                                initStatusProg(holder, -1);
                            } else {//旧zip包，进度从0开始
                                initStatusProg(holder, 0);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onDownloadProgress(final String pid, final String homeworkId, final String fileName, final long currentSize, final long totalSize) {
            UIUtils.runUiThread(new Runnable() {
                @Override
                public void run() {
                    // The totalSize > 0 check keeps the old-zip formula below from dividing by
                    // zero. Callbacks with no known size change nothing.
                    if (mViewHelper != null && totalSize > 0 && mData != null) {
                        CourseDownloadHolder holder = mViewHelper
                                .getHolderOnView(pid);
                        if (holder == null) return;
                        int progress;
                        SetMockBean bean = getMockBean(pid);
                        if (bean != null && bean.isNewStruct()) {
                            // New-structure progress comes from the bean, which combines this
                            // file's bytes with the package's other files.
                            progress = bean.getNewStructProgress(fileName, currentSize);
                        } else {
                            // Multiplying by 100L before dividing keeps integer precision, e.g.
                            // 512 of 2048 bytes gives 51200 / 2048 = 25. Reaching or passing the
                            // total gives 100.
                            progress = currentSize >= totalSize ? 100
                                    : (int) (currentSize * 100L / totalSize);
                        }
                        if (progress >= 100) {//下载完成
                            initStatusZip(holder);
                        } else {
                            initStatusProg(holder, progress);
                        }
                    }
                }
            });
        }

        @Override
        public void onDownloadZip(final String pid, String homeworkId) {
            UIUtils.runUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mViewHelper != null) {
                        SetMockBean bean = getMockBean(pid);
                        // A finished file switches a new-structure card to the zip state only once
                        // the bean reports no file still downloading. An old zip switches at once.
                        if (bean != null && bean.isNewStruct()) {//新zip包，需判断是不是所有子文件都下载完毕
                            if (!bean.isDownloadIng()) {//所有子文件都下载完毕-需要解压
                                initStatusZip(mViewHelper
                                        .getHolderOnView(pid));
                            }
                        } else {//旧zip包，不用再判断
                            initStatusZip(mViewHelper
                                    .getHolderOnView(pid));
                        }
                    }
                }
            });
        }

        @Override
        public void onDownloadFlushView(String pid, String homeworkId) {
            // Runs on the caller's thread, not through runUiThread like the other callbacks.
            if (mViewHelper != null) {
                //刷新列表显示
                mViewHelper.updateView();
            }
        }

        /**
         * 重新下载
         *
         * @param pid
         * @param homeworkId
         */
        @Override
        public void onDownloadReDownload(final String pid, String homeworkId) {
            UIUtils.runUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mData == null) return;
                    // Starts at -1 and increments before the comparison, so the first item is
                    // position 0. Only the first package with a matching id is downloaded again.
                    int position = -1;
                    for (SetMockBean bean : mData) {
                        ++position;
                        if (StringUtils.equals2Str(bean.getId(), pid)) {
                            downloadZip(position);
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Linear search that returns the first package whose id equals pid. Returns null when the list
     * is null or has no match.
     */
    private SetMockBean getMockBean(String pid) {
        if (mData == null) return null;
        for (SetMockBean bean : mData) {
            if (StringUtils.equals2Str(pid, bean.getId())) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Built once for each inflated card view. It caches that view's child views so that later
     * binds and download callbacks can update them without looking them up again.
     */
    public class CourseDownloadHolder {
        public View convertView;
        FrameLayout mLayoutRootView;
        public RatingbarView mRbvProg;
        public TextView mTvTitle;
        TextView mTvStatus;
        ImageView mIvLock;

        CircleProgressView mCpvProg;
        ImageView mIvDownload;
        TextView mTvDownloadProg;
        TextView mTvDownloadWait;

        FrameLayout mLayoutPointStatus;
        TextView mTvPointIng;
        TextView mTvPointFailed;

        CourseDownloadHolder(View layoutView) {
            convertView = layoutView;
            mLayoutRootView = (FrameLayout) convertView.findViewById(R.id.layout_course_download_root);
            mTvTitle = (TextView) convertView.findViewById(R.id.tv_course_download_title);
            mRbvProg = (RatingbarView) convertView.findViewById(R.id.rbv_course_download_prog);
            mTvStatus = (TextView) convertView.findViewById(R.id.tv_course_download_status);
            mIvLock = (ImageView) convertView.findViewById(R.id.iv_course_download_lock);

            mIvDownload = (ImageView) convertView.findViewById(R.id.iv_course_download_icon);
            mCpvProg = (CircleProgressView) convertView.findViewById(R.id.cpv_course_download_prog);
            mTvDownloadProg = (TextView) convertView.findViewById(R.id.tv_course_download_prog);

            mLayoutPointStatus = (FrameLayout) convertView.findViewById(R.id.layout_course_download_point_status);
            mTvPointIng = (TextView) convertView.findViewById(R.id.tv_course_download_point_ing);
            mTvPointFailed = (TextView) convertView.findViewById(R.id.tv_course_download_point_failed);

            mTvDownloadWait = (TextView) convertView.findViewById(R.id.tv_course_download_wait);

            // Storing the holder as the plain tag is what lets getView's recycled path cast getTag
            // back to a holder.
            layoutView.setTag(this);
        }
    }


}
