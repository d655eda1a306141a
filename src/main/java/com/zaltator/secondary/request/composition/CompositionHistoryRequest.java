/*
 * Builds the composition history call. Setters fill the ids, then setParams sends the resource and
 * composition ids, the login token, a fixed version of 1, and the homework and exam ids only when
 * present. The response type is CompositionHistoryRes.
 */
package com.zaltator.secondary.request.composition;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.StringUtils;

import org.json.JSONException;

public class CompositionHistoryRequest extends BaseRequest<CompositionHistoryRes> {
    private int resource_id;
    private String  composition_id;
    private String homework_id;
    private String  exam_id;
    public String getHomework_id() {
        return homework_id;
    }

    public void setHomework_id(String homework_id) {
        this.homework_id = homework_id;
    }
    public CompositionHistoryRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "m/composition/history";
    }

    @Override
    public void setParams() throws JSONException {
        // resource_id is an int joined to an empty string, so an unset id goes out as 0.
        addParams("resource_id", ""+resource_id);
        addParams("composition_id",""+composition_id);
        addParams("token", EtsApplication.userLoginInfo.getToken());
        addParams("version","1");
        // homework_id and exam_id are left out, not sent blank, when StringUtils.strEmpty reports
        // them empty. For example, exam_id "7" adds exam_id=7.
        if(!StringUtils.strEmpty(homework_id)) {
            addParams("homework_id", homework_id);
        }
        if(!StringUtils.strEmpty(exam_id)) {
            addParams("exam_id",  exam_id);
        }
    }


    public void setResource_id(int resource_id) {
        this.resource_id = resource_id;
    }

    public void setComposition_id(String composition_id) {
        this.composition_id = composition_id;
    }

    public void setExam_id(String exam_id) {
        this.exam_id = exam_id;
    }
}
