package com.zaltator.secondary.listener;

/**
 * Result of syncing the server's scores into the local paper; both outcomes end in onResult.
 */
public abstract class OnSyncAnswerListener {

    /**
     * An override that skips super never reaches onResult.
     */
    public void onSuccess(Object data) {
        onResult(true);
    }

    public void onError(String errorCode, String errorMessage) {
        onResult(false);
    }

    public abstract void onResult(boolean isOk);
}
