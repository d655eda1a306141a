/*
 * Request to m/exam/submit whose reply is read as HomeworkSubmitRes. It sends exam_id,
 * resource_id, the token, use_time and combination_id, all read from the fields at the moment
 * setParams runs.
 */
package com.zaltator.secondary.request.readwrite;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.request.homework.HomeworkSubmitRes;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

public class RwSubmitRequest extends BaseRequest<HomeworkSubmitRes> {
    private String exam_id;
    private int use_time;
    private String resourceId;
    /**
     * Defaults to "0", so that value is sent unless setCombination_id replaces it. A null set
     * there would be sent as the text null.
     */
    private String combination_id = "0";

    public RwSubmitRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "m/exam/submit";
    }

    @Override
    protected void setParams() throws JSONException {
        addParams("exam_id", exam_id + "");
        addParams("resource_id", resourceId);
        addParams("token", EtsApplication.userLoginInfo.getToken());
        // use_time is an int and is sent as text. It is 0 unless setUse_time was called.
        addParams("use_time", use_time + "");
        addParams("combination_id", combination_id + "");
    }

    public void setExam_id(String exam_id) {
        this.exam_id = exam_id;
    }

    public void setUse_time(int use_time) {
        this.use_time = use_time;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setCombination_id(String combination_id) {
        this.combination_id = combination_id;
    }
}
