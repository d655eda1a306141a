package com.zaltator.secondary.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The detail JSON of a message: the e-card account it is about.
 */
public class NotifyDetailBean {
    /**
     * The JSON key is account_id. The field can be renamed as long as this annotation stays.
     */
    @SerializedName("account_id")
    private String accountId;

    public String getAccountId() {
        return accountId;
    }
}
