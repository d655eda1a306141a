package com.zaltator.secondary.model.event;

import com.zaltator.secondary.request.mistake.MistakeSummaryRes;

/**
 * Posted with the new mistake book counts after mistakes were corrected.
 */
public class MistakeUpdateEvent {
    /**
     * Final, but the summary is shared with the poster, not copied.
     */
    private final MistakeSummaryRes mistakeSummaryRes;

    public MistakeUpdateEvent(MistakeSummaryRes mistakeSummaryRes) {
        this.mistakeSummaryRes = mistakeSummaryRes;
    }

    public MistakeSummaryRes getMistakeSummaryRes() {
        return mistakeSummaryRes;
    }
}
