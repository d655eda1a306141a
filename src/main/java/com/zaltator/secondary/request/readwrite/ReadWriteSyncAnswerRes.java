/*
 * Reply to the sync request. It extends BaseRespone with point, avg_point, total_point and
 * complete, where point and total_point are floats and avg_point and complete are ints.
 */
package com.zaltator.secondary.request.readwrite;

import com.zaltator.secondary.model.BaseRespone;

import java.io.Serializable;

public class ReadWriteSyncAnswerRes extends BaseRespone implements Serializable {
    /**
     * These fields start at 0 until they are set, so a 0 read back can mean unset as well as a
     * real zero.
     */
    private float point;
    private int avg_point;
    private float total_point;
    private int complete;

    public float getPoint() {
        return point;
    }

    public void setPoint(float point) {
        this.point = point;
    }

    public int getAvg_point() {
        return avg_point;
    }

    public void setAvg_point(int avg_point) {
        this.avg_point = avg_point;
    }

    public float getTotal_point() {
        return total_point;
    }

    public void setTotal_point(float total_point) {
        this.total_point = total_point;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    /**
     * Prints only the four fields declared here and none inherited from BaseRespone.
     */
    @Override
    public String toString() {
        return "ReadWriteSyncAnswerRes{" +
                "point=" + point +
                ", avg_point=" + avg_point +
                ", total_point=" + total_point +
                ", complete=" + complete +
                '}';
    }
}
