/*
 * Updates the logged-in user's profile at "user/change-info": cover id, name, province, city,
 * school year and grade, all carried as strings. The token is read from the application's shared
 * login info, so a logged-in session is required. Every other value comes from a setter, and any
 * field left unset reaches addParams as null.
 */
package com.zaltator.secondary.request.loginregister;

import android.content.Context;

import com.zaltator.secondary.model.user.UserChangeInfoRes;
import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

public class UserChangeInfoRequest extends BaseRequest<UserChangeInfoRes> {

    /**
     * Ids are kept as strings and passed on unchanged, with no parsing or range check.
     */
    private String cover_id;
    private String user_name;
    private String province_id;
    private String city_id;
    private String school_year_id;
    private String grade_id;

    public UserChangeInfoRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "user/change-info";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("cover_id", cover_id);
        // The user_name field is sent under the key "name", not "user_name".
        addParams("name", user_name);
        addParams("province_id", province_id);
        addParams("city_id", city_id);
        addParams("school_year_id", school_year_id);
        addParams("grade_id", grade_id);
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }

    public void setCover_id(String cover_id) {
        this.cover_id = cover_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setSchool_year_id(String school_year_id) {
        this.school_year_id = school_year_id;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }
}
