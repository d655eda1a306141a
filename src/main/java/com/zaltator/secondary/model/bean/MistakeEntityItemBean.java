package com.zaltator.secondary.model.bean;

import java.io.Serializable;

/**
 * One content entity of a paper and whether it is in the mistake book. minUnit 2 means it is
 * judged per question.
 */
public class MistakeEntityItemBean implements Serializable {
    private String entityId;
    /**
     * Only 2 (per question) is given a meaning here. Other values are stored as sent.
     */
    private int minUnit;
    /**
     * true means the entity is in the mistake book. The default is false.
     */
    private boolean mistake;

    public MistakeEntityItemBean() {
    }

    public MistakeEntityItemBean(String entityId, int minUnit, boolean mistake) {
        this.entityId = entityId;
        this.minUnit = minUnit;
        this.mistake = mistake;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public int getMinUnit() {
        return minUnit;
    }

    public void setMinUnit(int minUnit) {
        this.minUnit = minUnit;
    }

    public boolean isMistake() {
        return mistake;
    }

    public void setMistake(boolean mistake) {
        this.mistake = mistake;
    }
}
