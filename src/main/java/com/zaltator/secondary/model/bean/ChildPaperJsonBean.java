package com.zaltator.secondary.model.bean;

import java.io.Serializable;

/**
 * The <operId>/<operId>.json file of an item of an old-structure package: keys record, view,
 * audio, value and playtime.
 */
public class ChildPaperJsonBean implements Serializable {
    /**
     * There are no setters, so the fields are filled only from the JSON file and must match its
     * keys.
     */
    private String record;
    private String view;
    private String audio;
    private String value;
    /**
     * A missing playtime key leaves 0.
     */
    private int playtime;

    public String getRecord() {
        return record;
    }

    public String getView() {
        return view;
    }

    public String getAudio() {
        return audio;
    }

    public String getValue() {
        return value;
    }

    public int getPlaytime() {
        return playtime;
    }
}
