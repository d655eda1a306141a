package com.zaltator.secondary.model.bean;

import java.io.Serializable;

/**
 * A recommended column of the learn tab; its id is the course type it opens.
 */
public class HomeRecommendColumnBean implements Serializable {
    /**
     * Kept as a string and used as the course type, so it must match the course types the app
     * opens.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
