/*
 * Carries what one scoring request needs: its ids, recording path, section position, timing,
 * status, engine area and structure flag. A bean can also act as a parent holding child beans,
 * each identified by its wovpath. Adding, looking up, removing, counting and clearing children
 * synchronize on the child list itself. A child's path must be set before it is added or searched,
 * because matching compares wovpath with equals. removeAsStreamPointSuccess matches children by a
 * set, entity and order pattern inside a stream id instead.
 */
package com.zaltator.secondary.request.point.pointbase;

import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.request.report.PointTimeInfo;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.LogUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PointRequestBean implements Serializable
{
    private String resource_id;
    private String set_id;
    private String entity_id;
    private String order;
    private String type;
    private String txt;
    private String wovpath;
    private String homeworkId;
    /**
     * Starts as "" rather than null.
     */
    private String upload_file_id = "";
    private String pointResXmlDir;   //阻断题对应的xml文件的存放路径
    private int practiceType;
    private SectionBean sectionBean;
    private SectionItemBean sectionItemBean;
    private File destFile;
    private String sectionItmeId;
    /**
     * 0 initially and after stopPoint, 1 after startPoint.
     */
    private int point_status=0;
    private long start_use_time=0;
    private String uploadFilePath;
    private PointTimeInfo pointTimeInfo = new PointTimeInfo();
    /**
     * These three indexes are public and written directly. toString prints them.
     */
    public int mSectionIndex;
    public int mSectionItemIndex;
    public int mCurrOperIndex;
    private String engineArea; //任务的引擎地区
    public String mMarkData; //串行评测内容阉割后的每一个题目的答案
    private boolean newStruct; //串行评测新旧结构

    /**
     * Children in insertion order. addPointRequestBean keeps at most one child per wovpath.
     */
    private List<PointRequestBean> pointRequestBeanList = new ArrayList<>(); //子请求集合

    /**
     * Scans the stored children. A prb whose wovpath equals one already stored is dropped, so the
     * first bean for a recording is kept. A null prb or null stored child met during the scan also
     * ends the call without adding.
     */
    public void addPointRequestBean(PointRequestBean prb)
    {
        synchronized (pointRequestBeanList)
        {
            for (PointRequestBean temp : pointRequestBeanList)
            {
                if (temp == null || prb == null || temp.getWovpath().equals(prb.getWovpath()))
                {
                    return;
                }
            }
            pointRequestBeanList.add(prb);
        }
    }

    /**
     * Returns the first child whose wovpath equals the argument, or null if none does. The
     * argument must include any ".ogg" suffix that setWovpath appended.
     */
    public PointRequestBean getPointRequestBeanByWovpath(String wovpath)
    {
        PointRequestBean result = null;
        synchronized (pointRequestBeanList)
        {
            for (PointRequestBean temp : pointRequestBeanList)
            {
                if (temp.getWovpath().equals(wovpath))
                {
                    result = temp;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * An index at or beyond the size yields null instead of throwing.
     */
    public PointRequestBean getPointRequestBeanByIndex(int index)
    {
        PointRequestBean result = null;
        synchronized (pointRequestBeanList)
        {
            if (pointRequestBeanList.size() > index)
            {
                result = pointRequestBeanList.get(index);
            }
        }
        return result;
    }

    /**
     * Breaking right after remove stops the for-each loop from advancing over a changed list,
     * which would throw ConcurrentModificationException. Only the first match is removed.
     */
    public void removePointRequestBeanByWovpath(String wovpath)
    {
        synchronized (pointRequestBeanList)
        {
            for (PointRequestBean temp : pointRequestBeanList)
            {
                if (temp.getWovpath().equals(wovpath))
                {
                    pointRequestBeanList.remove(temp);
                    break;
                }
            }
        }
    }

    /*
     * 根据文件流ID移除第一个匹配的子请求
     */
    public void removeAsStreamPointSuccess(String streamId)
    {
        FileLogUtils.i("PointRequestBean", "removeAsStreamPointSuccess  streamId = " + streamId + "  size = " + pointRequestBeanList.size());
        // A null streamId removes nothing.
        if (streamId != null)
        {

            synchronized (pointRequestBeanList)
            {
                for (PointRequestBean temp : pointRequestBeanList)
                {
                    // Set "5", entity "12" and order "3" give "setid_5_ctrild_12_3_". The trailing
                    // "_" stops order 3 from matching a stream id containing "_12_30_". Beans
                    // flagged as new structure use "0" for the set id.
                    String params = "setid_" + (temp.isNewStruct() ? "0" : temp.getSet_id()) + "_" + "ctrild_" + temp.getEntity_id() + "_" + temp.getOrder() + "_";
                    FileLogUtils.i("PointRequestBean", "removeAsStreamPointSuccess params =" + params);
                    if (streamId.contains(params))
                    {
                        // Leaving the loop immediately after remove keeps the iterator from
                        // touching the modified list, so only one child goes per call.
                        pointRequestBeanList.remove(temp);
                        FileLogUtils.i("PointRequestBean", "removeAsStreamPointSuccess : pointRequestBeanList remove " + streamId + ", size = " + pointRequestBeanList.size());
                        break;
                    }
                }
            }
        }
    }

    /**
     * An index at or beyond the size is ignored.
     */
    public void removePointRequestBeanByIndex(int index)
    {
        synchronized (pointRequestBeanList)
        {
            if (pointRequestBeanList.size() > index)
            {
                pointRequestBeanList.remove(index);
            }
        }
    }

    public int size()
    {
        int result = 0;
        synchronized (pointRequestBeanList)
        {
            result = pointRequestBeanList.size();
        }
        return result;
    }

    public boolean isEmpty()
    {
        if (pointRequestBeanList != null && pointRequestBeanList.isEmpty())
        {
            return true;
        }
        return false;
    }

    public void clear()
    {
        synchronized (pointRequestBeanList)
        {
            pointRequestBeanList.clear();
        }
    }

    /**
     * "12_3" sets entity_id "12" and order "3". Any other part count leaves both fields unchanged
     * and only logs an error.
     */
    public void setEntity_Order(String id)
    {
        String entity_order[] = id.split("_");
        if(entity_order.length == 2){
            this.entity_id = entity_order[0];
            this.order = entity_order[1];
        }else{
            LogUtils.e("PointRequestBean","Section id is error!");
        }

    }

    public String getSectionItmeId()
    {
        return sectionItmeId;
    }

    /**
     * Appends instead of replacing once a non-empty id is stored, so setting "a" then "b" leaves
     * "a,b". A null or empty current value is simply overwritten.
     */
    public void setSectionItmeId(String sectionItmeId)
    {
        if (this.sectionItmeId != null && this.sectionItmeId.length() > 0)
        {
            this.sectionItmeId = this.sectionItmeId + "," + sectionItmeId;
        }
        else
        {
            this.sectionItmeId = sectionItmeId;
        }
    }

    public void setStart_use_time(long start_use_time)
    {
        this.start_use_time = start_use_time;
    }

    public long getStart_use_time()
    {
        return start_use_time;
    }

    public void stopPoint()
    {
        point_status = 0;
    }

    public void startPoint()
    {
        point_status = 1;
    }

    public int getPoint_status()
    {
        return point_status;
    }

    public File getDestFile()
    {
        return destFile;
    }

    public void setDestFile(File destFile)
    {
        this.destFile = destFile;
    }

    public SectionItemBean getSectionItemBean()
    {
        return sectionItemBean;
    }

    public void setSectionItemBean(SectionItemBean sectionItemBean)
    {
        this.sectionItemBean = sectionItemBean;
    }

    public SectionBean getSectionBean()
    {
        return sectionBean;
    }

    public void setSectionBean(SectionBean sectionBean)
    {
        this.sectionBean = sectionBean;
    }

    public int getPracticeType()
    {
        return practiceType;
    }

    public void setPracticeType(int practiceType)
    {
        this.practiceType = practiceType;
    }

    public String getPointResXmlDir()
    {
        return pointResXmlDir;
    }

    public void setPointResXmlDir(String pointResXmlDir)
    {
        this.pointResXmlDir = pointResXmlDir;
    }

    public String getWovpath()
    {
        return wovpath;
    }

    public String getWovName()
    {
        return FileUtils.getFileNameWithoutSuffix(wovpath);
    }

    /**
     * @param wovpath          文件路径名
     * @param isBadNetworkRecordType 是否追加.ogg后缀
     */
    public void setWovpath(String wovpath, boolean isBadNetworkRecordType)
    {
        // For example, "rec/q1.wav" with the flag set becomes "rec/q1.wav.ogg".
        this.wovpath = wovpath + (isBadNetworkRecordType ? ".ogg" : "");
    }

    /**
     * Cuts at the last ".ogg", so "rec/q1.wav.ogg" becomes "rec/q1.wav". Anything after that point
     * is dropped as well. A path without ".ogg" is unchanged. A null wovpath throws
     * NullPointerException.
     */
    public void setUseWovpath(){
        int index = wovpath.lastIndexOf(".ogg");
        if(index >= 0){
            wovpath = wovpath.substring(0, index);
        }
    }

    /**
     * Stores "" in place of null, so after the first call the field is never null. setHomeworkId
     * normalizes the same way.
     */
    public String getHomeworkId()
    {
        if (null == homeworkId)
        {
            homeworkId = "";
        }
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId)
    {
        if (null == homeworkId)
        {
            this.homeworkId = "";
        }
        else
        {
            this.homeworkId = homeworkId;
        }
    }

    public String getResource_id()
    {
        return resource_id;
    }

    public void setResource_id(String resource_id)
    {
        this.resource_id = resource_id;
    }

    public String getSet_id()
    {
        return set_id;
    }

    public void setSet_id(String set_id)
    {
        this.set_id = set_id;
    }

    public String getEntity_id()
    {
        return entity_id;
    }

    public String getOrder()
    {
        return order;
    }

    /**
     * A null txt comes back as the text "null", not as null.
     */
    public String getTxt()
    {
        if (null == txt)
        {
            return "null";
        }
        return txt;
    }

    public void setTxt(String txt)
    {
        this.txt = txt;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getUpload_file_id()
    {
        return upload_file_id;
    }

    public void setUpload_file_id(String upload_file_id)
    {
        this.upload_file_id = upload_file_id;
    }

    public PointTimeInfo getPointTimeInfo()
    {
        return pointTimeInfo;
    }

    public void setPointTimeInfo(PointTimeInfo pointTimeInfo)
    {
        this.pointTimeInfo = pointTimeInfo;
    }

    public String getUploadFilePath()
    {
        return uploadFilePath;
    }

    public void setUploadFilePath(String uploadFilePath)
    {
        this.uploadFilePath = uploadFilePath;
    }

    public String getEngineArea()
    {
        return engineArea;
    }

    public void setEngineArea(String engineArea)
    {
        this.engineArea = engineArea;
    }

    public boolean isNewStruct() {
        return newStruct;
    }

    public void setNewStruct(boolean newStruct) {
        this.newStruct = newStruct;
    }

    /**
     * Prints only the size and each child's entity_id and order, e.g. "size = 1,[entity_id=12,
     * order=3]". toString uses this instead of printing the children in full.
     */
    public String logPointRequestBeanList()
    {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("size = " + pointRequestBeanList.size());
        for (PointRequestBean pointRequestBean : pointRequestBeanList)
        {
            stringBuffer.append(",[entity_id=" + pointRequestBean.entity_id + ", order=" + pointRequestBean.order + "]");
        }
        return stringBuffer.toString();
    }

    @Override
    public String toString()
    {
        return "PointRequestBean{" +
                "resource_id='" + resource_id + '\'' +
                ", set_id='" + set_id + '\'' +
                ", entity_id='" + entity_id + '\'' +
                ", order='" + order + '\'' +
                ", type='" + type + '\'' +
                ", wovpath='" + wovpath + '\'' +
                ", upload_file_id='" + upload_file_id + '\'' +
                ", pointResXmlDir='" + pointResXmlDir + '\'' +
                ", practiceType=" + practiceType +
                ", sectionBean=" + sectionBean +
                ", sectionItemBean=" + sectionItemBean +
                ", destFile=" + destFile +
                ", sectionItmeId='" + sectionItmeId + '\'' +
                ", point_status=" + point_status +
                ", start_use_time=" + start_use_time +
                ", uploadFilePath='" + uploadFilePath + '\'' +
                ", pointTimeInfo=" + pointTimeInfo +
                ", mSectionIndex=" + mSectionIndex +
                ", mSectionItemIndex=" + mSectionItemIndex +
                ", mCurrOperIndex=" + mCurrOperIndex +
                ", homeworkId='" + homeworkId + '\'' +
                ", engineArea='" + engineArea + '\'' +
                ", mMarkData='" + mMarkData + '\'' +
                ", pointRequestBeanList=" + logPointRequestBeanList() +
                '}';
    }
}
