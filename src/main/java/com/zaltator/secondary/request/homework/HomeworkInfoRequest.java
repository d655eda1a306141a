/*
 * Builds the "m/homework/info" request from a resource id and a numeric homework id set by the
 * caller, plus the login token. BaseRequest then types the reply as HomeworkInfoRes.
 */
package com.zaltator.secondary.request.homework;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

public class HomeworkInfoRequest extends BaseRequest<HomeworkInfoRes> {

    private String resource_id;
    /**
     * A primitive int, so it is sent as "0" if the setter is never called.
     */
    private int homework_id;

    public HomeworkInfoRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "m/homework/info";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("resource_id", resource_id);
        // Concatenating with an empty string turns the int into its decimal text, for example 42
        // becomes "42".
        addParams("homework_id", homework_id+"");
        // Reads the token from the static EtsApplication.userLoginInfo, so a login must have
        // filled that object before the parameters are built.
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }

    public void setResource_id(String resource_id) {
        this.resource_id = resource_id;
    }

    public void setHomework_id(int homework_id) {
        this.homework_id = homework_id;
    }
}
