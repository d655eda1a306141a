/*
 * Holds one word entry from a result as strings: positions, content, a message, two indexes, pitch
 * values, a property and a total score. It also holds the SyllBean list, which in turn holds the
 * PhoneBean entries. Two public int fields sit beside these and are read and written directly, not
 * through accessors.
 */
package com.zaltator.secondary.request.point.pointbase.resbean;

import java.util.ArrayList;
import java.util.List;

public class WordBean {

    private String beg_pos;
    private String content;
    private String dp_message;
    private String end_pos;
    private String global_index;
    private String index;
    private String pitch;
    private String pitch_beg;
    private String pitch_end;
    private String property;
    /**
     * The score is kept as text, so callers that need a number must parse it and deal with null or
     * a non-numeric value.
     */
    private String total_score;

    /**
     * mIndex and mContentArrIndex are public, start at 0 and have no getter or setter. Nothing in
     * this class ties them to the string index or global_index.
     */
    public int mIndex;
    public int mContentArrIndex;

    /**
     * Starts empty so callers can add syllables at once. setSyllList swaps the reference, and
     * getSyllList hands out the live list, not a copy.
     */
    private List<SyllBean> syllList = new ArrayList<>();

    public String getBeg_pos() {
        return beg_pos;
    }

    public void setBeg_pos(String beg_pos) {
        this.beg_pos = beg_pos;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDp_message() {
        return dp_message;
    }

    public void setDp_message(String dp_message) {
        this.dp_message = dp_message;
    }

    public String getEnd_pos() {
        return end_pos;
    }

    public void setEnd_pos(String end_pos) {
        this.end_pos = end_pos;
    }

    public String getGlobal_index() {
        return global_index;
    }

    public void setGlobal_index(String global_index) {
        this.global_index = global_index;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getPitch() {
        return pitch;
    }

    public void setPitch(String pitch) {
        this.pitch = pitch;
    }

    public String getPitch_beg() {
        return pitch_beg;
    }

    public void setPitch_beg(String pitch_beg) {
        this.pitch_beg = pitch_beg;
    }

    public String getPitch_end() {
        return pitch_end;
    }

    public void setPitch_end(String pitch_end) {
        this.pitch_end = pitch_end;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getTotal_score() {
        return total_score;
    }

    public void setTotal_score(String total_score) {
        this.total_score = total_score;
    }

    public List<SyllBean> getSyllList() {
        return syllList;
    }

    public void setSyllList(List<SyllBean> syllList) {
        this.syllList = syllList;
    }
}
