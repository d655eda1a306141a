/*
 * Asks m/ecard/recommend for the resources that have a trial card, sending only the login token.
 */
package com.zaltator.secondary.request.resource;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

/**
 * The resources with a trial e-card.
 */
public class EcardRecommendRequest extends BaseRequest<EcardRecommendRes> {

    public EcardRecommendRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "m/ecard/recommend";
    }

    @Override
    protected void setParams() throws JSONException {
        // The token is read from the global login info when parameters are built.
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }
}
