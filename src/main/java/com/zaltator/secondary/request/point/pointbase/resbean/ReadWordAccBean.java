/*
 * Holds the word-reading scores (content, rejection flag, total) and the sentences with their
 * words, all returned as stored.
 */
package com.zaltator.secondary.request.point.pointbase.resbean;

import java.util.ArrayList;
import java.util.List;

/**
 * The scores of read words, inside rec_paper. Values stay Strings as received.
 */
public class ReadWordAccBean {
    private String content;
    private String is_rejected;
    private String total_score;

    /**
     * Starts as an empty list, so a newly constructed bean never returns null here.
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

    public List<SentenceBean> getSentenceList() {
        return sentenceList;
    }
}
