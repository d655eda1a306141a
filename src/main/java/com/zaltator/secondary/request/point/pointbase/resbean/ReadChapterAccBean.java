/*
 * Holds the passage or sentence scores of one reading, with each score kept as its own String
 * field, and its sentences, each with its own words. Getters return the stored values unchanged,
 * so any numeric parsing or range check is left to the caller.
 */
package com.zaltator.secondary.request.point.pointbase.resbean;

import java.util.ArrayList;
import java.util.List;

/**
 * The scores of a read passage or sentence, inside rec_paper. Values stay Strings as received.
 */
public class ReadChapterAccBean {
    private String content;
    /**
     * A String, not a boolean, so callers compare its text to decide rejection.
     */
    private String is_rejected;
    private String total_score;
    private String accuracy_score;
    private String fluency_score;
    private String integrity_score;
    private String standard_score;
    private String stress_pronunciation_score;

    /**
     * Starts empty, so a bean made by its constructor returns an empty list rather than null.
     */
    private List<SentenceBean> sentenceList = new ArrayList<>();

    public String getContent() {
        return content;
    }

    public String getIs_rejected() {
        return is_rejected;
    }

    public String getTotal_score() {
        return total_score;
    }

    public String getAccuracy_score() {
        return accuracy_score;
    }

    public String getFluency_score() {
        return fluency_score;
    }

    public String getIntegrity_score() {
        return integrity_score;
    }

    public String getStandard_score() {
        return standard_score;
    }

    public String getStress_pronunciation_score() {
        return stress_pronunciation_score;
    }

    public List<SentenceBean> getSentenceList() {
        return sentenceList;
    }
}
