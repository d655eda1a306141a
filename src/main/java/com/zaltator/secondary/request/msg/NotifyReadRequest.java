/*
 * Builds the request that marks one notification as read at "m/notify/read", sending the id given
 * to setId together with the current user's token.
 */
package com.zaltator.secondary.request.msg;

import android.content.Context;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

public class NotifyReadRequest extends BaseRequest<BaseRespone> {

    private String id;

    private String token;

    public NotifyReadRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "m/notify/read";
    }

    @Override
    protected void setParams() throws JSONException {
        // Concatenating with "" sends the id as text, so an id that was never set goes out as the
        // text "null".
        addParams("id", "" + id);
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }

    public void setId(String id) {
        this.id = id;
    }
}
