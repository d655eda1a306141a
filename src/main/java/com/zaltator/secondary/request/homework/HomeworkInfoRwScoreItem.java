/*
 * Holds one question's result inside a reading and writing homework reply: combination and
 * question ids, order, two long time values, the real score as a float, the answer text and the
 * submit time. It extends BaseRespone like the reply classes, and toString prints every field for
 * logging.
 */
package com.zaltator.secondary.request.homework;

import com.zaltator.secondary.model.BaseRespone;

import java.io.Serializable;

public class HomeworkInfoRwScoreItem extends BaseRespone implements Serializable {
    private String combination_id;
    private String question_id;
    /**
     * A String rather than a number, so ordering by this field compares text, where "10" sorts
     * before "9".
     */
    private String order;
    /**
     * Both this field and client_time are long primitives, so a missing JSON value reads as 0
     * rather than null.
     */
    private long timestamp;
    private long client_time;
    /**
     * Primitive float, so a question with no score in the reply reads as 0.0.
     */
    private float real_score;
    private String answer;
    private String submit_time;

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

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getClient_time() {
        return client_time;
    }

    public void setClient_time(long client_time) {
        this.client_time = client_time;
    }

    public float getReal_score() {
        return real_score;
    }

    public void setReal_score(float real_score) {
        this.real_score = real_score;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getSubmit_time() {
        return submit_time;
    }

    public void setSubmit_time(String submit_time) {
        this.submit_time = submit_time;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numeric fields are not, so a null answer
        // prints as 'null'.
        return "HomeworkInfoRwScoreItem{" +
                "combination_id='" + combination_id + '\'' +
                ", question_id='" + question_id + '\'' +
                ", order='" + order + '\'' +
                ", timestamp=" + timestamp +
                ", client_time=" + client_time +
                ", real_score=" + real_score +
                ", answer='" + answer + '\'' +
                ", submit_time='" + submit_time + '\'' +
                '}';
    }
}
