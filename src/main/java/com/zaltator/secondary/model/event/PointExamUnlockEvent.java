package com.zaltator.secondary.model.event;

/**
 * Posted when the paper mKeyPaperId may be practised again, scoring having ended.
 */
public class PointExamUnlockEvent {
    /**
     * Kept as passed; nothing checks it for null.
     */
    private final String mKeyPaperId;

    public PointExamUnlockEvent(String paperId) {
        this.mKeyPaperId = paperId;
    }

    public String getmKeyPaperId() {
        return mKeyPaperId;
    }
}
