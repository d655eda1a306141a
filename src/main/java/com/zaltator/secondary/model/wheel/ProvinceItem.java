/*
 * One WheelView entry: getName supplies the province label, and the attached list holds its
 * CityItem entries.
 */
package com.zaltator.secondary.model.wheel;

import com.zaltator.secondary.widget.WheelView;

import java.util.List;

/**
 * A province of the address wheel and its cities.
 */
public class ProvinceItem implements WheelView.WheelItem {
    private String provinceName;
    private List<CityItem> mCityData;

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    @Override
    public String getName() {
        return provinceName;
    }

    /**
     * Returns the stored list itself, not a copy. It is null until setmCityData is called.
     */
    public List<CityItem> getmCityData() {
        return mCityData;
    }

    public void setmCityData(List<CityItem> mCityData) {
        this.mCityData = mCityData;
    }
}
