package com.zaltator.secondary.model.bean;

import java.io.Serializable;

/**
 * One student of the forecast ranking; only the avatar is shown.
 */
public class ForecastRankDataBean implements Serializable {
    /**
     * Null when the reply leaves the avatar out.
     */
    private String portrait_cache;

    public String getPortrait_cache() {
        return portrait_cache;
    }
}
