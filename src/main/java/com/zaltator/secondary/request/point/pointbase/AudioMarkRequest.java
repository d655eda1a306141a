/*
 * Assembles the audio/mark scoring call, whose reply is read as AudioMarkRes. Its inputs are a
 * PointRequestBean, a practice type and the id of an audio file that was already uploaded.
 * setAudioMarkRequestBean has to be called before setParams, because every field except practice
 * and upload_file_id is read from that bean.
 */
package com.zaltator.secondary.request.point.pointbase;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;

import org.json.JSONException;

public class AudioMarkRequest extends BaseRequest<AudioMarkRes>
{
    private String practice;
    private PointRequestBean audioMarkRequestBean;
    private String uploadFileId;

    public AudioMarkRequest(Context context)
    {
        super(context);
    }

    @Override
    public String setRequestPath()
    {
        return "audio/mark";
    }

    @Override
    public void setParams() throws JSONException
    {
        addParams("resource_id", audioMarkRequestBean.getResource_id());
        // Beans flagged as new structure always send "0" instead of their own set id.
        // removeAsStreamPointSuccess applies the same substitution when it matches stream ids.
        addParams("set_id", audioMarkRequestBean.isNewStruct() ? "0": audioMarkRequestBean.getSet_id());
        addParams("entity_id", audioMarkRequestBean.getEntity_id());
        addParams("order", audioMarkRequestBean.getOrder());
        addParams("type", audioMarkRequestBean.getType());
        addParams("practice", practice);
        addParams("area", audioMarkRequestBean.getEngineArea());
        addParams("upload_file_id", uploadFileId);
        // getTxt turns a missing text into the four-character string "null", which is sent as is.
        addParams("txt", audioMarkRequestBean.getTxt());
    }

    /**
     * Stored as decimal text, so 2 becomes "2". Until this is called, practice is sent as null.
     */
    public void setPractice(int practiceType)
    {
        this.practice = practiceType + "";
    }

    public void setAudioMarkRequestBean(PointRequestBean audioMarkRequestBean)
    {
        this.audioMarkRequestBean = audioMarkRequestBean;
    }

    public void setUploadFileId(String uploadFileId)
    {
        this.uploadFileId = uploadFileId;
    }
}
