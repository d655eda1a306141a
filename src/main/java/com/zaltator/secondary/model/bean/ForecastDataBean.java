package com.zaltator.secondary.model.bean;

import java.io.Serializable;

/**
 * A forecast score with the rate of each skill (0 to 1) and the student's rank in class and in
 * the resource.
 */
public class ForecastDataBean implements Serializable {
    /**
     * A key missing from the reply leaves its field at the default 0.
     */
    private float predict_score;
    private float listen_rate;
    private float read_rate;
    private float view_rate;
    private float write_rate;
    private float speak_rate;
    /**
     * Ranks have no marker for "not ranked", so a missing rank reads as 0.
     */
    private int class_rank;
    private int resource_rank;

    public float getPredict_score() {
        return predict_score;
    }

    public float getListen_rate() {
        return listen_rate;
    }

    public float getRead_rate() {
        return read_rate;
    }

    public float getView_rate() {
        return view_rate;
    }

    public float getWrite_rate() {
        return write_rate;
    }

    public float getSpeak_rate() {
        return speak_rate;
    }

    public int getClass_rank() {
        return class_rank;
    }

    public int getResource_rank() {
        return resource_rank;
    }
}
