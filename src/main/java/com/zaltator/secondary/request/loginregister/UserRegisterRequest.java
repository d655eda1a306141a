/*
 * Registers a new account at "user/register" from a name, phone, password and verification code,
 * adding version "2" and the device UUID and name. The response is typed like a login response,
 * and all four caller fields must be set before setParams runs.
 */
package com.zaltator.secondary.request.loginregister;

import android.content.Context;

import com.zaltator.secondary.model.user.UserLoginRespone;
import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.utils.SystemInfoUtils;

import org.json.JSONException;

public class UserRegisterRequest extends BaseRequest<UserLoginRespone> {
    private String name;
    private String phone;
    private String password;
    private String code;
    /**
     * Holds the context passed to the constructor, which setParams uses to look up the device
     * UUID.
     */
    private Context context;

    public UserRegisterRequest(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public String setRequestPath() {
        return "user/register";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("name", name);
        addParams("phone", phone);
        addParams("password", password);
        addParams("code", code);
        addParams("version", "2");
        addParams("device_code", SystemInfoUtils.getDeviceUUID(context));
        addParams("device_name", SystemInfoUtils.getDeviceName());
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }
}
