/*
 * Request to m/exam/struct whose reply is read as HomeworkStructRes. setParams sends exam_id,
 * resource_id and the token from EtsApplication.userLoginInfo, so callers set both ids before the
 * request runs.
 */
package com.zaltator.secondary.request.readwrite;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.request.homework.HomeworkStructRes;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

public class RwStructRequest extends BaseRequest<HomeworkStructRes> {
    private String exam_id;
    private String resourceId;

    public RwStructRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "m/exam/struct";
    }

    @Override
    protected void setParams() throws JSONException {
        // String concatenation sends an unset exam_id as the text null, while resource_id is
        // passed as it is.
        addParams("exam_id", exam_id+"");
        addParams("resource_id", resourceId);
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }

    public void setExam_id(String exam_id) {
        this.exam_id = exam_id;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }
}
