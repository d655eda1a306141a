package com.zaltator.secondary.model.event;

/**
 * Posted when the scores of a paper were cleared, so its card shows it as not practised.
 */
public class SyncClearScoreEvent {
    /**
     * All four ids are final and kept as passed; any of them may be null.
     */
    private final String paperId;
    private final String homeworkId;
    private final String courseType;
    private final String firstColumnId;

    /**
     * Four String parameters in a row: swapping two at a call site still compiles but sends the
     * wrong ids.
     */
    public SyncClearScoreEvent(String paperId, String homeworkId, String courseType, String firstColumnId) {
        this.paperId = paperId;
        this.homeworkId = homeworkId;
        this.courseType = courseType;
        this.firstColumnId = firstColumnId;
    }

    public String getPaperId() {
        return paperId;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public String getCourseType() {
        return courseType;
    }

    public String getFirstColumnId() {
        return firstColumnId;
    }
}
