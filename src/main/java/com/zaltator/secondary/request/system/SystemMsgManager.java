/*
 * Shows server announcements as message dialogs in two stages. A GET through
 * SystemMsgNotCloseRequest fetches a map of announcements; if entry "2" has both a title and a
 * detail, it is shown with the flag true, which the logs call the non-closable dialog, and the
 * flow ends. Otherwise any message dialog is hidden, and only when started from
 * showSystemMsgDialog a second request through SystemMsgCanCloseRequest fetches an announcement
 * shown with false. Both entry points share one lazily created instance and a static Context that
 * every call replaces.
 */
package com.zaltator.secondary.request.system;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SystemMsgManager {

	private static final String LOG_TAG = "SystemMsgManager";
	/**
	 * Replaced on each getInstance call, so dialogs use the Context of the latest caller, even for
	 * a response still in flight.
	 */
	private static Context context;
	private static SystemMsgManager _instance = null;

	private static SystemMsgManager getInstance(Context ctx) {
		context = ctx;
		if (_instance == null)
			_instance = new SystemMsgManager();
		return _instance;
	}

	public static void showSystemMsgDialog(Context context) {
		SystemMsgManager mgr = getInstance(context);
		// true lets the closable announcement be fetched when no non-closable one is shown.
		mgr.systemMsgNotCloseRequest(true);
	}

	public static void showSystemMsgNotClose(Context context) {
		SystemMsgManager mgr = getInstance(context);
		// false checks only the non-closable announcement and ends after hiding the dialog.
		mgr.systemMsgNotCloseRequest(false);
	}

	private void systemMsgNotCloseRequest(final boolean isRequestNext) {
		FileLogUtils.i(LOG_TAG, "SystemMsgNotCloseRequest : begin");
		SystemMsgNotCloseRequest req = new SystemMsgNotCloseRequest();
		req.sendPost(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// On a network failure nothing is shown or hidden, and the closable request is not
				// made.
				FileLogUtils.i(LOG_TAG, "SystemMsgNotCloseRequest.onFailure : " + e.getClass().getSimpleName() + ", " + e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Runs on an OkHttp background thread, which is why the dialog is shown through
				// runUiThread below; string() reads the whole body and closes it.
				final String res = response.body().string();
				FileLogUtils.i(LOG_TAG, "SystemMsgNotCloseRequest.onResponse : res = " + res);
				// The reply is read as a JSON object keyed by strings, each value shaped like
				// SystemMsgCanCloseRes; only key "2" is looked at.
				Type type = new TypeToken<Map<String, SystemMsgCanCloseRes>>() {}.getType();
				Map<String, SystemMsgCanCloseRes> tmpList = JsonUtils.fromMapJson(res, type);
				if(tmpList != null && tmpList.containsKey("2")) {
					final SystemMsgCanCloseRes systemMsgCanCloseRes = tmpList.get("2");
					// Both detail and title must be non-empty; a reply with a title but an empty
					// detail falls through to hide the dialog.
					if(!StringUtils.strEmpty(systemMsgCanCloseRes.getDetail()) && !StringUtils.strEmpty(systemMsgCanCloseRes.getTitle())) {
						UIUtils.runUiThread(new Runnable() {
							@Override
							public void run() {
								FileLogUtils.i(LOG_TAG, "SystemMsgNotCloseRequest.onResponse : show none-close dialog");
								DialogUtils.showMessageDialog(context, systemMsgCanCloseRes.getTitle(), systemMsgCanCloseRes.getDetail(), true);
							}
						});
						// Returning here skips the closable request, so at most one of the two
						// dialogs is shown per call.
						return;
					}
				}

				// Also reached when parsing returns null or key "2" is absent, clearing any
				// message dialog still on screen.
				DialogUtils.hideMessageDialog();
				if(isRequestNext) {
					systemMsgCanCloseRequest();
				}
			}
		});
	}

	private void systemMsgCanCloseRequest() {
		FileLogUtils.i(LOG_TAG, "systemMsgCanCloseRequest : begin");
		// Built with the shared static context, which may have been replaced since the first
		// request began.
		SystemMsgCanCloseRequest req = new SystemMsgCanCloseRequest(context);
		req.setUiDataListener(new UIDataListener<SystemMsgCanCloseRes>() {
			@Override
			public void onSuccess(final SystemMsgCanCloseRes data) {
				FileLogUtils.i(LOG_TAG, "systemMsgCanCloseRequest.onSuccess : " + (data == null ? "null" : data.toString()));
				// A null reply, or one missing its title or detail, shows nothing and leaves any
				// current dialog as it is.
				if(data != null && !StringUtils.strEmpty(data.getTitle()) && !StringUtils.strEmpty(data.getDetail())){
					UIUtils.runUiThread(new Runnable() {
						@Override
						public void run() {
							FileLogUtils.i(LOG_TAG, "systemMsgCanCloseRequest.onResponse : show closable dialog");
							DialogUtils.showMessageDialog(context, data.getTitle(), data.getDetail(), false);
						}
					});
				}
			}

			@Override
			public void onError(String errorCode, String errorMessage) {
				// Errors are only logged; no dialog is shown or hidden.
				FileLogUtils.i(LOG_TAG, "systemMsgCanCloseRequest.onFailure : errorCode = " + errorCode + ", errorMessage = " + errorMessage);
			}
		});
		req.sendPostRequest();
	}

}
