/*
 * Sends the given entity array and the login token to m/mistake/check; the reply is read as
 * MistakeCheckRes.
 */
package com.zaltator.secondary.request.mistake;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Asks which entities of a paper are in the mistake book.
 */
public class MistakeCheckRequest extends BaseRequest<MistakeCheckRes> {
    /**
     * Passed to addParams as it was last set, or null if setEntityData was never called.
     */
    private JSONArray entityData;

    public MistakeCheckRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "m/mistake/check";
    }

    @Override
    protected void setParams() throws JSONException {
        addParams("entity", entityData);
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }

    public void setEntityData(JSONArray entityData) {
        this.entityData = entityData;
    }
}
