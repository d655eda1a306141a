package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.model.BaseRespone;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The forecast reply of the trail service: the student's forecasts (data) and how they are made
 * (ext). Code "30001" means the account has no forecast.
 */
public class ForecastAccountTrailBean extends BaseRespone implements Serializable {
    private List<ForecastDataBean> data;
    private ForecastExtBean ext;

    /**
     * Lazily creates the list, so callers never get null and their additions are kept. There is no
     * such guard for ext.
     */
    public List<ForecastDataBean> getData() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    public void setData(List<ForecastDataBean> data) {
        this.data = data;
    }

    public ForecastExtBean getExt() {
        return ext;
    }

    /**
     * The labels of the skills that the forecast counts, at least three: listening, reading and
     * viewing when fewer are open.
     */
    public List<String> getOpenType() {
        List<String> openType = new ArrayList<>();
        if (ext != null) {
            // Labels are added in a fixed order: listen, read, view, write, speak. Callers get
            // them in this order.
            addOpenType(openType, ext.isOpenListen(), "听");
            addOpenType(openType, ext.isOpenRead(), "读");
            addOpenType(openType, ext.isOpenView(), "看");
            addOpenType(openType, ext.isOpenWrite(), "写");
            addOpenType(openType, ext.isOpenSpeak(), "说");
        }
        // Fewer than three open skills, or no ext, replaces the list instead of padding it. For
        // example, only write and speak open gives listen, read and view.
        if (openType.size() < 3) {
            openType.clear();
            openType.add("听");
            openType.add("读");
            openType.add("看");
        }
        return openType;
    }

    private void addOpenType(List<String> openType, boolean isOpen, String label) {
        if (isOpen) {
            openType.add(label);
        }
    }
}
