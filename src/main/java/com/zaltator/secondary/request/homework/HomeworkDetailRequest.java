/*
 * Builds the "m/homework/detail" request from two parameters: the parent account id, read from
 * EtsUtils, and a homework id that the caller sets. The BaseRequest type argument makes
 * HomeworkListRes the response type.
 */
package com.zaltator.secondary.request.homework;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.utils.EtsUtils;

import org.json.JSONException;

public class HomeworkDetailRequest extends BaseRequest<HomeworkListRes> {

    /**
     * Stays null until setHomeworkId is called, so the caller must set it before the parameters
     * are built.
     */
    private String homeworkId;

    public HomeworkDetailRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "m/homework/detail";
    }

    @Override
    public void setParams() throws JSONException {
        // Comes from a static EtsUtils lookup rather than from this object, so the caller does not
        // pass it in.
        addParams("parent_account_id", EtsUtils.getResEcardParentId());
        addParams("homework_id", homeworkId);
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }
}
