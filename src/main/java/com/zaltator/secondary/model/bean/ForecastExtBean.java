package com.zaltator.secondary.model.bean;

import java.io.Serializable;

/**
 * How a forecast is made: type 1 forecasts listening and speaking only, total_point is the full
 * score in hundredths, rank_threshold the score from which the rank is shown, and open_* (1 =
 * open) the skills that count.
 */
public class ForecastExtBean implements Serializable {
    private int type;
    /**
     * In hundredths, so 15000 stands for a full score of 150.
     */
    private int total_point;
    private float rank_threshold;
    private int open_listen;
    private int open_read;
    private int open_view;
    private int open_write;
    private int open_speak;

    public int getType() {
        return type;
    }

    public int getTotal_point() {
        return total_point;
    }

    public float getRank_threshold() {
        return rank_threshold;
    }

    /**
     * Only exactly 1 is open. 0, any other value and a missing key (0) all count as closed.
     */
    public boolean isOpenListen() {
        return open_listen == 1;
    }

    public boolean isOpenRead() {
        return open_read == 1;
    }

    public boolean isOpenView() {
        return open_view == 1;
    }

    public boolean isOpenWrite() {
        return open_write == 1;
    }

    public boolean isOpenSpeak() {
        return open_speak == 1;
    }
}
