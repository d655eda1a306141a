/*
 * Holds the status, the uploaded file id and the cdn line returned after an upload. The fields are
 * public and also have matching getters and setters.
 */
package com.zaltator.secondary.request.point.pointbase;

public class UploadFileRes
{
    public String status;
    public String upload_file_id;
    public String cdn;  //cdn线路


    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getUpload_file_id()
    {
        return upload_file_id;
    }

    public void setUpload_file_id(String upload_file_id)
    {
        this.upload_file_id = upload_file_id;
    }

    public String getCdn()
    {
        return cdn;
    }

    public void setCdn(String cdn)
    {
        this.cdn = cdn;
    }

    @Override
    public String toString()
    {
        return "UploadFileRes{" +
                "status='" + status + '\'' +
                ", upload_file_id='" + upload_file_id + '\'' +
                ", cdn='" + cdn + '\'' +
                '}';
    }

    /**
     * Returns the cdn value unchanged, the same value getCdn gives.
     */
    public String getHttpString(){
        return cdn;
    }
}
