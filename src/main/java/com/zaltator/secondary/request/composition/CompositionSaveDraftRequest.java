/*
 * Saves a composition draft. Callers set the resource, homework and exam ids, the time used and a
 * list of answer beans, and setParams sends these with the login token. getDetailInfo turns the
 * answers into a JSON array, one object per bean. The reply is parsed as ReadWriteSyncAnswerRes.
 */
package com.zaltator.secondary.request.composition;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.request.readwrite.ReadWriteSyncAnswerBean;
import com.zaltator.secondary.request.readwrite.ReadWriteSyncAnswerRes;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompositionSaveDraftRequest extends BaseRequest<ReadWriteSyncAnswerRes> {
    /**
     *资源ID
     */
    private String resource_id;
    /**
     *作业ID, 练习为0
     */
    private String homework_id;
    /**
     * 考试ID，练习、作业为0
     */
    private String exam_id;
    /**
     *用时
     */
    private int use_time;
    /**
     *合成作文文本内容
     */
    private String text;
    /**
     * Starts as an empty list, but setDetailList may replace it with null, which getDetailInfo
     * treats as empty.
     */
    private List<ReadWriteSyncAnswerBean> detailList = new ArrayList<>();
    public CompositionSaveDraftRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "m/composition/save-draft";
    }

    @Override
    protected void setParams() throws JSONException {
        addParams("resource_id",""+resource_id);
        // When StringUtils.strEmpty reports an id empty, 0 is sent instead, so both keys are
        // always present. For example, exam_id "12" sends 12, and an empty exam_id sends 0.
        addParams("homework_id",StringUtils.strEmpty(homework_id) ? "0" : ""+homework_id);
        addParams("exam_id",StringUtils.strEmpty(exam_id) ? "0" : ""+exam_id);
        addParams("use_time", ""+use_time);
        addParams("detail",getDetailInfo());
        addParams("token",EtsApplication.userLoginInfo.getToken());
    }

    public JSONArray getDetailInfo(){
        JSONArray jsonArray = new JSONArray();
        if(detailList == null || detailList.size() ==  0){
            return jsonArray;
        }

        // Each bean maps to composition_id from getCombination_id, text from getAnswer, and
        // client_time, plus seq_id only when it is non-empty. For example, two beans where only
        // the first has a seq_id give two objects, and only the first holds seq_id.
        for(ReadWriteSyncAnswerBean bean :detailList){
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("composition_id",bean.getCombination_id());
                jsonObject.put("text",bean.getAnswer());
                jsonObject.put("client_time",bean.getClient_time());
                if(!StringUtils.strEmpty(bean.getSeq_id())) {
                    jsonObject.put("seq_id",""+bean.getSeq_id());
                }
                jsonArray.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    public void setResource_id(String resource_id) {
        this.resource_id = resource_id;
    }

    public void setHomework_id(String homework_id) {
        this.homework_id = homework_id;
    }

    public void setExam_id(String exam_id) {
        this.exam_id = exam_id;
    }

    public void setUse_time(int use_time) {
        this.use_time = use_time;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDetailList(List<ReadWriteSyncAnswerBean> detailList) {
        this.detailList = detailList;
    }
}
