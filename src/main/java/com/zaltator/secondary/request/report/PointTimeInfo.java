/*
 * Records one scoring run as a set of timestamps that each no-argument setter takes from
 * System.currentTimeMillis. A caller brackets a step by calling its time0 setter before it and its
 * time1 setter after, so a step's duration is time1 minus time0; for example, audio_zip_time0 =
 * 1000 and audio_zip_time1 = 1250 give 250 ms. A stamp that was never set stays 0, so a duration
 * only means something when both ends are nonzero. toJsonString turns the whole record into JSON
 * for the report.
 */
package com.zaltator.secondary.request.report;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * The times (ms since epoch) of each step of scoring one recording, sent with the mark report.
 * Each *_time0 is the start of a step and *_time1 its end.
 */
public class PointTimeInfo implements Serializable {
    /**
     * Starts as "" rather than null, so Gson, which leaves out null fields by default, still
     * writes the key.
     */
    private String stream_id = "";
    /**
     * 1 when the score came from the audio stream instead of the uploaded file.
     */
    private int stream_point;
    /**
     * Holds "" until one of the two step setters runs; whichever of them is called last wins.
     */
    private String current_step = "";
    private long start_use_time;
    private long audio_zip_time0;
    private long audio_zip_time1;
    private long upload_file_config_time0;
    private long upload_file_config_time1;
    private long upload_file_to_aliyun_time0;
    private long upload_file_to_aliyun_time1;
    private long audiomarkreq_time0;
    private long audiomarkreq_time1;
    private long getpoint_time0;
    private long getpoint_time1;
    private long download_xmlfile_time0;
    private long download_xmlfile_time1;
    private long send_score_to_server_time0;
    private long send_score_to_server_time1;

    public String getStreamId() {
        return stream_id;
    }

    public void setStreamId(String streamId) {
        this.stream_id = streamId;
    }

    /**
     * Only sets 1; no method here puts it back to 0, so the flag stays on for the life of this
     * object.
     */
    public void setStreamPoint() {
        stream_point = 1;
    }

    public long getStart_use_time() {
        return start_use_time;
    }

    /**
     * Stamps the start of the whole run, separate from the per-step pairs.
     */
    public void setStart_use_time() {
        start_use_time = System.currentTimeMillis();
    }

    public void setCurrent_step_upload_wav_file() {
        current_step = "upload_wav_file";
    }

    public void setCurrent_step_upload_xml_file() {
        current_step = "upload_xml_file";
    }

    public void setAudio_zip_time0() {
        audio_zip_time0 = System.currentTimeMillis();
    }

    public void setAudio_zip_time1() {
        audio_zip_time1 = System.currentTimeMillis();
    }

    public void setUploadFileConfigTime0() {
        upload_file_config_time0 = System.currentTimeMillis();
    }

    public void setUploadFileConfigTime1() {
        upload_file_config_time1 = System.currentTimeMillis();
    }

    public void setUploadFileToAliyunTime0() {
        upload_file_to_aliyun_time0 = System.currentTimeMillis();
    }

    public void setUploadFileToAliyunTime1() {
        upload_file_to_aliyun_time1 = System.currentTimeMillis();
    }

    /**
     * Start of the audiomarkreq step; the end is stamped by setAndiomarkreq_time1.
     */
    public void setAndiomarkreq_time0() {
        audiomarkreq_time0 = System.currentTimeMillis();
    }

    public void setAndiomarkreq_time1() {
        audiomarkreq_time1 = System.currentTimeMillis();
    }

    public void setGetpoint_time0() {
        getpoint_time0 = System.currentTimeMillis();
    }

    public void setGetpoint_time1() {
        getpoint_time1 = System.currentTimeMillis();
    }

    public void setDownload_xmlfile_time0() {
        download_xmlfile_time0 = System.currentTimeMillis();
    }

    public void setDownload_xmlfile_time1() {
        download_xmlfile_time1 = System.currentTimeMillis();
    }

    public void setSend_score_to_server_time0() {
        send_score_to_server_time0 = System.currentTimeMillis();
    }

    public void setSend_score_to_server_time1() {
        send_score_to_server_time1 = System.currentTimeMillis();
    }

    public String toJsonString() {
        // Gson writes every non-static, non-transient field under its Java name, so renaming a
        // field changes the key in the report.
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        // Logging this object therefore prints the full JSON record.
        return toJsonString();
    }
}
