/*
 * Holds one syllable entry as strings: start and end positions, content, an error message, an
 * accent value and a score. It also holds the list of PhoneBean entries inside the syllable, and
 * WordBean keeps a list of these, so results nest word, syllable, phone.
 */
package com.zaltator.secondary.request.point.pointbase.resbean;

import java.util.ArrayList;
import java.util.List;

public class SyllBean {
    private String beg_pos;
    private String content;
    private String end_pos;
    private String serr_msg;
    private String syll_accent;
    private String syll_score;
    /**
     * Starts as an empty list, so getPhoneList can be appended to without a null check.
     * setPhoneList replaces the reference, and passing null brings that check back.
     */
    private List<PhoneBean> phoneList = new ArrayList<>();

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

    public String getEnd_pos() {
        return end_pos;
    }

    public void setEnd_pos(String end_pos) {
        this.end_pos = end_pos;
    }

    public String getSerr_msg() {
        return serr_msg;
    }

    public void setSerr_msg(String serr_msg) {
        this.serr_msg = serr_msg;
    }

    public String getSyll_accent() {
        return syll_accent;
    }

    public void setSyll_accent(String syll_accent) {
        this.syll_accent = syll_accent;
    }

    public String getSyll_score() {
        return syll_score;
    }

    public void setSyll_score(String syll_score) {
        this.syll_score = syll_score;
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller show up in this
     * bean.
     */
    public List<PhoneBean> getPhoneList() {
        return phoneList;
    }

    public void setPhoneList(List<PhoneBean> phoneList) {
        this.phoneList = phoneList;
    }
}
