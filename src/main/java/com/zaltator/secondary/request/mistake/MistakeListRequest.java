package com.zaltator.secondary.request.mistake;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

/**
 * A page of the mistake book; max_id and max_update_time are those of the last item of the page
 * before, unset for the first page.
 */
public class MistakeListRequest extends BaseRequest<MistakeListRes> {
    private int type;
    /**
     * 0: still to correct, 1: corrected.
     */
    private int status;
    /**
     * 1: a random pick instead of the newest ones.
     */
    private int random;
    /**
     * Page size; it is 0 unless set.
     */
    private int limit;
    private String maxId;
    private String maxUpdateTime;

    public MistakeListRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "m/mistake/list";
    }

    @Override
    protected void setParams() throws JSONException {
        // Int fields are always sent and read 0 when unset. So an unset status asks for mistakes
        // still to correct, and an unset random asks for the newest ones.
        addParams("type", type);
        addParams("status", status);
        addParams("random", random);
        addParams("limit", limit);
        // Take both cursors from the same item, that is its getId and getUpdateTime.
        addParams("max_id", maxId);
        addParams("max_update_time", maxUpdateTime);
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRandom(int random) {
        this.random = random;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setMaxId(String maxId) {
        this.maxId = maxId;
    }

    public void setMaxUpdateTime(String maxUpdateTime) {
        this.maxUpdateTime = maxUpdateTime;
    }
}
