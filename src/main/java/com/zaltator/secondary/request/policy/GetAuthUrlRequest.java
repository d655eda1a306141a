/*
 * Request to the path m/policy/get-auth-url whose response is typed as GetAuthUrlRes.
 */
package com.zaltator.secondary.request.policy;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;

import org.json.JSONException;

public class GetAuthUrlRequest extends BaseRequest<GetAuthUrlRes> {

    public GetAuthUrlRequest(Context context) {
        super(context);
    }


    @Override
    protected String setRequestPath() {
        return "m/policy/get-auth-url";
    }

    /**
     * Adds no parameters of its own, so only what BaseRequest supplies goes out.
     */
    @Override
    protected void setParams() throws JSONException {

    }


}
