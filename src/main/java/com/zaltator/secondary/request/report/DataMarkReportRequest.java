/*
 * Collects the outcome of one recording and marking session and posts it to "m/data/mark-report".
 * init() resets every field, stamps the start time, clears the shared once-only flag and retry
 * counter, and installs an error listener that retries. Callers then record progress through the
 * setters and counters, call setEnd_use_time so use_time is not "0", and call sendPostRequest.
 * setParams turns the fields into request parameters. The flag and the counter are static, so they
 * are shared by every instance, and a call to init() on any instance reopens sending for all of
 * them.
 */
package com.zaltator.secondary.request.report;

import android.os.SystemClock;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.SystemInfoUtils;

import org.json.JSONException;

public class DataMarkReportRequest extends BaseRequest<BaseRespone> {
    private int record_status;//是否录音成功
    private int upload_status;//是否上传成功
    private String upload_file_id;//上传后的批改id
    private int mark_count;//批改次数
    private int point_count;//点读次数
    private String result_status;//结果状态
    /**
     * Left at 0 until init() or setStart_use_time runs. With both times at 0, getUse_time returns
     * "0".
     */
    private long start_use_time = 0;//开始使用时间
    private long end_use_time = 0;//结束使用时间
    private String mark_type;//批改类型
    private String memo;//备忘内容
    private String score;//分数
    /**
     * Null until init() or setPointTimeInfo runs. setParams calls toJsonString on it, so one of
     * them must come before a send.
     */
    private PointTimeInfo pointTimeInfo;
    /**
     * Holds "2", "3" or "4", set by the setTempResult_* methods. The branching result setters pick
     * one of two codes by testing for "2"; for example, a timeout gives "-5" when it is "2" and
     * "-6" otherwise.
     */
    private String temp_result_status;
    private String resourceId;
    private String area;

    /**
     * init() sets this to 1, which allows exactly one retry. The first error finds 1, fails the ">
     * 1" test, leaves it at 2 and retries. A second error finds 2, passes the test and is undone
     * back to 2.
     */
    private static int report_onerror_count = 0;
    /**
     * Set by the first sendPostRequest on any instance; every later sendPostRequest does nothing
     * until some instance calls init() again.
     */
    private static boolean isReportThisTime = false;

    public DataMarkReportRequest(){
        super(EtsApplication.getContext());
    }

    /**
     * Must run before a report is filled in. Until a status setter changes it, result_status stays
     * "-4". temp_result_status starts at "2", so the branching setters choose their first code by
     * default.
     */
    public void init() {
        record_status = 0;
        upload_status = 0;
        upload_file_id = "0";
        mark_count = 0;
        point_count = 0;
        result_status = "-4";
        temp_result_status = "2";
        start_use_time = System.currentTimeMillis();
        // End equals start, so use_time is "0" until setEnd_use_time stamps a later time.
        end_use_time = start_use_time;
        memo = "";
        score = "";
        pointTimeInfo = new PointTimeInfo();
        isReportThisTime = false;
        synchronized(this) {
            report_onerror_count = 1;
        }
        // Successful responses are ignored; each error goes to reSendOnError, which decides from
        // the static counter whether to retry.
        setUiDataListener(new UIDataListener<BaseRespone>() {
            @Override
            public void onSuccess(BaseRespone data) {

            }

            @Override
            public void onError(String code, String error) {
                reSendOnError();
            }
        });
    }

    @Override
	public void sendPostRequest() {
        // Lets only the first call after init() reach the network, so repeated calls from several
        // places produce one report.
        if (!isReportThisTime) {
            isReportThisTime = true;
            super.sendPostRequest();
        }
	}

    /**
     * Sends without reading or setting the once-only flag, so it can be called repeatedly and does
     * not block a later sendPostRequest.
     */
    public void sendPostRequest2() {
        super.sendPostRequest();
    }

    /**
     * Retries on the same object, after a 5 second blocking sleep on the calling thread. The
     * shared static counter caps retries: once it is already above 1 the increment is undone and
     * no retry is sent. Each init() resets the counter, so every report gets the same retry
     * allowance.
     */
    private void reSendOnError() {
        synchronized(this) {
            if (report_onerror_count++ > 1) {
                report_onerror_count--;
                return;
            }
        }
        SystemClock.sleep(5000);
        // This bypasses the once-only guard, since the first send has already set the flag.
        super.sendPostRequest();
    }

    @Override
    public String setRequestPath() {
        return "m/data/mark-report";
    }

    @Override
    public void setParams() throws JSONException {
        // Written as the text "null" if setResArea was never called.
        addParams("resource_id", "" + resourceId);
        addParams("record_status", "" + record_status);
        addParams("upload_status", "" + upload_status);
        // "0" unless setUpload_status_success or setSetId has replaced it.
        addParams("upload_file_id", upload_file_id);
        addParams("mark_count", "" + mark_count);
        addParams("point_count", "" + point_count);
        addParams("result_status", result_status);
        // Elapsed milliseconds; see getUse_time.
        addParams("use_time", getUse_time());
        // Null unless setMark_type was called.
        addParams("mark_type", mark_type);
        addParams("token", EtsApplication.userLoginInfo.getToken());
        addParams("point_time_info", pointTimeInfo.toJsonString());
        // Uses the same resourceId and area that setResArea stored, so that call should come
        // before sending.
        String syspoint_score = SystemInfoUtils.getSystemInfo("point", resourceId, area);
        // Combines the system info, memo and score. With memo "error_code:3" and an empty score
        // this gives "<info>,error_code:3, score:".
        addParams("memo", syspoint_score + "," + memo + ", score:" + score);
    }

    public void setRecord_status_success() {
        record_status = 1;
    }

	/**
	 * Sets the upload flag and the id together; setSetId changes the id only.
	 */
	public void setUpload_status_success(String file_id) {
        upload_status = 1;
        upload_file_id = file_id;
    }

    public void setSetId(String set_id) {
        upload_file_id = set_id;
    }

    public void setStart_use_time(long start_use_time) {
        this.start_use_time = start_use_time;
    }

    public long getStart_use_time() {
        return this.start_use_time;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * Replaces the whole memo rather than appending, and a later setMemo replaces it again.
     */
    public void setErrorCode(int nErrCode) {
        memo = "error_code:" + nErrCode;
    }

    /**
     * Sets "-1" whatever temp_result_status holds, unlike setResult_status_noise, which gives
     * "-11" when temp is not "2".
     */
    public void setResult_status_noise_() {
        result_status = "-1";
    }
    public void setResult_status_noise() {
        if (temp_result_status.equals("2"))
            result_status = "-1";
        else
            result_status = "-11";
    }

    public void setResult_status_0_score_() {
        result_status = "0";
    }
    /**
     * "10" when temp is "2", "20" otherwise; the trailing-underscore variant always sets "0".
     */
    public void setResult_status_0_score() {
        if (temp_result_status.equals("2"))
            result_status = "10";
        else
            result_status = "20";
    }

    public void setResult_status_0d999_score() {
        if (temp_result_status.equals("2"))
            result_status = "-9";
        else
            result_status = "-10";
    }

    public void setResult_status_ok() {
        result_status = "1";
    }
    /**
     * Copies the temp status directly, so result_status becomes "2", "3" or "4".
     */
    public void setResult_status() {
        result_status = temp_result_status;
    }
    /**
     * The temp setters affect only the result setters called after them, so they must run first.
     */
    public void setTempResult_status_ok_2_ogg() {
        temp_result_status = "2";
    }
    public void setTempResult_status_ok_3_ogg_local_error() {
        temp_result_status = "3";
    }
    public void setTempResult_status_ok_4_ogg_server_error() {
        temp_result_status = "4";
    }

    /**
     * The stream setters set fixed codes and ignore temp_result_status.
     */
    public void setStream_result_status_build_link_error() {
        result_status = "-100";
    }
    public void setStream_result_status_login_error() {
        result_status = "-101";
    }
    public void setStream_result_status_start_audiostream_error() {
        result_status = "-102";
    }
    public void setStream_result_status_server_error() {
        result_status = "-103";
    }
    public void setStream_result_status_syn_point_error() {
        result_status = "-104";
    }
    public void setStream_result_status_stream_error() {
        result_status = "-106";
    }
    public void setStream_result_status_file_ok() {
        result_status = "-107";
    }
    public void setStream_result_status_not_ready() {
        result_status = "-108";
    }
    public void setStream_result_status_every_time_build_link_error() {
        result_status = "-109";
    }
    public void setStream_result_status_ok_noise() {
        result_status = "104";
    }
    public void setStream_result_status_syn_point_success() {
        result_status = "105";
    }
    public void setResult_status_timeout() {
        if (temp_result_status.equals("2"))
            result_status = "-5";
        else
            result_status = "-6";
    }
    public void setResult_status_error() {
        if (temp_result_status.equals("2"))
            result_status = "-7";
        else
            result_status = "-8";
    }

    public void setMark_type(String value) {
        mark_type = value;
    }

    /**
     * Milliseconds between the two stamps; for example, start 1000 and end 4500 give "3500".
     */
    public String getUse_time() {
        long use_time = end_use_time - start_use_time;
        return "" + use_time;
    }

    public void setEnd_use_time() {
        end_use_time = System.currentTimeMillis();
    }

    /**
     * Counters start at 0 in init() and are sent as decimal text.
     */
    public void setMark_count_add_1() {
        mark_count++;
    }

    public void setPoint_count_add_1() {
        point_count++;
    }

    /**
     * Returns the live object, so changes the caller makes to it are included in the report.
     */
    public PointTimeInfo getPointTimeInfo() {
        return pointTimeInfo;
    }

    public void setPointTimeInfo(PointTimeInfo pointTimeInfo) {
        this.pointTimeInfo = pointTimeInfo;
    }

    /**
     * Both values feed resource_id and the SystemInfoUtils lookup in setParams.
     */
    public void setResArea(String resId, String area) {
        this.resourceId = resId;
        this.area = area;
    }

}
