/*
 * checkWifiAndDownload is the entry point. It rejects a mistake without a valid struct or when the
 * network check fails, resets the set's download count, and either downloads at once on Wi-Fi or
 * first shows the size of the missing files in a confirm dialog. download opens the progress
 * dialog and a MistakeDownloadHelper, which queues each missing file through DownloadFileHelper
 * with a CourseDownloadListener pointing back at it. Those listeners report progress, unpacking,
 * results and re-download requests to the helper, which updates the dialog and calls the listener
 * once every file is in.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.view.View;

import com.zaltator.secondary.holder.PhonogramDownloadHolder;
import com.zaltator.secondary.listener.CourseDownloadListener;
import com.zaltator.secondary.listener.OnMistakeDownloadListener;
import com.zaltator.secondary.logic.CourseDownloadHelper;
import com.zaltator.secondary.request.downloadfile.DownloadFileHelper;
import com.zaltator.secondary.request.mistake.MistakeBean;
import com.zaltator.secondary.request.resource.SetMockStructItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题资源下载: a mistake opens only once the template and the content packages of its question
 * are on disk. The missing ones are fetched from the list's base url, after a confirm when not on
 * Wi-Fi, with the download dialog up; the listener gets the mistake when all of them are in.
 */
public class MistakeUtils {
    private static final String LOG_TAG = "MistakeUtils";
    private static MistakeUtils sInstance;

    public static synchronized MistakeUtils getInstance() {
        if (sInstance == null) {
            sInstance = new MistakeUtils();
        }
        return sInstance;
    }

    private MistakeUtils() {
    }

    public void checkWifiAndDownload(final Context context, final MistakeBean mistakeBean,
                                     final OnMistakeDownloadListener listener) {
        // An invalid struct is refused with a toast before the network is checked or anything is
        // queued.
        if (!mistakeBean.isValidStruct()) {
            FileLogUtils.i(LOG_TAG, "checkWifiAndDownload: invalid struct of " + mistakeBean.getId());
            UIUtils.showShortToast("服务端文件不存在");
            return;
        }
        if (UIUtils.showNetErrorToast()) {
            return;
        }
        // Reset before any file of this set is queued.
        EtsUtils.setDownloadCount(mistakeBean.getSetId(), 0);
        if (NetworkUtils.isWifi()) {
            download(context, mistakeBean, listener);
        } else {
            // The confirm dialog shows the size total of the files still missing; the download
            // only starts from its click.
            DialogUtils.showWifiDownloadDialog(context, getDownloadSize(mistakeBean), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    download(context, mistakeBean, listener);
                }
            });
        }
    }

    /**
     * The template first, then the contents: the files of the mistake that are not on disk.
     */
    private List<SetMockStructItemBean> getMissingFiles(MistakeBean mistakeBean) {
        List<SetMockStructItemBean> items = new ArrayList<>();
        items.add(mistakeBean.getStruct().getTemplate());
        items.addAll(mistakeBean.getStruct().getContents());
        List<SetMockStructItemBean> missing = new ArrayList<>();
        for (SetMockStructItemBean item : items) {
            if (!item.isFileExits()) {
                missing.add(item);
            }
        }
        return missing;
    }

    private int getDownloadSize(MistakeBean mistakeBean) {
        int size = 0;
        for (SetMockStructItemBean item : getMissingFiles(mistakeBean)) {
            // Only missing files count: a template of 300 and contents of 200 and 100, with the
            // 200 already on disk, give 400.
            size += item.getSize();
        }
        return size;
    }

    private void download(Context context, MistakeBean mistakeBean, OnMistakeDownloadListener listener) {
        final MistakeDownloadHelper helper = new MistakeDownloadHelper(mistakeBean, listener);
        // The holder is set before startDownload so progress callbacks find the dialog's tip view.
        helper.mHolder = DialogUtils.showPhonogramDownloadDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog leaves the download running but opens nothing after it.
                helper.isClosed = true;
            }
        }, null);
        // When nothing is newly queued, for example because every missing file is already queued
        // by an earlier request, the dialog closes at once and the listener is not called.
        if (!helper.startDownload()) {
            helper.close();
        }
    }

    private static boolean isDownloadOrWait(String url) {
        return DownloadFileHelper.getInstance().isDownloading(url)
                || DownloadFileHelper.getInstance().isWaitDownload(url);
    }

    /**
     * Shows the download of one mistake in its dialog and hands the mistake on when all its files
     * are in.
     */
    private static class MistakeDownloadHelper extends CourseDownloadHelper {
        private final MistakeBean mMistakeBean;
        private final OnMistakeDownloadListener mListener;
        private PhonogramDownloadHolder mHolder;
        /**
         * Set by the dialog's cancel click or by close; once true, later results neither close the
         * dialog again nor reach the listener.
         */
        private boolean isClosed;

        MistakeDownloadHelper(MistakeBean mistakeBean, OnMistakeDownloadListener listener) {
            mMistakeBean = mistakeBean;
            mListener = listener;
        }

        /**
         * Queues each missing file that is not already queued; false when there is none.
         */
        boolean startDownload() {
            boolean isDownload = false;
            for (SetMockStructItemBean item : MistakeUtils.getInstance().getMissingFiles(mMistakeBean)) {
                // The mistake's base url plus the item's url, the same form isBusy checks.
                String url = mMistakeBean.getmBaseUrl() + item.getUrl();
                // A url already downloading or waiting is skipped, so one file is never queued
                // twice.
                if (!isDownloadOrWait(url)) {
                    isDownload = true;
                    CourseDownloadListener downloadListener = new CourseDownloadListener();
                    downloadListener.setMistakeData(mMistakeBean, url, item.getSize(), item.getFileName());
                    downloadListener.setmDownloadHelper(this);
                    DownloadFileHelper.getInstance().downloadZipFile(url, EtsUtils.getDownloadZipDirPath(), downloadListener);
                }
            }
            return isDownload;
        }

        @Override
        public void onDownloadProgress(String paperId, String homeworkId, String fileName, long read, long total) {
            // Percent of the current file: read 512 of 2048 gives 25, a read above total is capped
            // at 100, and a total of 0 shows 0.
            showTip("下载中" + (total > 0 ? Math.min(read, total) * 100 / total : 0) + "%");
        }

        /**
         * True while a file of the mistake is still downloading, queued or being unpacked.
         */
        private boolean isBusy() {
            // Contents and template together; one busy file keeps the dialog open.
            List<SetMockStructItemBean> items = new ArrayList<>(mMistakeBean.getStruct().getContents());
            items.add(mMistakeBean.getStruct().getTemplate());
            for (SetMockStructItemBean item : items) {
                if (isDownloadOrWait(mMistakeBean.getmBaseUrl() + item.getUrl())
                        || EtsUtils.getZipFlag(item.getFileName()) == 0) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onDownloadZip(String paperId, String homeworkId) {
            showTip("解压中");
        }

        @Override
        public void onDownloadFlushView(String paperId, String homeworkId, final boolean isSuccess) {
            // Called once per file; runs on the UI thread because it touches the dialog and the
            // listener.
            UIUtils.runUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isClosed) {
                        return;
                    }
                    // One failed file closes the dialog without telling the listener.
                    if (!isSuccess) {
                        close();
                    } else if (mMistakeBean.isFileExists() && !isBusy()) {
                        close();
                        mListener.onSuccess(mMistakeBean);
                    }
                }
            });
        }

        @Override
        public void onDownloadReDownload(String paperId, String homeworkId) {
            UIUtils.runUiThread(new Runnable() {
                @Override
                public void run() {
                    // Queues again whatever is missing and not already queued.
                    startDownload();
                }
            });
        }

        private void showTip(final String tip) {
            UIUtils.runUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mHolder != null) {
                        mHolder.mTvDownloadTip.setText(tip);
                    }
                }
            });
        }

        /**
         * Closes the dialog as its cancel icon does.
         */
        private void close() {
            isClosed = true;
            if (mHolder != null) {
                // performClick runs the cancel icon's own listener, the one set in download, so
                // closing takes the same path as a user cancel.
                mHolder.mIvCancel.performClick();
            }
        }
    }
}
