/*
 * Mutable address of one recording: section, item and child indexes plus the recording's name, all
 * filled through setters. Every index defaults to 0 and none is range-checked, so an unset bean
 * addresses the first section, first item and first page.
 */
package com.zaltator.secondary.model.bean;

/**
 * Where a recording to be scored belongs: section, item, page and the recording's name.
 */
public class PointBean {
    private int mSectionIndex;
    private int mSectionItemIndex;
    private int mChildIndex;
    private String mSectionItemId;
    /**
     * The recording's name; null until setmRecordName runs.
     */
    private String mRecordName;

    public int getmSectionIndex() {
        return mSectionIndex;
    }

    public void setmSectionIndex(int mSectionIndex) {
        this.mSectionIndex = mSectionIndex;
    }

    public int getmSectionItemIndex() {
        return mSectionItemIndex;
    }

    public void setmSectionItemIndex(int mSectionItemIndex) {
        this.mSectionItemIndex = mSectionItemIndex;
    }

    public int getmChildIndex() {
        return mChildIndex;
    }

    public void setmChildIndex(int mChildIndex) {
        this.mChildIndex = mChildIndex;
    }

    public void setmSectionItemId(String mSectionItemId) {
        this.mSectionItemId = mSectionItemId;
    }

    public String getmRecordName() {
        return mRecordName;
    }

    public void setmRecordName(String mRecordName) {
        this.mRecordName = mRecordName;
    }
}
