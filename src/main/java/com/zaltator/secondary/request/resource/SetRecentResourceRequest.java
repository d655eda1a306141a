/*
 * Builds the request to the user/set-recent-resource path, sending the account id set by the
 * caller and the current login token.
 */
package com.zaltator.secondary.request.resource;

import android.content.Context;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

public class SetRecentResourceRequest extends BaseRequest<BaseRespone> {

    private String account;

    public SetRecentResourceRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "user/set-recent-resource";
    }

    @Override
    public void setParams() throws JSONException {
        // The account must be set through setAccount before the parameters are built; the token is
        // read from EtsApplication.userLoginInfo at that moment.
        addParams("account_id", account);
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
