/*
 * Asks the server to recognize an uploaded file for a composition. setParams sends the resource
 * id, the upload file id, the composition id and the login token, and the reply,
 * CompositionRecognizeRes, carries a seq_id.
 */
package com.zaltator.secondary.request.composition;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

public class CompositionRecognizeRequest extends BaseRequest<CompositionRecognizeRes> {
    private  String resource_id;
    private String upload_file_id;
    private String composition_id;


    public CompositionRecognizeRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "m/composition/recognize";
    }

    @Override
    public void setParams() throws JSONException {
        // Unlike the other composition requests, these values go to addParams as given, with no
        // empty-string join, so an unset field reaches it as null.
        addParams("resource_id",resource_id);
        addParams("upload_file_id", upload_file_id);
        addParams("composition_id", composition_id);
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }


    public void setResource_id(String resource_id) {
        this.resource_id = resource_id;
    }

    public void setUpload_file_id(String upload_file_id) {
        this.upload_file_id = upload_file_id;
    }

    public void setComposition_id(String composition_id) {
        this.composition_id = composition_id;
    }


}
