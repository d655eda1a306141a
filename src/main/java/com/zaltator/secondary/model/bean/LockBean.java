package com.zaltator.secondary.model.bean;

/**
 * Lock state of a set on the phonogram map, handed to the map page as JSON.
 */
public class LockBean {
    private String id;
    /**
     * There are no getters, so these fields are read only through the JSON. Their names are the
     * keys the map page reads.
     */
    private int lock;

    public LockBean(String id, int lock) {
        this.id = id;
        this.lock = lock;
    }
}
