package com.zaltator.secondary.request.resource;

import java.io.Serializable;

/**
 * A resource whose trial e-card can be asked for.
 */
public class EcardRecommendItemBean implements Serializable {
    /**
     * Pass resource_id to EcardGetRequest.setResource_id as it is; both are Strings.
     */
    private String resource_id;
    private String resource_name;

    public String getResource_id() {
        return resource_id;
    }

    public String getResource_name() {
        return resource_name;
    }
}
