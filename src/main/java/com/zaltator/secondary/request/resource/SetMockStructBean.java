package com.zaltator.secondary.request.resource;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The new structure of a paper: one template file and its content files.
 */
public class SetMockStructBean implements Serializable {
    @SerializedName("set_id")
    private String setId;
    /**
     * May be null; only contents is guarded.
     */
    private SetMockStructItemBean template;
    private List<SetMockStructItemBean> contents;

    public String getSetId() {
        return setId;
    }

    public SetMockStructItemBean getTemplate() {
        return template;
    }

    /**
     * Never null.
     */
    public List<SetMockStructItemBean> getContents() {
        // The created list is kept, so later calls return the same list.
        if (contents == null) {
            contents = new ArrayList<>();
        }
        return contents;
    }
}
