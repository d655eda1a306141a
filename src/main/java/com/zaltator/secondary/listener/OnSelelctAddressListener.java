/*
 * Hands the chosen province name and city name back to the caller.
 */
package com.zaltator.secondary.listener;

public interface OnSelelctAddressListener {

    void onAddressSelect(String provinceName, String cityName);
}
