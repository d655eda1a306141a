/*
 * Plain get/set holder for one row of the read-after score list, with no checks and no derived
 * values. It holds the sentence's sequence, operId, time span and text, its score, and three file
 * references: the detail file, the result xml file and the audio. It also holds a separate
 * coloured form of the sentence text. Every field has to be set by the caller; unset strings stay
 * null and numbers stay 0.
 */
package com.zaltator.secondary.model.bean;

/**
 * One row of the read-after score list: a sentence with its score and the score files.
 */
public class BookRepeatScoreDetailBean {
    private String mSeq;
    private String operId;
    /**
     * Begin and end times are kept as given; nothing checks that the begin comes before the end.
     */
    private float mBeginTime;
    private float mEndTime;
    private String mTextContent;
    /**
     * 0 until set, the same as a row that really scored 0.
     */
    private float score;
    private String detailFile;
    private String resXmlFile;
    private String audio;
    /**
     * Held apart from mTextContent and never derived from it; the caller supplies the coloured
     * text.
     */
    private String readSentenceColorText;

    public String getmSeq() {
        return mSeq;
    }

    public void setmSeq(String mSeq) {
        this.mSeq = mSeq;
    }

    public String getOperId() {
        return operId;
    }

    public void setOperId(String operId) {
        this.operId = operId;
    }

    public float getmBeginTime() {
        return mBeginTime;
    }

    public void setmBeginTime(float mBeginTime) {
        this.mBeginTime = mBeginTime;
    }

    public float getmEndTime() {
        return mEndTime;
    }

    public void setmEndTime(float mEndTime) {
        this.mEndTime = mEndTime;
    }

    public String getmTextContent() {
        return mTextContent;
    }

    public void setmTextContent(String mTextContent) {
        this.mTextContent = mTextContent;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getDetailFile() {
        return detailFile;
    }

    public void setDetailFile(String detailFile) {
        this.detailFile = detailFile;
    }

    public String getResXmlFile() {
        return resXmlFile;
    }

    public void setResXmlFile(String resXmlFile) {
        this.resXmlFile = resXmlFile;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getReadSentenceColorText() {
        return readSentenceColorText;
    }

    public void setReadSentenceColorText(String readSentenceColorText) {
        this.readSentenceColorText = readSentenceColorText;
    }
}
