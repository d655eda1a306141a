/*
 * Holds one answer together with its scoring result: the current and maximum score, the dimension
 * scores (accuracy, fluency, full, standard, stress), the id and URL of the uploaded recording and
 * of the detail file, and a random flag. Every member is a plain get/set pair with no checks. The
 * constructors set only the id, the answer and, optionally, the maximum, so the scores start at 0
 * and the strings at null until set.
 */
package com.zaltator.secondary.model.bean;

import java.io.Serializable;

/**
 * One answer of a sub-question: mId is "entity_order" (for example "12_3"), mAnswer what the
 * student gave (a recording name for spoken items), mExamAnswer the expected answer or the score
 * xml. Kept in the paper cache as JSON.
 */
public class AnswerBean implements Serializable {
    private String mId;
    private String mAnswer;
    private String mExamAnswer;
    /**
     * Has a getter but no setter here, so it gets a value only when the object is filled by
     * reflection, such as reading the cached JSON.
     */
    private String mCategory;
    /**
     * Stays 0 until set, so an answer that was never scored cannot be told apart from one that
     * scored 0.
     */
    private float mCurrScore;
    /**
     * Filled by the three-argument constructor or by setmMaxScore; it stays 0 otherwise.
     */
    private float mMaxScore;
    private float mAccuracy;
    private float mFluency;
    private float mFull;
    private float mStandard;
    private float mStress;
    /**
     * Each id and its URL are set separately; nothing here keeps a pair consistent.
     */
    private String mUploadFileId;
    private String mUploadFileUrl;
    private String mDetailFileId;
    private String mDetailFileUrl;
    private boolean isRandom;

    /**
     * Leaves every field at its default (null, 0, false) for filling through the setters or from
     * JSON.
     */
    public AnswerBean() {
    }

    public AnswerBean(String mId, String mAnswer) {
        this.mId = mId;
        this.mAnswer = mAnswer;
    }

    /**
     * Chains to the two-argument constructor, so ("12_3", "b", 2f) gives id "12_3", answer "b" and
     * score 0 out of 2.
     */
    public AnswerBean(String mId, String mAnswer, float mMaxScore) {
        this(mId, mAnswer);
        this.mMaxScore = mMaxScore;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmAnswer() {
        return mAnswer;
    }

    public void setmAnswer(String mAnswer) {
        this.mAnswer = mAnswer;
    }

    public String getmExamAnswer() {
        return mExamAnswer;
    }

    public void setmExamAnswer(String mExamAnswer) {
        this.mExamAnswer = mExamAnswer;
    }

    public String getmCategory() {
        return mCategory;
    }

    public float getmCurrScore() {
        return mCurrScore;
    }

    public void setmCurrScore(float mCurrScore) {
        this.mCurrScore = mCurrScore;
    }

    public float getmMaxScore() {
        return mMaxScore;
    }

    public void setmMaxScore(float mMaxScore) {
        this.mMaxScore = mMaxScore;
    }

    public float getmAccuracy() {
        return mAccuracy;
    }

    public void setmAccuracy(float mAccuracy) {
        this.mAccuracy = mAccuracy;
    }

    public float getmFluency() {
        return mFluency;
    }

    public void setmFluency(float mFluency) {
        this.mFluency = mFluency;
    }

    public float getmFull() {
        return mFull;
    }

    public void setmFull(float mFull) {
        this.mFull = mFull;
    }

    public float getmStandard() {
        return mStandard;
    }

    public void setmStandard(float mStandard) {
        this.mStandard = mStandard;
    }

    public float getmStress() {
        return mStress;
    }

    public void setmStress(float mStress) {
        this.mStress = mStress;
    }

    public String getmUploadFileId() {
        return mUploadFileId;
    }

    public void setmUploadFileId(String mUploadFileId) {
        this.mUploadFileId = mUploadFileId;
    }

    public String getmUploadFileUrl() {
        return mUploadFileUrl;
    }

    public void setmUploadFileUrl(String mUploadFileUrl) {
        this.mUploadFileUrl = mUploadFileUrl;
    }

    public String getmDetailFileId() {
        return mDetailFileId;
    }

    public void setmDetailFileId(String mDetailFileId) {
        this.mDetailFileId = mDetailFileId;
    }

    public String getmDetailFileUrl() {
        return mDetailFileUrl;
    }

    public void setmDetailFileUrl(String mDetailFileUrl) {
        this.mDetailFileUrl = mDetailFileUrl;
    }

    public boolean isRandom() {
        return isRandom;
    }

    /**
     * Setter of the isRandom field; the getter shares the field's name, isRandom().
     */
    public void setRandom(boolean random) {
        isRandom = random;
    }
}
