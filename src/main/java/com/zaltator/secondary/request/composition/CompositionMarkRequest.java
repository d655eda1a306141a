/*
 * Sends a composition for marking. The caller fills the resource, composition and sequence ids,
 * the text and the need_mark value, plus optional exam and homework ids. setParams turns these
 * into request parameters along with the login token and a fixed version of 1. The reply is read
 * only as a BaseRespone, so nothing beyond the base fields is parsed here.
 */
package com.zaltator.secondary.request.composition;

import android.content.Context;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.StringUtils;

import org.json.JSONException;

public class CompositionMarkRequest extends BaseRequest<BaseRespone> {
    private  String resource_id;
    private String text;
    private String composition_id;
    private String sequence_id;
    private String need_mark;
    private String exam_id;
    private String homework_id;

    public String getHomework_id() {
        return homework_id;
    }

    public void setHomework_id(String homework_id) {
        this.homework_id = homework_id;
    }

    public CompositionMarkRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "m/composition/mark";
    }

    @Override
    public void setParams() throws JSONException {
        // The three ids are joined to an empty string to make text, while text and need_mark are
        // passed as given.
        addParams("resource_id", ""+resource_id);
        addParams("composition_id", ""+composition_id);
        addParams("sequence_id", ""+sequence_id);
        addParams("text", text);
        addParams("token", EtsApplication.userLoginInfo.getToken());
        addParams("version","1");
        addParams("need_mark",need_mark);
        // exam_id and homework_id are added only when StringUtils.strEmpty reports them non-empty,
        // so leaving both unset sends neither key.
        if(!StringUtils.strEmpty(exam_id)){
            addParams("exam_id",exam_id);
        }
        if(!StringUtils.strEmpty(homework_id)){
            addParams("homework_id",homework_id);
        }
    }


    public void setResource_id(String resource_id) {
        this.resource_id = resource_id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setComposition_id(String composition_id) {
        this.composition_id = composition_id;
    }

    public void setSequence_id(String sequence_id) {
        this.sequence_id = sequence_id;
    }

    public void setNeed_mark(String need_mark) {
        this.need_mark = need_mark;
    }

    public void setExam_id(String exam_id) {
        this.exam_id = exam_id;
    }


}
