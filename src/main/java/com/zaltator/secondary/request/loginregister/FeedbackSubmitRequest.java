/*
 * Posts user feedback to "m/feedback/submit" together with app and device details. The caller
 * supplies contact, content and system type through setters. setParams adds these alongside values
 * it gathers itself: the current resource id, the client version code, the device model,
 * manufacturer and Android release from Build, and the token from the application's shared login
 * info.
 */
package com.zaltator.secondary.request.loginregister;

import android.content.Context;
import android.os.Build;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.VersionUtils;

import org.json.JSONException;

public class FeedbackSubmitRequest extends BaseRequest<BaseRespone> {
    private String contact;
    private String feedback_content;
    /**
     * Sent exactly as the caller sets it, not derived from Build like system_version.
     */
    private String system_type;

    public FeedbackSubmitRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "m/feedback/submit";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("resource_id", "" + EtsUtils.getResCurrId());
        // serial_id is always sent as an empty string.
        addParams("serial_id", "");
        // The version code is converted to text by prefixing it with "".
        addParams("client_version", "" + VersionUtils.getVersionCode());
        addParams("m_code", Build.MODEL);
        addParams("r_code", "");//留空
        addParams("m_name", Build.MANUFACTURER);
        addParams("contact", contact);
        addParams("feedback_content", feedback_content);
        addParams("system_type", system_type);
        addParams("system_version", Build.VERSION.RELEASE);
        // The token comes from the shared login info, so submitting requires a logged-in user.
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getFeedback_content() {
        return feedback_content;
    }

    public void setFeedback_content(String feedback_content) {
        this.feedback_content = feedback_content;
    }

    public String getSystem_type() {
        return system_type;
    }

    public void setSystem_type(String system_type) {
        this.system_type = system_type;
    }
}
