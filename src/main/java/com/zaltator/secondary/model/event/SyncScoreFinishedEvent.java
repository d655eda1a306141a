/*
 * Carries what the score screens need after scores are sent. Every field is final and set once in
 * the constructor, so a receiver reads the values as they were at posting time. The ids say which
 * paper, homework, column and mistake record the reply belongs to.
 */
package com.zaltator.secondary.model.event;

import com.zaltator.secondary.request.point.AudioSyncMobileRes;

/**
 * Posted when the scores of a paper were sent and the server replied with its totals.
 */
public class SyncScoreFinishedEvent {
    private final String paperId;
    private final String homeworkId;
    private final String courseType;
    private final String firstColumnId;
    private final String mistakeId;
    /**
     * The server's reply with the totals for the paper. It is passed along as given, so it may be
     * whatever the poster handed in.
     */
    private final AudioSyncMobileRes audioSyncMobileRes;

    public SyncScoreFinishedEvent(String paperId, String homeworkId, String courseType, String firstColumnId,
                                  String mistakeId, AudioSyncMobileRes audioSyncMobileRes) {
        this.paperId = paperId;
        this.homeworkId = homeworkId;
        this.courseType = courseType;
        this.firstColumnId = firstColumnId;
        this.mistakeId = mistakeId;
        this.audioSyncMobileRes = audioSyncMobileRes;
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

    public String getMistakeId() {
        return mistakeId;
    }

    public AudioSyncMobileRes getAudioSyncMobileRes() {
        return audioSyncMobileRes;
    }
}
