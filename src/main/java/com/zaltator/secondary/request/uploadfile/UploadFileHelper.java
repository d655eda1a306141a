/*
 * Uploads one local file in two stages: it first asks the server for an upload config matching the
 * file kind, then posts the file as a multipart form to the host named in that config. Public
 * entry methods set file_type and fileSuffixStr, then call uploadFile, which stores the listener
 * and starts getConfig. The success callback of getConfig calls uploadFileToAliYunReq, and the
 * outcome reaches UploadFileListener. The listener, the config, the stage fields and one shared
 * error_count live on the instance, so each new call overwrites the state left by the previous
 * one. When a PointRequestBean is given, its stream id can end the upload early, and its time info
 * records when each stage starts and ends.
 */
package com.zaltator.secondary.request.uploadfile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zaltator.secondary.logic.AudioStreamPointManager;
import com.zaltator.secondary.request.baserequest.OkHttpClientHelper;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.point.pointbase.ConfigOfUploadFileBean;
import com.zaltator.secondary.request.point.pointbase.MultipartBody;
import com.zaltator.secondary.request.point.pointbase.PointRequestBean;
import com.zaltator.secondary.request.point.pointbase.SystemOssConfigRequest;
import com.zaltator.secondary.request.point.pointbase.UploadFileRes;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.JsonUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadFileHelper {
    private static final String LOG_TAG = UploadFileHelper.class.getSimpleName();
    private ConfigOfUploadFileBean configOfUploadFileBean;
    private String filePath;
    private UploadFileListener uploadFileListener;

    private static final int FILE_TYPE_WAV = 0;
    private static final int FILE_TYPE_XML = 1;
    private static final int FILE_TYPE_PNG = 2;
    private static final int FILE_TYPE_LOG = 3;
    private static final int FILE_TYPE_AVATAR = 4;
    /**
     * Chosen by the entry method; getConfig uses it to pick the config directory and the XML key,
     * and the path-based uploadFile overrides it to FILE_TYPE_WAV for .ogg or .wav paths.
     */
    private int file_type = FILE_TYPE_WAV;
    /**
     * Passed to the config when it builds the name and key, and appended again to each result in
     * the form; for logs it holds the whole fileName plus .zip rather than only an extension.
     */
    private String fileSuffixStr = ".wav";
    /**
     * One retry counter shared by the config stage and the upload stage; it is reset to 0 after a
     * reported failure and after each stage succeeds.
     */
    private int error_count = 0;
    /**
     * Collects the HTTP status of every upload response, each followed by a semicolon, across
     * retries; for example one failed and one successful attempt give 500;200;. Nothing in this
     * class resets it.
     */
    private String resCode = "";

    /**
     * Bound to the main looper, so delayed config retries run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 上传xml文件
     *
     * @param context              上下文
     * @param filePath             文件路径
     * @param uploadFileListener   回调接口
     */
    public void uploadXmlFile(final Context context, String filePath, UploadFileListener uploadFileListener) {
        this.file_type = FILE_TYPE_XML;
        this.fileSuffixStr = ".xml";
        uploadFile(context, filePath, uploadFileListener);
    }

    /**
     * Takes the path from the bean and keeps the bean, so both stages can check its stream state
     * and stamp its times.
     */
    public void uploadXmlFile(final Context context, final PointRequestBean pointRequestBean, UploadFileListener uploadFileListener) {
        this.file_type = FILE_TYPE_XML;
        this.fileSuffixStr = ".xml";
        this.filePath = pointRequestBean.getUploadFilePath();
        uploadFile(context, pointRequestBean, uploadFileListener);
    }

    /**
     * 上传png文件
     *
     * @param context              上下文
     * @param filePath             文件路径
     * @param uploadFileListener   回调接口
     */
    public void uploadPhotoFile(final Context context, String filePath, UploadFileListener uploadFileListener) {
        this.file_type = FILE_TYPE_PNG;
        this.fileSuffixStr = ".png";
        AudioStreamPointManager.setNotDone();
        uploadFile(context, filePath, uploadFileListener);
    }

    /**
     * 上传用户头像图片
     *
     * @param context              上下文
     * @param filePath             文件路径
     * @param uploadFileListener   回调接口
     */
    public void uploadUserAvatarFile(final Context context, String filePath, UploadFileListener uploadFileListener) {
        this.file_type = FILE_TYPE_AVATAR;
        this.fileSuffixStr = ".png";
        AudioStreamPointManager.setNotDone();
        uploadFile(context, filePath, uploadFileListener);
    }

    /**
     * 上传存在本地的log日志
     * @param fileName
     * @param context
     * @param filePath
     * @param uploadFileListener
     */
    public void uploadLogFile(final Context context, String filePath, String fileName, UploadFileListener uploadFileListener) {
        this.file_type = FILE_TYPE_LOG;
        // For a fileName of log1, fileSuffixStr becomes log1.zip, and the form then ends both name
        // and key with log1.zip.
        this.fileSuffixStr = fileName+ ".zip";
        AudioStreamPointManager.setNotDone();
        uploadFile(context, filePath, uploadFileListener);
    }

    /**
     * Reads the audio path from the bean; a path that ends in neither .ogg nor .wav keeps whatever
     * suffix the instance already holds, which is .wav at first.
     */
    public void uploadWavFile(final Context context, final PointRequestBean pointRequestBean, UploadFileListener uploadFileListener) {
        this.file_type = FILE_TYPE_WAV;
        this.filePath = pointRequestBean.getWovpath();  /*wav和ogg文件在参数中*/
        if(this.filePath.endsWith(".ogg")){
            this.fileSuffixStr = ".ogg";
        }else if (this.filePath.endsWith(".wav")){
            this.fileSuffixStr = ".wav";
        }
        uploadFile(context, pointRequestBean, uploadFileListener);
    }

    /**
     * Bean-based path: filePath must already be set by the caller, because only the listener is
     * stored here before the config stage starts.
     */
    private void uploadFile(final Context context, final PointRequestBean pointRequestBean, UploadFileListener uploadFileListener) {
        FileLogUtils.i(LOG_TAG, "uploadFile : start upload file1");
        this.uploadFileListener = uploadFileListener;
        if(pointRequestBean!=null) {
            // Stamps the start of the config stage; setUploadFileConfigTime1 closes it once the
            // config arrives.
            pointRequestBean.getPointTimeInfo().setUploadFileConfigTime0();
        }

        getConfig(context, pointRequestBean);
    }

    /**
     * Path-based entry, also reached from the other public methods after they set the type. It
     * passes no bean, so the stream shortcut and all time stamping are skipped.
     */
    public void uploadFile(final Context context, String filePath, UploadFileListener uploadFileListener) {
        FileLogUtils.i(LOG_TAG, "uploadFile : start upload file2");
        this.uploadFileListener = uploadFileListener;
        this.filePath = filePath;
        // An audio extension overrides the type the caller chose: uploadXmlFile with a.ogg ends up
        // with FILE_TYPE_WAV and suffix .ogg, so the config is requested for the wav directory.
        if(this.filePath.endsWith(".ogg")){
            this.fileSuffixStr = ".ogg";
            this.file_type = FILE_TYPE_WAV;
        }else if (this.filePath.endsWith(".wav")){
            this.fileSuffixStr = ".wav";
            this.file_type = FILE_TYPE_WAV;
        }
        getConfig(context, null);
    }

    /**
     * 1、先从服务器获取上传配置，成功后再上传文件到阿里云
     */
    private void getConfig(final Context context, final PointRequestBean pointRequestBean) {
        FileLogUtils.i(LOG_TAG, "getConfig : start upload file");

        // Shortcut taken when the bean's stream is marked done but not finished and a listener
        // exists. The stream is marked finished and an empty UploadFileRes is reported without any
        // request, so a later pass through this check for the same stream does not take the
        // shortcut again.
        if(pointRequestBean != null &&  AudioStreamPointManager.isDone(pointRequestBean.getPointTimeInfo().getStreamId()) && uploadFileListener!=null && !AudioStreamPointManager.isFinish(pointRequestBean.getPointTimeInfo().getStreamId())){
            FileLogUtils.i(LOG_TAG, "getConfig : AudioStreamPointManager.isDone");
            //已经拿到结果了
            AudioStreamPointManager.setFinish(pointRequestBean.getPointTimeInfo().getStreamId());
            uploadFileListener.onResponse(new UploadFileRes());
        }else {
            SystemOssConfigRequest systemOssConfigRequest = new SystemOssConfigRequest(context);
            // Selects the server-side directory: XML, log and avatar each have their own, and
            // every other type, PNG included, falls through to the wav directory.
            if (file_type == FILE_TYPE_XML) {

                systemOssConfigRequest.setXmlDir();
            } else if(file_type == FILE_TYPE_LOG){

                systemOssConfigRequest.setLogDir();
            } else if(file_type == FILE_TYPE_AVATAR){

                systemOssConfigRequest.setUserAvatarDir();
            } else {

                systemOssConfigRequest.setWavDir();
            }
            systemOssConfigRequest.setUiDataListener(new UIDataListener<ConfigOfUploadFileBean>() {
                @Override
                public void onSuccess(ConfigOfUploadFileBean uploadFileBeanBaseBean) {

                    try {
                        // Stored on the instance because uploadFileToAliYunReq and its retries
                        // read the config from this field, not from a parameter.
                        configOfUploadFileBean = uploadFileBeanBaseBean;

                        if (file_type == FILE_TYPE_XML) {
                            // XML uploads are the only ones that adjust the config's key before
                            // the upload.
                            configOfUploadFileBean.setXmlFileKey();
                        } else if(file_type == FILE_TYPE_LOG){
                        }

                        // The file path is copied into the config before the upload builds its
                        // form.
                        UploadFileHelper.this.configOfUploadFileBean.setFilePath(filePath);
                        FileLogUtils.i(LOG_TAG, "getConfig.onSuccess : "+(uploadFileBeanBaseBean == null ? "data==null" : uploadFileBeanBaseBean.toString()));

                        if(pointRequestBean!=null){
                            pointRequestBean.getPointTimeInfo().setUploadFileConfigTime1();
                            pointRequestBean.getPointTimeInfo().setUploadFileToAliyunTime0();
                        }
                        // The upload is enqueued asynchronously, so the counter reset below
                        // normally runs before its callbacks, and the upload stage starts counting
                        // from zero.
                        uploadFileToAliYunReq(pointRequestBean);
                        UploadFileHelper.this.error_count = 0;
                    }catch (Exception e){
                        e.printStackTrace();
                        FileLogUtils.i(LOG_TAG, "getConfig.onSuccess.Exception : "+e.getMessage());
                        // Any exception here, including one thrown while building the upload form,
                        // retries the whole config stage after 3 seconds. The sixth in a row
                        // (count above 5) reports failure with the config's text.
                        UploadFileHelper.this.error_count++;
                        if(UploadFileHelper.this.error_count > 5){
                            UploadFileHelper.this.error_count = 0;
                            UploadFileHelper.this.uploadFileListener.onFailure("getConfig.body="+String.valueOf(configOfUploadFileBean));
                        }else{
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    FileLogUtils.i(LOG_TAG, "getConfig.onSuccess.Exception : retry");
                                    getConfig(context, pointRequestBean);
                                }
                            }, 3000);
                        }
                    }
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    FileLogUtils.i(LOG_TAG, "getConfig.onError : "+errorCode+", "+errorMessage);
                    // Failed config requests are retried after 3 seconds on the main thread.
                    // Counts 1 and 2 retry; the third error (count 3, above 2) resets the counter
                    // and reports failure.
                    UploadFileHelper.this.error_count++;
                    if(UploadFileHelper.this.error_count > 2){
                        UploadFileHelper.this.error_count = 0;
                        FileLogUtils.i(LOG_TAG, "getConfig.onError : failure");
                        UploadFileHelper.this.uploadFileListener.onFailure("getConfig.error: errorCode="+errorCode+", errorMessage="+errorMessage);
                    }else{
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FileLogUtils.i(LOG_TAG, "getConfig.onError : retry "+UploadFileHelper.this.error_count);
                                getConfig(context, pointRequestBean);
                            }
                        }, 3000);
                    }
                }
            });
            systemOssConfigRequest.sendPostRequest();
        }
    }


    /**
     * 2、上传文件到阿里云接口
     */
    private void uploadFileToAliYunReq(final PointRequestBean pointRequestBean) {
        // Same shortcut as in getConfig, checked again because the config request runs in between
        // the two checks.
        if(pointRequestBean != null && AudioStreamPointManager.isDone(pointRequestBean.getPointTimeInfo().getStreamId()) && uploadFileListener!=null && !AudioStreamPointManager.isFinish(pointRequestBean.getPointTimeInfo().getStreamId())){
            //已经拿到结果了
            FileLogUtils.i(LOG_TAG, "uploadFileToAliYunReq : AudioStreamPointManager.isDone");
            AudioStreamPointManager.setFinish(pointRequestBean.getPointTimeInfo().getStreamId());
            uploadFileListener.onResponse(new UploadFileRes());
        }else {
            // The form carries the signed fields from the config, and the name and key each end
            // with fileSuffixStr. success_action_status asks the host to answer a good upload with
            // 200.
            RequestBody multipartBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("name", configOfUploadFileBean.getNewFileName(fileSuffixStr)+fileSuffixStr)
                    .addFormDataPart("key", configOfUploadFileBean.getKey(fileSuffixStr)+fileSuffixStr)
                    .addFormDataPart("OSSAccessKeyId", configOfUploadFileBean.accessid)
                    .addFormDataPart("policy", configOfUploadFileBean.policy)
                    .addFormDataPart("signature", configOfUploadFileBean.signature)
                    .addFormDataPart("callback", configOfUploadFileBean.callback)
                    .addFormDataPart("success_action_status", "200")
                    .addFormDataPart("file", FileUtils.getFileName(filePath), RequestBody.create(MediaType.parse("text/x-markdown; charset=utf-8"), new File(filePath)))
                    .build();
            Request request1 = new Request.Builder().url(configOfUploadFileBean.host).post(multipartBody).build();


            FileLogUtils.i(LOG_TAG, "uploadFileToAliYunReq : start");

            // Runs on the shared OkHttp client, whose callbacks arrive on a background thread
            // rather than through mHandler.
            Call call = OkHttpClientHelper.getOkHttpClient().newCall(request1);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    FileLogUtils.i(LOG_TAG, "uploadFileToAliYunReq.onFailure : "+e.getClass().getSimpleName()+", "+e.getMessage());
                    // Network failures go through the shared retry path below.
                    todoUploadToALiyunError("onFailure.IOException:"+e.getMessage(), pointRequestBean);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    resCode = resCode + response.code()+";";

                    try {
                        String responseString = response.body().string();
                        FileLogUtils.i(LOG_TAG, "uploadFileToAliYunReq.onResponse : body = " + responseString);
                        UploadFileRes baseBean = JsonUtils.fromJson(responseString, UploadFileRes.class);
                        // Only a parsed body whose status equals ok counts as success. Any other
                        // body reports onFailure with an empty message and is not retried.
                        if (baseBean != null && baseBean.getStatus() != null && baseBean.getStatus().equals("ok")) {
                            if(pointRequestBean!=null){
                                pointRequestBean.getPointTimeInfo().setUploadFileToAliyunTime1();
                            }
                            uploadFileListener.onResponse(baseBean);
                            UploadFileHelper.this.error_count = 0;
                            FileLogUtils.i(LOG_TAG, "uploadFileToAliYunReq.onResponse: : "+(baseBean == null ? responseString : baseBean.toString()));
                        } else {
                            uploadFileListener.onFailure("");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        FileLogUtils.i(LOG_TAG, "uploadFileToAliYunReq.onResponse.IOException : "+e.getMessage());
                        todoUploadToALiyunError("onResponse.IOException:"+e.getMessage(), pointRequestBean);
                    }catch (Exception e){
                        e.printStackTrace();
                        FileLogUtils.i(LOG_TAG, "uploadFileToAliYunReq.onResponse.Exception:"+e.getMessage());
                        todoUploadToALiyunError("onResponse.Exception:"+e.getMessage(), pointRequestBean);
                    }

                }
            });
        }
    }

    /**
     * Retries the upload stage with the same config. Each call raises error_count; until it
     * exceeds 5, the calling thread is blocked for 5 seconds before the request is resent.
     * Starting from a fresh counter, five retries run and the sixth error reports failure.
     */
    private void todoUploadToALiyunError(String errorMessage, final PointRequestBean pointRequestBean){
        FileLogUtils.i(LOG_TAG, "todoUploadToALiyunError : "+errorMessage);
        UploadFileHelper.this.error_count++;
        if (error_count > 5) {
            error_count = 0;
            uploadFileListener.onFailure(errorMessage);
        } else {
            SystemClock.sleep(5000);
            FileLogUtils.i(LOG_TAG, "todoUploadToALiyunError : retry "+error_count);
            uploadFileToAliYunReq(pointRequestBean);
        }
    }

    /**
     * Receives the final outcome: onResponse gets the parsed reply or an empty UploadFileRes from
     * the stream shortcut, and onFailure gets a message that may be empty.
     */
    public interface UploadFileListener {

        void onResponse(UploadFileRes response);

        void onFailure(String errorMsg);
    }
}
