/*
 * Builds the request for m/set/list, sending the resource id, the first-column ids as a JSON array
 * and the user's token.
 */
package com.zaltator.secondary.request.resource;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SetListRequest extends BaseRequest<SetListRes> {
    private int resource_id;
    private List<String> first_column_id;

    public SetListRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "m/set/list";
    }

    @Override
    public void setParams() throws JSONException {
        // Appending an empty string sends the id as text rather than as a number.
        addParams("resource_id", resource_id + "");
        addParams("first_column_id", getFirstColumnInfo());
        // Reads the static login info directly, so a missing login throws here.
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }

    public void setResource_id(int resource_id) {
        this.resource_id = resource_id;
    }

    /**
     * Wraps one id in a new one-element list, replacing any list set earlier.
     */
    public void setFirst_column_id(String firstColumnId) {
        List<String> list = new ArrayList<>();
        list.add(firstColumnId);
        this.first_column_id = list;
    }

    /**
     * Keeps the caller's list object, so changes made to it before setParams runs are sent.
     */
    public void setFirst_column_id(List<String> first_column_id) {
        this.first_column_id = first_column_id;
    }

    /**
     * A null or empty id list still yields an empty JSON array, so the parameter is always sent.
     */
    private JSONArray getFirstColumnInfo() {
        JSONArray jsonArray = new JSONArray();
        if (first_column_id != null && first_column_id.size() > 0) {
            for (String s : first_column_id) {
                jsonArray.put(s);
            }
        }
        return jsonArray;
    }
}
