/*
 * Requests the info for one composition. After setComposition_id, setParams sends that id as text
 * together with the current login token, and the result is read as CompositionInfoRes.
 */
package com.zaltator.secondary.request.composition;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

public class CompositionInfoRequest extends BaseRequest<CompositionInfoRes> {
    private String composition_id;


    public CompositionInfoRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "m/composition/info";
    }

    @Override
    public void setParams() throws JSONException {
        // Joining with an empty string turns the value into a String before it is added.
        addParams("composition_id", ""+composition_id);
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }


    public void setComposition_id(String composition_id) {
        this.composition_id = composition_id;
    }

}
