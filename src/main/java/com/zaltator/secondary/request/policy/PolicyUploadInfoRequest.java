/*
 * Request to the path m/policy/upload-info whose response is read as the plain BaseRespone type.
 */
package com.zaltator.secondary.request.policy;

import android.content.Context;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.request.baserequest.BaseRequest;

import org.json.JSONException;

public class PolicyUploadInfoRequest extends BaseRequest<BaseRespone> {

    public PolicyUploadInfoRequest(Context context) {
        super(context);
    }


    @Override
    protected String setRequestPath() {
        return "m/policy/upload-info";
    }

    /**
     * Adds no parameters of its own, so only what BaseRequest supplies goes out.
     */
    @Override
    protected void setParams() throws JSONException {

    }


}
