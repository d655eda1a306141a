/*
 * Parses the trial e-card reply into an optional Gift, which holds the card's ids, name, cover,
 * days of use, school level and original type. Two helpers read the coded fields: isMiddle tests
 * school level and isTestEcard tests original type.
 */
package com.zaltator.secondary.request.resource;

import com.zaltator.secondary.model.BaseRespone;

import java.io.Serializable;

/**
 * The reply to asking for a trial e-card; gift is the card, when one was given.
 */
public class EcardGetRes extends BaseRespone {
    /**
     * May be null, so callers must check it before reading the card.
     */
    private Gift gift;

    public Gift getGift() {
        return gift;
    }

    public static class Gift implements Serializable {
        private String id;
        private String resource_id;
        private String resource_name;
        private String cover;
        private int use_day;
        /**
         * 1: middle school, 3: high school.
         */
        private int school_level;
        /**
         * "1": probation card, "2": test card.
         */
        private String original_type;

        public String getId() {
            return id;
        }

        public String getResource_id() {
            return resource_id;
        }

        public String getResource_name() {
            return resource_name;
        }

        public String getCover() {
            return cover;
        }

        public int getUse_day() {
            return use_day;
        }

        public String getOriginal_type() {
            return original_type;
        }

        /**
         * Only level 1 counts; 3 and any other value, including the 0 left when the field is
         * absent, give false.
         */
        public boolean isMiddle() {
            return school_level == 1;
        }

        /**
         * Comparing against the literal means a null original_type simply gives false; "1" is also
         * false.
         */
        public boolean isTestEcard() {
            return "2".equals(original_type);
        }
    }
}
