/*
 * Builds the request for m/set/column, sending the resource id, module id, a fixed version and the
 * token from the base request.
 */
package com.zaltator.secondary.request.resource;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;

import org.json.JSONException;

public class SetColumnRequest extends BaseRequest<SetColumnRes> {
    private int resourceId;
    /**
     * Defaults to 4, the same value setModuleExam assigns, so calling that method only restores
     * the default.
     */
    private int moduleId = 4;                 //试卷列表

    public SetColumnRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "m/set/column";
    }

    @Override
    protected void setParams() throws JSONException {
        addParams("resource_id", resourceId);
        addParams("module_id", moduleId);
        addParams("version", "1");
        addParams("token", getToken());
    }

    /**
     * If never called, resourceId stays 0 and that is what setParams sends.
     */
    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public void setModuleExam() {
        moduleId = 4;
    }

}
