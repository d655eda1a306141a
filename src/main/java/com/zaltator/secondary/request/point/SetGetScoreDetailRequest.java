/*
 * Asks m/set/get-score-detail for the scores stored for one set of one resource; the reply is read
 * as SetGetScoreDetailListRes.
 */
package com.zaltator.secondary.request.point;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

/**
 * The scores that the server keeps for one paper of a resource.
 */
public class SetGetScoreDetailRequest extends BaseRequest<SetGetScoreDetailListRes> {
    private String resource_id;
    private String set_id;

    public SetGetScoreDetailRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "m/set/get-score-detail";
    }

    @Override
    protected void setParams() throws JSONException {
        // Both ids are passed to addParams as last set, or null if their setters were never
        // called; the token is read at this moment, so a logged-in user is required.
        addParams("resource_id", resource_id);
        addParams("set_id", set_id);
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }

    public void setResource_id(String resource_id) {
        this.resource_id = resource_id;
    }

    public void setSet_id(String set_id) {
        this.set_id = set_id;
    }
}
