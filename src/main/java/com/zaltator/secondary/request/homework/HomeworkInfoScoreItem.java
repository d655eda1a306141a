/*
 * Holds the result of one answered item. The entity id and order are ints, the real and standard
 * scores are kept as strings, and there are fields for detail text, audio and detail files.
 * Standard score and audio have getters only, and res_detail_file has only a setter.
 */
package com.zaltator.secondary.request.homework;

import java.io.Serializable;

/**
 * The score of one answered item of a homework.
 */
public class HomeworkInfoScoreItem implements Serializable {
    private int entity_id;
    private int order;
    /**
     * Both scores are strings that stay null until set, so comparing or adding them needs parsing
     * first.
     */
    private String real_score;
    private String standard_score;
    private String detail;
    private String audio;
    private String detail_file;
    private String res_detail_file;

    public int getEntity_id() {
        return entity_id;
    }

    public void setEntity_id(int entity_id) {
        this.entity_id = entity_id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getReal_score() {
        return real_score;
    }

    public void setReal_score(String real_score) {
        this.real_score = real_score;
    }

    public String getStandard_score() {
        return standard_score;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getAudio() {
        return audio;
    }

    public String getDetail_file() {
        return detail_file;
    }

    public void setDetail_file(String detail_file) {
        this.detail_file = detail_file;
    }

    public void setRes_detail_file(String res_detail_file) {
        this.res_detail_file = res_detail_file;
    }
}
