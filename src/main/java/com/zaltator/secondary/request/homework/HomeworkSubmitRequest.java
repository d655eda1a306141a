/*
 * Submits a homework, answered as HomeworkSubmitRes. The caller sets id, resourceId and use_time,
 * and setParams sends them with the login token.
 */
package com.zaltator.secondary.request.homework;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

/**
 * @Description 作业提交
 */
public class HomeworkSubmitRequest extends BaseRequest<HomeworkSubmitRes> {
    private String id; //作业id
    private String resourceId; //类型值
    /**
     * Defaults to 0 when setUse_time is never called.
     */
    private int use_time; //用时


    public HomeworkSubmitRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "m/homework/submit";
    }

    @Override
    protected void setParams() throws JSONException {
        // The concatenation sends id as a string, so a null id becomes the text null; resourceId
        // is passed as it is.
        addParams("id","" + id);
        addParams("resource_id", resourceId);
        addParams("token", EtsApplication.userLoginInfo.getToken());
        // The int is turned into a string in the same way, for example 95 goes out as "95".
        addParams("use_time", "" + use_time);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUse_time(int use_time) {
        this.use_time = use_time;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }
}
