package com.zaltator.secondary.model.mock;

/**
 * One entry of info_extra.json: a placeholder (id) of the repeat template and what it stands for
 * in one repetition.
 */
public class InfoExtraBean {
    /**
     * No setters; only parsing fills these fields, and names are the JSON keys.
     */
    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
