/*
 * Holds one phone entry as plain strings: a start and end position, its content and a message.
 * SyllBean keeps a list of these, so each syllable carries its own phones.
 */
package com.zaltator.secondary.request.point.pointbase.resbean;

public class PhoneBean {
    /**
     * All values stay strings, and nothing here parses or range-checks them, so callers convert
     * positions themselves.
     */
    private String beg_pos;
    private String content;
    private String dp_message;
    private String end_pos;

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
}
