/*
 * Moves the account from an old phone number to a new one at "user/change-phone", confirmed by a
 * verification code that the caller sets.
 */
package com.zaltator.secondary.request.loginregister;

import android.content.Context;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.request.baserequest.BaseRequest;

import org.json.JSONException;

public class UserChangePhoneRequest extends BaseRequest<BaseRespone> {

    private String old_phone;
    private String new_phone;
    private String code;

    public UserChangePhoneRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "user/change-phone";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("old_phone", old_phone);
        addParams("new_phone", new_phone);
        addParams("code", code);
        // class_id is fixed at "4", the value CodeSendRequest.setClassIdToChangePhone sets, which
        // pairs this request with a code requested for a phone change.
        addParams("class_id", "4");
    }

    public void setOld_phone(String old_phone) {
        this.old_phone = old_phone;
    }

    public void setNew_phone(String new_phone) {
        this.new_phone = new_phone;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
