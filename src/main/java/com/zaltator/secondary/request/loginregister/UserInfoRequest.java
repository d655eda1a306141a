/*
 * Fetches the current user's profile from "user/info", sending only the token from the shared
 * login info. It therefore needs a logged-in user, and its response is typed as UserInfo.
 */
package com.zaltator.secondary.request.loginregister;

import android.content.Context;

import com.zaltator.secondary.model.user.UserInfo;
import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

public class UserInfoRequest extends BaseRequest<UserInfo> {

    public UserInfoRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "user/info";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }
}
