/*
 * Sends a change to an e-card's student details. A caller sets resource_id and any of the three
 * text values, then the request's setParams copies them together with the login token. resource_id
 * is a primitive int, so it goes out as 0 if never set. The token is read when setParams runs, not
 * when the request is made, so a login change in between is picked up.
 */
package com.zaltator.secondary.request.resource;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

/**
 * Changes the student's name, number or family phone on an e-card; the values left null are not
 * sent and stay as they are.
 */
public class EcardEditInfoRequest extends BaseRequest<EcardEditInfoRes> {
    private int resource_id;
    private String name;
    private String number;
    private String family_phone;

    public EcardEditInfoRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "m/ecard/edit-info";
    }

    @Override
    protected void setParams() throws JSONException {
        // The setters must be called before the request builds its parameters, since the values
        // are only read here.
        addParams("resource_id", resource_id);
        addParams("name", name);
        addParams("number", number);
        addParams("family_phone", family_phone);
        // This reads EtsApplication.userLoginInfo directly, so it throws NullPointerException if
        // that is null when parameters are built.
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }

    public void setResource_id(int resource_id) {
        this.resource_id = resource_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setFamily_phone(String family_phone) {
        this.family_phone = family_phone;
    }
}
