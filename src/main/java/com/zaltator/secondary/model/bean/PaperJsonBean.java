package com.zaltator.secondary.model.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * paper.Jason of an old-structure package: one entry of txlist per section, one entry of its
 * stlist per question item, whose value is the item's text.
 */
public class PaperJsonBean {
    /**
     * Lazily creates the list, so a file without txlist gives an empty list and no sections.
     */
    private List<TxBean> txlist;

    public List<TxBean> getTxlist() {
        if (txlist == null) {
            txlist = new ArrayList<>();
        }
        return txlist;
    }

    public static class TxBean {
        private List<StBean> stlist;

        public List<StBean> getStlist() {
            if (stlist == null) {
                stlist = new ArrayList<>();
            }
            return stlist;
        }
    }

    public static class StBean {
        private String value;

        /**
         * Null when the entry has no value.
         */
        public String getValue() {
            return value;
        }
    }
}
