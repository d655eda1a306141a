/*
 * Builds the request to "user/set-push-option", which sends a fixed system value of "2" and the
 * current user's token; it has no setters, so every instance sends the same parameters apart from
 * the token.
 */
package com.zaltator.secondary.request.msg;

import android.content.Context;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

public class SetPushOptionRequest extends BaseRequest<BaseRespone> {

    public SetPushOptionRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "user/set-push-option";
    }

    @Override
    protected void setParams() throws JSONException {
        addParams("system", "2");
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }
}
