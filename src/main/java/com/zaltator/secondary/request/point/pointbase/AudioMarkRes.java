package com.zaltator.secondary.request.point.pointbase;

import com.zaltator.secondary.model.BaseRespone;

/**
 * The scoring job started for an uploaded recording; its result is polled by seq_id.
 */
public class AudioMarkRes extends BaseRespone {
    /**
     * Key for polling the scoring result; null when the reply has none.
     */
    private String seq_id;

    public String getSeq_id() {
        return seq_id;
    }

    @Override
    public String toString() {
        return "AudioMarkRes{seq_id='" + seq_id + "'}";
    }
}
