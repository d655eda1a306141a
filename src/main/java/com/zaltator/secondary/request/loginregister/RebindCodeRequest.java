/*
 * Submits phone, password, verification code and ticket to "user/rebind-code", together with the
 * current device's UUID and name. The response is typed as the same login response used by login
 * and register. The four caller fields must be set before setParams reads them.
 */
package com.zaltator.secondary.request.loginregister;

import android.content.Context;

import com.zaltator.secondary.model.user.UserLoginRespone;
import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.utils.SystemInfoUtils;

import org.json.JSONException;

public class RebindCodeRequest extends BaseRequest<UserLoginRespone> {

    private String phone;
    private String password;
    private String code;
    private String ticket;

    public RebindCodeRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "user/rebind-code";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("phone", phone);
        addParams("password", password);
        addParams("code", code);
        // The device UUID is looked up with the context held by the base request.
        addParams("device_code", SystemInfoUtils.getDeviceUUID(context));
        // The version is fixed at "2" for this call, while UserLoginRequest sends "3".
        addParams("version", "2");
        addParams("device_name", SystemInfoUtils.getDeviceName());
        addParams("ticket", ticket);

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

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
