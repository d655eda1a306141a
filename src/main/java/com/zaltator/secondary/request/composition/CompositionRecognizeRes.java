/*
 * Carries the seq_id returned for a recognized composition as a String, alongside the base
 * response fields.
 */
package com.zaltator.secondary.request.composition;

import com.zaltator.secondary.model.BaseRespone;

import java.io.Serializable;

public class CompositionRecognizeRes extends BaseRespone implements Serializable {
    private String seq_id;

    public String getSeq_id() {
        return seq_id;
    }

    public void setSeq_id(String seq_id) {
        this.seq_id = seq_id;
    }
}
