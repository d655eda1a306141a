/*
 * Requests the shop's product list for one resource. The caller sets the id, and setParams sends
 * it under resource_id together with the current login token.
 */
package com.zaltator.secondary.request.resource;

import android.content.Context;

import com.zaltator.secondary.model.bean.ProductListBean;
import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

/**
 * The products of the shop that sell e-cards for a resource.
 */
public class ProductResRequest extends BaseRequest<ProductListBean> {
    /**
     * A primitive int, so it is sent as 0 if setResId was never called.
     */
    private int resId;

    public ProductResRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "m/product/list";
    }

    @Override
    protected void setParams() throws JSONException {
        // The field is resId, but the key sent is resource_id.
        addParams("resource_id", resId);
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
