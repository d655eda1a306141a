package com.zaltator.secondary.model.bean;

import java.util.List;

/**
 * One page of a textbook sync practice. A section run as one flow is a single page that carries
 * all its answers.
 */
public class BookSyncPracticeContentBean extends SyncPracticeContentBean {
    private String mTitle;
    /**
     * The count is set on its own and is not derived from the size of answerBeen.
     */
    private int mItemCount;
    private List<AnswerBean> answerBeen;

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public int getmItemCount() {
        return mItemCount;
    }

    public void setmItemCount(int mItemCount) {
        this.mItemCount = mItemCount;
    }

    /**
     * mIndex belongs to SyncPracticeContentBean; these accessors only expose it under this name.
     */
    public int getmIndex() {
        return mIndex;
    }

    public void setmIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    public List<AnswerBean> getAnswerBeen() {
        return answerBeen;
    }

    public void setAnswerBeen(List<AnswerBean> answerBeen) {
        this.answerBeen = answerBeen;
    }
}
