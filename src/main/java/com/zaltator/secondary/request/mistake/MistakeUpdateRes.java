package com.zaltator.secondary.request.mistake;

import com.zaltator.secondary.model.BaseRespone;

public class MistakeUpdateRes extends BaseRespone {
    /**
     * How many mistakes this answer corrected.
     */
    private int correct_count;

    /**
     * 0 when the reply has no correct_count.
     */
    public int getCorrectCount() {
        return correct_count;
    }
}
