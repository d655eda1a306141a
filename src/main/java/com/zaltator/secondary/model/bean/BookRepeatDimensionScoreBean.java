/*
 * Pairs a dimension-score reply object with the paper's average score, which is kept as a string
 * exactly as given.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.request.point.AudioSyncMobileRes;

/**
 * The dimension scores and the average of a read-after paper.
 */
public class BookRepeatDimensionScoreBean {
    private AudioSyncMobileRes.DimensionScore dimensionScoreRes;
    private String avg_point;

    public AudioSyncMobileRes.DimensionScore getDimensionScoreRes() {
        return dimensionScoreRes;
    }

    public void setDimensionScoreRes(AudioSyncMobileRes.DimensionScore dimensionScoreRes) {
        this.dimensionScoreRes = dimensionScoreRes;
    }

    /**
     * No getter exists for avg_point, so the value can be read only by reflection, for example
     * when the object is serialized.
     */
    public void setAvg_point(String avg_point) {
        this.avg_point = avg_point;
    }
}
