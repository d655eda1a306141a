package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.model.BaseRespone;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The forecast ranking reply: the top students (data) and the ranking's scope (ext).
 */
public class ForecastRankInfoBean extends BaseRespone implements Serializable {
    private List<ForecastRankDataBean> data;
    private ForecastRankExtBean ext;

    /**
     * There is no setter, so this is either the parsed list or the empty one made here, never
     * null.
     */
    public List<ForecastRankDataBean> getData() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    /**
     * Null when the reply has no ext, so check it before reading the scope.
     */
    public ForecastRankExtBean getExt() {
        return ext;
    }
}
