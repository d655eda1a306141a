/*
 * Sends a GET to the fixed ANNOUNCEMENT URL through the shared OkHttp client and hands the
 * caller's callback to enqueue, so the reply arrives later on an OkHttp thread and not on the
 * calling one.
 */
package com.zaltator.secondary.request.system;

import com.zaltator.secondary.request.baserequest.OkHttpClientHelper;
import com.zaltator.secondary.utils.SystemConstant;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;

public class SystemMsgNotCloseRequest {

    public void sendPost(Callback callback) {
        Request request = new Request.Builder().url(SystemConstant.ANNOUNCEMENT).get().build();
        Call call = OkHttpClientHelper.getOkHttpClient().newCall(request);
        call.enqueue(callback);
    }
}
