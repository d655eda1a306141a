/*
 * Describes one picture folder as a mutable holder filled through setters. The selection flag
 * starts false and changes only through setSelected; nothing here keeps mImgCounts in step with
 * the folder's contents or checks that mFirstImgName lies in mFolderPath.
 */
package com.zaltator.secondary.model.bean;

/**
 * A folder of local pictures: its path and name, its first picture and how many it holds.
 */
public class ImageBean {
    private String mFolderPath;
    private String mFolderName;
    private String mFirstImgName;
    /**
     * Stored as given; a zero or negative count is not rejected.
     */
    private int mImgCounts;
    private boolean selected;

    public String getmFolderPath() {
        return mFolderPath;
    }

    public void setmFolderPath(String mFolderPath) {
        this.mFolderPath = mFolderPath;
    }

    public String getmFolderName() {
        return mFolderName;
    }

    public void setmFolderName(String mFolderName) {
        this.mFolderName = mFolderName;
    }

    public String getmFirstImgName() {
        return mFirstImgName;
    }

    public void setmFirstImgName(String mFirstImgName) {
        this.mFirstImgName = mFirstImgName;
    }

    public int getmImgCounts() {
        return mImgCounts;
    }

    public void setmImgCounts(int mImgCounts) {
        this.mImgCounts = mImgCounts;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
