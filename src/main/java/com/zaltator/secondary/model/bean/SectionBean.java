/*
 * Groups the items of one section and derives section-wide values by walking them in list order:
 * the package file name, the total sub-question count, the collected answers and the joined item
 * ids. Every derived getter goes through getmSectionItemBean, so a section with no list behaves as
 * an empty one instead of failing.
 */
package com.zaltator.secondary.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One section (a big question) of a paper. Kept in the paper cache as JSON.
 */
public class SectionBean implements Serializable {
    private String mPaperId;
    private String mCaption;
    private String mCategory;
    private boolean newStruct;
    private List<SectionItemBean> mSectionItemBean;

    public String getmPaperId() {
        return mPaperId;
    }

    public void setmPaperId(String mPaperId) {
        this.mPaperId = mPaperId;
    }

    public String getmCaption() {
        return mCaption;
    }

    public void setmCaption(String mCaption) {
        this.mCaption = mCaption;
    }

    public String getmCategory() {
        return mCategory;
    }

    public void setmCategory(String mCategory) {
        this.mCategory = mCategory;
    }

    public boolean isNewStruct() {
        return newStruct;
    }

    public void setNewStruct(boolean newStruct) {
        this.newStruct = newStruct;
    }

    /**
     * Creates and stores an empty list on first read when none was set. Callers may add to the
     * returned list, and the derived getters below never see null.
     */
    public List<SectionItemBean> getmSectionItemBean() {
        if (mSectionItemBean == null) {
            mSectionItemBean = new ArrayList<>();
        }
        return mSectionItemBean;
    }

    public void setmSectionItemBean(List<SectionItemBean> mSectionItemBean) {
        this.mSectionItemBean = mSectionItemBean;
    }

    /**
     * The package file of the section's items, "" when it has none.
     */
    public String getFileName() {
        // Returns the first item whose fileName is not null, so items are assumed to share one
        // package. An empty section, or one whose items all lack a name, gives "".
        for (SectionItemBean itemBean : getmSectionItemBean()) {
            if (itemBean.getFileName() != null) {
                return itemBean.getFileName();
            }
        }
        return "";
    }

    /**
     * Number of sub-questions of all items.
     */
    public int getTotalCount() {
        int count = 0;
        // Adds up each item's mItemCount. For example, items counting 1, 3 and 0 give 4.
        for (SectionItemBean itemBean : getmSectionItemBean()) {
            count += itemBean.getmItemCount();
        }
        return count;
    }

    /**
     * The answers given to all items, in item order.
     */
    public List<AnswerBean> getTotalAnswerData() {
        List<AnswerBean> answerData = new ArrayList<>();
        for (SectionItemBean itemBean : getmSectionItemBean()) {
            // Items with no history list add nothing. The result is a new list, so changing it
            // leaves the items' lists alone.
            if (itemBean.getmHistoryAnswerBeanList() != null) {
                answerData.addAll(itemBean.getmHistoryAnswerBeanList());
            }
        }
        return answerData;
    }

    /**
     * The items' operIds joined with ",".
     */
    public String getSectionItemIds() {
        StringBuilder builder = new StringBuilder();
        for (SectionItemBean itemBean : getmSectionItemBean()) {
            // Puts a comma before every id but the first, so ids "a" and "b" give "a,b", and an
            // empty section gives "". A null operId is appended as the text "null".
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(itemBean.getmOperId());
        }
        return builder.toString();
    }
}
