/*
 * Outcome of a composition mark request: success, or an error code and message.
 */
package com.zaltator.secondary.listener;

public interface OnRwCompositionMarkListener {

    void onSuccess();

    void onError(String errorCode, String errorMessage);
}
