package com.zaltator.secondary.model.bean;

/**
 * A row of the phonogram trophy list: a group header (mType 1) or an item of the group.
 */
public class PhonogramTrophyResultBean {
    // Item rows are type 2, the rows that open their detail; makePageBean marks headers 1.
    public int mType = 2;
    /**
     * These locate the row's section and item in the paper. Header rows may leave them at 0.
     */
    public int mSectionIndex;
    public int mSectionItemIndex;
    public String mName;
    public String mCaption;
    public String mCategory;
    public String mValue;
    public float mMaxScore;
    public float mCurrScore;
    public boolean wasExcise;
}
