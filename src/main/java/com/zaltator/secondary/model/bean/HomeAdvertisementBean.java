package com.zaltator.secondary.model.bean;

import java.io.Serializable;

/**
 * A banner of the learn tab: its picture (cover) and what a tap opens (type and url).
 */
public class HomeAdvertisementBean implements Serializable {
    private String id;
    /**
     * type decides how url is opened on a tap. All fields are strings as sent and may be null.
     */
    private String type;
    private String url;
    private String cover;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }
}
