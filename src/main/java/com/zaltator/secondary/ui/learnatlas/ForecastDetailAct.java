/*
 * Shows one forecast, passed in the intent as a serialized ForecastDataBean under
 * "key_forecast_data_bean", as plain text: the predicted score, five skill rates as whole
 * percentages, and the class and resource ranks.
 */
package com.zaltator.secondary.ui.learnatlas;

import android.os.Bundle;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.bean.ForecastDataBean;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.StringUtils;

/**
 * The forecast score opened from the exam tab: the predicted score, the rate of each skill and
 * the ranks in class and in the resource.
 */
public class ForecastDetailAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_forecast_detail);
        initTopBarView("", getString(R.string.str_forecast_title), "");
        ForecastDataBean bean = (ForecastDataBean) getIntent().getSerializableExtra("key_forecast_data_bean");
        // Without the extra only the top bar is set, and every value view keeps what the layout
        // gives it.
        if (bean == null) {
            return;
        }
        setText(R.id.tv_forecast_score, StringUtils.removeLastZero(bean.getPredict_score() + "", 1));
        setText(R.id.tv_forecast_listen, rate(bean.getListen_rate()));
        setText(R.id.tv_forecast_speak, rate(bean.getSpeak_rate()));
        setText(R.id.tv_forecast_read, rate(bean.getRead_rate()));
        setText(R.id.tv_forecast_view, rate(bean.getView_rate()));
        setText(R.id.tv_forecast_write, rate(bean.getWrite_rate()));
        setText(R.id.tv_forecast_class_rank, bean.getClass_rank() + "");
        setText(R.id.tv_forecast_resource_rank, bean.getResource_rank() + "");
    }

    /**
     * Turns a fraction into a whole percentage: 0.856 gives Math.round(85.6) = 86, so "86%";
     * halves round up, so 0.125 gives 13%.
     */
    private String rate(float rate) {
        return Math.round(rate * 100) + "%";
    }

    /**
     * Each id must name a TextView in act_forecast_detail, or the cast fails.
     */
    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }
}
