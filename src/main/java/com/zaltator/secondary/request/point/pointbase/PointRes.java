package com.zaltator.secondary.request.point.pointbase;

import com.zaltator.secondary.model.BaseRespone;

/**
 * A polled scoring or recognition result, read whole: code "0" done, "-1" redo, "-2" not ready.
 * data is the result as text (for a score, the JSON of PointResData).
 */
public class PointRes extends BaseRespone {
    /**
     * Kept as raw text so one class serves both scoring and recognition replies.
     */
    private String data;

    public String getData() {
        return data;
    }
}
