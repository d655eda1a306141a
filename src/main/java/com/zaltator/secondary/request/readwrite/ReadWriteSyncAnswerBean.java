/*
 * Holds one answer record as strings: combination id, question id, order, score, answer text,
 * client time, a delete value and a seq id. It is Serializable. ReadWriteSyncAnswerRequest turns
 * each bean into one JSON object in its detail array and copies every field except seq_id.
 */
package com.zaltator.secondary.request.readwrite;

import java.io.Serializable;

public class ReadWriteSyncAnswerBean implements Serializable {
    private String combination_id; // 题目组合id
    private String question_id;
    private String order;
    private String real_score;
    private String answer;
    private String client_time;
    private String delete;
    /**
     * seq_id has accessors, but getDetailInfo in ReadWriteSyncAnswerRequest does not write it into
     * the JSON it builds.
     */
    private String seq_id;

    public String getCombination_id() {
        return combination_id;
    }

    public void setCombination_id(String combination_id) {
        this.combination_id = combination_id;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getReal_score() {
        return real_score;
    }

    public void setReal_score(String real_score) {
        this.real_score = real_score;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getClient_time() {
        return client_time;
    }

    public void setClient_time(String client_time) {
        this.client_time = client_time;
    }

    public String getDelete() {
        return delete;
    }

    public void setDelete(String delete) {
        this.delete = delete;
    }

    public String getSeq_id() {
        return seq_id;
    }

    public void setSeq_id(String seq_id) {
        this.seq_id = seq_id;
    }
}
