/*
 * Models one item inside a question: its type, texts, answer, tags, choices and sub-items,
 * together with working fields such as the commit time, exam answers, ids, part index, current
 * point and repeat flag. Sub-items are WorkInfoBean objects themselves, so the tree can nest to
 * any depth, and isSub marks a nested item. Each list getter replaces null with an empty list
 * stored in the field. getExamAnswer turns the exam answer list into a single string through
 * RwUtils.
 */
package com.zaltator.secondary.request.homework.struct;

import com.zaltator.secondary.utils.RwUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkInfoBean implements Serializable {

    /**
     * An int that defaults to 0 when absent; the meaning of each value is not set in this class.
     */
    private int type;
    private String analysis;
    private String content;
    private String translate;
    private String order;
    private String keyword;
    private String answer;

    //字体标签
    private List<List<String>> tag;

    //选项内容
    private List<WorkChooseBean> choose;

    /**
     * Items of this same class, returned by getSub_question_info as a stored empty list when none
     * was given.
     */
    private List<WorkInfoBean> sub_question_info;


    //进入作业结构时从新组装出来的， 一个info中的point,和学生的point
    private float point;

    //================================ 以下为自用字段，不是原始数据 ================================
    //====================================================================================
    private String commitTime = "";
    //听力的答案，一个info可能有多个空
    private List<String> examAnswerList;
    //用于处理当前打开作业结构时的组合题组合id, 用来获取答案
    private String mCombinationId;
    //当前li的id，用来进行RwUtils的获取
    private String mQuestionId;
    private boolean isSub = false; //标识是否是子问题
    //标识当前题目是第几块小题
    private int partIndexOfQuestion;
    //当前题目的分数
    private float curPoint = 0;
    //该题是否提交重复答案
    private boolean answerRepeat = false;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTranslate() {
        return translate;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public List<String> getExamAnswerList() {
        // Storing the new list means answers added to the returned list stay on this item and show
        // up in getExamAnswer.
        if (examAnswerList == null) {
            examAnswerList = new ArrayList<>();
        }
        return examAnswerList;
    }

    public void setExamAnswerList(List<String> examAnswerList) {
        this.examAnswerList = examAnswerList;
    }

    public String getCommitTime() {
        return commitTime;
    }

    public void setCommitTime(String commitTime) {
        this.commitTime = commitTime;
    }

    public List<List<String>> getTag() {
        if (tag == null) {
            tag = new ArrayList<>();
        }
        return tag;
    }

    public void setTag(List<List<String>> tag) {
        this.tag = tag;
    }

    public List<WorkChooseBean> getChoose() {
        if (choose == null) {
            choose = new ArrayList<>();
        }
        return choose;
    }

    public void setChoose(List<WorkChooseBean> choose) {
        this.choose = choose;
    }

    public List<WorkInfoBean> getSub_question_info() {
        if (sub_question_info == null) {
            sub_question_info = new ArrayList<>();
        }
        return sub_question_info;
    }

    public void setSub_question_info(List<WorkInfoBean> sub_question_info) {
        this.sub_question_info = sub_question_info;
    }

    public float getPoint() {
        return point;
    }

    public void setPoint(float point) {
        this.point = point;
    }

    /**
     * Reads through getExamAnswerList, so an unset list is passed as an empty list and never as
     * null; the join format is whatever RwUtils.parseList2Str produces.
     */
    public String getExamAnswer() {
        return RwUtils.parseList2Str(getExamAnswerList());
    }

    public String getmCombinationId() {
        return mCombinationId;
    }

    public void setmCombinationId(String mCombinationId) {
        this.mCombinationId = mCombinationId;
    }

    public String getmQuestionId() {
        return mQuestionId;
    }

    public void setmQuestionId(String mQuestionId) {
        this.mQuestionId = mQuestionId;
    }

    public boolean isSub() {
        return isSub;
    }

    public void setSub(boolean sub) {
        isSub = sub;
    }

    public int getPartIndexOfQuestion() {
        return partIndexOfQuestion;
    }

    public void setPartIndexOfQuestion(int partIndexOfQuestion) {
        this.partIndexOfQuestion = partIndexOfQuestion;
    }

    public float getCurPoint() {
        return curPoint;
    }

    public void setCurPoint(float curPoint) {
        this.curPoint = curPoint;
    }

    public boolean isAnswerRepeat() {
        return answerRepeat;
    }

    public void setAnswerRepeat(boolean answerRepeat) {
        this.answerRepeat = answerRepeat;
    }

    @Override
    public String toString() {
        // Reads the list fields directly, so a list that was never read prints as null rather than
        // [].
        return "WorkInfoBean{" +
                "type=" + type +
                ", analysis='" + analysis + '\'' +
                ", content='" + content + '\'' +
                ", translate='" + translate + '\'' +
                ", order='" + order + '\'' +
                ", keyword='" + keyword + '\'' +
                ", answer='" + answer + '\'' +
                ", tag=" + tag +
                ", choose=" + choose +
                ", sub_question_info=" + sub_question_info +
                ", point=" + point +
                ", commitTime='" + commitTime + '\'' +
                ", examAnswerList=" + examAnswerList +
                ", mCombinationId='" + mCombinationId + '\'' +
                ", mQuestionId='" + mQuestionId + '\'' +
                ", isSub=" + isSub +
                ", partIndexOfQuestion=" + partIndexOfQuestion +
                ", curPoint=" + curPoint +
                ", answerRepeat=" + answerRepeat +
                '}';
    }
}
