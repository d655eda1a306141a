/*
 * Posts to system/config to ask the server for a fixed set of configuration entries, sent as a
 * JSON array under keyword. The caller's token is added only when the logged-in user has a
 * non-empty one, and the reply is parsed into SystemConfigBean.
 */
package com.zaltator.secondary.request.system;

import android.content.Context;

import com.zaltator.secondary.model.bean.SystemConfigBean;
import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class SystemConfigRequest extends BaseRequest<SystemConfigBean> {

    public SystemConfigRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "system/config";
    }

    @Override
    public void setParams() throws JSONException {
        // The value passed here is a JSONArray object, not a joined string.
        addParams("keyword", getKeywordStr());
        // An empty token leaves the token key out altogether; userLoginInfo itself must not be
        // null, or getToken throws.
        if(!StringUtils.strEmpty(EtsApplication.userLoginInfo.getToken())) {
            addParams("token", EtsApplication.userLoginInfo.getToken());
        }
    }

    /**
     * Each string names one configuration entry the server is asked for; to request another
     * setting, add its key here.
     */
    private JSONArray getKeywordStr() {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("expire_days_remind");
        jsonArray.put("customer_service_phone");
        jsonArray.put("mobile_privacy_version");
        jsonArray.put("mobile_edu_policy_control_android");
        jsonArray.put("mobile_official_user_complain_android");
        jsonArray.put("mobile_startup_countdown_time");
        jsonArray.put("mobile_edu_real_name_validate_android");
        jsonArray.put("mobile_edu_real_name_remind_android");
        jsonArray.put("mobile_edu_comment_android");
        jsonArray.put("mobile_update_new_method");
        jsonArray.put("edu_real_name_remind_text");
        jsonArray.put("mobile_res_score_des");
        return jsonArray;
    }
}
