/*
 * Posts the parent's join-class request to m/class/add and yields a ClassCheckRes. The setters
 * only store values, and setParams copies them into the body when sendPostRequest runs, so every
 * setter must be called before sending.
 */
package com.zaltator.secondary.request.classes;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

/**
 * 家长端加入班级
 */
public class ClassAddRequest extends BaseRequest<ClassCheckRes> {
    private String class_id;
    /**
     * 家长的账号ID
     */
    private String account_id;
    /**
     * 学生姓名
     */
    private String name;
    /**
     * 学号
     */
    private String number;
    /**
     * 1: the student name also becomes the user name.
     */
    private int change_user_name;

    public ClassAddRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "m/class/add";
    }

    @Override
    protected void setParams() throws JSONException {
        addParams("class_id", class_id);
        addParams("account_id", account_id);
        addParams("name", name);
        addParams("number", number);
        // Being an int, change_user_name is always sent and is 0 when never set, while a null
        // String field leaves its key out of the body.
        addParams("change_user_name", change_user_name);
        // The token comes from the login info current at send time, not when the fields were set.
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setChange_user_name(int change_user_name) {
        this.change_user_name = change_user_name;
    }
}
