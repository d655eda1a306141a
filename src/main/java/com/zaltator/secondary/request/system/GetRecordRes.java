/*
 * Holds the reply to the record request: one record with two entries, policy_view_text and
 * policy_auth, each a content string and a time string. The getters for the record and its two
 * entries create and keep an empty object when the field is null, so a call chain such as
 * getRecord().getPolicyAuth().getContent() never stops on a null object. The final content or time
 * may still be null.
 */
package com.zaltator.secondary.request.system;

import com.zaltator.secondary.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

/**
 *  获取协议地址
 */

public class GetRecordRes extends BaseRespone {

    private RecordBean record;

    public RecordBean getRecord() {
        // A missing record is replaced by an empty one and stored, so later calls return that same
        // object and not a fresh one.
        if (record == null){
            record = new RecordBean();
        }
        return record;
    }

    public void setRecord(RecordBean record) {
        this.record = record;
    }

    public static class RecordBean {

        /**
         * The annotations map the snake_case JSON keys onto the camelCase fields.
         */
        @SerializedName("policy_view_text")
        private DataBean policyViewText;
        @SerializedName("policy_auth")
        private DataBean policyAuth;

        public DataBean getPolicyViewText() {
            if (policyViewText == null){
                policyViewText = new DataBean();
            }
            return policyViewText;
        }

        public void setPolicyAuth(DataBean policyAuth) {
            this.policyAuth = policyAuth;
        }

        public DataBean getPolicyAuth() {
            if (policyAuth == null){
                policyAuth = new DataBean();
            }
            return policyAuth;
        }

        public void setPolicyViewText(DataBean policyViewText) {
            this.policyViewText = policyViewText;
        }

        /**
         * Plain holder with no defaults; both strings stay null when the reply leaves them out.
         */
        public static class DataBean {

            private String content;
            private String time;

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }
        }
    }
}
