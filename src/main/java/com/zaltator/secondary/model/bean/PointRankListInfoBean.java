/*
 * Maps the whole ranking reply: code tells success and data lists the students in the reply's
 * order. Each DataBean keeps rank and score as separate values, so the rank comes from the reply,
 * not from score.
 */
package com.zaltator.secondary.model.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The ranking of a homework, read from the whole reply of the ranking service (code 0 is
 * success).
 */
public class PointRankListInfoBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        // Replaces a missing list with an empty one and keeps it, so callers never see null and
        // items added to it stay in the bean.
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    /**
     * A student of the ranking.
     */
    public static class DataBean {
        private int rank;
        private String name;
        private float score;
        private String portrait_cache;

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public float getScore() {
            return score;
        }

        public void setScore(float score) {
            this.score = score;
        }

        public String getPortrait_cache() {
            return portrait_cache;
        }

        public void setPortrait_cache(String portrait_cache) {
            this.portrait_cache = portrait_cache;
        }
    }
}
