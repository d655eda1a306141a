/*
 * Posts to announcement/list with no parameters; SystemMsgManager uses it for the closable
 * announcement and reads the reply as SystemMsgCanCloseRes.
 */
package com.zaltator.secondary.request.system;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;

import org.json.JSONException;

public class SystemMsgCanCloseRequest extends BaseRequest<SystemMsgCanCloseRes> {

    public SystemMsgCanCloseRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "announcement/list";
    }

    @Override
    public void setParams() throws JSONException {
    }
}
