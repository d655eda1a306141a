/*
 * Builds a JSON POST, sends it through the shared OkHttp client and turns the reply into the
 * subclass's result type. sendPostRequest asks the subclass for its path and lets setParams fill
 * mParams, then getParams turns that object into the body. The reply is read on OkHttp's callback
 * thread and unwrapped by parseResponse. Each outcome, success or error, is posted to the main
 * looper, and the listener field is read only when that runnable runs. mParams lives as long as
 * the request object, so keys from an earlier send stay unless they are overwritten.
 */
package com.zaltator.secondary.request.baserequest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.ErrorUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.SystemConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A request to the app's server: the params that setParams adds are posted as one JSON object to
 * SystemConstant.HOST_IP + "/" + setRequestPath(). The reply is the envelope {code, msg, data};
 * code "0" fills T from data (T is the type argument the subclass gives), any other code, a failed
 * connection or an unreadable body reaches onError. The listener is called on the UI thread.
 */
public abstract class BaseRequest<T extends BaseRespone> {
    private static final String LOG_TAG = "BaseRequest";
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final String MSG_NETWORK_ERROR = "访问服务器发生错误";
    private static final String MSG_RESPONSE_ERROR = "服务器返回错误";
    private static final Gson GSON = new Gson();
    /**
     * Created lazily by addRequest from the application context, so it outlives any one screen.
     * sendPostRequest goes through OkHttp and does not use this queue.
     */
    private static RequestQueue sRequestQueue;

    protected Context context;
    protected JSONObject mParams = new JSONObject();
    private UIDataListener<T> mUIDataListener;

    public BaseRequest(Context context) {
        this.context = context;
    }

    protected abstract String setRequestPath();

    protected abstract void setParams() throws JSONException;

    /**
     * The request body.
     */
    protected String getParams() {
        return mParams.toString();
    }

    /**
     * A null value leaves the key out of the body, because org.json's put removes the mapping when
     * given null. A repeated key replaces the earlier value.
     */
    public void addParams(String key, String value) throws JSONException {
        mParams.put(key, value);
    }

    public void addParams(String key, int value) throws JSONException {
        mParams.put(key, value);
    }

    /**
     * Boxing to Float routes the value through put(String, Object), which rejects NaN and
     * infinities with a JSONException.
     */
    public void addParams(String key, float value) throws JSONException {
        mParams.put(key, Float.valueOf(value));
    }

    public void addParams(String key, JSONArray value) throws JSONException {
        mParams.put(key, value);
    }

    public String getToken() {
        return EtsApplication.userLoginInfo.getToken();
    }

    public void setUiDataListener(UIDataListener<T> listener) {
        this.mUIDataListener = listener;
    }

    public UIDataListener<T> getmUIDataListener() {
        return mUIDataListener;
    }

    /**
     * Queues a Volley request on the queue that the requests share.
     */
    protected void addRequest(com.android.volley.Request<?> request) {
        // Only the lazy creation is guarded by the class lock, so two first callers cannot build
        // two queues.
        synchronized (BaseRequest.class) {
            if (sRequestQueue == null) {
                sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
        }
        sRequestQueue.add(request);
    }

    public void sendPostRequest() {
        final String url = SystemConstant.HOST_IP + "/" + setRequestPath();
        // The params that a caller added before sending (DeviceListRequest's token) stay.
        try {
            // setParams runs on the caller's thread before the call is queued, so subclass fields
            // are read at send time. A JSONException stops the send and reports EC_170001 instead.
            setParams();
        } catch (JSONException e) {
            FileLogUtils.i(LOG_TAG, "setParams " + url + " : " + e.getMessage());
            postError(ErrorUtils.EC_170001, MSG_RESPONSE_ERROR);
            return;
        }
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MEDIA_TYPE_JSON, getParams()))
                .build();
        // enqueue returns at once. Both callbacks run on an OkHttp worker thread rather than the
        // UI thread, which is why results go through a main-looper Handler.
        OkHttpClientHelper.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FileLogUtils.i(LOG_TAG, "onFailure " + url + " : " + e.getClass().getSimpleName() + ", " + e.getMessage());
                postError(ErrorUtils.EC_170002, MSG_NETWORK_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // string() reads and closes the body. The HTTP status is not checked, so a 500
                    // reply carrying a JSON envelope is still parsed.
                    body = response.body().string();
                } catch (IOException e) {
                    FileLogUtils.i(LOG_TAG, "onResponse " + url + " : " + e.getMessage());
                    postError(ErrorUtils.EC_170002, MSG_NETWORK_ERROR);
                    return;
                }
                FileLogUtils.i(LOG_TAG, "onResponse " + url + " : " + body);
                parseResponse(body);
            }
        });
    }

    private void parseResponse(String body) {
        final T data;
        try {
            // A body that is not JSON, or not a JSON object, throws here and ends as EC_170001
            // through the catch below.
            JsonObject envelope = JsonParser.parseString(body).getAsJsonObject();
            String code = getString(envelope, "code");
            String msg = getString(envelope, "msg");
            // The code is compared as text, so a numeric 0 and the string "0" both pass. For
            // example {"code":5,"msg":"x"} calls onError("5","x"), and a missing code reads as ""
            // and also goes to onError.
            if (!"0".equals(code)) {
                postError(code, msg);
                return;
            }
            JsonElement dataJson = envelope.get("data");
            // A missing, null or array data is replaced by an empty object, so T is still built
            // with default field values. For example {"code":0,"data":[]} yields an empty T whose
            // code is "0".
            if (dataJson == null || !dataJson.isJsonObject()) {
                dataJson = new JsonObject();
            }
            data = GSON.fromJson(dataJson, getResponseType());
            data.setCode(code);
            data.setMsg(msg);
        } catch (RuntimeException e) {
            FileLogUtils.i(LOG_TAG, "parseResponse " + setRequestPath() + " : " + e.getMessage());
            postError(ErrorUtils.EC_170001, MSG_RESPONSE_ERROR);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mUIDataListener != null) {
                    mUIDataListener.onSuccess(data);
                }
            }
        });
    }

    private void postError(final String errorCode, final String errorMessage) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mUIDataListener != null) {
                    mUIDataListener.onError(errorCode, errorMessage);
                }
            }
        });
    }

    private static String getString(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // getAsString throws for an object or array value, and parseResponse turns that into
        // EC_170001.
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    /**
     * The T that the subclass hands to BaseRequest.
     */
    private Type getResponseType() {
        // Works only when the concrete class extends BaseRequest<X> directly with a class X. A
        // subclass of a subclass, or a raw one, throws ClassCastException here, which ends as
        // EC_170001.
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
