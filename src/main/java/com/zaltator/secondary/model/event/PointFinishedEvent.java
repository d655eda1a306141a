package com.zaltator.secondary.model.event;

/**
 * Posted when all recordings of a paper are scored. mKey names the cached paper with the scores;
 * updateHistory asks the score screens to reload it.
 */
public class PointFinishedEvent {
    private String mKey;
    private boolean updateHistory;

    /**
     * Leaves mKey null and updateHistory false, so no score screen is asked to reload.
     */
    public PointFinishedEvent() {
    }

    public PointFinishedEvent(String key, boolean updateHistory) {
        this.mKey = key;
        this.updateHistory = updateHistory;
    }

    public String getmKey() {
        return mKey;
    }

    public boolean isUpdateHistory() {
        return updateHistory;
    }
}
