package com.zaltator.secondary.model.event;

import com.zaltator.secondary.request.homework.HomeworkStructRes;

/**
 * Posted by the timed read-write and composition screens; type 4 carries the updated structure
 * of the homework.
 */
public class TimeDownEvent {
    private final int type;
    private HomeworkStructRes mHomeworkStructRes;

    /**
     * Leaves mHomeworkStructRes null. Only the two-argument form sets it, which the class comment
     * ties to type 4.
     */
    public TimeDownEvent(int type) {
        this.type = type;
    }

    public TimeDownEvent(int type, HomeworkStructRes homeworkStructRes) {
        this.type = type;
        this.mHomeworkStructRes = homeworkStructRes;
    }

    public int getType() {
        return type;
    }

    public HomeworkStructRes getmHomeworkStructRes() {
        return mHomeworkStructRes;
    }
}
