/*
 * Logs in with a phone and password at "user/login". The device's UUID and name are sent along,
 * and the response is typed as a login response.
 */
package com.zaltator.secondary.request.loginregister;

import android.content.Context;

import com.zaltator.secondary.model.user.UserLoginRespone;
import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.utils.SystemInfoUtils;

import org.json.JSONException;

public class UserLoginRequest extends BaseRequest<UserLoginRespone> {

    private String phone;
    private String password;

    public UserLoginRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "user/login";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("phone", phone);
        addParams("password", password);
        addParams("device_code", SystemInfoUtils.getDeviceUUID(context));
        // The version is fixed at "3" here, whereas register and rebind send "2".
        addParams("version", "3");
        addParams("device_name", SystemInfoUtils.getDeviceName());
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
