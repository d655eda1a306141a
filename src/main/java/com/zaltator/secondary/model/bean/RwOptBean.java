/*
 * Records the actions to take after an answer as flags that only ever turn true, since no method
 * clears them; one instance can therefore ask for several actions at once. setMainPanel and
 * setSubPanel store their arguments through the shared setPanel, while setRwFocusOrder writes only
 * order.
 */
package com.zaltator.secondary.model.bean;

/**
 * What a read-write exam does after a question is answered: hand the answers in, open a main page
 * (mainIndex) or a sub page at order, or move the input focus to order.
 */
public class RwOptBean {
    private boolean commitAnswer;
    private boolean mainPanel;
    private boolean subPanel;
    private boolean rwFocus;
    private int mainIndex;
    private String order;
    private boolean showSub;

    public void setCommitAnswer() {
        commitAnswer = true;
    }

    public boolean isCommitAnswer() {
        return commitAnswer;
    }

    public void setMainPanel(int mainIndex, String order, boolean showSub) {
        mainPanel = true;
        setPanel(mainIndex, order, showSub);
    }

    public boolean isMainPanel() {
        return mainPanel;
    }

    public void setSubPanel(int mainIndex, String order, boolean showSub) {
        subPanel = true;
        setPanel(mainIndex, order, showSub);
    }

    public boolean isSubPanel() {
        return subPanel;
    }

    private void setPanel(int mainIndex, String order, boolean showSub) {
        this.mainIndex = mainIndex;
        this.order = order;
        this.showSub = showSub;
    }

    /**
     * Keeps mainIndex and showSub from any earlier panel call: after setMainPanel(2, "5", true)
     * then setRwFocusOrder("7"), mainIndex is 2, order "7", showSub true, and both mainPanel and
     * rwFocus are true.
     */
    public void setRwFocusOrder(String order) {
        rwFocus = true;
        this.order = order;
    }

    public boolean isRwFocus() {
        return rwFocus;
    }

    public int getMainIndex() {
        return mainIndex;
    }

    public String getOrder() {
        return order;
    }

    public boolean isShowSub() {
        return showSub;
    }

    @Override
    public String toString() {
        return "RwOptBean{commitAnswer=" + commitAnswer + ", mainPanel=" + mainPanel + ", subPanel=" + subPanel
                + ", rwFocus=" + rwFocus + ", mainIndex=" + mainIndex + ", order='" + order + "', showSub=" + showSub + "}";
    }
}
