/*
 * Requests the home screen of one resource, sending its id and the current login token. The caller
 * must call setResource_id first, or the id goes out as 0.
 */
package com.zaltator.secondary.request.resource;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

/**
 * The home screen of a resource: banners, sets and recommended columns.
 */
public class ResourceHomeRequest extends BaseRequest<ResourceHomeRes> {
    /**
     * An int here, while EcardGetRequest sends resource_id as a String.
     */
    private int resource_id;

    public ResourceHomeRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "m/resource/home";
    }

    @Override
    protected void setParams() throws JSONException {
        addParams("resource_id", resource_id);
        // The token is read from EtsApplication when parameters are built, so a user must be
        // logged in by then.
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }

    public void setResource_id(int resource_id) {
        this.resource_id = resource_id;
    }
}
