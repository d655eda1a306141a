package com.zaltator.secondary.model.bean;

/**
 * Totals of a phonogram test paper: questions not yet answered, score and full score.
 */
public class PhonogramExamBean {
    /**
     * 0 means every question is answered. The scores stay 0 until set.
     */
    private int unFinishedCount;
    private float currScore;
    private float maxScore;

    public int getUnFinishedCount() {
        return unFinishedCount;
    }

    public void setUnFinishedCount(int unFinishedCount) {
        this.unFinishedCount = unFinishedCount;
    }

    public float getCurrScore() {
        return currScore;
    }

    public void setCurrScore(float currScore) {
        this.currScore = currScore;
    }

    public float getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(float maxScore) {
        this.maxScore = maxScore;
    }
}
