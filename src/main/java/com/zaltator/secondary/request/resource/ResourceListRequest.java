/*
 * Builds the request for m/ecard/list, sending the user's token and fixed all, json_type and
 * version values; the reply is parsed as ResourceListRes.
 */
package com.zaltator.secondary.request.resource;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

public class ResourceListRequest extends BaseRequest<ResourceListRes> {
    public ResourceListRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "m/ecard/list";
    }

    @Override
    public void setParams() throws JSONException {
        // Reads the static login info directly, so calling this before that info is set throws a
        // NullPointerException.
        addParams("token", EtsApplication.userLoginInfo.getToken());
        addParams("all", "1");
        addParams("json_type", "1");
        addParams("version", "1");
    }
}
