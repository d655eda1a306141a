/*
 * Builds the m/exam/sync request, which sends answer records together with a resource id, an exam
 * or homework id, the token, a fixed system value and the time used, and reads the reply as
 * ReadWriteSyncAnswerRes. setParams reads the fields when it runs, so callers set them through the
 * setters first. getDetailInfo turns the bean list into a JSON array with one object per answer.
 */
package com.zaltator.secondary.request.readwrite;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadWriteSyncAnswerRequest extends BaseRequest<ReadWriteSyncAnswerRes> {
    private String homework_id;
    private String exam_id;
    private int use_time;
    private String resourceId;
    /**
     * Defaults to true, so the detail array is sent unless setCommitDetail(false) is called.
     */
    private boolean isCommitDetail = true;

    /**
     * Starts empty. If it is replaced by null, getDetailInfo still returns an empty array.
     */
    private List<ReadWriteSyncAnswerBean> detailList = new ArrayList<ReadWriteSyncAnswerBean>();

    public ReadWriteSyncAnswerRequest(Context context) {
        super(context);
    }


    @Override
    protected String setRequestPath() {
        return "m/exam/sync";
    }

    @Override
    protected void setParams() throws JSONException {
        addParams("resource_id", resourceId);
        // Only one of the two ids is sent. exam_id goes out when StringUtils.strEmpty reports
        // homework_id as empty, and homework_id goes out otherwise. Because of string
        // concatenation, an unset exam_id is sent as the text null.
        if (StringUtils.strEmpty(homework_id)) {
            addParams("exam_id", exam_id + "");
        } else {
            addParams("homework_id", homework_id + "");
        }

        // Reads the token from the shared EtsApplication.userLoginInfo, which must be non-null
        // when the params are built.
        addParams("token", EtsApplication.userLoginInfo.getToken());
        addParams("system", "2");
        // use_time is an int and is sent as text. It is 0 unless setUse_time was called.
        addParams("use_time", use_time + "");
        if (isCommitDetail) {
            addParams("detail", getDetailInfo());
        }
    }

    public void setHomework_id(String homework_id) {
        this.homework_id = homework_id;
    }

    public void setExam_id(String exam_id) {
        this.exam_id = exam_id;
    }

    public void setDetailList(List<ReadWriteSyncAnswerBean> detailList) {
        this.detailList = detailList;
    }

    public void setCommitDetail(boolean commitDetail) {
        isCommitDetail = commitDetail;
    }

    public JSONArray getDetailInfo() {
        JSONArray array = new JSONArray();

        if (detailList != null) {
            if (detailList.size() > 0) {
                for (ReadWriteSyncAnswerBean bean : detailList) {
                    // Each bean is wrapped on its own. If building one object fails, the error is
                    // printed and only that bean is left out, while the rest still go into the
                    // array.
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("combination_id", bean.getCombination_id());
                        obj.put("question_id", bean.getQuestion_id());
                        obj.put("order", bean.getOrder());
                        obj.put("real_score", bean.getReal_score());
                        obj.put("answer", bean.getAnswer());
                        obj.put("client_time", bean.getClient_time());
                        obj.put("delete", bean.getDelete());
                        array.put(obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        return array;
    }

    public void setUse_time(int use_time) {
        this.use_time = use_time;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }
}
