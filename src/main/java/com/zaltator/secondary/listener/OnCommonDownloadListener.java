package com.zaltator.secondary.listener;

/**
 * Results of DownloadCommonUtils; onFinish follows every final result.
 */
public abstract class OnCommonDownloadListener {

    public void onDownloadStart() {
    }

    public void onRefreshNot() {
    }

    public void onExists() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }

    /**
     * Runs after every final result, so shared clean-up belongs here.
     */
    public void onFinish() {
    }
}
