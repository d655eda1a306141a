/*
 * Builds the request that asks the server to send a verification code to a phone number, posting
 * to "code/send". Callers set the phone, then call one class-id setter and one use setter.
 * setParams reads all three fields only when it runs, so setter calls made after that do not
 * change parameters already added.
 */
package com.zaltator.secondary.request.loginregister;

import android.content.Context;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.request.baserequest.BaseRequest;

import org.json.JSONException;

//验证码发送接口

public class CodeSendRequest extends BaseRequest<BaseRespone> {
    /**
     * Stays 0 unless a class-id setter is called. Each setter overwrites it, so only the last one
     * called is sent.
     */
    private int class_id = 0;
    private String phone;
    /**
     * Also defaults to 0. Each use setter replaces the previous value rather than combining with
     * it.
     */
    private int use;

    public CodeSendRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "code/send";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("phone", phone);
        // Prefixing with "" turns the int into its decimal text, so class id 4 is sent as "4".
        addParams("class_id", "" + class_id);
        addParams("use", "" + use);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setClassIdToDeviceBindCode() {
        this.class_id = 1;
    }

    public void setClassIdToChangePhone() {
        this.class_id = 4;
    }

    public void setClassIdToForgetPassword() {
        this.class_id = 6;
    }

    public void setClassIdToCloseAccount() {
        this.class_id = 2;
    }

    public void setUseToRegister() {
        this.use = 1;
    }

    public void setUseToForgetPassword() {
        this.use = 2;
    }

    public void setUseToChangeDevice() {
        this.use = 3;
    }

    public void setUseToChangePhone() {
        this.use = 4;
    }

    public void setUseToCloseAccount() {
        this.use = 7;
    }
}
