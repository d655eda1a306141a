/*
 * Loads the forecast screen's data from the point service and hands it to one listener: the
 * caller's personal score trail and, unless the trail says otherwise, a rank list. getForecastData
 * is the only public entry. It posts the trail request first and posts one of two rank requests
 * only after that succeeds, so the two requests run one after the other, never in parallel. Each
 * request is a form POST carrying the logged-in user's token. Each runs asynchronously through the
 * shared OkHttp client and reports through a UIDataListener with either the parsed bean or an
 * error code.
 */
package com.zaltator.secondary.utils;

import com.zaltator.secondary.listener.OnLoadForecastListener;
import com.zaltator.secondary.model.bean.ForecastAccountTrailBean;
import com.zaltator.secondary.model.bean.ForecastDataBean;
import com.zaltator.secondary.model.bean.ForecastRankInfoBean;
import com.zaltator.secondary.request.baserequest.OkHttpClientHelper;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.ui.main.EtsApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 描述:提供获取预测数据，包括个人成绩信息，排行信息
 * 获取到数据后，组装，回调给页面UI使用
 */
public class ForecastUtils {

    /**
     * Tag for every FileLogUtils entry written by the request methods below.
     */
    private static final String LOG_TAG = "ForecastRequest";
    /**
     * Created lazily by getInstance, which checks for null again inside the lock so that two
     * threads racing on the first call don't both construct it.
     */
    private static ForecastUtils instance;

    public static ForecastUtils getInstance(){
        if(instance == null){
            synchronized (ForecastUtils.class){
                if(instance == null){
                    instance = new ForecastUtils();
                }
            }
        }
        return instance;
    }

    /**
     * All three endpoint URLs are built from SystemConstant.HOST_IP plus a fixed path each time a
     * request is made.
     */
    private String getHostIpUrl(){
        return SystemConstant.HOST_IP;
    }

    private String getForecastAccountTrailUrl(){
        return getHostIpUrl() + "/point-service/account/trail";
    }

    private String getForecastRankClassUrl(){
        return getHostIpUrl() + "/point-service/class/rank";
    }

    private String getForecastRankResUrl(){
        return getHostIpUrl() + "/point-service/resource/rank";
    }

    /**
     * 获取个人成绩历史数据
     * @param resourceId 资源ID
     * @param ecardId
     * @param uiDataListener
     */
    private void getForecastAccountTrail(final String resourceId, final String ecardId, final UIDataListener uiDataListener){


        // Each ID is prefixed with an empty string, so a null ID is sent as the text "null". The
        // token is read from EtsApplication.userLoginInfo, which must be non-null before any
        // forecast request is made.
        FormBody formBody = new FormBody.Builder()
                .add("id", "" + ecardId)
                .add("resource_id", "" + resourceId)
                .add("token", EtsApplication.userLoginInfo.getToken())
                .build();
        Request request = new Request.Builder()
                .url(getForecastAccountTrailUrl())
                .post(formBody)
                .build();

        Call call = OkHttpClientHelper.getOkHttpClient().newCall(request);
        // enqueue returns at once, and OkHttp runs the callback on its own worker thread, so every
        // listener below is called off the UI thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FileLogUtils.i(LOG_TAG, "getForecastAccountTrail : onFailure : ecardId = " + ecardId
                        + ",resource_id = " + resourceId
                        +"," + e.getClass().getSimpleName() + "," + e.getMessage());
                if (uiDataListener != null) {
                    // Transport failures such as no connection or a timeout map to code 170002,
                    // while empty or unparsable replies map to 170001 below.
                    uiDataListener.onError("170002", "\u8bbf\u95ee\u670d\u52a1\u5668\u53d1\u751f\u9519\u8bef");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The listener is called inside this try, so an exception thrown from its
                // onSuccess is caught here too and reported as a 170001 onError. In
                // getForecastData, that means a failure while handling the trail also ends up in
                // loadError.
                try {
                    FileLogUtils.i(LOG_TAG, "getForecastAccountTrail onResponse");
                    // The body is read whatever the HTTP status is, so an error page is parsed
                    // like a normal reply; string() consumes and closes the body.
                    String res = response.body().string();
                    FileLogUtils.i(LOG_TAG, "getForecastAccountTrail onResponse res==[" + res + "]");
                    // JsonUtils.fromJson returns null for an empty body or for JSON that Gson
                    // can't parse, and that null leads to the 170001 branch.
                    ForecastAccountTrailBean infoBean = JsonUtils.fromJson(res, ForecastAccountTrailBean.class);
                    if (uiDataListener != null) {
                        if (infoBean != null) {
                            uiDataListener.onSuccess(infoBean);
                        } else {
                            uiDataListener.onError("170001",
                                    "\u670d\u52a1\u5668\u8fd4\u56de\u9519\u8bef");
                        }
                    }

                } catch (Exception e) {
                    FileLogUtils.i(LOG_TAG, "getForecastAccountTrail Exception " + e.getMessage());
                    if (uiDataListener != null) {
                        uiDataListener.onError("170001",
                                "\u670d\u52a1\u5668\u8fd4\u56de\u9519\u8bef");
                    }
                }
            }
        });

    }

    /**
     * 获取排行数据：有班级ID时取班级排行，否则取资源排行
     * @param resourceId 资源ID
     * @param classId 班级ID
     * @param uiDataListener
     */
    private void getForecastRankData(final String resourceId, final String classId, final UIDataListener uiDataListener){
        FileLogUtils.i(LOG_TAG, "getForecastRankData resId = " + resourceId
                + ",classId = " + classId);
        // Example: classId "-1", or one that StringUtils.strEmpty reports empty, posts resourceId
        // to the resource-rank URL. classId "42" posts "42" to the class-rank URL, and resourceId
        // is not sent at all.
        if(StringUtils.strEmpty(classId)
                || StringUtils.equals2Str(classId, "-1")){
            getForecastRankResData(resourceId, uiDataListener);
        }else{
            getForecastRankClassData(classId, uiDataListener);
        }
    }

    /**
     * 用于获取班级排行数据
     * @param classId
     * @param uiDataListener
     */
    private void getForecastRankClassData(final String classId, final UIDataListener uiDataListener){

        // Asks for page index 1 with 5 entries. The full flag is sent only on the class ranking,
        // not on the resource ranking.
        FormBody formBody = new FormBody.Builder()
                .add("id", "" + classId)
                .add("index", "1")
                .add("size", "5")
                .add("full", "1")//获取全量数据
                .add("token", EtsApplication.userLoginInfo.getToken())
                .build();
        Request request = new Request.Builder()
                .url(getForecastRankClassUrl())
                .post(formBody)
                .build();

        Call call = OkHttpClientHelper.getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FileLogUtils.i(LOG_TAG, "getForecastRankClassData : onFailure : classId = " + classId
                        +"," + e.getClass().getSimpleName() + "," + e.getMessage());
                if (uiDataListener != null) {
                    uiDataListener.onError("170002", "\u8bbf\u95ee\u670d\u52a1\u5668\u53d1\u751f\u9519\u8bef");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    FileLogUtils.i(LOG_TAG, "getForecastRankClassData onResponse");
                    String res = response.body().string();
                    FileLogUtils.i(LOG_TAG, "getForecastRankClassData onResponse res==[" + res + "]");
                    // Same success and error mapping as the trail request, but parsed as
                    // ForecastRankInfoBean, the type both rank requests return.
                    ForecastRankInfoBean infoBean = JsonUtils.fromJson(res, ForecastRankInfoBean.class);
                    if (uiDataListener != null) {
                        if (infoBean != null) {
                            uiDataListener.onSuccess(infoBean);
                        } else {
                            uiDataListener.onError("170001",
                                    "\u670d\u52a1\u5668\u8fd4\u56de\u9519\u8bef");
                        }
                    }

                } catch (Exception e) {
                    FileLogUtils.i(LOG_TAG, "getForecastRankClassData Exception " + e.getMessage());
                    if (uiDataListener != null) {
                        uiDataListener.onError("170001",
                                "\u670d\u52a1\u5668\u8fd4\u56de\u9519\u8bef");
                    }
                }
            }
        });

    }

    /**
     * 用于获取资源排行数据
     * @param resourceId
     * @param uiDataListener
     */
    private void getForecastRankResData(final String resourceId, final UIDataListener uiDataListener){
        // Same page of 5 entries from index 1 as the class ranking, but keyed by the resource ID
        // and without the full flag.
        FormBody formBody = new FormBody.Builder()
                .add("id", "" + resourceId)
                .add("index", "1")
                .add("size", "5")
                .add("token", EtsApplication.userLoginInfo.getToken())
                .build();
        Request request = new Request.Builder()
                .url(getForecastRankResUrl())
                .post(formBody)
                .build();

        Call call = OkHttpClientHelper.getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FileLogUtils.i(LOG_TAG, "getForecastRankResData : onFailure : resId = " + resourceId
                        +"," + e.getClass().getSimpleName() + "," + e.getMessage());
                if (uiDataListener != null) {
                    uiDataListener.onError("170002", "\u8bbf\u95ee\u670d\u52a1\u5668\u53d1\u751f\u9519\u8bef");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    FileLogUtils.i(LOG_TAG, "getForecastRankResData onResponse");
                    String res = response.body().string();
                    FileLogUtils.i(LOG_TAG, "getForecastRankResData onResponse res==[" + res + "]");
                    ForecastRankInfoBean infoBean = JsonUtils.fromJson(res, ForecastRankInfoBean.class);
                    if (uiDataListener != null) {
                        if (infoBean != null) {
                            uiDataListener.onSuccess(infoBean);
                        } else {
                            uiDataListener.onError("170001",
                                    "\u670d\u52a1\u5668\u8fd4\u56de\u9519\u8bef");
                        }
                    }

                } catch (Exception e) {
                    FileLogUtils.i(LOG_TAG, "getForecastRankResData Exception " + e.getMessage());
                    if (uiDataListener != null) {
                        uiDataListener.onError("170001",
                                "\u670d\u52a1\u5668\u8fd4\u56de\u9519\u8bef");
                    }
                }
            }
        });
    }

    /**
     * 获取预测数据：先获取个人成绩数据，再获取排行数据
     * @param resId
     * @param classId 班级ID
     */
    public void getForecastData(final String resId, final String ecardId, final String classId, final OnLoadForecastListener forecastListener){

        // Error codes from either step reach forecastListener.loadError unchanged. On success,
        // loadFinished is called once, with the trail and either a rank bean or null.
        getForecastAccountTrail(resId, ecardId, new UIDataListener<ForecastAccountTrailBean>() {
            @Override
            public void onSuccess(final ForecastAccountTrailBean trailBean) {

                //只要个人一次数据
                if(trailBean.getData().size() > 0){
                    // Keeps only the first trail entry: a list of three becomes a new list holding
                    // just element 0, and an empty list is left as it is. getData() is
                    // dereferenced, so it must be non-null.
                    List<ForecastDataBean> dataBeans = new ArrayList<>();
                    dataBeans.add(trailBean.getData().get(0));
                    trailBean.setData(dataBeans);
                }

                // When the trail's code equals "30001", the rank request is skipped and
                // loadFinished gets null as the rank argument, so the listener must accept a null
                // second parameter.
                if(StringUtils.equals2Str(trailBean.getCode(), "30001")){
                    if(forecastListener != null){
                        forecastListener.loadFinished(trailBean, null);
                    }
                }else{
                    // The rank callback captures trailBean, so both results are delivered together
                    // in a single loadFinished call.
                    getForecastRankData(resId, classId, new UIDataListener<ForecastRankInfoBean>() {
                        @Override
                        public void onSuccess(ForecastRankInfoBean rankInfoBean) {
                            if(forecastListener != null){
                                forecastListener.loadFinished(trailBean, rankInfoBean);
                            }
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            if(forecastListener != null){
                                forecastListener.loadError(errorCode, errorMessage);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if(forecastListener != null){
                    forecastListener.loadError(errorCode, errorMessage);
                }
            }
        });
    }

}
