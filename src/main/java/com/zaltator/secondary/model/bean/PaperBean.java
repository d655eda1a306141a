package com.zaltator.secondary.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A paper: its sections, and the package files (under the resource directory) it was read from.
 * Passed between screens and kept in the paper cache as JSON.
 */
public class PaperBean implements Serializable {
    private String mId;
    private boolean newStruct;
    /**
     * The files are named relative to the resource directory. A new-structure paper may list
     * several.
     */
    private List<String> fileNameData;
    private List<SectionBean> mSectionBeanList;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    /**
     * There is no getter here, but the flag is kept when the paper is cached as JSON.
     */
    public void setNewStruct(boolean newStruct) {
        this.newStruct = newStruct;
    }

    /**
     * Lazily creates the list, so callers never get null and their additions are kept.
     */
    public List<String> getFileNameData() {
        if (fileNameData == null) {
            fileNameData = new ArrayList<>();
        }
        return fileNameData;
    }

    public void setFileNameData(List<String> fileNameData) {
        this.fileNameData = fileNameData;
    }

    /**
     * An old-structure paper comes from a single package.
     */
    public void setFileNameData(String fileName) {
        // Replaces any earlier list. A null fileName gives a one-element list holding null.
        fileNameData = new ArrayList<>();
        fileNameData.add(fileName);
    }

    /**
     * Lazily creates the list, so callers never get null and their additions are kept.
     */
    public List<SectionBean> getmSectionBeanList() {
        if (mSectionBeanList == null) {
            mSectionBeanList = new ArrayList<>();
        }
        return mSectionBeanList;
    }

    public void setmSectionBeanList(List<SectionBean> mSectionBeanList) {
        this.mSectionBeanList = mSectionBeanList;
    }

    /**
     * Drops the sections that hold no item, such as the "all" section of paper.res.
     */
    public void clearEmptySection() {
        // Removal goes through the iterator. Removing from the list inside a for-each would throw
        // ConcurrentModificationException.
        Iterator<SectionBean> iterator = getmSectionBeanList().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getmSectionItemBean().isEmpty()) {
                iterator.remove();
            }
        }
    }
}
