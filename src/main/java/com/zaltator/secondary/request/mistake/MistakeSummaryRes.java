/*
 * Counts of the mistake book as the server returns them; field names match the JSON keys.
 */
package com.zaltator.secondary.request.mistake;

import com.zaltator.secondary.model.BaseRespone;

import java.io.Serializable;

public class MistakeSummaryRes extends BaseRespone {
    private int to_correct_num;
    private int correct_num;
    private CountBean to_correct_count;
    private CountBean corrected_count;

    public int getToCorrectNum() {
        return to_correct_num;
    }

    public int getCorrectNum() {
        return correct_num;
    }

    public CountBean getToCorrectCount() {
        // Created on demand so that callers can chain getAudio() and read 0 when the server sent
        // no counts.
        if (to_correct_count == null) {
            to_correct_count = new CountBean();
        }
        return to_correct_count;
    }

    public CountBean getCorrectedCount() {
        if (corrected_count == null) {
            corrected_count = new CountBean();
        }
        return corrected_count;
    }

    /**
     * Counts by kind of question.
     */
    public static class CountBean implements Serializable {
        /**
         * Zero when absent from the reply.
         */
        private int audio;

        public int getAudio() {
            return audio;
        }
    }
}
