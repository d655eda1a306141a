/*
 * Told with the MistakeBean once its download has succeeded.
 */
package com.zaltator.secondary.listener;

import com.zaltator.secondary.request.mistake.MistakeBean;

public interface OnMistakeDownloadListener {

    void onSuccess(MistakeBean mistakeBean);
}
