package com.zaltator.secondary.model.audiostream;

/**
 * The question that a stream is scored against, sent when a stream is started.
 */
public class AudioStreamScorePack {
    /**
     * Any of these may be left null until emptyValue runs.
     */
    public String streamId;
    public String category;
    public String markText;
    public String region;
    public String paperId;
    public String questId;

    /** Replaces every unset value with an empty string before the pack is sent. */
    public void emptyValue() {
        // Only null is replaced; a value already set, even an empty one, is kept. Call this before
        // sending so that no field goes out as null.
        streamId = streamId == null ? "" : streamId;
        category = category == null ? "" : category;
        markText = markText == null ? "" : markText;
        region = region == null ? "" : region;
        paperId = paperId == null ? "" : paperId;
        questId = questId == null ? "" : questId;
    }

    @Override
    public String toString() {
        return "AudioStreamScorePack{streamId='" + streamId + "', category='" + category
                + "', markText='" + markText + "', region='" + region + "', paperId='" + paperId
                + "', questId='" + questId + "'}";
    }
}
