/*
 * Requests the user's device list from "user/device". setParams adds only the ticket. The two
 * getDevList methods add their parameters at the moment they are called, one using the logged-in
 * token and the other a phone and password.
 */
package com.zaltator.secondary.request.loginregister;

import android.content.Context;

import com.zaltator.secondary.model.bean.DeviceListBean;
import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

public class DeviceListRequest extends BaseRequest<DeviceListBean> {
    /**
     * Sent under the key "ticket", and null unless setTicket was called before setParams runs.
     */
    private String ticket;

    public DeviceListRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "user/device";
    }

    @Override
    protected void setParams() throws JSONException {
        addParams("ticket", ticket);
    }

    /**
     * 用户已登录，使用token调取该接口。
     * @throws JSONException
     */
    public void getDevListByToken() throws JSONException {
        // Reads the token from the application's shared login info, so this path needs a user who
        // is already logged in.
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }

    /**
     * 用户未登录，使用手机号和密码调取该接口获取设备列表
     * @throws JSONException
     */
    public void getDevListByPhoneAndPwd(String phone, String password) throws JSONException {
        addParams("phone", phone);
        addParams("password", password);
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
