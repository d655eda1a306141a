package com.zaltator.secondary.request.resource;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

/**
 * Adds (activates) an e-card. The password is either the card's stored one (password) or the
 * hashed one the user typed (md_password); the one not set is not sent.
 */
public class ResourceAddRequest extends BaseRequest<ResourceAddRes> {
    private String account;
    private String password;
    private String mdPassword;
    private String classId;
    /**
     * 1: the server also sets the user's region and grade from the card.
     */
    private int setUserInfo;

    public ResourceAddRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "m/ecard/add";
    }

    @Override
    protected void setParams() throws JSONException {
        addParams("account", account);
        addParams("password", password);
        addParams("md_password", mdPassword);
        // Null when no class is chosen.
        addParams("class_id", classId);
        // An int, so it is always sent: 0 unless set to 1.
        addParams("set_user_info", setUserInfo);
        // The token is read when the params are built, so a user must be logged in by then.
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMdPassword(String mdPassword) {
        this.mdPassword = mdPassword;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setSetUserInfo(int setUserInfo) {
        this.setUserInfo = setUserInfo;
    }
}
