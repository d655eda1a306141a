package com.zaltator.secondary.model.bean;

import org.json.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The content entities of a paper with their mistake flags, and for a paper judged per question
 * the question orders to hide (already right) and to show (still wrong).
 */
public class MistakeEntityBean implements Serializable {
    private List<MistakeEntityItemBean> mistakeData;
    private List<String> orderHideData;
    private List<String> orderShowData;

    /**
     * Lazily creates the list, so callers never get null and their additions are kept.
     */
    public List<MistakeEntityItemBean> getMistakeData() {
        if (mistakeData == null) {
            mistakeData = new ArrayList<>();
        }
        return mistakeData;
    }

    public void setMistakeData(List<MistakeEntityItemBean> mistakeData) {
        this.mistakeData = mistakeData;
    }

    /**
     * The entity ids, as the mistake check request sends them.
     */
    public JSONArray getEntityData() {
        // Follows the order of getMistakeData. With no entities the result is an empty array,
        // never null.
        JSONArray entityData = new JSONArray();
        for (MistakeEntityItemBean itemBean : getMistakeData()) {
            entityData.put(itemBean.getEntityId());
        }
        return entityData;
    }

    /**
     * Not lazily created, unlike getMistakeData: null until set.
     */
    public List<String> getOrderHideData() {
        return orderHideData;
    }

    public void setOrderHideData(List<String> orderHideData) {
        this.orderHideData = orderHideData;
    }

    /**
     * Null until set. This list and orderHideData only apply to entities judged per question.
     */
    public List<String> getOrderShowData() {
        return orderShowData;
    }

    public void setOrderShowData(List<String> orderShowData) {
        this.orderShowData = orderShowData;
    }
}
