package com.zaltator.secondary.request.homework;

import com.zaltator.secondary.model.BaseRespone;

import java.io.Serializable;

/**
 * Scores after a submit; the values stay strings as the server sends them, callers parse them.
 */
public class HomeworkSubmitRes extends BaseRespone implements Serializable {
    /**
     * A field the reply leaves out stays null, so check for null before parsing.
     */
    private String point;
    private String avg_point;
    private String total_point;
    private String complete;

    public String getPoint() {
        return point;
    }

    public String getAvg_point() {
        return avg_point;
    }

    public String getTotal_point() {
        return total_point;
    }

    public String getComplete() {
        return complete;
    }
}
