/*
 * Holds the ecard list reply, a server count and a list of StudyResourceBean, and can write a
 * grouped summary of those entries to the file log.
 */
package com.zaltator.secondary.request.resource;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.model.bean.StudyResourceBean;
import com.zaltator.secondary.utils.DateUtils;
import com.zaltator.secondary.utils.FileLogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResourceListRes extends BaseRespone implements Serializable {

    /**
     * Taken as sent; it is stored separately from data and never checked against the list size.
     */
    private int count;

    private List<StudyResourceBean> data;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Swaps a null list for an empty stored one, so the returned list is the field itself.
     */
    public List<StudyResourceBean> getData() {
        if (data == null) data = new ArrayList<StudyResourceBean>();
        return data;
    }

    public void setData(List<StudyResourceBean> data) {
        this.data = data;
    }


    /**
     * Groups entries by parent id into one log line per parent: the first entry of a parent opens
     * the line with parent name, parent id and " -- ", later entries append ",[...]". Reading the
     * field directly means a null list logs nothing and creates no list. Example: entries A(p1),
     * B(p2), C(p1) give the p1 line with A then C, followed by the p2 line.
     */
    public void showEcardListLog() {
        if (data != null) {
            // The capacity of 4 is only a starting size; the map grows with more parents. A null
            // parent id is a valid HashMap key, so such entries share one line.
            HashMap<String, StringBuffer> parentDataLog = new HashMap<>(4);
            List<String> parentIds = new ArrayList<>();
            for (StudyResourceBean studyResourceBean : data) {
                String parentId = studyResourceBean.getParentId();
                String childId = studyResourceBean.getId();
                String startTimeStr = DateUtils.getDatePointStr(studyResourceBean.getActive_time());
                String endTimeStr = DateUtils.getDatePointStr(studyResourceBean.getExpire_time());
                String validTime = startTimeStr + " - " + endTimeStr;
                String classId = studyResourceBean.getClass_id();
                String status = studyResourceBean.getStatus();
                // Concatenating with an empty string turns the resource id into text for the log
                // line.
                String resourceId = studyResourceBean.getResource_id() + "";
                String type = studyResourceBean.getCurrent_type();
                if (parentDataLog.containsKey(parentId)) {
                    StringBuffer tempBuffer = parentDataLog.get(parentId);
                    tempBuffer.append(",[childId:" + childId + ",resourceId:" + resourceId + ",classId:" + classId +
                            ",type:" + type + ",status:" + status + ",time:" + validTime + "]");
                    parentDataLog.put(parentId, tempBuffer);
                } else {
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append("Ecard:{parentName:" + studyResourceBean.getParentName() + ",parentId:" + parentId +
                            " -- [childId:" + childId + ",resourceId:" + resourceId + ",classId:" + classId + ",type:" + type + ",status:" + status + ",time:" + validTime + "]");
                    parentDataLog.put(parentId, stringBuffer);
                    parentIds.add(parentId);
                }
            }
            StringBuffer logBuffer = new StringBuffer();
            // Walks parentIds rather than the map because HashMap does not keep insertion order;
            // this list keeps parents in first-seen order.
            for (String parentId : parentIds) {
                logBuffer.append(parentDataLog.get(parentId) + "\n");
            }
            FileLogUtils.i("ResourceListRes", "showEcardListLog:\n" + logBuffer.toString());
        }
    }
}
