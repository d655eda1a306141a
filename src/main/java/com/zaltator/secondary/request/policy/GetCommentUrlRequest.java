/*
 * Request to the path m/policy/get-comment-url whose response is typed as GetCommentUrlRes.
 */
package com.zaltator.secondary.request.policy;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;

import org.json.JSONException;

public class GetCommentUrlRequest extends BaseRequest<GetCommentUrlRes> {

    public GetCommentUrlRequest(Context context) {
        super(context);
    }


    @Override
    protected String setRequestPath() {
        return "m/policy/get-comment-url";
    }

    /**
     * Adds no parameters of its own, so only what BaseRequest supplies goes out.
     */
    @Override
    protected void setParams() throws JSONException {

    }


}
