/*
 * Resets a password through "user/reset-password" using the phone, the new password and a
 * verification code. The response is typed as a login response.
 */
package com.zaltator.secondary.request.loginregister;

import android.content.Context;

import com.zaltator.secondary.model.user.UserLoginRespone;
import com.zaltator.secondary.request.baserequest.BaseRequest;

import org.json.JSONException;

public class ResetPasswordRequest extends BaseRequest<UserLoginRespone> {

    private String phone;
    private String password;
    private String code;

    public ResetPasswordRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "user/reset-password";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("phone", phone);
        addParams("password", password);
        addParams("code", code);
        // class_id is fixed at "6", the same value CodeSendRequest.setClassIdToForgetPassword
        // sets, so it matches a code requested for a forgotten password.
        addParams("class_id", "6");
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
