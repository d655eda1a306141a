/*
 * Scores a recorded audio file through a chain of asynchronous steps. It checks the file and the
 * network, uploads the audio unless the bean already holds an upload id, and posts a mark request
 * to obtain a seq id. It then polls the score by that id and, for some results, downloads the
 * detail XML and uploads it again. Before most steps it asks AudioStreamPointManager whether
 * streaming scoring for the same stream id is done, and if so it reports that stream's result
 * instead. The steps share the bean, the result under construction, the report request and retry
 * counters through fields, and they end in success or error on the PointListener.
 */
package com.zaltator.secondary.request.point;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaltator.secondary.logic.AudioStreamPointManager;
import com.zaltator.secondary.request.baserequest.OkHttpClientHelper;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.downloadfile.DownloadFileHelper;
import com.zaltator.secondary.request.point.pointbase.AudioMarkRequest;
import com.zaltator.secondary.request.point.pointbase.AudioMarkRes;
import com.zaltator.secondary.request.point.pointbase.PointRequestBean;
import com.zaltator.secondary.request.point.pointbase.PointRes;
import com.zaltator.secondary.request.point.pointbase.PointResData;
import com.zaltator.secondary.request.point.pointbase.UploadFileRes;
import com.zaltator.secondary.request.report.DataMarkReportRequest;
import com.zaltator.secondary.request.uploadfile.UploadFileHelper;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class PointHelper {

    /**
     * log标识
     */
    private static final String LOG_TAG = PointHelper.class.getSimpleName();

    /**
     * Passed to the upload helpers and to AudioMarkRequest; not used directly otherwise.
     */
    private Context context;

    /**
     * Assigned in getPoint only after the file and network checks pass. An earlier failure
     * therefore makes error() read the previous call's bean, which may still be null.
     */
    private PointRequestBean pointRequestBean;

    /**
     * Neither constant is compared against directly except PRACTICE_TYPE in pointReq, where it
     * allows an XML download even when expand is not 1.
     */
    public static final int MOCK_TYPE = 0;

    public static final int PRACTICE_TYPE = 1;

    /**
     * Holds PRACTICE_TYPE until getPoint copies the bean's practice type here; it is also sent
     * with every mark request.
     */
    private int practiceType = PRACTICE_TYPE;

    private PointListener pointListener;

    /**
     * Result under construction. The upload success path or the existing-id path creates it,
     * pointReq fills in the score and XML, and the XML steps add the local path and detail id. The
     * download callbacks act only while it is non-null.
     */
    private PointResData pointResData;

    /**
     * Counts "-1" poll codes. Each count up to 2 restarts the mark request, and the third reaches
     * 3, which is greater than 2, so the count resets and the run fails with a timeout. That gives
     * two re-marks before giving up.
     */
    private int pointResCodeF1Count = 0;
    /**
     * Only incremented and logged; the "-2" branch polls again whatever its value.
     */
    private int pointResCodeF2Count = 0;
    /**
     * Mark attempt number. The first call stores 0, and each error increments it and retries while
     * it stays at or below 5. Attempts 0 through 5, six in all, can run before the error at count
     * 6 ends the run.
     */
    private int audioMarkRequestCount = 0;

    /**
     * Bound to the main looper, so delayed errors and mark retries run on the main thread, whereas
     * OkHttp enqueue callbacks arrive on OkHttp's own threads.
     */
    private Handler mHandler;

    private void setPracticeType(int practiceType) {
        this.practiceType = practiceType;
    }

    /**
     * One report per getPoint call once the file exists. It collects statuses, attempt counts,
     * times and the upload id, and it is attached to every result passed to the listener. In this
     * class sendPostRequest is called only on pointReq's timeout and failure paths.
     */
    private DataMarkReportRequest dataMarkReportRequest;

    /**
     * The handler uses the main looper explicitly, so the helper can be built on any thread.
     */
    public PointHelper(Context context) {
        this.context = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setPointListener(PointListener listener) {
        this.pointListener = listener;
    }

    /**
     * Does nothing without a listener. Otherwise it attaches the current report to the existing
     * result, or builds a minimal one carrying the bean's wovpath, so onError never receives a
     * null result from here.
     */
    private void error(String msg) {
        if (pointListener == null) {
            return;
        }
        if (pointResData != null) {
            pointResData.setDataMarkReportRequest(dataMarkReportRequest);
        } else {
            pointResData = new PointResData();
            pointResData.setDataMarkReportRequest(dataMarkReportRequest);
            if (pointRequestBean != null) {
                pointResData.setWovpath(pointRequestBean.getWovpath());
            }
        }
        pointListener.onError(msg, pointResData);
    }

    /**
     * Sets the report's result status from the score string before handing the result to the
     * listener. The score must be non-null and, unless it holds the special substring, parseable
     * as a float. dataMarkReportRequest must already exist, so getPoint must have passed its file
     * check.
     */
    private void success(PointResData pointResData) {
        if (pointListener == null) {
            return;
        }
        // A score containing this substring skips parsing, and the score is not copied to the
        // report.
        if (pointResData.getScore().contains("0.0099999")) {
            dataMarkReportRequest.setResult_status_0d999_score();
        } else {
            float score = Float.parseFloat(pointResData.getScore());
            dataMarkReportRequest.setScore(pointResData.getScore());
            // Adding 0.005 rounds to two decimals before the compare: "0.003" gives 0.008 < 0.01,
            // which is a zero-score status, while "0.5" gives the normal status.
            if (score + 0.005f < 0.01f) {
                dataMarkReportRequest.setResult_status_0_score();
            } else {
                dataMarkReportRequest.setResult_status();
            }
        }
        pointResData.setDataMarkReportRequest(dataMarkReportRequest);
        pointListener.onSuccess(pointResData);
    }

    /**
     * 评分结果回调接口
     */
    public interface PointListener {

        void onSuccess(PointResData pointResData);

        /**
         * The second argument is the result built so far, carrying the report request, despite its
         * parameter name.
         */
        void onError(String errorMsg, PointResData dataMarkReportRequest);

    }

    /**
     * Separate from the getPoint chain: it marks the upload step on the bean's time info and
     * uploads the WAV, reporting only to the given listener and touching no fields.
     */
    public void uploadFile(PointRequestBean param, UploadFileHelper.UploadFileListener l) {
        UploadFileHelper uploadFileHelper = new UploadFileHelper();
        param.getPointTimeInfo().setCurrent_step_upload_wav_file();
        uploadFileHelper.uploadWavFile(context, param, l);
    }

    /**
     * Entry point for a scoring run. The "10008" branch of audioMarkReq re-enters it with the same
     * bean after clearing the upload id.
     */
    public void getPoint(PointRequestBean param) {
        //如果参数为空，直接报错
        if (param == null) {
            // Posted with a 3 s delay on the main thread, so even a null argument is reported
            // asynchronously and never from inside this call.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FileLogUtils.i(LOG_TAG, "getPoint : error param == null");
                    error("评分失败");
                }
            }, 3000);
            return;
        }
        FileLogUtils.i(LOG_TAG, "getPoint : " + param.toString());
        File file = new File(param.getWovpath());
        if (!file.exists()) {
            // A missing file is reported after a 10 ms post rather than at once, keeping the error
            // asynchronous like the other paths.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FileLogUtils.i(LOG_TAG, "getPoint :  error wov file donot exists , " + param.getWovpath());
                    error("评分失败，录音文件不存在" + param.getWovpath());
                }
            }, 10);
            return;
        } else {
            param.setWovpath(param.getWovpath(), false);
            param.startPoint();
            // The report is created only past the file check, so the missing-file path hands
            // error() whatever report the previous run left.
            dataMarkReportRequest = new DataMarkReportRequest();
            dataMarkReportRequest.init();
            dataMarkReportRequest.setResArea(param.getResource_id(), param.getEngineArea());
            dataMarkReportRequest.setStart_use_time(param.getStart_use_time());
            dataMarkReportRequest.setRecord_status_success();
            dataMarkReportRequest.setMark_type(param.getType());
        }
        // The check runs after the new report exists, so the network error carries this run's
        // report; the toast is shown immediately and the error follows 3 s later.
        if (!NetworkUtils.isNetworkConnected()) {
            UIUtils.showShortToast("网络异常，不能评分");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FileLogUtils.i(LOG_TAG, "getPoint : error network donot connected");
                    error("网络异常");
                }
            }, 3000);
            return;
        }
        pointRequestBean = param;
        setPracticeType(pointRequestBean.getPracticeType());

        // If streaming scoring already finished this stream, the run ends here. setFinish is
        // called before success, so of several steps seeing the same done stream only the first
        // one that sees isFinish false reports; a missing listener returns silently.
        if (AudioStreamPointManager.isDone(pointRequestBean.getPointTimeInfo().getStreamId())) {
            //流失评分已经访问，直接停止
            FileLogUtils.i(LOG_TAG, "getPoint : AudioStreamPointManager.isDone0");

            if (pointListener == null) {
                return;
            }
            if (AudioStreamPointManager.isFinish(pointRequestBean.getPointTimeInfo().getStreamId())) {
                return;
            }

            AudioStreamPointManager.setFinish(pointRequestBean.getPointTimeInfo().getStreamId());
            //设置已经完成的标识符
            FileLogUtils.i(LOG_TAG, "getPoint : AudioStreamPointManager.isDone1");

            success(AudioStreamPointManager.getPointResData(pointRequestBean));
            return;
        }

        // An empty upload id means the audio must be uploaded first. The extension picks which
        // temporary status the report records, ".ogg" or otherwise.
        if (StringUtils.strEmpty(pointRequestBean.getUpload_file_id())) {
            UploadFileHelper uploadFileHelper = new UploadFileHelper();
            if (pointRequestBean.getWovpath().endsWith(".ogg")) {
                dataMarkReportRequest.setTempResult_status_ok_2_ogg();
            } else {
                dataMarkReportRequest.setTempResult_status_ok_3_ogg_local_error();
            }
            uploadFileHelper.uploadFile(context,
                    pointRequestBean.getWovpath(),
                    new UploadFileHelper.UploadFileListener() {
                        @Override
                        public void onFailure(String errorCode) {
                            FileLogUtils.i(LOG_TAG, "getPoint.uploadFile.onFailure : " + pointRequestBean.toString());
                            error("UploadFileHttp.UploadFileRequest error " + errorCode);
                        }

                        @Override
                        public void onResponse(UploadFileRes data) {
                            FileLogUtils.i(LOG_TAG, "getPoint.uploadFile.onResponse : " + data.toString());
                            // Keeping the id on the bean lets a later getPoint on the same bean
                            // skip the upload and go straight to the mark request.
                            pointRequestBean.setUpload_file_id(data.getUpload_file_id());
                            pointResData = new PointResData();
                            pointRequestBean.getPointTimeInfo().setAndiomarkreq_time0();
                            audioMarkReq(data.getUpload_file_id());
                            pointResData.setWovpath(pointRequestBean.getWovpath());
                            pointResData.setUpload_file_id(data.getUpload_file_id());
                            dataMarkReportRequest.setUpload_status_success(data.getUpload_file_id());
                            pointResData.setDataMarkReportRequest(dataMarkReportRequest);
                        }
                    });
            return;
        } else {
            // Reached on retries where the bean already carries an upload id; it performs the same
            // setup as the upload success callback without uploading.
            FileLogUtils.i(LOG_TAG, "getPoint : retry audioMarkReq, upload_file_id exists: " + pointRequestBean.getUpload_file_id());

            audioMarkReq(pointRequestBean.getUpload_file_id());
            pointResData = new PointResData();
            pointRequestBean.getPointTimeInfo().setAndiomarkreq_time0();
            pointResData.setWovpath(pointRequestBean.getWovpath());
            pointResData.setUpload_file_id(pointRequestBean.getUpload_file_id());
            dataMarkReportRequest.setUpload_status_success(pointRequestBean.getUpload_file_id());
            pointResData.setDataMarkReportRequest(dataMarkReportRequest);
        }
    }

    /**
     * The one-argument form restarts the attempt count at 0, including when pointReq's "-1" branch
     * calls it.
     */
    private void audioMarkReq(String uploadFileId) {
        audioMarkReq(uploadFileId, 0);
    }

    private void audioMarkReq(final String uploadFileId, final int reqCount) {
        FileLogUtils.i(LOG_TAG, "audioMarkReq : " + reqCount);
        if (AudioStreamPointManager.isDone(pointRequestBean.getPointTimeInfo().getStreamId())) {
            //流失评分已经访问，直接停止
            if (pointListener == null) {
                return;
            }
            if (AudioStreamPointManager.isFinish(pointRequestBean.getPointTimeInfo().getStreamId())) {
                return;
            }
            AudioStreamPointManager.setFinish(pointRequestBean.getPointTimeInfo().getStreamId());
            FileLogUtils.i(LOG_TAG, "audioMarkReq : AudioStreamPointManager.isDone");

            success(AudioStreamPointManager.getPointResData(pointRequestBean));
            return;
        } else {
            // Stored so the error handler increments from this attempt's number rather than from a
            // stale value.
            audioMarkRequestCount = reqCount;
            // Every attempt, retries included, is counted on the report.
            dataMarkReportRequest.setMark_count_add_1();
            AudioMarkRequest req = new AudioMarkRequest(context);
            req.setAudioMarkRequestBean(pointRequestBean);
            req.setUploadFileId(uploadFileId);
            req.setPractice(practiceType);
            req.setUiDataListener(new UIDataListener<AudioMarkRes>() {

                @Override
                public void onSuccess(AudioMarkRes data) {
                    FileLogUtils.i(LOG_TAG, "audioMarkReq.onSuccess : res data = " + data.toString());
                    pointRequestBean.getPointTimeInfo().setAndiomarkreq_time1();
                    pointRequestBean.getPointTimeInfo().setGetpoint_time0();
                    // The seq id from the mark response is what pointReq polls by.
                    pointReq(data.getSeq_id());
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    FileLogUtils.i(LOG_TAG, "audioMarkReq.onError : " + errorCode, ", " + errorMessage);
                    if ("10008".equals(errorCode)) {
                        //ogg音频解析错误
                        pointRequestBean.setUseWovpath();
                        pointRequestBean.setUpload_file_id("");
                        dataMarkReportRequest.setTempResult_status_ok_4_ogg_server_error();
                        FileLogUtils.i(LOG_TAG, "audioMarkReq.onError : 10008");
                        getPoint(pointRequestBean);
                    } else {
                        // Example: an error on attempt 5 makes the count 6, which exceeds 5, so
                        // the count resets to 0 and the run fails; an error on attempt 2 makes it
                        // 3 and schedules attempt 3.
                        audioMarkRequestCount++;
                        if (audioMarkRequestCount > 5) {
                            audioMarkRequestCount = 0;
                            FileLogUtils.i(LOG_TAG, "audioMarkReq.onError : audioMarkReq failure ");
                            error("UploadFileHttp.audioMarkReq" + " errorCode = "
                                    + errorCode + ", errorMessage" + errorMessage);
                        } else {
                            // Retries wait 5 s on the main thread and pass the incremented count,
                            // which becomes that attempt's reqCount.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    FileLogUtils.i(LOG_TAG, "audioMarkReq.onError : retry " + audioMarkRequestCount);
                                    audioMarkReq(uploadFileId, audioMarkRequestCount);
                                }
                            }, 5000);
                        }
                    }
                }
            });
            req.sendPostRequest();
        }
    }

    /**
     * Polls the score with a GET to POINT_REQ_ID_URL plus the seq id. Code "0" yields a score,
     * "-1" re-marks up to twice, "-2" polls again at once, and any other code fails the run as a
     * timeout.
     */
    private void pointReq(final String seqid) {
        FileLogUtils.i(LOG_TAG, "pointReq : seqid = " + seqid);

        if (AudioStreamPointManager.isDone(pointRequestBean.getPointTimeInfo().getStreamId())) {
            //流失评分已经访问，直接停止
            if (pointListener == null) {
                return;
            }
            if (AudioStreamPointManager.isFinish(pointRequestBean.getPointTimeInfo().getStreamId())) {
                return;
            }
            AudioStreamPointManager.setFinish(pointRequestBean.getPointTimeInfo().getStreamId());
            FileLogUtils.i(LOG_TAG, "pointReq : AudioStreamPointManager.isDone");

            success(AudioStreamPointManager.getPointResData(pointRequestBean));
            return;
        } else {
            dataMarkReportRequest.setPoint_count_add_1();
            Request request = new Request.Builder().url(SystemConstant.POINT_REQ_ID_URL + seqid).get().build();
            Call call = OkHttpClientHelper.getOkHttpClient().newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    FileLogUtils.i(LOG_TAG, "pointReq.onFailure : seqid = " + seqid + ", " + e.getClass().getSimpleName() + ", " + e.getMessage());

                    error("UploadFileHttp.pointReq error");
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // Error status and end time are set before parsing, so every branch that
                        // does not reach success keeps the error status; success overwrites it.
                        dataMarkReportRequest.setResult_status_error();
                        dataMarkReportRequest.setEnd_use_time();
                        // Reading the body can throw IOException, which the first catch handles.
                        String res = response.body().string();
                        FileLogUtils.i(LOG_TAG, "pointReq.onResponse : res = " + res);
                        Gson gson = new Gson();
                        PointRes pointRes = gson.fromJson(res, PointRes.class);
                        // The data field is itself JSON and is parsed a second time into
                        // PointResData; only the score, and for the first branch the XML URL and
                        // expand, are copied into pointResData.
                        if ("0".equals(pointRes.getCode())) {
                            pointRequestBean.getPointTimeInfo().setGetpoint_time1();
                            PointResData resData = gson.fromJson(pointRes.getData(),
                                    PointResData.class);
                            pointResData.setScore(resData.getScore());
                            // Expand equal to 1 with an XML URL stores the URL and downloads it. A
                            // practice run with an XML URL downloads without storing it first.
                            // Anything else finishes immediately with the score alone.
                            if (!StringUtils.strEmpty(resData.getXml())
                                    && resData.getExpand() != null
                                    && 1 == resData.getExpand().intValue()) {
                                pointResData.setXml(resData.getXml());
                                pointRequestBean.getPointTimeInfo().setDownload_xmlfile_time0();
                                downloadXmlFile(resData.getXml(), pointRequestBean.getPointResXmlDir());
                                pointResData.setExpand(resData.getExpand());
                            } else if (practiceType == PRACTICE_TYPE
                                    && !StringUtils.strEmpty(resData.getXml())) {
                                downloadXmlFile(resData.getXml(), pointRequestBean.getPointResXmlDir());
                            } else {
                                //拿到最终评分，此时需要立即停止流式评分
                                FileLogUtils.i(LOG_TAG, "pointReq.onResponse : file point ok, so stoping stream point");
                                AudioStreamPointManager.setStopStreamPointingByFileOk(pointRequestBean);
                                pointResData.setPointRequestBean(pointRequestBean);
                                pointResData.setDataMarkReportRequest(dataMarkReportRequest);

                                success(pointResData);
                            }
                        } else if ("-1".equals(pointRes.getCode())) {
                            FileLogUtils.i(LOG_TAG, "pointReq.onResponse : code = -1, count = " + pointResCodeF1Count);

                            // Example: the first "-1" makes the count 1 and the second makes it 2,
                            // and both re-mark; the third makes it 3, so the count resets and the
                            // run times out.
                            pointResCodeF1Count = pointResCodeF1Count + 1;
                            if (pointResCodeF1Count > 2) {
                                pointResCodeF1Count = 0;
                                error("评分超时");
                                dataMarkReportRequest.setResult_status_timeout();
                                dataMarkReportRequest.sendPostRequest();
                            } else {
                                // Goes through the one-argument audioMarkReq, so the mark retry
                                // count starts again at 0.
                                audioMarkReq(pointResData.getUpload_file_id());
                            }
                        } else if ("-2".equals(pointRes.getCode())) {
                            FileLogUtils.i(LOG_TAG, "pointReq.onResponse : code = -2, count = " + pointResCodeF2Count);
                            pointResCodeF2Count = pointResCodeF2Count + 1;
                            // Re-polls immediately with the same seq id; no delay is scheduled on
                            // this path.
                            pointReq(seqid);
                        } else {
                            FileLogUtils.i(LOG_TAG, "pointReq.onResponse : get score overtime");
                            dataMarkReportRequest.sendPostRequest();
                            error("评分超时");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        FileLogUtils.i(LOG_TAG, "pointReq.onResponse : ioerror, " + e.getMessage());
                        error("UploadFileHttp.pointReq io error");
                        dataMarkReportRequest.sendPostRequest();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        FileLogUtils.i(LOG_TAG, "pointReq.onResponse : JsonSyntaxException, " + e.getMessage());
                        error("UploadFileHttp.pointReq json error");
                        dataMarkReportRequest.sendPostRequest();
                    } catch (Exception e) {
                        e.printStackTrace();
                        FileLogUtils.i(LOG_TAG, "pointReq.onResponse : Exception, " + e.getMessage());
                        error("UploadFileHttp.pointReq error");
                        dataMarkReportRequest.sendPostRequest();
                    }
                }
            });
        }
    }

    /**
     * Downloads the result XML into the bean's XML directory, then uploads the local file; the
     * detail id returned by that upload goes into the result before success.
     */
    private void downloadXmlFile(final String url, final String destFileDir) {
        FileLogUtils.i(LOG_TAG, "downloadXmlFile : url = " + url + ", destFileDir = " + destFileDir);

        if (AudioStreamPointManager.isDone(pointRequestBean.getPointTimeInfo().getStreamId())) {
            //流失评分已经访问，直接停止
            if (pointListener == null) {
                return;
            }
            if (AudioStreamPointManager.isFinish(pointRequestBean.getPointTimeInfo().getStreamId())) {
                return;
            }
            AudioStreamPointManager.setFinish(pointRequestBean.getPointTimeInfo().getStreamId());

            FileLogUtils.i(LOG_TAG, "downloadXmlFile : AudioStreamPointManager.isDone");

            success(AudioStreamPointManager.getPointResData(pointRequestBean));
            return;
        } else {
            DownloadFileHelper.getInstance().downloadFileWithoutToast(
                    url, destFileDir, new DownloadFileHelper.DownloadFileListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFailure(String msg) {
                            FileLogUtils.i(LOG_TAG, "downloadXmlFile.onFailure : msg = " + msg);
                            // A failed download is reported only when a result exists; otherwise
                            // it is just logged.
                            if (pointResData != null) {
                                error(msg);
                            }
                        }

                        @Override
                        public void onProgress(long currentBytes, long totalBytes) {

                        }

                        @Override
                        public void onResponse(String fullPath) {
                            // The stream is checked again because it may have finished during the
                            // download.
                            if (AudioStreamPointManager.isDone(pointRequestBean.getPointTimeInfo().getStreamId())) {
                                //流失评分已经访问，直接停止
                                if (pointListener == null) {
                                    return;
                                }
                                if (AudioStreamPointManager.isFinish(pointRequestBean.getPointTimeInfo().getStreamId())) {
                                    return;
                                }
                                AudioStreamPointManager.setFinish(pointRequestBean.getPointTimeInfo().getStreamId());
                                FileLogUtils.i(LOG_TAG, "downloadXmlFile.onResponse : AudioStreamPointManager.isDone");

                                success(AudioStreamPointManager.getPointResData(pointRequestBean));
                                return;
                            } else {
                                pointRequestBean.getPointTimeInfo().setDownload_xmlfile_time1();
                                FileLogUtils.i(LOG_TAG, "downloadXmlFile.onResponse : filePath = " + fullPath);

                                if (pointResData != null) {
                                    // xml now holds the local path, and the remote URL moves to
                                    // xmlUrl.
                                    pointResData.setXml(fullPath);
                                    pointResData.setXmlUrl(url);
                                }
                                FileLogUtils.i(LOG_TAG, "downloadXmlFile.uploadXmlFile : start");
                                pointRequestBean.getPointTimeInfo().setCurrent_step_upload_xml_file();
                                // The upload helper takes the file path from the bean, so it must
                                // be set before uploadXmlFile.
                                pointRequestBean.setUploadFilePath(fullPath);
                                UploadFileHelper uploadFileHelper = new UploadFileHelper();
                                uploadFileHelper.uploadXmlFile(context, pointRequestBean,
                                        new UploadFileHelper.UploadFileListener() {
                                            @Override
                                            public void onFailure(String erorrCode) {
                                                FileLogUtils.i(LOG_TAG, "downloadXmlFile.uploadXmlFile.onFailure : erorrCode = " + erorrCode);

                                                error("UploadFileHttp.uploadXmlFile error ");
                                            }

                                            @Override
                                            public void onResponse(UploadFileRes data) {
                                                FileLogUtils.i(LOG_TAG, "downloadXmlFile.uploadXmlFile.onResponse : " + data.toString());
                                                // Success is reported only when a result exists; the
                                                // uploaded file's id becomes the result's detail
                                                // file id.
                                                if (pointResData != null) {
                                                    //拿到最终评分，此时需要立即停止流式评分
                                                    FileLogUtils.i(LOG_TAG, "pointReq.onResponse : file point ok, so stoping stream point");
                                                    AudioStreamPointManager.setStopStreamPointingByFileOk(pointRequestBean);
                                                    pointResData.setDetail_file_id(data.upload_file_id);
                                                    pointResData.setPointRequestBean(pointRequestBean);
                                                    success(pointResData);
                                                }
                                            }
                                        });
                            }
                        }
                    });
        }
    }
}
