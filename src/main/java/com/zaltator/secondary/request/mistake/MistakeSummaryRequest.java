/*
 * Asks m/mistake/summary for the mistake-book counts, sending only the current login token; the
 * reply is read as MistakeSummaryRes.
 */
package com.zaltator.secondary.request.mistake;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

/**
 * The counts of the mistake book.
 */
public class MistakeSummaryRequest extends BaseRequest<MistakeSummaryRes> {

    public MistakeSummaryRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "m/mistake/summary";
    }

    @Override
    protected void setParams() throws JSONException {
        // The token is read when the parameters are built, so the user must be logged in by then.
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }
}
