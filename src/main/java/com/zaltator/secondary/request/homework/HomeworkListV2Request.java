/*
 * Builds the homework-list request, whose result is parsed as HomeworkListRes. Callers set the
 * time and id bounds, the limit, the status and the to-do count flag through the setters before
 * the request runs. setParams then adds every field, two fixed flags and the login token.
 */
package com.zaltator.secondary.request.homework;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

/**
 * @Description 学生作业列表请求参数
 */
public class HomeworkListV2Request extends BaseRequest<HomeworkListRes> {
    private String parentAccountId;
    private String maxEndTime;
    private String minEndTime;
    private String maxHomeWorkId;
    private String minHomeWorkId;
    /**
     * With no setter called, limit and status go out as 0 and get_to_do_count as 1.
     */
    private int limit = 0;
    private int status = 0;
    private int getToDoCount = 1;


    public HomeworkListV2Request(Context context) {
        super(context);

    }

    @Override
    public String setRequestPath() {
        return "m/homework/list-v2";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("parent_account_id", parentAccountId);
        addParams("max_end_time", maxEndTime);
        addParams("min_end_time", minEndTime);
        addParams("max_homework_id", maxHomeWorkId);
        addParams("min_homework_id", minHomeWorkId);
        addParams("limit", limit);
        addParams("status", status);
        addParams("get_to_do_count", getToDoCount);
        //作业列表返回离线专题作业
        addParams("show_offline", 1);
        // Both fixed flags are always sent as 1, and no setter can change them.
        addParams("show_old_homework", 1);
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }

    public void setParentAccountId(String parentAccountId) {
        this.parentAccountId = parentAccountId;
    }

    public void setMaxEndTime(String maxEndTime) {
        this.maxEndTime = maxEndTime;
    }

    public void setMinEndTime(String minEndTime) {
        this.minEndTime = minEndTime;
    }

    public void setMaxHomeWorkId(String maxHomeWorkId) {
        this.maxHomeWorkId = maxHomeWorkId;
    }

    public void setMinHomeWorkId(String minHomeWorkId) {
        this.minHomeWorkId = minHomeWorkId;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setGetToDoCount(int getToDoCount) {
        this.getToDoCount = getToDoCount;
    }
}
