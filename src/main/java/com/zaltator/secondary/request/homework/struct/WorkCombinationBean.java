/*
 * Models one block of a homework structure, of the kind HomeworkStructRes lists. It holds a name,
 * module, content, point values, an info count and a list of WorkQuestionBean. It also has a
 * composition flag and a group of working fields: score flag, current point, completion, sequence
 * id, exam id and result id. getQuestion is the only getter that replaces null, storing an empty
 * list; the others return their fields as they are. The class implements Serializable, and so do
 * the question and info beans it contains.
 */
package com.zaltator.secondary.request.homework.struct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 作业结构
 */
public class WorkCombinationBean implements Serializable {

    // 基础的作业结构
    private String id;
    private String name;
    private String module_name;
    private String module_id;
    private String content;
    /**
     * Both point fields are floats that start at 0.0 when absent, so they can hold fractional
     * scores such as 2.5.
     */
    private float point;
    private float total_point;
    private int info_count;
    /**
     * Stays null until getQuestion is first called or a list is set.
     */
    private List<WorkQuestionBean> question;
    private String description;
    //是否是新版的组合题型
    private boolean isComposition;


    //进入作业结构时从新组装出来的， 一个作业中的point
    private boolean isHasScore;
    /**
     * A working score kept apart from point and total_point; it starts at 0.0 and changes only
     * through setmCurPoint.
     */
    private float mCurPoint;
    private int mComplete; //1 - 完成  0-未完成
    private String seq_id;
    private String mExamId; //考试题id
    private String mResId; //专题的结果id

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModule_name() {
        return module_name;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public float getPoint() {
        return point;
    }

    public void setPoint(float point) {
        this.point = point;
    }

    public float getTotal_point() {
        return total_point;
    }

    public void setTotal_point(float total_point) {
        this.total_point = total_point;
    }

    public int getInfo_count() {
        return info_count;
    }

    public void setInfo_count(int info_count) {
        this.info_count = info_count;
    }

    /**
     * The empty list is stored in the field, so questions added to the returned list stay on this
     * bean; only setQuestion(null) makes it null again.
     */
    public List<WorkQuestionBean> getQuestion() {
        if (question == null){
            question = new ArrayList<>();
        }
        return question;
    }

    public void setQuestion(List<WorkQuestionBean> question) {
        this.question = question;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isComposition() {
        return isComposition;
    }

    public void setComposition(boolean composition) {
        isComposition = composition;
    }

    public boolean isHasScore() {
        return isHasScore;
    }

    public void setHasScore(boolean hasScore) {
        isHasScore = hasScore;
    }

    public float getmCurPoint() {
        return mCurPoint;
    }

    public void setmCurPoint(float mCurPoint) {
        this.mCurPoint = mCurPoint;
    }

    public int getmComplete() {
        return mComplete;
    }

    public void setmComplete(int mComplete) {
        this.mComplete = mComplete;
    }

    public String getSeq_id() {
        return seq_id;
    }

    public void setSeq_id(String seq_id) {
        this.seq_id = seq_id;
    }

    public String getmExamId() {
        return mExamId;
    }

    public void setmExamId(String mExamId) {
        this.mExamId = mExamId;
    }

    public String getmResId() {
        return mResId;
    }

    public void setmResId(String mResId) {
        this.mResId = mResId;
    }

    @Override
    public String toString() {
        // Prints question directly, so each WorkQuestionBean, and each of its WorkInfoBean items,
        // expands through its own toString, which makes the output long for a full structure.
        return "WorkCombinationBean{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", module_name='" + module_name + '\'' +
                ", module_id='" + module_id + '\'' +
                ", content='" + content + '\'' +
                ", point=" + point +
                ", total_point=" + total_point +
                ", info_count=" + info_count +
                ", question=" + question +
                ", description=" + description +
                ", isComposition=" + isComposition +
                ", isHasScore=" + isHasScore +
                ", mCurPoint=" + mCurPoint +
                ", mComplete=" + mComplete +
                ", seq_id='" + seq_id + '\'' +
                ", mExamId='" + mExamId + '\'' +
                ", mResId='" + mResId + '\'' +
                '}';
    }
}
