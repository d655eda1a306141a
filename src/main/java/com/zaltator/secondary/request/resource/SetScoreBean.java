/*
 * Carries one score record for a resource, as nested in SetScoreRes lists and in
 * SetMockBean.score_last. It pairs ids (resource, composition, sequence, exam, column) with
 * points, a completion value and an update time. The record can point to another record of the
 * same type as its last completed attempt.
 */
package com.zaltator.secondary.request.resource;

import com.zaltator.secondary.model.BaseRespone;

import java.io.Serializable;

public class SetScoreBean extends BaseRespone implements Serializable {

    private String set_id; // 资源id
    private String composition_id; // 作文id
    private String seq_id; // 该练习获取的唯一标识id
    private String exam_id; // 考试标识
    private float point; // 分数
    private float total_point; // 总分
    private int avg_point; // 平均分
    /**
     * SetScoreRes.getCompleteByFirstId treats a value of 100 or more as completed for practice and
     * reading records.
     */
    private int complete; // 完成度，完成100即为做完了练习
    private String update; // 更新时间
    /**
     * The key SetScoreRes.getCompleteByFirstId matches against when counting completed records per
     * column.
     */
    private String first_column_id; // 所属专栏id
    /**
     * Same type as the enclosing record, so records can chain; its fields are read like any other
     * SetScoreBean.
     */
    private SetScoreBean last_complete; // 上次完成的练习

    public String getSet_id() {
        return set_id;
    }

    public void setSet_id(String set_id) {
        this.set_id = set_id;
    }

    public String getComposition_id() {
        return composition_id;
    }

    public void setComposition_id(String composition_id) {
        this.composition_id = composition_id;
    }

    public String getSeq_id() {
        return seq_id;
    }

    public void setSeq_id(String seq_id) {
        this.seq_id = seq_id;
    }

    public String getExam_id() {
        return exam_id;
    }

    public void setExam_id(String exam_id) {
        this.exam_id = exam_id;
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

    public int getAvg_point() {
        return avg_point;
    }

    public void setAvg_point(int avg_point) {
        this.avg_point = avg_point;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getFirst_column_id() {
        return first_column_id;
    }

    public void setFirst_column_id(String first_column_id) {
        this.first_column_id = first_column_id;
    }

    public SetScoreBean getLast_complete() {
        return last_complete;
    }

    public void setLast_complete(SetScoreBean last_complete) {
        this.last_complete = last_complete;
    }
}
