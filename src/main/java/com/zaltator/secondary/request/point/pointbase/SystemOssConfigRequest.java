/*
 * Asks system/oss-config for upload settings, read back as ConfigOfUploadFileBean, for the
 * directory picked by one of the set...Dir methods before setParams runs.
 */
package com.zaltator.secondary.request.point.pointbase;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

public class SystemOssConfigRequest extends BaseRequest<ConfigOfUploadFileBean> {

    private String dir;

    public SystemOssConfigRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "system/oss-config";
    }

    /**
     * dir is null if no directory setter was called. setWavDir sends "". The tag is the logged-in
     * user's phone from EtsApplication.userLoginInfo.
     */
    @Override
    public void setParams() throws JSONException {
        addParams("dir", dir);
        addParams("tag", EtsApplication.userLoginInfo.getPhone());
    }

    public void setWavDir() {
        dir = "";
    }

    public void setXmlDir() {
        dir = "xml";
    }

    public void setLogDir() {
        dir = "client/log/android";
    }

    public void setUserAvatarDir() {
        dir = "portrait";
    }
}
