package com.zaltator.secondary.request.mistake;

import com.zaltator.secondary.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Call checkData after parsing, before any bean's isValidStruct or files are used.
 */
public class MistakeListRes extends BaseRespone {
    private List<MistakeBean> mistake;
    @SerializedName("base_url")
    private String baseUrl;

    /**
     * Never null.
     */
    public List<MistakeBean> getMistake() {
        if (mistake == null) {
            mistake = new ArrayList<>();
        }
        return mistake;
    }

    /**
     * Hands the list's base url to each mistake, which needs it to find its files.
     */
    public void checkData() {
        for (MistakeBean bean : getMistake()) {
            // A missing base_url becomes "", which makes isValidStruct false for every bean.
            bean.setmBaseUrl(baseUrl == null ? "" : baseUrl);
        }
    }
}
