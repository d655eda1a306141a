/*
 * Holds the outcome of one scoring call: the score and result xml, the ids and urls of the raw and
 * detailed audio, and the local recording path. It also keeps links to the PointRequestBean that
 * produced it and to a DataMarkReportRequest. Every field is filled through setters.
 * isAudioStreamPoint starts false and can only be switched on, through setAudioStreamPoint.
 * toString includes the request bean, whose own toString prints only a summary of its children.
 */
package com.zaltator.secondary.request.point.pointbase;

import com.zaltator.secondary.request.report.DataMarkReportRequest;
import com.zaltator.secondary.utils.FileUtils;

public class PointResData
{
    /**
     * There is no setter that clears this flag, so once set it stays true for this object.
     */
    private boolean isAudioStreamPoint = false;

    private String score;
    private String xml;
    private String upload_file_id;  //用户原始语音ID
    private String upload_file_url; //用户原始语音url
    private String detail_file_id;  //用户评测后带详细信息的语音ID
    private String detail_file_url;  //用户评测后带详细信息的语音url
    /**
     * Boxed, so it is null until set, and unboxing it to int before then throws
     * NullPointerException.
     */
    private Integer expand;
    private String xmlUrl;
    /**
     * Kept separately from the request bean's wovpath. Nothing in this class copies one to the
     * other.
     */
    private String wovpath;
    private PointRequestBean pointRequestBean; //评测请求的参数
    private DataMarkReportRequest dataMarkReportRequest;
    /**
     * A separate field from xml. toString prints xml but neither xmlString nor
     * dataMarkReportRequest.
     */
    private String xmlString;

    public PointRequestBean getPointRequestBean()
    {
        return pointRequestBean;
    }

    public boolean isAudioStreamPoint()
    {
        return isAudioStreamPoint;
    }

    /**
     * Takes no argument and only ever sets true.
     */
    public void setAudioStreamPoint()
    {
        isAudioStreamPoint = true;
    }

    public void setPointRequestBean(PointRequestBean pointRequestBean)
    {
        this.pointRequestBean = pointRequestBean;
    }

    public DataMarkReportRequest getDataMarkReportRequest()
    {
        return dataMarkReportRequest;
    }

    public void setDataMarkReportRequest(DataMarkReportRequest dataMarkReportRequest)
    {
        this.dataMarkReportRequest = dataMarkReportRequest;
    }

    public String getWovpath()
    {
        return wovpath;
    }

    public String getWovName()
    {
        return FileUtils.getFileNameWithoutSuffix(wovpath);
    }

    public void setWovpath(String wovpath)
    {
        this.wovpath = wovpath;
    }

    public String getDetail_file_id()
    {
        return detail_file_id;
    }

    public void setDetail_file_id(String detail_file_id)
    {
        this.detail_file_id = detail_file_id;
    }

    public String getXml()
    {
        return xml;
    }

    public void setXml(String xml)
    {
        this.xml = xml;
    }

    public String getScore()
    {
        return score;
    }

    public void setScore(String score)
    {
        this.score = score;
    }

    public String getUpload_file_id()
    {
        return upload_file_id;
    }

    public void setUpload_file_id(String upload_file_id)
    {
        this.upload_file_id = upload_file_id;
    }

    public Integer getExpand()
    {
        return expand;
    }

    public void setExpand(Integer expand)
    {
        this.expand = expand;
    }

    public String getUpload_file_url()
    {
        return upload_file_url;
    }

    public void setUpload_file_url(String upload_file_url)
    {
        this.upload_file_url = upload_file_url;
    }

    public String getDetail_file_url()
    {
        return detail_file_url;
    }

    public void setDetail_file_url(String detail_file_url)
    {
        this.detail_file_url = detail_file_url;
    }

    public String getXmlUrl()
    {
        return xmlUrl;
    }

    public void setXmlUrl(String xmlUrl)
    {
        this.xmlUrl = xmlUrl;
    }

    public String getXmlString()
    {
        return xmlString;
    }

    public void setXmlString(String xmlString)
    {
        this.xmlString = xmlString;
    }

    /**
     * The request bean is printed through its own toString, which lists all of its fields and a
     * short summary of its children.
     */
    @Override
    public String toString()
    {
        return "PointResData{" +
                "isAudioStreamPoint=" + isAudioStreamPoint +
                ", score='" + score + '\'' +
                ", xml='" + xml + '\'' +
                ", upload_file_id='" + upload_file_id + '\'' +
                ", upload_file_url='" + upload_file_url + '\'' +
                ", detail_file_id='" + detail_file_id + '\'' +
                ", detail_file_url='" + detail_file_url + '\'' +
                ", expand=" + expand +
                ", xmlUrl='" + xmlUrl + '\'' +
                ", wovpath='" + wovpath + '\'' +
                ", pointRequestBean=" + pointRequestBean +
                '}';
    }
}
