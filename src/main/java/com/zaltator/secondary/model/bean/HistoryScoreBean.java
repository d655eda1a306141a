/*
 * Carries one section's name, full score and earned score as plain mutable values that callers set
 * and read back; nothing relates the two scores, so any float, even one above the full score, is
 * kept as given.
 */
package com.zaltator.secondary.model.bean;

/**
 * The score of one section on the history score page.
 */
public class HistoryScoreBean {
    private String sectionName;
    private float sectionMaxScore;
    private float sectionCurScore;

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public float getSectionMaxScore() {
        return sectionMaxScore;
    }

    public void setSectionMaxScore(float sectionMaxScore) {
        this.sectionMaxScore = sectionMaxScore;
    }

    public float getSectionCurScore() {
        return sectionCurScore;
    }

    public void setSectionCurScore(float sectionCurScore) {
        this.sectionCurScore = sectionCurScore;
    }
}
