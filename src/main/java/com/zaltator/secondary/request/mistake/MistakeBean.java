package com.zaltator.secondary.request.mistake;

import com.zaltator.secondary.request.point.SetGetScoreDetailItemRes;
import com.zaltator.secondary.request.resource.SetMockStructBean;
import com.zaltator.secondary.request.resource.SetMockStructItemBean;
import com.zaltator.secondary.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One question of the mistake book, with the structure of its paper and the scores it got.
 */
public class MistakeBean implements Serializable {
    private String id;
    @SerializedName("set_id")
    private String setId;
    @SerializedName("first_column_id")
    private String firstColumnId;
    @SerializedName("question_type")
    private String questionType;
    @SerializedName("update_time")
    private String updateTime;
    @SerializedName("score_detail")
    private List<SetGetScoreDetailItemRes> scoreDetail;
    /**
     * Null when the reply has no struct; isValidStruct checks it first.
     */
    private SetMockStructBean struct;
    /**
     * Set from the list's base_url by MistakeListRes.checkData.
     */
    private String mBaseUrl;

    public String getId() {
        return id;
    }

    public String getSetId() {
        return setId;
    }

    public String getFirstColumnId() {
        return firstColumnId;
    }

    public String getQuestionType() {
        return questionType;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * Created on first use, so callers never get null; the empty list stays in the bean.
     */
    public List<SetGetScoreDetailItemRes> getScoreDetail() {
        if (scoreDetail == null) {
            scoreDetail = new ArrayList<>();
        }
        return scoreDetail;
    }

    public SetMockStructBean getStruct() {
        return struct;
    }

    /**
     * Empty or null until MistakeListRes.checkData has run.
     */
    public String getmBaseUrl() {
        return mBaseUrl;
    }

    public void setmBaseUrl(String mBaseUrl) {
        this.mBaseUrl = mBaseUrl;
    }

    /**
     * As SetMockBean: a template and at least one content file, each with a url and a size, and a
     * base url to fetch them from.
     */
    public boolean isValidStruct() {
        // An empty base url counts as invalid, and checkData sets "" when the list had no
        // base_url.
        if (struct == null || struct.getTemplate() == null || struct.getContents().size() == 0
                || StringUtils.strEmpty(mBaseUrl)) {
            return false;
        }
        // Copied so that adding the template does not change the struct's own content list.
        List<SetMockStructItemBean> items = new ArrayList<>(struct.getContents());
        items.add(struct.getTemplate());
        for (SetMockStructItemBean item : items) {
            if (StringUtils.strEmpty(item.getUrl()) || item.getSize() <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the template and every content file are on disk.
     */
    public boolean isFileExists() {
        // Files are checked only for a struct that passes isValidStruct, so the template and
        // contents are not null here.
        if (!isValidStruct() || !struct.getTemplate().isFileExits()) {
            return false;
        }
        for (SetMockStructItemBean item : struct.getContents()) {
            if (!item.isFileExits()) {
                return false;
            }
        }
        return true;
    }
}
