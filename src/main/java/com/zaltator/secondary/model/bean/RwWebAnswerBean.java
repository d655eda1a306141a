package com.zaltator.secondary.model.bean;

import java.util.List;

/**
 * The answers that the recognition service read for one question (order) of a read-write paper.
 */
public class RwWebAnswerBean {
    private String mOrder;
    /**
     * Stored as passed, not copied, so later changes to the caller's list show here; null until
     * set.
     */
    private List<String> mWebAnswer;

    public String getmOrder() {
        return mOrder;
    }

    public void setmOrder(String mOrder) {
        this.mOrder = mOrder;
    }

    public List<String> getmWebAnswer() {
        return mWebAnswer;
    }

    public void setmWebAnswer(List<String> mWebAnswer) {
        this.mWebAnswer = mWebAnswer;
    }
}
