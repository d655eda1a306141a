/*
 * Holds one question item together with its scoring settings, its flow (mChildPaperBean), its
 * correct and past answers, and the paths of its score xml files. SectionBean reads mItemCount,
 * fileName, mHistoryAnswerBeanList and mOperId from each item to build section totals.
 * PaperStructBean fills it for new-structure papers, setting the caption to "main" or "subitem".
 * isMainItem reads that caption back through SchemaUtils.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.model.mock.TemplateExamInfoBean;
import com.zaltator.secondary.request.point.PointHelper;
import com.zaltator.secondary.utils.FileConstantUtils;
import com.zaltator.secondary.utils.SchemaUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One item of a section: an "item" of paper.res in an old-structure package, or a question of the
 * template in the new structure. mOperId is "entity_order" in the new structure and the name of
 * the item's folder in an old package. Kept in the paper cache as JSON.
 */
public class SectionItemBean implements Serializable {
    private String mOperId;
    private String mCaption;
    private float mMaxScore;
    /**
     * Number of sub-questions scored under this item. SectionBean.getTotalCount sums it over the
     * section.
     */
    private int mItemCount;
    private String category;
    private String paperId;
    private String engineArea;
    private String region;
    /**
     * Starts as a practice item until setPracticeType(true) marks it as a mock-exam one.
     */
    private int practiceType = PointHelper.PRACTICE_TYPE;
    private boolean newStruct;
    private String fileName;
    private String pointTxt;
    private String contentJsonStr;
    private ChildPaperBean mChildPaperBean;
    private ChildPaperJsonBean mChildPaperJsonBean;
    private List<AnswerBean> mCorrectAnswer;
    private List<AnswerBean> mHistoryAnswerBeanList;
    private String mResXmlPath;
    private String mNetResXmlPath;
    private List<TemplateExamInfoBean> examInfo;
    private int expand;

    public String getmOperId() {
        return mOperId;
    }

    public void setmOperId(String mOperId) {
        this.mOperId = mOperId;
    }

    public String getmCaption() {
        return mCaption;
    }

    public void setmCaption(String mCaption) {
        this.mCaption = mCaption;
    }

    public float getmMaxScore() {
        return mMaxScore;
    }

    public void setmMaxScore(float mMaxScore) {
        this.mMaxScore = mMaxScore;
    }

    public int getmItemCount() {
        return mItemCount;
    }

    /**
     * Takes the count directly, without clamping. PaperStructBean makes it at least 1 before
     * calling.
     */
    public void setItemCount(int itemCount) {
        this.mItemCount = itemCount;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPaperId() {
        return paperId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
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
     * @return PointHelper.MOCK_TYPE for an item scored by the mock-exam engine, else PRACTICE_TYPE
     */
    public int getPracticeType() {
        return practiceType;
    }

    /**
     * Takes a flag rather than the stored int, so only the two PointHelper constants can be stored
     * here.
     */
    public void setPracticeType(boolean isMock) {
        this.practiceType = isMock ? PointHelper.MOCK_TYPE : PointHelper.PRACTICE_TYPE;
    }

    public boolean isNewStruct() {
        return newStruct;
    }

    public void setNewStruct(boolean newStruct) {
        this.newStruct = newStruct;
    }

    /**
     * The leading item of a section, which holds its directions; every question item is
     * captioned "subitem".
     */
    public boolean isMainItem() {
        // The answer depends only on mCaption, so it must be set first. Any caption that
        // SchemaUtils does not take as a sub item counts as main.
        return !SchemaUtils.isSubItem(mCaption);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The unpacked package folder of the item; score xml files go under its res/ folder.
     */
    public String getAbsoluteFilePath() {
        // Joins the two strings with no separator of its own. With fileName unset, the path ends
        // in "null" by Java string concatenation.
        return FileConstantUtils.getCacheUnZipDir() + fileName;
    }

    public String getPointTxt() {
        return pointTxt;
    }

    public void setPointTxt(String pointTxt) {
        this.pointTxt = pointTxt;
    }

    public String getContentJsonStr() {
        return contentJsonStr;
    }

    public void setContentJsonStr(String contentJsonStr) {
        this.contentJsonStr = contentJsonStr;
    }

    public ChildPaperBean getmChildPaperBean() {
        return mChildPaperBean;
    }

    public void setmChildPaperBean(ChildPaperBean mChildPaperBean) {
        this.mChildPaperBean = mChildPaperBean;
    }

    public ChildPaperJsonBean getmChildPaperJsonBean() {
        return mChildPaperJsonBean;
    }

    public void setmChildPaperJsonBean(ChildPaperJsonBean mChildPaperJsonBean) {
        this.mChildPaperJsonBean = mChildPaperJsonBean;
    }

    public List<AnswerBean> getmCorrectAnswer() {
        return mCorrectAnswer;
    }

    public void setmCorrectAnswer(List<AnswerBean> mCorrectAnswer) {
        this.mCorrectAnswer = mCorrectAnswer;
    }

    public List<AnswerBean> getmHistoryAnswerBeanList() {
        return mHistoryAnswerBeanList;
    }

    public void setmHistoryAnswerBeanList(List<AnswerBean> mHistoryAnswerBeanList) {
        this.mHistoryAnswerBeanList = mHistoryAnswerBeanList;
    }

    public String getmResXmlPath() {
        return mResXmlPath;
    }

    public void setmResXmlPath(String mResXmlPath) {
        this.mResXmlPath = mResXmlPath;
    }

    public String getmNetResXmlPath() {
        return mNetResXmlPath;
    }

    public void setmNetResXmlPath(String mNetResXmlPath) {
        this.mNetResXmlPath = mNetResXmlPath;
    }

    public List<TemplateExamInfoBean> getExamInfo() {
        // Stores an empty list on first read, so callers may add exam info straight to the
        // returned list.
        if (examInfo == null) {
            examInfo = new ArrayList<>();
        }
        return examInfo;
    }

    public void setExamInfo(List<TemplateExamInfoBean> examInfo) {
        this.examInfo = examInfo;
    }

    /**
     * Only stored: no getter reads it here.
     */
    public void setExpand(int expand) {
        this.expand = expand;
    }
}
