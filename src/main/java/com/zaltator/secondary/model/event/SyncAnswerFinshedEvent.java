package com.zaltator.secondary.model.event;

/**
 * Posted when the answers of a paper have been sent to the server.
 */
public class SyncAnswerFinshedEvent {
    /**
     * Fixed at construction, with no getters in this class.
     */
    private final String paperId;
    private final String homeworkId;
    private final String courseType;

    public SyncAnswerFinshedEvent(String paperId, String homeworkId, String courseType) {
        this.paperId = paperId;
        this.homeworkId = homeworkId;
        this.courseType = courseType;
    }
}
