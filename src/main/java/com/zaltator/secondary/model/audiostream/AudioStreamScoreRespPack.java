package com.zaltator.secondary.model.audiostream;

/**
 * The server's answer to a stream start: the stream id it gave, or an error code.
 */
public class AudioStreamScoreRespPack {
    public String streamId;
    /**
     * Check errCode before using streamId.
     */
    public int errCode;

    @Override
    public String toString() {
        return "AudioStreamScoreRespPack{streamId='" + streamId + "', errCode=" + errCode + "}";
    }
}
