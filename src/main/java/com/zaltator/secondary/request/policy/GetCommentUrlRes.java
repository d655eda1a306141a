/*
 * A server reply that adds one url string to BaseRespone.
 */
package com.zaltator.secondary.request.policy;

import com.zaltator.secondary.model.BaseRespone;

public class GetCommentUrlRes extends BaseRespone {
    private String url;

    public String getUrl() {
        return url;
    }
}
