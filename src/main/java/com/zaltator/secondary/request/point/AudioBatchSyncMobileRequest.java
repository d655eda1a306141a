/*
 * Builds one request that uploads a whole queue of scored answers to "m/audio/batch-sync-v2". A
 * container AudioSyncMobileRequestBean must be set before parameters are built. Its own homework,
 * resource and set ids become top-level parameters, while each bean in its
 * audioSyncMobileRequestBeanList becomes one object in the "info" array. The serialized parameters
 * are then post-processed by getParams before sending.
 */
package com.zaltator.secondary.request.point;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* @Description 试题批量上传到服务器的请求
*/
public class AudioBatchSyncMobileRequest extends BaseRequest<AudioSyncMobileRes> {


    public AudioBatchSyncMobileRequest(Context context) {
        super(context);
    }

    private AudioSyncMobileRequestBean audioSyncMobileRequestBean;
    /**
    * @Desc 设置请求路径
    */
    @Override
    public String setRequestPath() {
        return "m/audio/batch-sync-v2";
    }

    /**
    * @Desc 设置请求参数
    */
    @Override
    public void setParams() throws JSONException {
        // homework_id is sent only when the container holds a non-empty one, so answers without a
        // homework leave the key out.
        if(!StringUtils.strEmpty(audioSyncMobileRequestBean.getHomework_id())){
            addParams("homework_id", audioSyncMobileRequestBean.getHomework_id());
        }
        addParams("resource_id", audioSyncMobileRequestBean.getResourceId());
        addParams("set_id",audioSyncMobileRequestBean.getSet_id());
        addParams("info",getInfo());
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }

    @Override
    protected String getParams() {
        // Deletes every pair of consecutive backslash characters from the serialized parameter
        // text before it is sent.
        return mParams.toString().replace("\\\\","");
    }

    public void setAudioSyncMobileRequestBean(AudioSyncMobileRequestBean audioSyncMobileRequestBean) {
        this.audioSyncMobileRequestBean = audioSyncMobileRequestBean;
    }


    private JSONArray getInfo(){
        JSONArray jsonArray=new JSONArray();
        // Per-question fields come from the list entries, not the container. client_time is the
        // value each entry stored through setClient_time, and a JSONException on one entry only
        // drops that entry from the array.
        for (AudioSyncMobileRequestBean bean :audioSyncMobileRequestBean.audioSyncMobileRequestBeanList){
            try {
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("serial_id","1");
                jsonObject.put("entity_id",bean.getEntity_id());
                jsonObject.put("order",bean.getOrder());
                jsonObject.put("score",bean.getScore());
                jsonObject.put("real_score",bean.getReal_score());
                jsonObject.put("client_time",bean.getClient_time());
                jsonObject.put("score_detail",bean.getScore_detail());
                jsonObject.put("upload_file_id",bean.getUpload_file_id());
                jsonObject.put("upload_file_url",bean.getUpload_file_url());
                jsonObject.put("detail_file_id",bean.getDetail_file_id());
                jsonObject.put("detail_file_url",bean.getDetail_file_url());
                jsonArray.put(jsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return jsonArray;
    }


}
