/*
 * Models one question in a homework block: its type, id, name, content, module name and a list of
 * WorkInfoBean items. It also holds combination fields (id, content, name, total point), two sizes
 * and a start index that place it inside its block. WorkCombinationBean holds these in its
 * question list, which gives a tree of block, question and item. Only getInfo guards against null,
 * by storing an empty list; every other getter returns its field as it is.
 */
package com.zaltator.secondary.request.homework.struct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkQuestionBean implements Serializable {

    // 基础的属性
    private int type;
    private String id;
    private String name;
    private String content;
    private String module_name;
    /**
     * Stays null until getInfo is first called or a list is set.
     */
    private List<WorkInfoBean> info;

    //进入作业结构时从新组装出来的属性, 一个question中的point
    private String combinationId;
    private String combinationContent;
    private String combinationName;
    private float combinationTotalPoint;
    /**
     * Both sizes are plain ints that default to 0; nothing in this class derives them from info,
     * so they do not follow changes to the list.
     */
    private int structInfoSize;
    private int questionInfoSize;
    //当前大题的开始题目index
    private int curStartIndex;


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getModule_name() {
        return module_name;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

    /**
     * The empty list is stored in the field, so items added to the returned list stay on this
     * question.
     */
    public List<WorkInfoBean> getInfo() {
        if (info == null) {
            info = new ArrayList<>();
        }
        return info;
    }

    public void setInfo(List<WorkInfoBean> info) {
        this.info = info;
    }

    public String getCombinationId() {
        return combinationId;
    }

    public void setCombinationId(String combinationId) {
        this.combinationId = combinationId;
    }

    public String getCombinationContent() {
        return combinationContent;
    }

    public void setCombinationContent(String combinationContent) {
        this.combinationContent = combinationContent;
    }

    public String getCombinationName() {
        return combinationName;
    }

    public void setCombinationName(String combinationName) {
        this.combinationName = combinationName;
    }

    public float getCombinationTotalPoint() {
        return combinationTotalPoint;
    }

    public void setCombinationTotalPoint(float combinationTotalPoint) {
        this.combinationTotalPoint = combinationTotalPoint;
    }

    public int getStructInfoSize() {
        return structInfoSize;
    }

    public void setStructInfoSize(int structInfoSize) {
        this.structInfoSize = structInfoSize;
    }

    public int getQuestionInfoSize() {
        return questionInfoSize;
    }

    public void setQuestionInfoSize(int questionInfoSize) {
        this.questionInfoSize = questionInfoSize;
    }

    public int getCurStartIndex() {
        return curStartIndex;
    }

    public void setCurStartIndex(int curStartIndex) {
        this.curStartIndex = curStartIndex;
    }

    @Override
    public String toString() {
        // Prints info directly, so each WorkInfoBean expands through its own toString, and an
        // unread info list shows as null.
        return "WorkQuestionBean{" +
                "type=" + type +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", content='" + content + '\'' +
                ", module_name='" + module_name + '\'' +
                ", info=" + info +
                ", combinationId='" + combinationId + '\'' +
                ", combinationContent='" + combinationContent + '\'' +
                ", combinationName='" + combinationName + '\'' +
                ", combinationTotalPoint=" + combinationTotalPoint +
                ", structInfoSize=" + structInfoSize +
                ", questionInfoSize=" + questionInfoSize +
                ", curStartIndex=" + curStartIndex +
                '}';
    }
}
