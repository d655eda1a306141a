package com.zaltator.secondary.model.bean;

/**
 * One item of a phonogram trophy group, with its score and how many of its questions are done.
 */
public class PhonogramTrophyDetailItemBean {
    public int mSectionIndex;
    public int mSectionItemIndex;
    public String mCaption;
    public String mValue;
    public float mMaxScore;
    public float mCurrScore;
    /**
     * mFinshedSubject of mMaxSubject questions are done, for example 3 of 5. Nothing here checks
     * the first stays within the second.
     */
    public int mMaxSubject;
    public int mFinshedSubject;
    public boolean wasExcise;
}
