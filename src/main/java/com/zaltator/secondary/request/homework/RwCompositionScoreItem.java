/*
 * Carries the scores for one read-write composition, keyed by composition id. It holds the
 * student's point, the total point, an average, a completion rate and a sequence id. It extends
 * BaseRespone and implements Serializable, so the whole object can be written out. The members are
 * plain getters and setters, plus a toString that prints every field.
 */
package com.zaltator.secondary.request.homework;

import com.zaltator.secondary.model.BaseRespone;

import java.io.Serializable;

public class RwCompositionScoreItem extends BaseRespone implements Serializable {
    private String composition_id;
    /**
     * point and total_point are floats and keep their decimals. avg_point and complete are ints,
     * so those values are whole numbers.
     */
    private float point = 0;
    private int avg_point = 0; //平均分
    private int complete = 0; //完成率
    /**
     * Unlike point, this has no explicit start value, but as a float field it still starts at 0.0.
     */
    private float total_point;
    private String seq_id;

    public String getComposition_id() {
        return composition_id;
    }

    public void setComposition_id(String composition_id) {
        this.composition_id = composition_id;
    }

    public float getPoint() {
        return point;
    }

    public void setPoint(float point) {
        this.point = point;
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

    public float getTotal_point() {
        return total_point;
    }

    public void setTotal_point(float total_point) {
        this.total_point = total_point;
    }

    public String getSeq_id() {
        return seq_id;
    }

    public void setSeq_id(String seq_id) {
        this.seq_id = seq_id;
    }

    @Override
    public String toString() {
        // Quotes the two string ids and leaves the numbers bare, so a null id prints as 'null'.
        return "RwCompositionScoreItem{" +
                "composition_id='" + composition_id + '\'' +
                ", point=" + point +
                ", avg_point=" + avg_point +
                ", complete=" + complete +
                ", total_point=" + total_point +
                ", seq_id='" + seq_id + '\'' +
                '}';
    }
}
