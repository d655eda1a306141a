/*
 * Holds the signed-in user. Gson fills the server fields from the JSON keys named by
 * @SerializedName, while the avatar path and the login flag are set only through setters. The
 * token has no setter, so only a parsed reply supplies it. setUserInfo replaces all eight place
 * and school fields in one call, whereas the other setters change a single field. The class is
 * Serializable and no field is transient, so the avatar path and login flag travel with the server
 * fields.
 */
package com.zaltator.secondary.model.user;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.annotations.SerializedName;
import com.zaltator.secondary.model.BaseRespone;

import java.io.File;
import java.io.Serializable;

/**
 * The signed-in user as a login replies it: the token that every request sends, the phone, the
 * name and avatar, and where the student studies (province, city, school stage, grade). The
 * avatar picture itself is a local file.
 */
public class UserLoginRespone extends BaseRespone implements Serializable {
    /**
     * No setter exists, so this value comes only from deserializing a reply.
     */
    private String token;
    private String phone;
    /**
     * The reply's "name" key lands here, and "cover" lands in userCoverLink.
     */
    @SerializedName("name")
    private String userName;
    @SerializedName("cover")
    private String userCoverLink;
    @SerializedName("province_id")
    private String userProvinceId;
    @SerializedName("province_name")
    private String userProvinceName;
    @SerializedName("city_id")
    private String userCityId;
    @SerializedName("city_name")
    private String userCityName;
    @SerializedName("school_year_id")
    private String userSchoolYearId;
    @SerializedName("school_year_name")
    private String userSchoolYearName;
    @SerializedName("grade_id")
    private String userGradeId;
    @SerializedName("grade_name")
    private String userGradeName;
    private String userAvatarPath;
    /**
     * Defaults to false until setIsLogined is called.
     */
    private boolean isLogined;

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserCoverLink() {
        return userCoverLink;
    }

    public void setUserCoverLink(String userCoverLink) {
        this.userCoverLink = userCoverLink;
    }

    public String getUserProvinceId() {
        return userProvinceId;
    }

    public String getUserSchoolYearId() {
        return userSchoolYearId;
    }

    public void setUserSchoolYearId(String userSchoolYearId) {
        this.userSchoolYearId = userSchoolYearId;
    }

    public String getUserSchoolYearName() {
        return userSchoolYearName;
    }

    public void setUserSchoolYearName(String userSchoolYearName) {
        this.userSchoolYearName = userSchoolYearName;
    }

    public String getUserGradeId() {
        return userGradeId;
    }

    public void setUserGradeId(String userGradeId) {
        this.userGradeId = userGradeId;
    }

    public String getUserGradeName() {
        return userGradeName;
    }

    public void setUserGradeName(String userGradeName) {
        this.userGradeName = userGradeName;
    }

    /**
     * Parameters alternate name then id for each pair. All eight are Strings, so swapping a pair
     * compiles but stores ids in name fields.
     */
    public void setUserInfo(String provinceName, String provinceId, String cityName, String cityId,
                            String schoolYearName, String schoolYearId, String gradeName, String gradeId) {
        this.userProvinceName = provinceName;
        this.userProvinceId = provinceId;
        this.userCityName = cityName;
        this.userCityId = cityId;
        this.userSchoolYearName = schoolYearName;
        this.userSchoolYearId = schoolYearId;
        this.userGradeName = gradeName;
        this.userGradeId = gradeId;
    }

    /**
     * The avatar picture, or null when none has been saved on this device.
     */
    public Bitmap getUserAvatar() {
        // Checks that the file exists before decoding, so a missing path or a deleted file gives
        // null.
        if (userAvatarPath == null || !new File(userAvatarPath).exists()) {
            return null;
        }
        // The file is decoded again on every call, with no caching. BitmapFactory also returns
        // null for a file it cannot decode.
        return BitmapFactory.decodeFile(userAvatarPath);
    }

    /**
     * @param avatarPath the local file of the avatar picture
     */
    public void setUserAvatar(String avatarPath) {
        // Only the path is stored. The file is not checked until getUserAvatar runs.
        this.userAvatarPath = avatarPath;
    }

    public boolean isLogined() {
        return isLogined;
    }

    /**
     * The setter is named setIsLogined while the getter is isLogined.
     */
    public void setIsLogined(boolean isLogined) {
        this.isLogined = isLogined;
    }
}
