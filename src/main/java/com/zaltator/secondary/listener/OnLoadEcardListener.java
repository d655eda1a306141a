/*
 * Result of a resource load: success with the resource id plus the home and list replies, or
 * failure with an error code and message.
 */
package com.zaltator.secondary.listener;

import com.zaltator.secondary.request.resource.ResourceHomeRes;
import com.zaltator.secondary.request.resource.ResourceListRes;

public interface OnLoadEcardListener {

    void loadSuccess(int resId, ResourceHomeRes homeRes, ResourceListRes resourceListRes);

    void loadFail(String errorCode, String errorMessage);
}
