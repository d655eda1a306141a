/*
 * Holds the reply to the homework info request: a list of data items, per-item scores, the
 * completion flag, the average point, the time used and a dimension score. The dimension score
 * reuses the type nested in AudioSyncMobileRes. The field last_complete has this same type, so a
 * reply can carry an earlier completed attempt as one nested level of the same shape. The class is
 * Serializable, so it can be passed whole where Java serialization is used.
 */
package com.zaltator.secondary.request.homework;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.request.point.AudioSyncMobileRes;

import java.io.Serializable;
import java.util.List;

public class HomeworkInfoRes extends BaseRespone implements Serializable {
    /**
     * Package-private, unlike most fields, so classes in this package can reach the list without
     * the getter.
     */
    List<HomeworkInfoDataItem> data;
    private int complete;
    List<HomeworkInfoScoreItem> score;
    /**
     * Same type as the enclosing class, so a nested attempt can carry its own data, score and
     * last_complete in turn.
     */
    HomeworkInfoRes last_complete;
    private String avg_point;
    /**
     * Reuses the scoring breakdown type from the point package rather than declaring its own.
     */
    private AudioSyncMobileRes.DimensionScore dimension_score;
    /**
     * An int whose unit the code does not fix; it defaults to 0 when the reply omits it.
     */
    private int use_time;

    public List<HomeworkInfoDataItem> getData() {
        return data;
    }

    public void setData(List<HomeworkInfoDataItem> data) {
        this.data = data;
    }

    public List<HomeworkInfoScoreItem> getScore() {
        return score;
    }

    public void setScore(List<HomeworkInfoScoreItem> score) {
        this.score = score;
    }

    public HomeworkInfoRes getLast_complete() {
        return last_complete;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public void setLast_complete(HomeworkInfoRes last_complete) {
        this.last_complete = last_complete;
    }

    public String getAvg_point() {
        return avg_point;
    }

    public void setAvg_point(String avg_point) {
        this.avg_point = avg_point;
    }

    public AudioSyncMobileRes.DimensionScore getDimension_score() {
        return dimension_score;
    }

    public void setDimension_score(AudioSyncMobileRes.DimensionScore dimension_score) {
        this.dimension_score = dimension_score;
    }

    public int getUse_time() {
        return use_time;
    }

    public void setUse_time(int use_time) {
        this.use_time = use_time;
    }
}
