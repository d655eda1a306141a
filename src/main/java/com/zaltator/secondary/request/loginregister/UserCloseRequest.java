/*
 * Closes the logged-in user's account via "user/close". It sends the stored token, the caller's
 * verification code and class id 2, which is the value CodeSendRequest.setClassIdToCloseAccount
 * uses. UserCloseRes has no import, so it resolves within this package.
 */
package com.zaltator.secondary.request.loginregister;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

public class UserCloseRequest extends BaseRequest<UserCloseRes> {

    private String code;

    public UserCloseRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "user/close";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("token", EtsApplication.userLoginInfo.getToken());
        addParams("code", code);
        addParams("class_id", 2);
    }

    public void setCode(String code) {
        this.code = code;
    }
}
