package com.zaltator.secondary.request.resource;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

/**
 * Checks an e-card's account and password and tells what adding it would do; adds nothing.
 */
public class ResourceAddInfoRequest extends BaseRequest<ResourceAddInfoRes> {
    private String account;
    /**
     * The 16 middle hex digits of md5(password + account).
     */
    private String mdPassword;

    public ResourceAddInfoRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "m/ecard/add-info";
    }

    /**
     * Only the hash goes out, never the typed password.
     */
    @Override
    protected void setParams() throws JSONException {
        addParams("account", account);
        addParams("md_password", mdPassword);
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setMdPassword(String mdPassword) {
        this.mdPassword = mdPassword;
    }
}
