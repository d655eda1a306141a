/*
 * Builds the m/mistake/update call from values set through the setters; every parameter is always
 * sent, whether or not its setter was called. Ints left unset go as 0 and strings as null.
 */
package com.zaltator.secondary.request.mistake;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

/**
 * Records the answers of a paper in the mistake book: sync 0 adds the new mistakes, 1 updates the
 * mistake that was practised again.
 */
public class MistakeUpdateRequest extends BaseRequest<MistakeUpdateRes> {
    private int sync;
    private int type;
    private String mistakeId;
    private String homeworkId;
    private String setId;
    private String resourceId;

    public MistakeUpdateRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "m/mistake/update";
    }

    @Override
    protected void setParams() throws JSONException {
        // A request whose setSync was never called is sent with sync 0, the adding mode.
        addParams("sync", sync);
        addParams("type", type);
        // Meant for sync 1, the mistake practised again; with sync 0 it is sent anyway, as null if
        // unset.
        addParams("mistake_id", mistakeId);
        addParams("homework_id", homeworkId);
        addParams("set_id", setId);
        addParams("resource_id", resourceId);
        // Read from EtsApplication.userLoginInfo when the parameters are built, so a logged-in
        // user is needed at send time.
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMistakeId(String mistakeId) {
        this.mistakeId = mistakeId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }
}
