/*
 * Builds the request for the "file/download" path and always sends one fixed "key" parameter; the
 * BaseRequest type argument makes CommonFileDownloadBean the response type.
 */
package com.zaltator.secondary.request.downloadfile;

import android.content.Context;

import com.zaltator.secondary.model.bean.CommonFileDownloadBean;
import com.zaltator.secondary.request.baserequest.BaseRequest;

import org.json.JSONException;

public class CommonFileDownloadRequest extends BaseRequest<CommonFileDownloadBean> {

    public CommonFileDownloadRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "file/download";
    }

    @Override
    public void setParams() throws JSONException {
        // The key is a constant, so every instance of this request asks for the same file entry.
        addParams("key", "mobile_set_common");
    }
}
