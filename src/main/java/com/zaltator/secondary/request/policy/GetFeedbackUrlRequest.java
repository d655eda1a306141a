/*
 * Request to the path m/policy/get-feedback-url whose response is typed as GetFeedbackUrlRes.
 */
package com.zaltator.secondary.request.policy;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;

import org.json.JSONException;

public class GetFeedbackUrlRequest extends BaseRequest<GetFeedbackUrlRes> {

    public GetFeedbackUrlRequest(Context context) {
        super(context);
    }


    @Override
    protected String setRequestPath() {
        return "m/policy/get-feedback-url";
    }

    /**
     * Adds no parameters of its own, so only what BaseRequest supplies goes out.
     */
    @Override
    protected void setParams() throws JSONException {

    }


}
