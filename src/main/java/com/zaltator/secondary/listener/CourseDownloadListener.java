/*
 * Carries one paper's download from DownloadFileHelper to the current CourseDownloadHelper. One of
 * the three set...Data methods has to fix the paper, homework and file before the download starts,
 * because every callback reads those fields and keys its events by paper id and homework id.
 * onProgress passes progress through. onResponse clears any old unpack, unzips, deletes the zip
 * and flushes the view with the result. onFailure either retries, counting tries per paper through
 * EtsUtils, or gives up. Start, failure and unzip events also go to LogCollectorReportRequest.
 */
package com.zaltator.secondary.listener;

import com.zaltator.secondary.logic.CourseDownloadHelper;
import com.zaltator.secondary.request.downloadfile.DownloadFileHelper;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.mistake.MistakeBean;
import com.zaltator.secondary.request.report.LogCollectorReportRequest;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.utils.ZipUtil;

import java.io.File;

/**
 * Download of one file of a paper (a set of a column, a homework or a mistake). When the zip arrives it is
 * unpacked into the resource directory under its file name; the zip flag is 0 while it unpacks
 * and 1 once it is done. A failed download is started again (through the helper for a set or a mistake, which
 * re-runs it from its list) until MAX_RE_DOWNLOAD_COUNT is used up. Every event goes to the current CourseDownloadHelper, which
 * the screens swap as they are rebuilt.
 */
public class CourseDownloadListener implements DownloadFileHelper.DownloadFileListener {

    private static final String LOG_TAG = "CourseDownloadListener";
    /**
     * The retry count is not held here: it is read and written through EtsUtils under the paper
     * id.
     */
    private static final int MAX_RE_DOWNLOAD_COUNT = 3;

    /**
     * May be null or replaced between callbacks. Without it, the unzip, cleanup and logging still
     * run, but no screen is told.
     */
    private CourseDownloadHelper mDownloadHelper;
    /**
     * The string fields start as "" so that callbacks fired before any set...Data call never pass
     * null ids or URLs on.
     */
    private String mPaperId = "";
    private String mHomeworkId = "";
    /**
     * True only for homework downloads. It decides whether onFailure restarts the download itself
     * or asks the helper to do it.
     */
    private boolean mIsHomework;
    /**
     * Resource id used only in the log reports. Sets take it from the bean; homework and mistakes
     * take the current one from EtsUtils.
     */
    private int mResId;
    private String mUrl = "";
    /**
     * Size given by the caller, used as the progress total when the download reports none.
     */
    private int mTotalSize;
    private String mFileName = "";

    /**
     * The homework id is cleared, so a set's events are keyed by paper id alone.
     */
    public void setSetMockData(SetMockBean mockBean, String url, int totalSize, String fileName) {
        mPaperId = mockBean.getId();
        mHomeworkId = "";
        mIsHomework = false;
        mResId = mockBean.getResId();
        setFileData(url, totalSize, fileName);
    }

    /**
     * Both the paper id and the homework id key the events, so two homeworks on the same paper are
     * told apart.
     */
    public void setHomeworkItemData(HomeworkListItemRes itemRes, String link, int size, String fileName) {
        mPaperId = itemRes.getmPaperId();
        mHomeworkId = itemRes.getId();
        mIsHomework = true;
        mResId = EtsUtils.getResCurrId();
        setFileData(link, size, fileName);
    }

    /**
     * For a mistake, the paper id is the mistake's set id.
     */
    public void setMistakeData(MistakeBean mistakeBean, String url, int size, String fileName) {
        mPaperId = mistakeBean.getSetId();
        mHomeworkId = "";
        mIsHomework = false;
        mResId = EtsUtils.getResCurrId();
        setFileData(url, size, fileName);
    }

    private void setFileData(String url, int totalSize, String fileName) {
        mUrl = url;
        mTotalSize = totalSize;
        mFileName = fileName;
    }

    /**
     * Only the helper reference changes; the paper and file data set earlier stay as they are.
     */
    public void setmDownloadHelper(CourseDownloadHelper downloadHelper) {
        mDownloadHelper = downloadHelper;
    }

    @Override
    public void onStart() {
        LogCollectorReportRequest.init().setDownloadStartLog(mResId, mPaperId, mUrl);
        if (mDownloadHelper != null) {
            mDownloadHelper.onDownloadStart(mPaperId, mHomeworkId);
        }
    }

    @Override
    public void onProgress(long current, long total) {
        if (mDownloadHelper != null) {
            // Example: total 0 with mTotalSize 2048 reports current against 2048.
            mDownloadHelper.onDownloadProgress(mPaperId, mHomeworkId, mFileName, current, total > 0 ? total : mTotalSize);
        }
    }

    @Override
    public void onResponse(String filePath) {
        // The unpacking state is written before onDownloadZip, so the helper already sees it when
        // it reacts.
        EtsUtils.setZipFlag(1, mFileName, 0);
        if (mDownloadHelper != null) {
            mDownloadHelper.onDownloadZip(mPaperId, mHomeworkId);
        }
        String unZipPath = EtsUtils.getUnZipFilePath(mFileName);
        boolean isSuccess = false;
        // The delete at the next line sits inside the try, so a failure there also counts as a
        // failed unpack.
        try {
            // Removes an earlier unpack under the same file name, so new content is not merged
            // with stale files.
            FileUtils.deleteFile(unZipPath);
            ZipUtil.unExamZip(filePath, unZipPath, new File(filePath).length());
            isSuccess = true;
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "unzip failed: " + filePath + ", " + e.getMessage());
            LogCollectorReportRequest.init().setDownloadZipOnZipException(mResId, mPaperId, mUrl,
                    e.getClass().getSimpleName() + ", " + e.getMessage());
        }
        // The zip is deleted whether or not unpacking worked, so a failed package must be
        // downloaded again.
        FileUtils.deleteFile(filePath);
        if (isSuccess) {
            EtsUtils.setZipFlag(1, mFileName, 1);
            LogCollectorReportRequest.init().setDownloadZipSuccess(mResId, mPaperId, mUrl);
        } else {
            // A partial unpack is removed and the flag cleared, so the file reads as neither
            // unpacking nor done. The toast then asks the user to download again.
            FileUtils.deleteFile(unZipPath);
            EtsUtils.setZipFlagClear(mFileName);
            UIUtils.showShortToast("试题包解压失败,请重新下载");
        }
        if (mDownloadHelper != null) {
            // The helper gets the outcome only after the flag and files are final.
            mDownloadHelper.onDownloadFlushView(mPaperId, mHomeworkId, isSuccess);
        }
    }

    @Override
    public void onFailure(String errorMsg) {
        FileLogUtils.i(LOG_TAG, "onFailure: " + mUrl + ", " + errorMsg);
        // A "[100]" failure is only logged: it uses no retry count, shows nothing and does not
        // flush the view.
        if (errorMsg != null && errorMsg.contains("[100]")) {
            // DownloadFileHelper keeps resuming the same download after this report.
            LogCollectorReportRequest.init().setDownloadFailZip100(mResId, mPaperId, mUrl, errorMsg);
            return;
        }
        LogCollectorReportRequest.init().setDownloadFailError(mResId, mPaperId, mUrl, errorMsg);
        // With a maximum of 3, counts 0, 1 and 2 each start one more try and raise the count to 1,
        // 2 and 3. At 3 the error is shown and the view is flushed as failed.
        int count = EtsUtils.getDownloadCount(mPaperId);
        if (count < MAX_RE_DOWNLOAD_COUNT) {
            EtsUtils.setDownloadCount(mPaperId, count + 1);
            if (mIsHomework) {
                // A homework page has no list to start the download again from.
                DownloadFileHelper.getInstance().downloadFileWithoutToast(mUrl, EtsUtils.getDownloadZipDirPath(), this);
            } else if (mDownloadHelper != null) {
                mDownloadHelper.onDownloadReDownload(mPaperId, mHomeworkId);
            }
            return;
        }
        // Only once the retries are used up does the user see the download's error text.
        UIUtils.showShortToast(errorMsg);
        if (mDownloadHelper != null) {
            mDownloadHelper.onDownloadFlushView(mPaperId, mHomeworkId, false);
        }
    }
}
