package com.zaltator.secondary.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A module of the learn tab (module_id tells which) and its columns.
 */
public class HomeSetBean implements Serializable {
    private String module_id;
    private String name;
    private List<HomeSetItem> list;

    public String getModule_id() {
        return module_id;
    }

    public String getName() {
        return name;
    }

    /**
     * Lazily creates the list, so a module sent without columns gives an empty list.
     */
    public List<HomeSetItem> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * A column of a module, with how many of its sets there are and how many are done.
     */
    public static class HomeSetItem implements Serializable {
        private String id;
        private String name;
        private int total_set_count;
        /**
         * complete can be overwritten locally through setComplete. Nothing here keeps it at or
         * below total_set_count.
         */
        private int complete;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getTotal_set_count() {
            return total_set_count;
        }

        public int getComplete() {
            return complete;
        }

        public void setComplete(int complete) {
            this.complete = complete;
        }
    }
}
