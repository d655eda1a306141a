/*
 * Holds one sentence of a read-after paper, with what locating and scoring it needs: the package
 * folder and its structure flag, engine area and region, paper and subject ids, the sentence's
 * sequence, role, text and time span, its flow steps, point text, maximum score, category, and the
 * answer with its result. Only getAbsoluteFilePath, getOperId and getPracticeType compute
 * anything; the rest simply store and return values. Fields used in those computed paths must be
 * set before the getters are called, because unset strings are joined as "null".
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.request.point.PointHelper;
import com.zaltator.secondary.utils.FileConstantUtils;

import java.io.Serializable;

/**
 * One sentence of a read-after (book repeat) paper, from the "sublist" of paper.Jason: its
 * sequence, role, text and the time span of the sentence in the paper's audio. The item's files
 * sit in the folder named by getOperId(). Kept in the cache as JSON.
 */
public class DialoguePaperItemBean implements Serializable {
    /**
     * Folder name of the unpacked package, appended to the cache unzip directory by
     * getAbsoluteFilePath.
     */
    private String fileName;
    private String engineArea;
    private String region;
    /**
     * Stored for callers only; no method in this class reads it.
     */
    private boolean newStruct;
    private String paperId;
    private String subjectId;
    private String mSeq;
    private String mRole;
    private int mRoleIndex;
    private String mTextContent;
    /**
     * Begin and end of the sentence within the paper's audio, kept as given; begin is not checked
     * against end.
     */
    private float mBeginTime;
    private float mEndTime;
    /**
     * May be null until set, although ChildPaperBean's own getter returns an empty list when it
     * has no steps.
     */
    private ChildPaperBean childPaperBean;
    private String pointText;
    private float mMaxScore;
    private String mCategory;
    /**
     * Returned as the same object that was set, so changes made through the getter's result change
     * this item's answer.
     */
    private AnswerBean mAnswerBean;
    /**
     * Exposed as getmRepeatMode rather than isX; false until set.
     */
    private boolean mRepeatMode;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The unpacked package folder; score xml files go under its res/ folder.
     */
    public String getAbsoluteFilePath() {
        // Plain concatenation with no separator added, so the result is a child path only if the
        // cache directory ends with one. An unset fileName gives the directory followed by "null".
        return FileConstantUtils.getCacheUnZipDir() + fileName;
    }

    /**
     * "subjectId_seq", the entity_order the server scores the sentence under.
     */
    public String getOperId() {
        // Example: subjectId "7" and seq "3" give "7_3"; an unset part shows as "null", as in
        // "null_3".
        return subjectId + "_" + mSeq;
    }

    public String getEngineArea() {
        return engineArea;
    }

    public void setEngineArea(String engineArea) {
        this.engineArea = engineArea;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Read-after sentences are always scored in practice mode.
     */
    public int getPracticeType() {
        // Ignores every field, so each item returns the same constant.
        return PointHelper.PRACTICE_TYPE;
    }

    public boolean isNewStruct() {
        return newStruct;
    }

    public void setNewStruct(boolean newStruct) {
        this.newStruct = newStruct;
    }

    public String getPaperId() {
        return paperId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getmSeq() {
        return mSeq;
    }

    public void setmSeq(String mSeq) {
        this.mSeq = mSeq;
    }

    public String getmRole() {
        return mRole;
    }

    public void setmRole(String mRole) {
        this.mRole = mRole;
    }

    public int getmRoleIndex() {
        return mRoleIndex;
    }

    public void setmRoleIndex(int mRoleIndex) {
        this.mRoleIndex = mRoleIndex;
    }

    public String getmTextContent() {
        return mTextContent;
    }

    public void setmTextContent(String mTextContent) {
        this.mTextContent = mTextContent;
    }

    public float getmBeginTime() {
        return mBeginTime;
    }

    public void setmBeginTime(float mBeginTime) {
        this.mBeginTime = mBeginTime;
    }

    public float getmEndTime() {
        return mEndTime;
    }

    public void setmEndTime(float mEndTime) {
        this.mEndTime = mEndTime;
    }

    public ChildPaperBean getChildPaperBean() {
        return childPaperBean;
    }

    public void setChildPaperBean(ChildPaperBean childPaperBean) {
        this.childPaperBean = childPaperBean;
    }

    public String getPointText() {
        return pointText;
    }

    public void setPointText(String pointText) {
        this.pointText = pointText;
    }

    public float getmMaxScore() {
        return mMaxScore;
    }

    public void setmMaxScore(float mMaxScore) {
        this.mMaxScore = mMaxScore;
    }

    public String getmCategory() {
        return mCategory;
    }

    public void setmCategory(String mCategory) {
        this.mCategory = mCategory;
    }

    public AnswerBean getmAnswerBean() {
        return mAnswerBean;
    }

    public void setmAnswerBean(AnswerBean mAnswerBean) {
        this.mAnswerBean = mAnswerBean;
    }

    public boolean getmRepeatMode() {
        return mRepeatMode;
    }

    public void setmRepeatMode(boolean mRepeatMode) {
        this.mRepeatMode = mRepeatMode;
    }
}
