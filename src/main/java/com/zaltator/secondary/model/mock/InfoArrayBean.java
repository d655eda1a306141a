package com.zaltator.secondary.model.mock;

import java.io.Serializable;

/**
 * One entry of a "json_array" info value: a question (xth) of a passage (stid) with its answer
 * and its title (th).
 */
public class InfoArrayBean implements Serializable {
    /**
     * Field names are the JSON keys. There are no setters, so only parsing fills these fields.
     */
    private String stid;
    private String xth;
    private String answer;
    private String th;

    public String getStid() {
        return stid;
    }

    public String getXth() {
        return xth;
    }

    public String getAnswer() {
        return answer;
    }

    public String getTh() {
        return th;
    }
}
