/*
 * Requests a trial e-card for one resource, sending the resource id, an add flag and the login
 * token. Here resource_id is a String, whereas the home and product requests take an int.
 */
package com.zaltator.secondary.request.resource;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

/**
 * Asks for the trial e-card of a resource; add_resource 1 also adds it to the user's cards.
 */
public class EcardGetRequest extends BaseRequest<EcardGetRes> {
    private String resource_id;
    private boolean addResource;

    public EcardGetRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "m/ecard/get";
    }

    @Override
    protected void setParams() throws JSONException {
        addParams("resource_id", resource_id);
        // The boolean becomes 1 when true and 0 when false; it defaults to false, so nothing is
        // added unless setAddResource(true) was called.
        addParams("add_resource", addResource ? 1 : 0);
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }

    public void setResource_id(String resource_id) {
        this.resource_id = resource_id;
    }

    public void setAddResource(boolean addResource) {
        this.addResource = addResource;
    }
}
