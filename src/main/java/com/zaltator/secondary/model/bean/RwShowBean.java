/*
 * Holds the display state of a read-write question as four independent fields behind plain getters
 * and setters, and prints them all in toString. No setter touches another field, so setting one
 * keyboard flag leaves the other as it was. The caller decides which flags go together.
 */
package com.zaltator.secondary.model.bean;

/**
 * How a read-write question is shown: with the custom or the system keyboard, or with its sub
 * page open at subIndex.
 */
public class RwShowBean {
    private boolean showCoustomKeyboard;
    private boolean showSystemKeyboard;
    private boolean showSubPanel;
    /**
     * Starts at 0, so it names the first sub page until set. getSubIndex returns it whether or not
     * showSubPanel is true.
     */
    private int subIndex;

    public boolean isShowCoustomKeyboard() {
        return showCoustomKeyboard;
    }

    public void setShowCoustomKeyboard(boolean showCoustomKeyboard) {
        this.showCoustomKeyboard = showCoustomKeyboard;
    }

    public boolean isShowSystemKeyboard() {
        return showSystemKeyboard;
    }

    public void setShowSystemKeyboard(boolean showSystemKeyboard) {
        this.showSystemKeyboard = showSystemKeyboard;
    }

    public boolean isShowSubPanel() {
        return showSubPanel;
    }

    public void setShowSubPanel(boolean showSubPanel) {
        this.showSubPanel = showSubPanel;
    }

    public int getSubIndex() {
        return subIndex;
    }

    public void setSubIndex(int subIndex) {
        this.subIndex = subIndex;
    }

    @Override
    public String toString() {
        return "RwShowBean{showCoustomKeyboard=" + showCoustomKeyboard + ", showSystemKeyboard=" + showSystemKeyboard
                + ", showSubPanel=" + showSubPanel + ", subIndex=" + subIndex + "}";
    }
}
