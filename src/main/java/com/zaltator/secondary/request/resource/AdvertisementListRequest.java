/*
 * Asks m/advertisement/list for the advertisements. setParams adds nothing, so unlike the
 * token-carrying requests beside it, this one sends no token.
 */
package com.zaltator.secondary.request.resource;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;

import org.json.JSONException;

/**
 * The advertisements; asked at startup, before a login.
 */
public class AdvertisementListRequest extends BaseRequest<AdvertisementListRes> {

    public AdvertisementListRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "m/advertisement/list";
    }

    /**
     * Left empty on purpose: the call needs no parameters.
     */
    @Override
    protected void setParams() throws JSONException {
    }
}
