package com.zaltator.secondary.model.bean;

/**
 * A row of a choice popup: its title and the id of what it stands for.
 */
public class ItemBean {
    private String mId;
    private String mTitle;

    public ItemBean() {
    }

    /**
     * A row made from a title alone has a null id until setmId is called.
     */
    public ItemBean(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }
}
