/*
 * Posts to m/teacher/class with a phone number or teacher id, a resource id and the logged-in
 * user's token; both values must be set through the setters before the parameters are built, and
 * the reply is parsed into TeacherClassRes.
 */
package com.zaltator.secondary.request.teacher;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

public class TeacherClassRequest extends BaseRequest<TeacherClassRes> {

    private int resource_id;
    private String phone_or_teacherid;  //电话或者teacherid

    public TeacherClassRequest(Context context) {
        super(context);

    }

    @Override
    protected String setRequestPath() {
        return "m/teacher/class";
    }


    @Override
    protected void setParams() throws JSONException {
        // The same key phone carries the value whether it is a phone number or a teacher id.
        addParams("phone",phone_or_teacherid);
        // Sent as a string; if the setter was never called the int is 0, giving "0".
        addParams("resource_id",resource_id+"");
        // Unlike SystemConfigRequest, the token is added even when empty, and userLoginInfo must
        // not be null or this throws.
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }





    public void setResource_id(int resource_id) {
        this.resource_id = resource_id;
    }

    public void setPhone_or_teacherid(String phone_or_teacherid) {
        this.phone_or_teacherid = phone_or_teacherid;
    }
}
