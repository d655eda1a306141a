/*
 * Changes the account password at "user/change-password" by sending the old password, the new
 * password and a token. Unlike most requests here, the token is supplied by the caller through
 * setToken rather than read from the shared login info.
 */
package com.zaltator.secondary.request.loginregister;

import android.content.Context;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.request.baserequest.BaseRequest;

import org.json.JSONException;

public class UserChangePasswordRequest extends BaseRequest<BaseRespone> {

    private String old_password;
    private String new_password;
    private String token;

    public UserChangePasswordRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "user/change-password";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("old_password", old_password);
        // The new password is sent under the plain key "password".
        addParams("password", new_password);
        addParams("token", token);
    }

    public void setOld_password(String old_password) {
        this.old_password = old_password;
    }

    public void setNew_password(String new_password) {
        this.new_password = new_password;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
