/*
 * Reply to SetGetScoreDetailRequest: one entry per scored item, plus an average and dimension
 * scores that are passed through as received.
 */
package com.zaltator.secondary.request.point;

import com.zaltator.secondary.model.BaseRespone;

import java.util.ArrayList;
import java.util.List;

/**
 * The scores of a paper that the server keeps for the user.
 */
public class SetGetScoreDetailListRes extends BaseRespone {
    private List<SetGetScoreDetailItemRes> score;
    private String avg_point;
    private AudioSyncMobileRes.DimensionScore dimension_score;

    /**
     * Never null.
     */
    public List<SetGetScoreDetailItemRes> getScore() {
        if (score == null) {
            score = new ArrayList<>();
        }
        return score;
    }

    /**
     * null is accepted; the next getScore or isEmpty call replaces it with a new empty list.
     */
    public void setScore(List<SetGetScoreDetailItemRes> score) {
        this.score = score;
    }

    /**
     * Goes through getScore, so a missing list counts as empty.
     */
    public boolean isEmpty() {
        return getScore().isEmpty();
    }

    /**
     * Kept as text, exactly as the server sent it.
     */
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
}
