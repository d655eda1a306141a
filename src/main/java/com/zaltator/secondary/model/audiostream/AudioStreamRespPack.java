package com.zaltator.secondary.model.audiostream;

/**
 * The server's answer to one stream part; the answer to the end part holds the score, the
 * result XML and the URLs of the result and of the uploaded audio.
 */
public class AudioStreamRespPack {
    public String streamId;
    public int seqId;
    /**
     * isEnd tells which answer carries the score, xml and URL fields below.
     */
    public boolean isEnd;
    public float score;
    public String xml;
    public String xmlUrl;
    public String audioUrl;
    /**
     * Both codes default to 0 when the answer does not set them.
     */
    public int extraCode;
    public int errCode;

    @Override
    public String toString() {
        return "AudioStreamRespPack{streamId='" + streamId + "', seqId=" + seqId + ", isEnd=" + isEnd
                + ", score=" + score + ", xmlUrl='" + xmlUrl + "', audioUrl='" + audioUrl
                + "', extraCode=" + extraCode + ", errCode=" + errCode + "}";
    }
}
