/*
 * Asks for the structure of one homework, answered as HomeworkStructRes. Callers set id and
 * resourceId before the request runs, and setParams sends both with the login token.
 */
package com.zaltator.secondary.request.homework;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

/**
 * @Description 作业结构请求参数
 */
public class HomeworkStructRequest extends BaseRequest<HomeworkStructRes> {
    private String id; //作业id
    private String resourceId; //类型值


    public HomeworkStructRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {

        return "m/homework/struct";
    }

    @Override
    protected void setParams() throws JSONException {
        // Unset ids are handed to addParams as null.
        addParams("id", id);
        addParams("resource_id", resourceId);
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }
}
