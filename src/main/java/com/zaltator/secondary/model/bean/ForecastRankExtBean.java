package com.zaltator.secondary.model.bean;

import java.io.Serializable;

/**
 * Scope of the forecast ranking: rank_type 0 ranks the class, otherwise the city (or the province
 * when the city is empty).
 */
public class ForecastRankExtBean implements Serializable {
    private int rank_type;
    private String province;
    private String city;

    public int getRank_type() {
        return rank_type;
    }

    public String getProvince() {
        return province;
    }

    /**
     * May be null or empty. The ranking then falls back to province.
     */
    public String getCity() {
        return city;
    }
}
