package com.zaltator.secondary.model.bean;

import com.google.gson.annotations.SerializedName;
import com.zaltator.secondary.model.BaseRespone;

import java.util.List;

/**
 * The devices the account is used on, and how many it may use.
 */
public class DeviceListBean extends BaseRespone {
    /**
     * The allowed count arrives as text; parse it before comparing it with the size of the list.
     */
    @SerializedName("device_number")
    private String deviceNumber;
    /**
     * This is null when the reply carries no device list.
     */
    private List<DeviceBean> device;

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public List<DeviceBean> getDevice() {
        return device;
    }

    /**
     * A device: its name and its system ("1" iOS, "2" Android).
     */
    public static class DeviceBean {
        private String name;
        private String system;

        public String getName() {
            return name;
        }

        public String getSystem() {
            return system;
        }
    }
}
