/*
 * Logs out at "user/logout" by sending only the current token from the shared login info. That
 * login info must be present, and the response is the plain base type.
 */
package com.zaltator.secondary.request.loginregister;

import android.content.Context;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

public class UserLogoutRequest extends BaseRequest<BaseRespone> {

    public UserLogoutRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "user/logout";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }
}
