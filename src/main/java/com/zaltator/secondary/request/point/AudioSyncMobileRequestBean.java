/*
 * Holds one scored answer ready for upload, and the same type also serves as the container for the
 * upload queue through its audioSyncMobileRequestBeanList. Score setters normalise their input
 * through StringUtils.parseFloatD2, and the setScore_detail overloads assemble a JSON object as a
 * string, filling defaults for omitted sub-scores. AudioSyncMobileRequest reads one bean and
 * AudioBatchSyncMobileRequest reads a container and its list. AudioSyncMobileRequestHelper keeps
 * one container and persists it whole as JSON.
 */
package com.zaltator.secondary.request.point;

import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.utils.DateUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.VersionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 试题上传到服务器的请求Bean类
 */
public class AudioSyncMobileRequestBean implements Serializable {
    private String upload_file_id;//上传文件的id，如果资源中需要上传录音文件,可调用文件管理接口返回的id
    private String detail_file_id;
    private String set_id;//试卷id

    private String upload_file_url; //	上传文件url，如果资源中需要上传录音文件,可调用文件管理接口返回的url
    private String detail_file_url; //	评测详情url,录音/评测的详细xml文件地址
    private String entity_id;//	在同一张试卷中的唯一的题目标示符,如17132
    private String order;//	设置中的题序,和entity_id、set_id联合确定一道题目,如17132-2
    private String score;  //用户得分
    private String real_score;
    private String score_detail; //json详情，用于保存各个端的评分算法（json对象）
    private String client_time;
    /**
     * Defaults to 0 until setGraduation is called; only the single-answer request sends it.
     */
    private float graduation=0;
    private String homework_id; //作业id 选传
    private String res_detail_file; //课程包 评测详情,
    /**
     * Filled only on the container instance held by AudioSyncMobileRequestHelper, where entries
     * are queued in upload order and the head is sent first; ordinary answer beans leave it empty.
     * The list is public and is saved as part of the container's JSON.
     */
    public List<AudioSyncMobileRequestBean> audioSyncMobileRequestBeanList=new ArrayList<>();
    private String mistakeId; //资源bank_item_id

    private String resourceId;

    public void setReal_score(String real_score) {
        // The parsed number is turned back into text, so the stored value is whatever form
        // parseFloatD2 returns rather than the caller's original string.
        this.real_score = "" + StringUtils.parseFloatD2(real_score);
    }

    public void setDetail_file_id(String detail_file_id) {
        this.detail_file_id = detail_file_id;
    }

    public void setUpload_file_id(String upload_file_id) {
        this.upload_file_id = upload_file_id;
    }

    public void setSet_id(String set_id) {
        this.set_id = set_id;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }


    public void setOrder(String order) {
        this.order = order;
    }

    public void setScore(String score) {
        this.score = "" + StringUtils.parseFloatD2(score);
    }

    /**
     * Short overloads chain to the full one. This one sends an empty choose and "0" for the four
     * sub-scores, and through the next overload an empty stress_pronunciation_score and
     * repeat_mode false.
     */
    public void setScore_detail(String total_score, String category) {
        setScore_detail(total_score, "", "0", "0", "0", "0", category);
    }

    public String getClient_time() {
        return client_time;
    }

    /**
     * Stamps the current time. The batch request sends this stored value, while the single request
     * ignores it and uses the time of sending.
     */
    public void setClient_time() {
        this.client_time = DateUtils.getCurTimeStr();
    }

    public void setScore_detail(String total_score, String choose, String category) {
        setScore_detail(total_score, choose, "0", "0", "0", "0", category);
    }

    public void setScore_detail(String total_score, String choose, String fluency_score,
                                String accuracy_score, String integrity_score, String standard_score, String category) {
        setScore_detail(total_score, choose, fluency_score, accuracy_score, integrity_score, standard_score, "", category, false);
    }

    public void setScore_detail(String total_score, String choose, String fluency_score,
                                String accuracy_score, String integrity_score, String standard_score,
                                String stress_pronunciation_score, String category,boolean repeat_mode) {
        // Score values pass through parseFloatD2 and are quoted as strings. choose and category
        // are inserted verbatim, so they must not contain a double quote or backslash, or the
        // result stops being valid JSON. repeat_mode is inverted: true is written as "0" and false
        // as "1".
        score_detail = "{\"total_score\":\"" + StringUtils.parseFloatD2(total_score) + "\","
                + "\"choose\":\"" + choose + "\","
                + "\"fluency_score\":\"" + StringUtils.parseFloatD2(fluency_score) + "\","
                + "\"accuracy_score\":\"" + StringUtils.parseFloatD2(accuracy_score) + "\","
                + "\"integrity_score\":\"" + StringUtils.parseFloatD2(integrity_score) + "\","
                + "\"standard_score\":\"" + StringUtils.parseFloatD2(standard_score) + "\","
                + "\"stress_pronunciation_score\":\"" + StringUtils.parseFloatD2(stress_pronunciation_score) + "\","
                + "\"category\":\"" + category + "\","
                + "\"repeat_mode\":\"" + (repeat_mode?0:1)+ "\","
                + "\"version\":\"" + VersionUtils.getVersionString() + "\"}";
    }

    public void setScore_detail(String total_score, String choose, String fluency_score,
                                String accuracy_score, String integrity_score, String standard_score,
                                 String category, int expand) {
        // Same layout as the overload above, but without stress_pronunciation_score and
        // repeat_mode; it adds the integer expand instead, e.g. expand 2 is written as
        // "expand":"2".
        score_detail = "{\"total_score\":\"" + StringUtils.parseFloatD2(total_score) + "\","
                + "\"choose\":\"" + choose + "\","
                + "\"fluency_score\":\"" + StringUtils.parseFloatD2(fluency_score) + "\","
                + "\"accuracy_score\":\"" + StringUtils.parseFloatD2(accuracy_score) + "\","
                + "\"integrity_score\":\"" + StringUtils.parseFloatD2(integrity_score) + "\","
                + "\"standard_score\":\"" + StringUtils.parseFloatD2(standard_score) + "\","
                + "\"category\":\"" + category + "\","
                + "\"expand\":\"" + expand + "\","
                + "\"version\":\"" + VersionUtils.getVersionString() + "\"}";
    }

    public String getUpload_file_id() {
        return upload_file_id;
    }

    public String getDetail_file_id() {
        return detail_file_id;
    }

    public String getSet_id() {
        return set_id;
    }


    public String getEntity_id() {
        return entity_id;
    }


    public String getOrder() {
        return order;
    }

    public String getScore() {
        return score;
    }

    public String getReal_score() {
        return real_score;
    }

    public String getScore_detail() {
        return score_detail;
    }

    public String getRes_detail_file() {
        return res_detail_file;
    }

    public void setRes_detail_file(String res_detail_file) {
        this.res_detail_file = res_detail_file;
    }

    public UIDataListener getmUIDataListener() {
        return mUIDataListener;
    }

    public void setmUIDataListener(UIDataListener mUIDataListener) {
        this.mUIDataListener = mUIDataListener;
    }

    /**
     * transient keeps the listener out of Java serialization. When set, it overrides the listener
     * the helper is given for the send.
     */
    private transient UIDataListener mUIDataListener;

    public String getHomework_id() {
        return homework_id;
    }

    public void setHomework_id(String homework_id) {
        // A null id is stored as "", so callers that set the id never read back null; an id never
        // set stays null.
        if(homework_id==null){
            this.homework_id="";
        }else {
            this.homework_id = homework_id;
        }
    }

    public String getUpload_file_url() {
        return upload_file_url;
    }

    public void setUpload_file_url(String upload_file_url) {
        this.upload_file_url = upload_file_url;
    }

    public String getDetail_file_url() {
        return detail_file_url;
    }

    public void setDetail_file_url(String detail_file_url) {
        this.detail_file_url = detail_file_url;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public float getGraduation() {
        return graduation;
    }

    public void setGraduation(float graduation) {
        this.graduation = graduation;
    }

    public String getMistakeId() {
        return mistakeId;
    }

    public void setMistakeId(String mistakeId) {
        this.mistakeId = mistakeId;
    }

    @Override
    public String toString() {
        // Lists every field, including the queued entries, so on a container it prints the whole
        // queue; the helper uploads this text as a log report.
        return "AudioSyncMobileRequestBean{" +
                "upload_file_id='" + upload_file_id + '\'' +
                ", detail_file_id='" + detail_file_id + '\'' +
                ", set_id='" + set_id + '\'' +
                ", upload_file_url='" + upload_file_url + '\'' +
                ", detail_file_url='" + detail_file_url + '\'' +
                ", entity_id='" + entity_id + '\'' +
                ", order='" + order + '\'' +
                ", score='" + score + '\'' +
                ", real_score='" + real_score + '\'' +
                ", score_detail='" + score_detail + '\'' +
                ", client_time='" + client_time + '\'' +
                ", res_detail_file='" + res_detail_file + '\'' +
                ", homework_id='" + homework_id + '\'' +
                ", resourceId='" + resourceId + '\'' +
                ", mistakeId='" + mistakeId + '\'' +
                ", graduation=" + graduation +
                ", mUIDataListener=" + mUIDataListener +
                ", audioSyncMobileRequestBeanList=" + audioSyncMobileRequestBeanList +
                '}';
    }
}
