package com.zaltator.secondary.model.audiostream;

/**
 * One part of a recording sent on the long link; a part that is a single zero byte ends the
 * stream.
 */
public class AudioStreamPack {
    public String streamId;
    public int seqId;
    public byte[] data;
    public boolean isEnd;

    public AudioStreamPack(String streamId, int seqId, byte[] data) {
        this.streamId = streamId;
        this.seqId = seqId;
        this.data = data;
        // Only a one-byte array holding 0 marks the end; null or empty data does not.
        this.isEnd = data != null && data.length == 1 && data[0] == 0;
    }

    public boolean isEnd() {
        return isEnd;
    }

    @Override
    public String toString() {
        // Logs the length, never the bytes; -1 is written for null data.
        return "AudioStreamPack{streamId='" + streamId + "', seqId=" + seqId
                + ", dataLength=" + (data == null ? -1 : data.length) + ", isEnd=" + isEnd + "}";
    }
}
