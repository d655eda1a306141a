/*
 * Builds a request for the client/mobile-update path with UpdateRes as its response type, sending
 * the caller's client version and a fixed os_type value as parameters.
 */
package com.zaltator.secondary.request.update;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;

import org.json.JSONException;

public class ClientMobileUpdateRequest extends BaseRequest<UpdateRes> {
    private String client_version;

    public ClientMobileUpdateRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "client/mobile-update";
    }

    @Override
    protected void setParams() throws JSONException {
        // The field is read at the moment parameters are built, so it is still null unless
        // setClient_version ran first.
        addParams("client_version", client_version);
        addParams("os_type", "2");
    }

    public void setClient_version(String client_version) {
        this.client_version = client_version;
    }
}
