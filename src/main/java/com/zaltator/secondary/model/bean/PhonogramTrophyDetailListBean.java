package com.zaltator.secondary.model.bean;

import java.util.List;

/**
 * A group of phonogram trophy items: the sections whose captions share a name.
 */
public class PhonogramTrophyDetailListBean {
    public String mCaption;
    public String mCategory;
    public String mName;
    /**
     * A public field with no lazy creation: null until assigned.
     */
    public List<PhonogramTrophyDetailItemBean> mPhonogramTrophyDetailItemBeanList;
}
