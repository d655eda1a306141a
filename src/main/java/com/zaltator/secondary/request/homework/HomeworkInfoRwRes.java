/*
 * Holds the reply to the reading and writing homework info request. It carries the score summary
 * as strings, the time used, per-question score items, composition results, drafts and composition
 * scores, and one earlier completed attempt of the same shape. The getters for the three
 * composition lists never return null, so callers can iterate the lists without a check.
 */
package com.zaltator.secondary.request.homework;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.model.bean.CompositionDraftBean;
import com.zaltator.secondary.model.bean.CompositionScoreBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeworkInfoRwRes extends BaseRespone implements Serializable {

    /**
     * 最高分
     */
    private String point;
    /**
     * 平均分
     */
    private String avg_point;
    /**
     * 总分数
     */
    private String total_point;
    /**
     * 是否完成
     * 0|1
     */
    private String complete;
    /**
     * 提交时间
     */
    private String submit_time;
    /**
     * Unlike the other summary values this one is an int, so it is 0 when the reply omits it.
     */
    private int use_time;

    /**
     * Each element is a HomeworkInfoRwScoreItem, holding one question's answer and its real score.
     */
    private List<HomeworkInfoRwScoreItem> score;
    private List<RwCompositionScoreItem> composition;
    private List<CompositionDraftBean> composition_draft;

    private List<CompositionScoreBean> composition_score;

    /**
     * Holds the previous completed attempt as a nested instance of this class; toString leaves it
     * out, so logs show only the current attempt.
     */
    private HomeworkInfoRwRes last_complete;

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getAvg_point() {
        return avg_point;
    }

    public void setAvg_point(String avg_point) {
        this.avg_point = avg_point;
    }

    public String getTotal_point() {
        return total_point;
    }

    public void setTotal_point(String total_point) {
        this.total_point = total_point;
    }

    public String getComplete() {
        return complete;
    }

    public void setComplete(String complete) {
        this.complete = complete;
    }

    public String getSubmit_time() {
        return submit_time;
    }

    public void setSubmit_time(String submit_time) {
        this.submit_time = submit_time;
    }

    public List<HomeworkInfoRwScoreItem> getScore() {
        return score;
    }

    public void setScore(List<HomeworkInfoRwScoreItem> score) {
        this.score = score;
    }

    public HomeworkInfoRwRes getLast_complete() {
        return last_complete;
    }

    public void setLast_complete(HomeworkInfoRwRes last_complete) {
        this.last_complete = last_complete;
    }

    public int getUse_time() {
        return use_time;
    }

    public void setUse_time(int use_time) {
        this.use_time = use_time;
    }

    public List<RwCompositionScoreItem> getComposition() {
        // A null list yields a fresh empty list that is not stored, so items added to the returned
        // list are lost while the field stays null.
        return composition == null ? new ArrayList<>() : composition;
    }

    public void setComposition(List<RwCompositionScoreItem> composition) {
        this.composition = composition;
    }

    public List<CompositionDraftBean> getComposition_draft() {
        // Same null rule as getComposition: the empty list is new on each call and is not kept.
        return composition_draft == null ? new ArrayList<>() : composition_draft;
    }

    public void setComposition_draft(List<CompositionDraftBean> composition_draft) {
        this.composition_draft = composition_draft;
    }

    public List<CompositionScoreBean> getComposition_score() {
        // Same null rule again; use setComposition_score to store a list.
        return composition_score == null ? new ArrayList<>() : composition_score;
    }

    public void setComposition_score(List<CompositionScoreBean> composition_score) {
        this.composition_score = composition_score;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a missing composition list shows as null here even though its
        // getter returns an empty list.
        return "HomeworkInfoRwRes{" +
                "point='" + point + '\'' +
                ", avg_point='" + avg_point + '\'' +
                ", total_point='" + total_point + '\'' +
                ", complete='" + complete + '\'' +
                ", submit_time='" + submit_time + '\'' +
                ", use_time=" + use_time +
                ", score=" + score +
                ", composition=" + composition +
                ", composition_draft=" + composition_draft +
                ", composition_score=" + composition_score +
                '}';
    }
}
