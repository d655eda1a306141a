/*
 * Wraps one city name for WheelView, which shows each item by the text getName returns.
 */
package com.zaltator.secondary.model.wheel;

import com.zaltator.secondary.widget.WheelView;

/**
 * A city of the address wheel.
 */
public class CityItem implements WheelView.WheelItem {
    private String cityName;

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    @Override
    public String getName() {
        return cityName;
    }
}
