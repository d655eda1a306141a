package com.zaltator.secondary.listener;

import com.zaltator.secondary.request.resource.SetMockBean;

import java.util.List;

/**
 * Set list loading callbacks; empty defaults, so callers override only what they need.
 */
public abstract class OnLoadSetListListener {

    public void onLoadFinish() {
    }

    /**
     * Receives the loaded sets; onLoadFinish is called without any list.
     */
    public void onLoadPhonogramFinish(List<SetMockBean> setList) {
    }
}
