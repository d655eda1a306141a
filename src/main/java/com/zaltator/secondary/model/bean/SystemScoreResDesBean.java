/*
 * Reads one resource's score descriptions from JSON, with field names matching the keys. getDetail
 * never returns null and yields per-category entries.
 */
package com.zaltator.secondary.model.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Score descriptions of a resource: its overall figure and one per category with the share of
 * students (change).
 */
public class SystemScoreResDesBean {
    private String res_id;
    private float score_des;
    private List<SystemScoreResDetailBean> detail;

    public String getRes_id() {
        return res_id;
    }

    public float getScore_des() {
        return score_des;
    }

    public List<SystemScoreResDetailBean> getDetail() {
        // Stores an empty list when the JSON had no "detail", so callers can loop without a null
        // check.
        if (detail == null) {
            detail = new ArrayList<>();
        }
        return detail;
    }

    public static class SystemScoreResDetailBean {
        private String category;
        private float score_des;
        private float change;

        public String getCategory() {
            return category;
        }

        public float getScore_des() {
            return score_des;
        }

        public float getChange() {
            return change;
        }
    }
}
