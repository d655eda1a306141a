/*
 * Builds analytics and log events and posts them as form fields to
 * SystemConstant.LOG_COLLECTOR_URL through a Volley StringRequest, not through the base class's
 * request path. Callers get a fresh instance from init(), chain setters that fill the params map
 * and type, and then call sendReport, which runs sendRequest on a ThreadUtils task. getParams adds
 * account and device fields when the request body is built. The download, ad and click helpers
 * each set a fixed type and their own fields, then send. On failure, one retry is posted a minute
 * later on a new instance that shares the same map.
 */
package com.zaltator.secondary.request.report;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.request.point.pointbase.ConfigOfUploadFileBean;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.DateUtils;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.SdUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.ThreadUtils;
import com.zaltator.secondary.utils.VersionUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LogCollectorReportRequest extends BaseRequest<ConfigOfUploadFileBean> {


	/**
	 * Tag for the FileLogUtils entries written on success and on error.
	 */
	private static final String LOG_TAG = "LogCollectorReport";
	public static final String TYPE_SEND_SCORE_TO_SERVER = "send_score_to_server";
	public static final String TYPE_START = "start";
	public static final String TYPE_LOGIN = "login";
	public static final String TYPE_PRACTICE = "practice";
	public static final String TYPE_SPECIAL = "special";
	public static final String TYPE_SYNC = "sync";
	public static final String TYPE_LOGOUT = "logout";
	public static final String TYPE_USER_CLICK_BACK_BUTTON = "user_click_back_button";
	public static final String TYPE_SWITCH_LOGIN = "switch_login";

    /**
     * Private types used by the download helpers; TYPE_DOWNLOAD_ZIP_ON_ZIP_EXCEPTION and
     * TYPE_DOWNLOAD_ZIP_ON_EXCEPTION are sent as error_info text, not as the type.
     */
    private static final String TYPE_DOWNLOAD_ZIP_ON_START = "type_download_zip_on_start";
    private static final String TYPE_DOWNLOAD_ZIP_ON_SUCCESS = "download_zip_on_success";
    private static final String TYPE_DOWNLOAD_ZIP_ON_EXCEPTION = "download_zip_on_exception";
    private static final String TYPE_DOWNLOAD_ZIP_ERROR = "type_download_zip_error";
    private static final String TYPE_DOWNLOAD_ZIP_ERROR_100 = "type_download_zip_error_100";
    private static final String TYPE_TO_USE_FILE_DOWNLOAD = "to_use_file_download";
    private static final String TYPE_DOWNLOAD_ZIP_ON_ZIP_EXCEPTION = "download_zip_on_zip_exception";
    private static final String TYPE_DOWNLOAD_ZIP_ON_CLICK = "download_zip_on_click";
    private static final String TYPE_DOWNLOAD_ZIP_ON_CLICK_SUCCESS_NONE_UNZIP = "type_download_zip_on_click_success_none_unzip";

    private static final String TYPE_CLICK_STUDY_PAGE_ITEM_PRACTICEEXAM = "type_click_study_page_item_practiceexam";
    private static final String TYPE_CLICK_STUDY_PAGE_ITEM_HEAR_SPECIAL = "type_click_study_page_item_hear_special";
    private static final String TYPE_CLICK_STUDY_PAGE_ITEM_SPECIALTRAINING_CLICK_MORE = "type_click_study_page_item_specialtraining_click_more";


    private static final String TYPE_CLICK_STUDY_PAGE_ITEM_SPECIALTRAINING = "type_click_study_page_item_specialtraining";
    private static final String TYPE_CLICK_STUDY_PAGE_ITEM_SYNCPRACTICE = "type_click_study_page_item_syncpractice";
    private static final String TYPE_CLICK_STUDY_PAGE_ITEM_BOOKSYNC = "type_click_study_page_item_booksync";
    private static final String TYPE_CLICK_STUDY_PAGE_ITEM_PHONOGRAM_STUDY = "type_click_study_page_item_phonogram_study";
    private static final String TYPE_CLICK_STUDY_PAGE_ITEM_COMPOSITION_STUDY = "type_click_study_page_item_composition_study";
    private static final String TYPE_CLICK_STUDY_PAGE_ITEM_REPEAT_STUDY = "type_click_study_page_item_repeat_study";
    private static final String TYPE_CLICK_STUDY_PAGE_ITEM_RW_SYNC = "type_click_study_page_item_rw_sync";
    private static final String TYPE_CLICK_STUDY_PAGE_ITEM_RW_SIMULATION = "type_click_study_page_item_rw_simulation";
    private static final String TYPE_CLICK_STUDY_PAGE_ITEM_HEAR_SIMULATION = "type_click_study_page_item_hear_simulation";

    private static final String TYPE_CLICK_STUDY_PAGE_ITEM_UNIT_HEAR = "type_click_study_page_item_unit_hear";


    /**
     * Sent as the "type" field through string concatenation, so an unset type arrives as "null".
     */
    private String type;
    private Context context;
    /**
     * Fields accumulate across setter calls and are never cleared, so an instance carries every
     * field set on it.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * True only on the retry instance, so a failed retry does not schedule another.
     */
    private boolean retried;

    private LogCollectorReportRequest(Context context) {
        super(context);
        this.context = context;
    }



    /*
    set_id跟res_id
     */
    public LogCollectorReportRequest setResIdAndSetId(String res_id, String set_id) {
        params.put("res_id", res_id);
        params.put("set_id", set_id);
        return this;
    }
    /*
    是否成功+set_id跟res_id
     */
    private LogCollectorReportRequest setResIdAndSetId(String res_id, String set_id, boolean isSuccess) {
        // Every caller passes false, so is_success always carries the failure text.
        params.put("res_id", res_id);
        params.put("set_id", set_id);
        params.put("is_success", isSuccess ? "成功" : "失败");
        return this;
    }

    @Override
    public String setRequestPath() {
        // No path: sendRequest posts to LOG_COLLECTOR_URL directly.
        return null;
    }

    @Override
    public void setParams() throws JSONException {
    }

    /**
     * Each call returns a new instance, so separate reports do not share fields, apart from the
     * map reused by the retry.
     */
    public static LogCollectorReportRequest init() {
        return new LogCollectorReportRequest(EtsApplication.getContext());
    }

    public LogCollectorReportRequest setLog(String log) {
        // Null is stored as the text "null", so the map never holds a null value.
        params.put("error_info", log == null ? "null" : log);
        return this;
    }


    /*
      解压异常，就用这个
       */
    private LogCollectorReportRequest setZipError(String log) {
        this.params.put("zip_error_info", log == null ? "null" : log);
        return this;
    }


    public LogCollectorReportRequest setType(String type) {
        this.type = type;
        return this;
    }

    /*
    下载链接，使用oss还是cdn
     */
    private LogCollectorReportRequest setDownloadLinkType(String link) {
        // Sends "oss" when getFileUrlFromCdnUrl yields an empty result for the link, and "cdn"
        // otherwise.
        params.put("download_link_type",
                StringUtils.strEmpty(StringUtils.getFileUrlFromCdnUrl(link)) ? "oss" : "cdn");
        return this;

    }


    /*
   录音权限普通用户出错参数
    */
    public LogCollectorReportRequest setRecordPermissionForbiddenParams() {
        params.put("record_permission_forbidden", "1");
        return this;

    }

    /**
     * Uses the default date format; the ad and click helpers pass true instead.
     */
    public void sendReport() {
        sendReport(false);
    }

    /*
    统一入口 useTimeFormatForApdex 决定上报时间的格式
     */
    public void sendReport(final boolean useTimeFormatForApdex) {
        // The listeners read type when they run, not when sendReport is called.
        ThreadUtils.executeTask(new Runnable() {
            @Override
            public void run() {
                sendRequest(useTimeFormatForApdex, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        FileLogUtils.i(LOG_TAG, "sendReport.onSuccess type = [" + type + "]");
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                        // Retries once, one minute later, posted on the main looper.
                        // Each retry reuses the same params map, already filled with the device
                        // fields from the last try, and getParams overwrites those fields with
                        // current values.
                        if (!retried) new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // setParams hands over the same map object, not a copy, so the
                                // retry sends every field of the failed attempt.
                                LogCollectorReportRequest retry = init().setParams(params).setType(type);
                                retry.retried = true;
                                retry.sendReport(useTimeFormatForApdex);
                            }
                        }, 60 * 1000);//出错，延迟一分钟，再继续上传。

                        // Logged on every failure, whether or not a retry was scheduled.
                        FileLogUtils.i(LOG_TAG, "sendReport.onErrorResponse:[" + error.getMessage() + "] , type = [" + type + "]");
                    }
                });

            }
        });
    }


    /*
 直接使用传进来的参数Map
  */
    private LogCollectorReportRequest setParams(Map<String, String> params) {
        // Stores the reference, so both instances then modify one map.
        this.params = params;
        return this;
    }

    private void sendRequest(final boolean useAppdexTimeFormat, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // POST with form fields; Volley builds the body from the map that getParams returns.
        StringRequest request = new StringRequest(Request.Method.POST
                , SystemConstant.LOG_COLLECTOR_URL, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // Computed once and used for both resourceid and the area lookup.
                String resId = EtsUtils.getResCurrId() + "";
                String phone = EtsApplication.userLoginInfo.getPhone();
                // The phone number goes out twice, with the prefixes "id" and "N".
                params.put("account_id", "id" + phone);
                params.put("type", type + "");
                params.put("sd_free_size", SdUtils.getSDFreeSizeInMB() + "M");
                // The flag passed to sendReport chooses the date format.
                params.put("date_time", DateUtils.getCurFormatDateStr(useAppdexTimeFormat) + "");
                params.put("model", Build.MODEL + "");
                params.put("equipmentIdentity", "id" + DisplayUtils.getDeviceId());
                params.put("operators", NetworkUtils.getProvider());
                params.put("network", NetworkUtils.getCurrentNetworkType());
                params.put("system", Build.VERSION.RELEASE + "");
                params.put("resolution", DisplayUtils.getDisplayHw());
                params.put("version", VersionUtils.getVersionName() + "(" + VersionUtils.getVersionCode() + ")");
                // Fixed value "2" on every report.
                params.put("location", "2");
                params.put("resourceid", resId);
                params.put("area", EtsUtils.getEngineAreaStr(resId) + "");
                params.put("phone", "N" + phone);

                return params;
            }
        };
        addRequest(request);

    }


    /**
     * Tests run in order and the first match wins. A module type that matches none becomes, for
     * example, "unknown_abc", or "unknown_null" for null.
     */
    public LogCollectorReportRequest setLearnType(String module_type) {
        if (StringUtils.isSyncPractice(module_type)) {
            type = TYPE_CLICK_STUDY_PAGE_ITEM_SYNCPRACTICE;
        } else if (StringUtils.isSpecialTraining(module_type)) {
            type = TYPE_CLICK_STUDY_PAGE_ITEM_SPECIALTRAINING;
        } else if (StringUtils.isParcticeExam(module_type)) {
            type = TYPE_CLICK_STUDY_PAGE_ITEM_PRACTICEEXAM;
        } else if (StringUtils.isBookSync(module_type)) {
            type = TYPE_CLICK_STUDY_PAGE_ITEM_BOOKSYNC;
        } else if (StringUtils.isPhonogramStudy(module_type)) {
            type = TYPE_CLICK_STUDY_PAGE_ITEM_PHONOGRAM_STUDY;
        } else if (StringUtils.isComposition(module_type)) {
            type = TYPE_CLICK_STUDY_PAGE_ITEM_COMPOSITION_STUDY;
        } else if (StringUtils.isBookRepeat(module_type)) {
            type = TYPE_CLICK_STUDY_PAGE_ITEM_REPEAT_STUDY;
        } else if (StringUtils.isReadWrite(module_type)) {
            type = TYPE_CLICK_STUDY_PAGE_ITEM_RW_SYNC;
        } else if (StringUtils.isRwSimulation(module_type)) {
            type = TYPE_CLICK_STUDY_PAGE_ITEM_RW_SIMULATION;
        } else if (StringUtils.isHearSpecial(module_type)) {
            type = TYPE_CLICK_STUDY_PAGE_ITEM_HEAR_SPECIAL;
        } else if (StringUtils.isHearSimulation(module_type)) {
            type = TYPE_CLICK_STUDY_PAGE_ITEM_HEAR_SIMULATION;
        } else if (StringUtils.isUnitHear(module_type)) {
            type = TYPE_CLICK_STUDY_PAGE_ITEM_UNIT_HEAR;
        } else {
            type = "unknown_" + module_type;
        }
        return this;
    }


    /**
     * Sets a fixed type with no extra fields.
     */
    public LogCollectorReportRequest setLearnSpecialMore() {
        type = TYPE_CLICK_STUDY_PAGE_ITEM_SPECIALTRAINING_CLICK_MORE;
        return this;
    }


    /*
    下载开始上报一次
    */
    public void setDownloadStartLog(int resId, String setId, String link) {
        // Sends no is_success field, unlike the failure helpers.
        setResIdAndSetId(resId + "", setId)
                .setType(TYPE_DOWNLOAD_ZIP_ON_START)
                .setDownloadLinkType(link)
                .sendReport();
    }

    /*
    下载解压,获取状态码为100，直接上报
     */
    public void setDownloadFailZip100(int resId, String setId, String link, String log) {
        // Error-100 report: is_success, the link type and the log.
        setResIdAndSetId(resId + "", setId, false)
                .setType(TYPE_DOWNLOAD_ZIP_ERROR_100)
                .setDownloadLinkType(link)
                .setLog(log)
                .sendReport();
    }

    /*
    下载/解压操作有异常,就上报
     */
    public void setDownloadFailError(int resId, String setId, String link, String log) {
        setResIdAndSetId(resId + "", setId, false)
                .setType(TYPE_DOWNLOAD_ZIP_ERROR)
                .setDownloadLinkType(link)
                .setLog(log)
                .sendReport();
    }


    /*
    下载切换url,就上报,
     */
    public void setDownloadFailSwitchUrl(int resId, String setId, String link, String log) {
        // Reports the switch to another download URL, with the given log.
        setResIdAndSetId(resId + "", setId, false)
                .setType(TYPE_TO_USE_FILE_DOWNLOAD)
                .setDownloadLinkType(link)
                .setLog(log)
                .sendReport();
    }


    /*
  下载成功,不需要解压时上报
   */
    public void setDownloadSuccessNoneUnzip(int resId, String setId, String link) {
        // The empty log still sends an error_info field, with an empty value.
        setResIdAndSetId(resId + "", setId)
                .setType(TYPE_DOWNLOAD_ZIP_ON_CLICK_SUCCESS_NONE_UNZIP)
                .setDownloadLinkType(link)
                .setLog("")
                .sendReport();
    }


    /*
    下载成功,解压操作完成后上报
     */
    public void setDownloadZipSuccess(int resId, String setId, String link) {
        setResIdAndSetId(resId + "", setId)
                .setType(TYPE_DOWNLOAD_ZIP_ON_SUCCESS)
                .setDownloadLinkType(link)
                .setLog("")
                .sendReport();
    }

    /*
    解压完之前,如果出现了,异常数据,也记录下
     */
    public void setDownloadZipOnZipException(int resId, String setId, String link, String log) {
        // Same type as setDownloadFailError, but error_info holds a fixed marker and the log text
        // goes into zip_error_info, which tells the two cases apart.
        setResIdAndSetId(resId + "", setId, false)
                .setType(TYPE_DOWNLOAD_ZIP_ERROR)
                .setLog(TYPE_DOWNLOAD_ZIP_ON_ZIP_EXCEPTION)
                .setZipError(log)
                .setDownloadLinkType(link)
                .sendReport();
    }


    /*
    解压完之前,如果出现了,异常数据,也记录下
     */
    public void setDownloadZipOnException(int resId, String setId, String link) {
        // Same type and marker scheme as the method above, but it sends no log text.
        setResIdAndSetId(resId + "", setId, false)
                .setType(TYPE_DOWNLOAD_ZIP_ERROR)
                .setLog(TYPE_DOWNLOAD_ZIP_ON_EXCEPTION)
                .setDownloadLinkType(link)
                .sendReport();
    }


    /*
   解压完,点击启动时上报
    */
    public void setDownloadClick(int resId, String setId) {
        // Sends only the ids; no link type or log.
        setResIdAndSetId(resId + "", setId)
                .setType(TYPE_DOWNLOAD_ZIP_ON_CLICK)
                .sendReport();
    }

    //闪屏启动/展示点击设置广告参数
    public void setAdStartupClick(int adJumpType, String adId) {
        // The ad helpers set type directly, add the ad fields and send with the alternate date
        // format.
        type = "flash_click";
        setAdvertisementParams(adJumpType + "", adId);
        sendReport(true);
    }

    public void setAdStartupShow(int adJumpType, String adId) {
        type = "flash_show";
        setAdvertisementParams(adJumpType + "", adId);
        sendReport(true);
    }

    //首页点击/展示设置广告参数
    public void setAdMaintabClick(int adJumpType, String adId) {
        type = "home_click";
        setAdvertisementParams(adJumpType + "", adId);
        sendReport(true);
    }

    public void setAdMaintabShow(int adJumpType, String adId) {
        type = "home_show";
        setAdvertisementParams(adJumpType + "", adId);
        sendReport(true);
    }

    //广告 上报参数：设置广告跳转类型
    private void setAdvertisementParams(String adjumpType, String adId) {
        // Both ad fields are stored as given, so a null adId is stored as null; setLog and
        // setZipError instead turn null into "null".
        params.put("advertisement_jump_type", adjumpType);
        params.put("advertisement_id", adId);
    }

    //投诉按钮点击的统计
    public void setUserComplainClick() {
        // The complaint, comment and real-name helpers send only the type and the common fields,
        // with the alternate date format.
        type = "complain";
        sendReport(true);
    }

    //点评按钮点击的统计
    public void setUserCommentClick() {
        type = "comment";
        sendReport(true);
    }

    public void setUserNameValidateClick() {
        type = "real_name_auth";
        sendReport(true);
    }

    /**
     * Takes the jump type as a string, so it is stored without conversion, unlike the int-taking
     * ad helpers.
     */
    public void setBannerClick(String adjumpType, String adId) {
        type = "banner_click";
        setAdvertisementParams(adjumpType, adId);
        sendReport(true);

    }
}
