/*
 * Describes one read-along page and builds its file paths from the unpacked package. Setters hold
 * the values read from the paper. The public fields carry the page's runtime state while it is
 * shown and scored: position, score, network path and whether a record tap is being handled. All
 * paths start from getFilePath, so fileName must be set before any path is asked for.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.utils.FileConstantUtils;

import java.io.File;

/**
 * One page of a read-along (sync) practice, made from an item of the paper and its
 * <operId>.json: the recording name, the view page, the audio, the text and the play time.
 */
public class SyncPracticeContentBean {
    private String sectionItemId;
    private int sectionIndex;
    private int sectionItemIndex;
    private String sectionName;
    private String category;
    private String record;
    private String view;
    private String audio;
    private String value;
    private int playtime;
    private String fileName;

    /**
     * Score of this page's recording once it arrives. isGetScore marks that one was received.
     */
    public SyncPraciticeScoreBean mSyncPraciticeScoreBean;
    /**
     * Index of the page in the practice, kept next to the bean for the screen that shows it.
     */
    public int mIndex;
    public String mNetResPath;
    public boolean isGetScore = false;
    // Cleared while a record tap is being handled, so a second tap starts nothing.
    public boolean isIdle = true;

    public String getSectionItemId() {
        return sectionItemId;
    }

    public void setSectionItemId(String sectionItemId) {
        this.sectionItemId = sectionItemId;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public int getSectionItemIndex() {
        return sectionItemIndex;
    }

    public void setSectionItemIndex(int sectionItemIndex) {
        this.sectionItemIndex = sectionItemIndex;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getPlaytime() {
        return playtime;
    }

    public void setPlaytime(int playtime) {
        this.playtime = playtime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The unpacked package folder.
     */
    public String getFilePath() {
        // Unzip folder plus fileName, with no separator added. An unset fileName gives a path
        // ending in "null".
        return FileConstantUtils.getCacheUnZipDir() + fileName;
    }

    public String getViewAbsolutePath() {
        // View pages sit in a per-item folder. For example, fileName "pkg", sectionItemId "3" and
        // view "a.html" give <unzip dir>pkg/3/view/a.html, with the platform separator.
        return getFilePath() + File.separator + sectionItemId + File.separator + "view" + File.separator + view;
    }

    public String getAudioAbsolutePath() {
        // Audio sits in the package-wide material folder, not under the item. For example, "pkg"
        // and "s1.mp3" give <unzip dir>pkg/material/s1.mp3.
        return getFilePath() + File.separator + "material" + File.separator + audio;
    }
}
