/*
 * Result of a forecast load: the account trail and rank info on success, or an error code and
 * message.
 */
package com.zaltator.secondary.listener;

import com.zaltator.secondary.model.bean.ForecastAccountTrailBean;
import com.zaltator.secondary.model.bean.ForecastRankInfoBean;

public interface OnLoadForecastListener {

    void loadFinished(ForecastAccountTrailBean trailBean, ForecastRankInfoBean rankInfoBean);

    void loadError(String errorCode, String errorMessage);
}
