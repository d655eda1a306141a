/*
 * Parses the reply to adding an e-card. Every value is a String, ids included, and each field is
 * tied to its snake_case JSON key by @SerializedName, so renaming a Java field is harmless but
 * changing an annotation stops that value from being read. Region and grade arrive as id and name
 * pairs, which callers can use to update the user's profile. The getters return the stored values
 * unchanged.
 */
package com.zaltator.secondary.request.resource;

import com.zaltator.secondary.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

/**
 * The e-card that was added, and the user's region and grade as the card sets them.
 */
public class ResourceAddRes extends BaseRespone {
    /**
     * Without this annotation the camelCase field would not match the resource_id key and would
     * stay null.
     */
    @SerializedName("resource_id")
    private String resourceId;
    @SerializedName("resource_name")
    private String resourceName;
    /**
     * The card's own account and its parent account are kept as two separate ids.
     */
    @SerializedName("account_id")
    private String accountId;
    @SerializedName("parent_account_id")
    private String parentAccountId;
    @SerializedName("product_id")
    private String productId;
    /**
     * Province, city, school year and grade each come as an id and a display name. Nothing here
     * checks that both halves are present, so either one can be null by itself.
     */
    @SerializedName("province_id")
    private String provinceId;
    @SerializedName("province_name")
    private String provinceName;
    @SerializedName("city_id")
    private String cityId;
    @SerializedName("city_name")
    private String cityName;
    @SerializedName("school_year_id")
    private String schoolYearId;
    @SerializedName("school_year_name")
    private String schoolYearName;
    @SerializedName("grade_id")
    private String gradeId;
    @SerializedName("grade_name")
    private String gradeName;

    public String getResourceId() {
        return resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getParentAccountId() {
        return parentAccountId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getSchoolYearId() {
        return schoolYearId;
    }

    public String getSchoolYearName() {
        return schoolYearName;
    }

    public String getGradeId() {
        return gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }
}
