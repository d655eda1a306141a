/*
 * Builds the reading and writing variant of the "m/homework/info" request. It sends the same three
 * parameters as HomeworkInfoRequest, but takes the homework id as a String, and BaseRequest types
 * the reply as HomeworkInfoRwRes.
 */
package com.zaltator.secondary.request.homework;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

public class HomeworkInfoRwRequest extends BaseRequest<HomeworkInfoRwRes>{

    /**
     * Because this field is a String, a null value concatenated at the send step becomes the text
     * "null", not an empty value.
     */
    private String homework_id;
    private String resourceId;


    public HomeworkInfoRwRequest(Context context) {
        super(context);
    }


    @Override
    public String setRequestPath() {
        // Same path as HomeworkInfoRequest; only the response type and the parameter types differ.
        return "m/homework/info";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("resource_id", resourceId);
        addParams("homework_id", homework_id+"");
        // Needs EtsApplication.userLoginInfo to be set, just as the numeric variant does.
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }

    public void setHomework_id(String homework_id) {
        this.homework_id = homework_id;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }
}
