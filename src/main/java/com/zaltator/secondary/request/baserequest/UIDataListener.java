package com.zaltator.secondary.request.baserequest;

import com.zaltator.secondary.model.BaseRespone;

/**
 * Result of a BaseRequest, called on the UI thread.
 */
public abstract class UIDataListener<T extends BaseRespone> {

    public abstract void onSuccess(T data);

    /**
     * Empty by default, so a listener that does not override it drops failures silently.
     */
    public void onError(String errorCode, String errorMessage) {
    }
}
