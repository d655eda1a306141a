package com.zaltator.secondary.request.classes;

import java.io.Serializable;

/**
 * A class of the teacher that the parent found.
 */
public class ClassBean implements Serializable {
    /**
     * No setters: the fields get values only by reflection or deserialization.
     */
    private String id;
    private String name;
    /**
     * 0: the class can be joined; any other value: the teacher locked it.
     */
    private int locked;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLocked() {
        return locked;
    }
}
