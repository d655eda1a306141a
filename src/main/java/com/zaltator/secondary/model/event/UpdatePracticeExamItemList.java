package com.zaltator.secondary.model.event;

/**
 * Posted when the scores of the paper paperId were saved under dataKey.
 */
public class UpdatePracticeExamItemList {
    /**
     * Both values are final and have no getters in this class.
     */
    private final String paperId;
    private final String dataKey;

    public UpdatePracticeExamItemList(String paperId, String dataKey) {
        this.paperId = paperId;
        this.dataKey = dataKey;
    }
}
