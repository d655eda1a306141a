package com.zaltator.secondary.request.point;

/**
 * Posted when the server says that a homework can no longer be practised.
 */
public class PointWorkIsNotPraticeEvent {
    private String mKeyWorkId;

    /**
     * The id is kept as given; null is not checked.
     */
    public PointWorkIsNotPraticeEvent(String workId) {
        this.mKeyWorkId = workId;
    }

    public String getmKeyWorkId() {
        return mKeyWorkId;
    }
}
