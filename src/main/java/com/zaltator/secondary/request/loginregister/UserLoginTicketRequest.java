/*
 * Logs in with a ticket instead of a phone and password, posting to "user/login-by-ticket" with
 * the device name and UUID. setTicket must be called before the parameters are built, and no
 * version parameter is sent.
 */
package com.zaltator.secondary.request.loginregister;

import android.content.Context;

import com.zaltator.secondary.model.user.UserLoginRespone;
import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.utils.SystemInfoUtils;

import org.json.JSONException;

public class UserLoginTicketRequest extends BaseRequest<UserLoginRespone> {
    private String ticket;
    public UserLoginTicketRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "user/login-by-ticket";
    }

    @Override
    protected void setParams() throws JSONException {
        addParams("ticket", ticket);
        addParams("device_name", SystemInfoUtils.getDeviceName());
        addParams("device_code", SystemInfoUtils.getDeviceUUID(context));
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
