/*
 * Builds the request to the m/set/score path for one resource id, a JSON array of selected column
 * ids and the login token. The response is parsed into SetScoreRes.
 */
package com.zaltator.secondary.request.resource;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SetScoreRequest extends BaseRequest<SetScoreRes> {

    private int resource_id; // 套题id
    private List<String> first_column_id; // 选中的专栏

    public SetScoreRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "m/set/score";
    }

    @Override
    public void setParams() throws JSONException {
        // Sent as a string; if setResource_id was never called, the value sent is "0".
        addParams("resource_id", "" + resource_id);
        addParams("first_column_id", getFirstColumnInfo());
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }

    public void setResource_id(int resource_id) {
        this.resource_id = resource_id;
    }

    public void setFirst_column_id(List<String> first_column_id) {
        this.first_column_id = first_column_id;
    }

    /**
     * Wraps a single id in a new list, replacing any earlier list; a null argument becomes the
     * string "null" through the concatenation.
     */
    public void setFirstColumnIdStr(String firstColumnId) {
        List<String> datas = new ArrayList<>();
        datas.add("" + firstColumnId);
        setFirst_column_id(datas);
    }

    /**
     * A null or empty list yields an empty JSON array rather than omitting the parameter.
     */
    private JSONArray getFirstColumnInfo() {
        JSONArray array = new JSONArray();
        if (first_column_id != null && first_column_id.size() > 0) {
            for (String item: first_column_id) {
                array.put(item);
            }
        }
        return array;
    }
}
