/*
 * Builds the request that uploads a single scored answer to "m/audio/sync-v2". The constructor and
 * setter are package-private, so only code in this package creates it.
 * AudioSyncMobileRequestHelper passes the head of its queue through setAudioSyncMobileRequestBean
 * before sending, and setParams reads every field from that bean.
 */
package com.zaltator.secondary.request.point;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.DateUtils;
import com.zaltator.secondary.utils.StringUtils;

import org.json.JSONException;

/**
* @ClassName AudioSyncMobileRequest.java
* @Description 试题上传到服务器的请求
*/
public class AudioSyncMobileRequest extends BaseRequest<AudioSyncMobileRes> {


    AudioSyncMobileRequest(Context context) {
        super(context);
    }

    private AudioSyncMobileRequestBean requestBean;
    /**
    * @Desc 设置请求路径
    */
    @Override
    public String setRequestPath() {
        return "m/audio/sync-v2";
    }

    /**
    * @Desc 设置请求参数
    */
    @Override
    public void setParams() throws JSONException {
        // homework_id is omitted when empty, matching the batch request, so answers without a
        // homework carry no such key.
        if(!StringUtils.strEmpty(requestBean.getHomework_id())){
            addParams("homework_id", "" + requestBean.getHomework_id());
        }
        addParams("resource_id", requestBean.getResourceId());
        addParams("serial_id", "0");
        addParams("mistake_id", requestBean.getMistakeId());
        addParams("set_id", requestBean.getSet_id());
        addParams("entity_id", requestBean.getEntity_id());
        addParams("order", requestBean.getOrder());
        addParams("score", requestBean.getScore());
        // client_time is taken when parameters are built, not from the bean's stored client_time.
        // serial_id is fixed at "0" and version at "1" here, while the batch request uses
        // serial_id "1".
        addParams("client_time", DateUtils.getCurTimeStr());
        addParams("version", "1");
        addParams("graduation", requestBean.getGraduation());
        addParams("upload_file_id", requestBean.getUpload_file_id());
        addParams("upload_file_url", requestBean.getUpload_file_url());
        addParams("detail_file_id", requestBean.getDetail_file_id());
        addParams("detail_file_url", requestBean.getDetail_file_url());
        addParams("score_detail", requestBean.getScore_detail());
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }

    void setAudioSyncMobileRequestBean(AudioSyncMobileRequestBean audioSyncMobileRequestBean) {
        this.requestBean = audioSyncMobileRequestBean;
    }



}
