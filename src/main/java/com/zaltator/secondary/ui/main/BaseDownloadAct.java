/*
 * Subclasses pass a list with an index or an id, and checkResStatus turns the chosen set's state
 * into one outcome: a purchase dialog, a tip, opening the set through jumpAct, or a download. A
 * download creates one ResDownloadHelper that ties the dialog holder to the CourseDownloadListener
 * of every queued file. When a file finishes, the helper opens the set only once the bean reports
 * its files present with no download or unzip running. isShowDownload follows the dialog for
 * subclasses, and both close paths clear it.
 */
package com.zaltator.secondary.ui.main;

import android.view.View;

import com.zaltator.secondary.holder.PhonogramDownloadHolder;
import com.zaltator.secondary.listener.CourseDownloadListener;
import com.zaltator.secondary.logic.CourseDownloadHelper;
import com.zaltator.secondary.request.downloadfile.DownloadFileHelper;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.request.resource.SetMockStructItemBean;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.ExamFileUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.util.List;

/**
 * A list of sets whose resource packages are fetched on demand: a tapped set opens through jumpAct
 * once its package is on disk, after a download shown in the download dialog if it is not.
 */
public abstract class BaseDownloadAct extends BaseActivity {

    protected boolean isClick = true;
    protected boolean isToJumping = false;
    /**
     * True while the download dialog is up.
     */
    protected boolean isShowDownload = false;

    /**
     * Opens the set, whose package is on disk.
     */
    public abstract void jumpAct(SetMockBean setMockBean, int type);

    /**
     * A null list or an index outside it does nothing; type goes straight to jumpAct.
     */
    public void checkResStatusByType(int index, int type, List<SetMockBean> data) {
        if (data != null && index >= 0 && index < data.size()) {
            checkResStatus(data.get(index), type);
        }
    }

    /**
     * Checks the set with this id; jumpAct gets its position in data.
     */
    public void checkResStatusById(String id, List<SetMockBean> data) {
        // The first set whose id matches by equals2Str is used; later duplicates are ignored, and
        // no match does nothing.
        for (int i = 0; data != null && i < data.size(); i++) {
            if (StringUtils.equals2Str(id, data.get(i).getId())) {
                checkResStatus(data.get(i), i);
                return;
            }
        }
    }

    /**
     * The branches are tested in order and only the first match runs, so a locked set gets the
     * purchase dialog even when its files are on disk.
     */
    private void checkResStatus(final SetMockBean mockBean, final int type) {
        // Runs before any check, so it runs for every tap whatever the outcome.
        mockBean.clickLog();
        if (mockBean.isLock()) {
            DialogUtils.showBuyEcardDialog(this, EtsUtils.isTestEcardType(), mockBean.getResId());
        } else if (!mockBean.isNewStruct() && mockBean.isEmptyLink()) {
            UIUtils.showFileNotExistTips();
        } else if (mockBean.isDownloadZip()) {
            UIUtils.showZipTips();
        } else if (mockBean.isFileExists()) {
            // When checkExamFile returns false, jumpAct is not called.
            if (ExamFileUtils.checkExamFile(this, mockBean)) {
                jumpAct(mockBean, type);
            }
        } else if (mockBean.isDownloadIng()) {
            UIUtils.showDownloadingTips();
        } else if (!UIUtils.showNetErrorToast()) {
            // The stored download URL is removed and the set's download count set to 0 before a
            // fresh attempt.
            mockBean.removeDownloadUrl();
            EtsUtils.setDownloadCount(mockBean.getId(), 0);
            if (NetworkUtils.isWifi()) {
                showDownload(mockBean, type);
            } else {
                // On other networks nothing starts until the user confirms in a dialog that shows
                // the total size.
                DialogUtils.showWifiDownloadDialog(this, mockBean.getDownloadTotalSize(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDownload(mockBean, type);
                    }
                });
            }
        }
    }

    private void showDownload(SetMockBean mockBean, int type) {
        final ResDownloadHelper helper = new ResDownloadHelper(mockBean, type);
        // The click listener is the dialog's cancel action; close() later triggers it through
        // mIvCancel.
        helper.mHolder = DialogUtils.showPhonogramDownloadDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog leaves the download running but opens nothing after it.
                helper.isClosed = true;
                isShowDownload = false;
            }
        }, null);
        // False when no holder came back; showTip and close check mHolder for null.
        isShowDownload = helper.mHolder != null;
        // When nothing was queued the dialog closes at once.
        if (!startDownload(helper)) {
            helper.close();
        }
    }

    /**
     * Queues each file of the set that is neither on disk nor already queued; false when none is.
     */
    private boolean startDownload(ResDownloadHelper helper) {
        SetMockBean mockBean = helper.mMockBean;
        if (!mockBean.isNewStruct()) {
            if (StringUtils.strEmpty(mockBean.getLink())) {
                UIUtils.showShortToast("服务端文件不存在");
                return false;
            }
            downloadFile(helper, mockBean.getLink(), mockBean.getSize(), mockBean.getFileName());
            return true;
        }
        if (!mockBean.isValidStruct()) {
            UIUtils.showShortToast("服务端文件不存在");
            return false;
        }
        boolean isDownload = false;
        SetMockStructItemBean template = mockBean.getStruct().getTemplate();
        String url = mockBean.getmBaseUrl() + template.getUrl();
        // The template is checked first, then each content file.
        if (!template.isFileExits() && !mockBean.isDownloadOrWait(url)) {
            isDownload = true;
            downloadFile(helper, url, template.getSize(), template.getFileName());
        }
        for (SetMockStructItemBean item : mockBean.getStruct().getContents()) {
            url = mockBean.getmBaseUrl() + item.getUrl();
            if (!item.isFileExits() && !mockBean.isDownloadOrWait(url)) {
                isDownload = true;
                downloadFile(helper, url, item.getSize(), item.getFileName());
            }
        }
        return isDownload;
    }

    /**
     * Each file gets its own listener carrying the bean, URL, size, name and the shared helper, so
     * the callbacks for all files of one set reach one helper.
     */
    private void downloadFile(ResDownloadHelper helper, String url, int size, String fileName) {
        CourseDownloadListener listener = new CourseDownloadListener();
        listener.setSetMockData(helper.mMockBean, url, size, fileName);
        listener.setmDownloadHelper(helper);
        DownloadFileHelper.getInstance().downloadZipFile(url, EtsUtils.getDownloadZipDirPath(), listener);
    }

    /**
     * Shows the download of one set in its dialog, and opens the set when all its files are in.
     */
    private class ResDownloadHelper extends CourseDownloadHelper {
        private final SetMockBean mMockBean;
        private final int mType;
        private PhonogramDownloadHolder mHolder;
        /**
         * Set once the dialog closes, by the user or by close(); from then on onDownloadFlushView
         * neither closes again nor opens the set.
         */
        private boolean isClosed;

        ResDownloadHelper(SetMockBean mockBean, int type) {
            mMockBean = mockBean;
            mType = type;
        }

        @Override
        public void onDownloadProgress(String paperId, String homeworkId, String fileName, long read, long total) {
            // Old-structure progress clamps read to total and multiplies in long: read 512 of 2048
            // gives 512*100/2048 = 25, and a total of 0 gives 0.
            int progress = mMockBean.isNewStruct() ? mMockBean.getNewStructProgress(fileName, read)
                    : (total > 0 ? (int) (Math.min(read, total) * 100L / total) : 0);
            showTip("下载中" + progress + "%");
        }

        @Override
        public void onDownloadZip(String paperId, String homeworkId) {
            showTip("解压中");
        }

        @Override
        public void onDownloadFlushView(String paperId, String homeworkId, final boolean isSuccess) {
            UIUtils.runUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isClosed) {
                        return;
                    }
                    // Any failed file closes the dialog. A success opens the set only when the
                    // whole set is in; otherwise it waits for the next file's callback.
                    if (!isSuccess) {
                        close();
                    } else if (mMockBean.isFileExists() && !mMockBean.isDownloadIng() && !mMockBean.isDownloadZip()) {
                        close();
                        jumpAct(mMockBean, mType);
                    }
                }
            });
        }

        @Override
        public void onDownloadReDownload(String paperId, String homeworkId) {
            UIUtils.runUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs startDownload again, which skips files on disk or already queued; its
                    // result is ignored.
                    startDownload(ResDownloadHelper.this);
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
            // Both flags are set before performClick, so they are cleared even when there is no
            // holder; the cancel listener then sets them again.
            isClosed = true;
            isShowDownload = false;
            if (mHolder != null) {
                mHolder.mIvCancel.performClick();
            }
        }
    }
}
