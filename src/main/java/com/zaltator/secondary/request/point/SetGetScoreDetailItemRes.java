/*
 * Serializable score of one item of a paper, kept inside MistakeBean and SetGetScoreDetailListRes.
 * The field names double as the JSON keys, as no @SerializedName is used, so renaming a field
 * changes what is read. Scores stay as the server's text, and nothing here parses them.
 */
package com.zaltator.secondary.request.point;

import java.io.Serializable;

/**
 * The score of one answered item of a paper.
 */
public class SetGetScoreDetailItemRes implements Serializable {
    private String entity_id;
    private String order;
    /**
     * Raw text; it may be null or non-numeric, and callers must convert it themselves.
     */
    private String real_score;
    private String standard_score;
    /**
     * 得分率, 0 to 100.
     */
    private float score_rate;
    /**
     * Passed through as received; this class gives it no meaning.
     */
    private String detail;
    private String audio;
    private String detail_file;
    private String res_detail_file;

    public String getEntity_id() {
        return entity_id;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getReal_score() {
        return real_score;
    }

    public void setReal_score(String real_score) {
        this.real_score = real_score;
    }

    public void setStandard_score(String standard_score) {
        this.standard_score = standard_score;
    }

    public float getScore_rate() {
        return score_rate;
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

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getDetail_file() {
        return detail_file;
    }

    public void setDetail_file(String detail_file) {
        this.detail_file = detail_file;
    }

    public String getRes_detail_file() {
        return res_detail_file;
    }

    public void setRes_detail_file(String res_detail_file) {
        this.res_detail_file = res_detail_file;
    }
}
