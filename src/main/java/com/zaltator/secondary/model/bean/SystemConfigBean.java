/*
 * Carries the server's system settings as read by Gson. Each field is filled from the JSON key in
 * its @SerializedName and read back through a getter. There are no setters, so values only come
 * from deserialization. Every setting is kept as a String, even the countdown time and the remind
 * days, so callers parse numbers and switches themselves. The score descriptions come as a nested
 * list of SystemScoreResDesBean.
 */
package com.zaltator.secondary.model.bean;

import com.google.gson.annotations.SerializedName;
import com.zaltator.secondary.model.BaseRespone;

import java.util.List;

/**
 * The system settings the server hands the app (service phone, reminders, switches of the
 * policy and real-name screens, privacy version, score descriptions).
 */
public class SystemConfigBean extends BaseRespone {
    @SerializedName("customer_service_phone")
    private String customerServicePhone;
    @SerializedName("expire_days_remind")
    private String expireDaysRemind;
    @SerializedName("mobile_edu_policy_control")
    private String mobileEduPolicyControl;
    @SerializedName("mobile_official_user_complain")
    private String mobileOfficialUserComplain;
    @SerializedName("mobile_real_name_validate")
    private String mobileRealNameValidate;
    @SerializedName("mobile_real_name_remind")
    private String mobileRealNameRemind;
    @SerializedName("mobile_edu_comment")
    private String mobileEduComment;
    /**
     * Kept as text. A caller needing seconds must parse it and handle a missing or non-numeric
     * value.
     */
    @SerializedName("mobile_startup_countdown_time")
    private String mobileStartupCountdownTime;
    @SerializedName("edu_real_name_remind_text")
    private String eduRealNameRemindText;
    @SerializedName("mobile_update_new_method")
    private String mobileUpdateNewMethod;
    @SerializedName("mobile_privacy_version")
    private String mobilePrivacyVersion;
    /**
     * Left null when the reply has no "score_res_des" key, since Gson leaves absent fields unset.
     * Callers check before iterating.
     */
    @SerializedName("score_res_des")
    private List<SystemScoreResDesBean> systemScoreResDesBeanData;

    public String getCustomerServicePhone() {
        return customerServicePhone;
    }

    public String getExpireDaysRemind() {
        return expireDaysRemind;
    }

    public String getMobileEduPolicyControl() {
        return mobileEduPolicyControl;
    }

    public String getMobileOfficialUserComplain() {
        return mobileOfficialUserComplain;
    }

    public String getMobileRealNameValidate() {
        return mobileRealNameValidate;
    }

    public String getMobileRealNameRemind() {
        return mobileRealNameRemind;
    }

    public String getMobileEduComment() {
        return mobileEduComment;
    }

    public String getMobileStartupCountdownTime() {
        return mobileStartupCountdownTime;
    }

    public String getEduRealNameRemindText() {
        return eduRealNameRemindText;
    }

    public String getMobileUpdateNewMethod() {
        return mobileUpdateNewMethod;
    }

    public String getMobilePrivacyVersion() {
        return mobilePrivacyVersion;
    }

    /**
     * Returns the field as is, so the result may be null, unlike SystemScoreResDesBean.getDetail.
     */
    public List<SystemScoreResDesBean> getSystemScoreResDesBeanData() {
        return systemScoreResDesBeanData;
    }
}
