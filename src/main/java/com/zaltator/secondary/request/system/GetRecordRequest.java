/*
 * Builds the request that posts to the user/get-record path, carrying a resource id, a type and a
 * record system that the caller supplies through the setters; the reply is parsed into
 * GetRecordRes.
 */
package com.zaltator.secondary.request.system;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;

import org.json.JSONException;

/**
 * 功能描述 : 获取协议地址
 */
public class GetRecordRequest extends BaseRequest<GetRecordRes> {
    private String resourceId;
    private String type;
    private String system;

    public GetRecordRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "user/get-record";
    }

    @Override
    protected void setParams() throws JSONException {
        // setParams reads the fields as they are at that moment, so the three setters must be
        // called first, or the unset values are passed to addParams as null.
        addParams("resource_id",resourceId);
        addParams("type",type);
        // The system value goes out under the key record_system, not system.
        addParams("record_system",system);
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }
    
    public void setType(String types) {
        this.type = types;
    }
    
    public void setSystem(String system) {
        this.system = system;
    }
}
