package com.zaltator.secondary.request.resource;

import com.zaltator.secondary.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The first columns of a module of a resource (for the exam tab, its paper columns).
 */
public class SetColumnRes extends BaseRespone implements Serializable {
    @SerializedName("first_column")
    private List<FirstColumnBean> firstColumn;

    /**
     * Never null.
     */
    public List<FirstColumnBean> getExamCloumn() {
        if (firstColumn == null) {
            firstColumn = new ArrayList<>();
        }
        return firstColumn;
    }

    public static class FirstColumnBean implements Serializable {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
