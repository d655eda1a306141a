/*
 * Builds the request that fetches one page of notifications from "m/notify/list". Callers set page
 * index, page size and status through the setters before sending. setParams then copies those
 * fields, plus max_id and the logged-in user's token, into the request parameters.
 */
package com.zaltator.secondary.request.msg;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

public class NotifyListRequest extends BaseRequest<NotifyListRes> {

    /**
     * Paging defaults are the first page (index 0), 10 items and status 0; these are sent whenever
     * the matching setter is not called.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    private int status = 0;
    private int maxId = 0; // 最大的id。

    public NotifyListRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "m/notify/list";
    }

    @Override
    protected void setParams() throws JSONException {
        addParams("page_index", pageIndex);
        addParams("page_size", pageSize);
        addParams("status", status);
        addParams("max_id", maxId);
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setStatus(int status) {
        this.status = status;
    }


}
