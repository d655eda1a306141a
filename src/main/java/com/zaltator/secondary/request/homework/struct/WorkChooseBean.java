package com.zaltator.secondary.request.homework.struct;

import java.io.Serializable;

/**
 * One option of a choice question: its value and its text.
 */
public class WorkChooseBean implements Serializable {
    /**
     * Both stay null when the JSON lacks the key.
     */
    private String value;
    private String option;

    public String getValue() {
        return value;
    }

    public String getOption() {
        return option;
    }
}
