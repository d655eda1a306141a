/*
 * Describes one learn-tab entry as a serializable holder filled field by field through setters, so
 * an instance can be passed along whole. The snake_case fields pair a module with one of its
 * columns, and total_set_count with complete gives the entry's progress.
 */
package com.zaltator.secondary.model.bean;

import java.io.Serializable;

/**
 * An entry of the learn tab: the module, the column it opens, its icon and its progress.
 */
public class LearnModuleBean implements Serializable {
    private String module_name;
    private String module_type;
    private String column_name;
    private String column_id;
    /**
     * An int set only through setmIconId; it stays 0 when that setter never runs.
     */
    private int mIconId;
    private int total_set_count;
    /**
     * Counted against total_set_count, for example 4 of 10 sets; nothing bounds it by that total.
     */
    private int complete;

    public String getModule_name() {
        return module_name;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

    public String getModule_type() {
        return module_type;
    }

    public void setModule_type(String module_type) {
        this.module_type = module_type;
    }

    public String getColumn_name() {
        return column_name;
    }

    public void setColumn_name(String column_name) {
        this.column_name = column_name;
    }

    public String getColumn_id() {
        return column_id;
    }

    public void setColumn_id(String column_id) {
        this.column_id = column_id;
    }

    public int getmIconId() {
        return mIconId;
    }

    public void setmIconId(int mIconId) {
        this.mIconId = mIconId;
    }

    public int getTotal_set_count() {
        return total_set_count;
    }

    public void setTotal_set_count(int total_set_count) {
        this.total_set_count = total_set_count;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }
}
