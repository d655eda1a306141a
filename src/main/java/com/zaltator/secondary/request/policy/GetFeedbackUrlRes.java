/*
 * A server reply that adds a single url string to BaseRespone.
 */
package com.zaltator.secondary.request.policy;

import com.zaltator.secondary.model.BaseRespone;

public class GetFeedbackUrlRes extends BaseRespone {
    private String url;

    public String getUrl() {
        return url;
    }
}
