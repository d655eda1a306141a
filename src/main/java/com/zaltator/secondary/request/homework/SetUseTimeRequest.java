/*
 * Reports the time used on a homework resource, answered as a plain BaseRespone. Callers fill the
 * five fields through setters, and setParams sends them as they are, without the token parameter
 * that the other homework requests in this package add.
 */
package com.zaltator.secondary.request.homework;

import android.content.Context;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.request.baserequest.BaseRequest;

import org.json.JSONException;

/**
 * m/homework/set-use-time
 * 设置答题所用时间
 */
public class SetUseTimeRequest extends BaseRequest<BaseRespone> {

    private String resourceId;
    private String homeworkId;
    /**
     * useTime, reset and end are ints that default to 0 when their setters are never called, so an
     * unset reset or end goes out as 0.
     */
    private int useTime;
    private int reset;
    private int end;

    public SetUseTimeRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "m/homework/set-use-time";
    }

    @Override
    public void setParams() throws JSONException {
        // The ids are passed as null if they were never set.
        addParams("resource_id", resourceId);
        addParams("homework_id", homeworkId);
        addParams("use_time", useTime);
        addParams("reset", reset);
        addParams("end", end);
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }

    public void setReset(int reset) {
        this.reset = reset;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
