package com.zaltator.secondary.model.bean;

/**
 * Stars won on a set of the phonogram map, handed to the map page as JSON.
 */
public class StarBean {
    /**
     * No getters; the values leave this class only as JSON, so renaming a field changes that
     * output.
     */
    private String id;
    private int star;

    public StarBean(String id, int star) {
        this.id = id;
        this.star = star;
    }
}
