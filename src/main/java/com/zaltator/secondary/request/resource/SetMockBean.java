/*
 * Holds one practice resource read from a JSON response and answers download and file-state
 * questions about it for the rest of the app. A resource has one of two layouts: when
 * isNewStruct() is true, its files are a template plus a list of contents, each URL appended to
 * mBaseUrl; otherwise it is a single file at link. Each download query checks isNewStruct() first
 * and, for the struct layout, isValidStruct(). It then asks DownloadFileHelper, EtsUtils or the
 * local resource directory about each file. Callers must set mBaseUrl and mCourseType before any
 * struct query, because isNewStruct() and isValidStruct() read them.
 */
package com.zaltator.secondary.request.resource;

import android.text.TextUtils;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.request.downloadfile.DownloadFileHelper;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 同步练习、冲刺训练、专属练、套卷练习bean
 */
public class SetMockBean extends BaseRespone implements Serializable {

    private String id; // 资源id
    private String type; // 资源类型
    private String column; // 专栏名称
    private String name; // 资源名称
    private String cover; // 封面
    private String introduction; // 简介
    private String instruction; // 答题须知
    private String module_name;
    private int follow_type;
    /**
     * Only the value 1 counts as locked in isLock(); any other value, including an unset 0, is
     * unlocked.
     */
    private int lock; // 是否加锁 0|1
    private String link; // 资源地址
    private String unit_name;

    /**
     * Read from the new_struct key; isNewStruct() also needs
     * StringUtils.isSupportNewStruct(mCourseType), so a value of 1 alone does not switch to the
     * struct layout.
     */
    @SerializedName("new_struct")
    private int newStruct; // 是否有新结构
    private SetMockStructBean struct; // 新数据结构

    private int size; // 文件大小
    private boolean score_hasScore; // 是否有评分
    private float score_point; // 分数 根据每次不同的练习而定
    private float score_total_point; // 总体正确率
    private int score_avg_point; // 平均分
    private int score_complete; // 完成度
    private String score_update;

    private int resId;

    private String score_seq_id; // 不同练习后台获取的唯一标识
    private SetScoreBean score_last;

    /**
     * Not part of the server data here; set by callers and read by isNewStruct() to decide which
     * layout applies.
     */
    private String mCourseType;
    /**
     * Joined to each struct item URL by plain string concatenation, so it must carry any separator
     * the item URLs lack; an empty value makes isValidStruct() false.
     */
    private String mBaseUrl; // 文件根路径 map base url
    /**
     * Cache filled by getFileName() from link on the first call that yields a non-empty name, then
     * reused.
     */
    private String fileName;
    private String engineArea;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getModule_name() {
        return module_name;
    }

    public int getFollow_type() {
        return follow_type;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getmCourseType() {
        return mCourseType;
    }

    public void setmCourseType(String mCourseType) {
        this.mCourseType = mCourseType;
    }

    public boolean isScore_hasScore() {
        return score_hasScore;
    }

    public void setScore_hasScore(boolean score_hasScore) {
        this.score_hasScore = score_hasScore;
    }

    public float getScore_point() {
        return score_point;
    }

    public void setScore_point(float score_point) {
        this.score_point = score_point;
    }

    public float getScore_total_point() {
        return score_total_point;
    }

    public void setScore_total_point(float score_total_point) {
        this.score_total_point = score_total_point;
    }

    public int getScore_avg_point() {
        return score_avg_point;
    }

    public void setScore_avg_point(int score_avg_point) {
        this.score_avg_point = score_avg_point;
    }

    public int getScore_complete() {
        return score_complete;
    }

    public void setScore_complete(int score_complete) {
        this.score_complete = score_complete;
    }

    public String getScore_update() {
        return score_update;
    }

    public void setScore_update(String score_update) {
        this.score_update = score_update;
    }

    public String getScore_seq_id() {
        return score_seq_id;
    }

    public void setScore_seq_id(String score_seq_id) {
        this.score_seq_id = score_seq_id;
    }

    public SetScoreBean getScore_last() {
        return score_last;
    }

    public void setScore_last(SetScoreBean score_last) {
        this.score_last = score_last;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getEngineArea() {
        return engineArea;
    }

    public void setEngineArea(String engineArea) {
        this.engineArea = engineArea;
    }

    public String getmBaseUrl() {
        return mBaseUrl;
    }

    public void setmBaseUrl(String mBaseUrl) {
        this.mBaseUrl = mBaseUrl;
    }

    public boolean isLock() {
        return getLock() == 1;
    }

    /**
     * Replaces each CR and each LF with a space, then collapses runs of spaces. For example, "Unit
     * 1\r\nTest" becomes "Unit 1  Test" and then "Unit 1 Test"; an empty or null name gives "".
     */
    public String getExamTilte() {
        return strEmpty(getName()) ? "" : getName().replaceAll("\r", " ").replaceAll("\n", " ").replaceAll(" +", " ");
    }
    
    public boolean isNewStruct() {
        return newStruct == 1 && StringUtils.isSupportNewStruct(getmCourseType());
    }
    
    public SetMockStructBean getStruct() {
        return struct;
    }

    /**
     * Calls getFileName() first so the cached fileName field is filled before JsonUtils serialises
     * the whole bean into the log.
     */
    public void clickLog() {
        // 打印bean点击时的日志
        getFileName();
        FileLogUtils.i("SetMockBean",
                "\r\n*********************************\r\n" +
                        "SetMockBean**detail**" + JsonUtils.toJson(this) + "\r\n" +
                        "*********************************");
    }

    /**
     * Removes only the single-file link; struct template and content URLs are not touched here.
     */
    public void removeDownloadUrl() {
        DownloadFileHelper.getInstance().removeDownloadUrl(getLink());
    }

    /**
     * In the struct layout, returns true as soon as the template or any content URL is downloading
     * or queued. In the single-file layout, only an active download of link counts and a queued
     * one does not. An invalid struct gives false.
     */
    public boolean isDownloadIng() {
        if (isNewStruct()) {
            if (!isValidStruct()) {
                return false;
            }

            // 模板文件进度
            String url = getmBaseUrl() + getStruct().getTemplate().getUrl();
            if (isDownloadOrWait(url)) {
                return true;
            }
            // 其他文件进度
            for (SetMockStructItemBean item: getStruct().getContents()) {
                url = getmBaseUrl() + item.getUrl();
                if (isDownloadOrWait(url)) {
                    return true;
                }
            }
            return false;
        } else {
            return DownloadFileHelper.getInstance().isDownloading(getLink());
        }
    }

    public boolean isDownloadWait() {
        boolean isWait;
        if (isNewStruct()) {
            if (!isValidStruct()) {
                return false;
            }

            // 模板文件进度
            List<String> urls = new ArrayList<>();
            // The template URL goes first, followed by every content URL, and the whole list goes
            // to one isWaitDownload call.
            urls.add(getmBaseUrl() + getStruct().getTemplate().getUrl());
            // 其他文件进度
            for (SetMockStructItemBean item: getStruct().getContents()) {
                urls.add(getmBaseUrl() + item.getUrl());
            }
            isWait = DownloadFileHelper.getInstance().isWaitDownload(urls);
        } else {
            isWait = DownloadFileHelper.getInstance().isWaitDownload(getLink());
        }
        return isWait;
    }

    /**
     * True when DownloadFileHelper reports the URL as either downloading or waiting; both lookups
     * use the full URL string.
     */
    public boolean isDownloadOrWait(String url) {
        return DownloadFileHelper.getInstance().isDownloading(url)
                || DownloadFileHelper.getInstance().isWaitDownload(url);
    }

    /**
     * In the struct layout, returns false for an invalid struct or while any file is downloading
     * or queued. Otherwise it returns true if the zip flag of the template or of any content file
     * is 0. In the single-file layout, the result is true only when the flag for getFileName() is
     * 0.
     */
    public boolean isDownloadZip() {
        boolean isZip = true;
        if (isNewStruct()) {
            if (!isValidStruct() || isDownloadIng()) {
                return false;
            }

            // 模板文件进度
            if (EtsUtils.getZipFlag(getStruct().getTemplate().getFileName()) == 0) {
                return true;
            }
            // 其他文件进度
            for (SetMockStructItemBean item: getStruct().getContents()) {
                if (EtsUtils.getZipFlag(item.getFileName()) == 0) {
                    return true;
                }
            }
            return false;
        } else {
            if (EtsUtils.getZipFlag(getFileName()) != 0) {
                isZip = false;
            }
        }
        return isZip;
    }

    /**
     * Every file must exist under APP_BASE_USER_DIR/resource/; in the struct layout, one missing
     * template or content file makes the whole result false.
     */
    public boolean isFileExists() {
        if (isNewStruct()) {
            if (!isValidStruct()) {
                return false;
            }

            // 模板文件进度
            if (!getStruct().getTemplate().isFileExits()) {
                return false;
            }
            // 其他文件进度
            for (SetMockStructItemBean item: getStruct().getContents()) {
                if (!item.isFileExits()) {
                    return false;
                }
            }
            return true;
        } else {
            String fileName = getFileName();
            if (strEmpty(fileName)) {
                return false;
            }
            File resDocDir = new File(SystemConstant.APP_BASE_USER_DIR, "/resource/" + fileName);
            return resDocDir.exists();
        }
    }

    /**
     * Derives the name from link through FileUtils.getUrlFileName and keeps it in the field; an
     * empty result is not cached, so the next call tries again.
     */
    public String getFileName() {
        if (strEmpty(fileName)) {
            fileName = FileUtils.getUrlFileName(getLink());
        }
        return fileName;
    }

    public boolean isEmptyLink() {
        return strEmpty(getLink());
    }

    public boolean strEmpty(String str) {
        return StringUtils.strEmpty(str);
    }

    /**
     * Requires a struct, a template, a non-empty contents list and a non-empty mBaseUrl, plus a
     * non-empty URL and a positive size for every item. Positive sizes keep the total in
     * getNewStructProgress above zero.
     */
    public boolean isValidStruct() {
        if (getStruct() == null || getStruct().getTemplate() == null
                || getStruct().getContents().size() == 0 || strEmpty(getmBaseUrl())) {
            return false;
        }

        SetMockStructItemBean item = getStruct().getTemplate();
        if (strEmpty(item.getUrl()) || item.getSize() <= 0) {
            return false;
        }
        for (SetMockStructItemBean subItem: getStruct().getContents()) {
            if (strEmpty(subItem.getUrl()) || subItem.getSize() <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The file named fileName adds downLoad, capped at its own size. Every other file adds its
     * full size only if it already exists on disk. For example, with template 100 (on disk) and
     * contents 300 (absent) and 600 (downloading, downLoad=450), the sum is 550 of 1000 and the
     * result is 55. Long arithmetic is used before the int cast, and the division truncates.
     */
    public int getNewStructProgress(String fileName, long downLoad) {
        int progress = 0;
        if (!isNewStruct() || !isValidStruct()) {
            return progress;
        }
        long totalSize = 0;
        long downLoadSize = 0;

        SetMockStructItemBean item = getStruct().getTemplate();
        totalSize += item.getSize();
        if (TextUtils.equals(fileName, item.getFileName())) {
            downLoadSize += downLoad > item.getSize() ? item.getSize(): downLoad;
        } else {
            if (item.isFileExits()) {
                downLoadSize += item.getSize();
            }
        }

        for (SetMockStructItemBean subItem: getStruct().getContents()) {
            totalSize += subItem.getSize();
            if (TextUtils.equals(fileName, subItem.getFileName())) {
                downLoadSize += downLoad > subItem.getSize() ? subItem.getSize(): downLoad;
            } else {
                if (subItem.isFileExits()) {
                    downLoadSize += subItem.getSize();
                }
            }
        }

        if (totalSize > 0) {
            progress = (int)(downLoadSize * 100 / totalSize);
        }
        return progress;
    }

    /**
     * In the struct layout, sums the sizes of files not yet on disk, so the figure drops as files
     * arrive; the single-file layout always returns the full size.
     */
    public int getDownloadTotalSize() {
        int totalSize = 0;
        if (isNewStruct()) {
            if (!isValidStruct()) {
                return totalSize;
            }

            if (!getStruct().getTemplate().isFileExits()) {
                totalSize += getStruct().getTemplate().getSize();
            }
            for (SetMockStructItemBean subItem: getStruct().getContents()) {
                if (!subItem.isFileExits()) {
                    totalSize += subItem.getSize();
                }
            }
        } else {
            totalSize = getSize();
        }
        return totalSize;
    }
}
