package com.zaltator.secondary.request.resource;

import com.zaltator.secondary.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What adding an e-card would do, shown before the user confirms. account and password are set
 * by the app, to send them again with the add request.
 */
public class ResourceAddInfoRes extends BaseRespone implements Serializable {
    @SerializedName("resource_name")
    private String resourceName;
    /**
     * 1: add, 2: renew.
     */
    private int action;
    /**
     * 1: senior high school card, else junior.
     */
    @SerializedName("school_type")
    private int schoolType;
    /**
     * 0: normal, 1: probation, 2: test.
     */
    @SerializedName("original_type")
    private int originalType;
    /**
     * Days the card is valid.
     */
    private int day;
    /**
     * Seconds since epoch.
     */
    @SerializedName("expire_time")
    private long expireTime;
    /**
     * "class" is a Java keyword, so the field needs another name and a mapping.
     */
    @SerializedName("class")
    private List<ClassBean> classList;
    /**
     * Not mapped by name. Gson still fills them if the reply carries account or password keys, and
     * the app's setters overwrite them.
     */
    private String account;
    private String password;

    public String getResourceName() {
        return resourceName;
    }

    public int getAction() {
        return action;
    }

    public int getSchoolType() {
        return schoolType;
    }

    public int getOriginalType() {
        return originalType;
    }

    public int getDay() {
        return day;
    }

    public long getExpireTime() {
        return expireTime;
    }

    /**
     * Never null.
     */
    public List<ClassBean> getClassList() {
        // The created list is kept, so later calls return the same list.
        if (classList == null) {
            classList = new ArrayList<>();
        }
        return classList;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * A class that the card can join.
     */
    public static class ClassBean implements Serializable {
        private String id;
        @SerializedName("class_name")
        private String className;
        @SerializedName("teacher_name")
        private String teacherName;
        @SerializedName("school_name")
        private String schoolName;

        public String getId() {
            return id;
        }

        public String getClassName() {
            return className;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public String getSchoolName() {
            return schoolName;
        }
    }
}
