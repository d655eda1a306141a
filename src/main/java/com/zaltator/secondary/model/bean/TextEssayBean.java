/*
 * Records where one essay sentence sits in laid-out text and what to show for it. The constructor
 * fixes the sentence. The span, line and bounds are set once the text is measured, and the two
 * html strings are set once it is scored.
 */
package com.zaltator.secondary.model.bean;

/**
 * A sentence of an essay laid out in one text view: its character span, the line and the bounds
 * of that line, and the coloured html shown once it is scored.
 */
public class TextEssayBean {
    private DialoguePaperItemBean dialoguePaperItemBean;
    /**
     * Character span of the sentence in the whole essay text. The view uses it to find the
     * sentence's line and colour range.
     */
    private int mTextStartIndex;
    private int mTextEndIndex;
    private int mLine;
    private int mTop;
    /**
     * Set by the layout step but never read through this class.
     */
    private int mBottom;
    /**
     * Two renderings of the scored sentence: one in full colour and one with alpha, for
     * highlighted and dimmed states.
     */
    private String mTextColorContent;
    private String mTextAlphaColorContent;

    public TextEssayBean(DialoguePaperItemBean dialoguePaperItemBean) {
        this.dialoguePaperItemBean = dialoguePaperItemBean;
    }

    public DialoguePaperItemBean getDialoguePaperItemBean() {
        return dialoguePaperItemBean;
    }

    public int getmTextStartIndex() {
        return mTextStartIndex;
    }

    public void setmTextStartIndex(int mTextStartIndex) {
        this.mTextStartIndex = mTextStartIndex;
    }

    public int getmTextEndIndex() {
        return mTextEndIndex;
    }

    public void setmTextEndIndex(int mTextEndIndex) {
        this.mTextEndIndex = mTextEndIndex;
    }

    public int getmLine() {
        return mLine;
    }

    public void setmLine(int mLine) {
        this.mLine = mLine;
    }

    public int getmTop() {
        return mTop;
    }

    public void setmTop(int mTop) {
        this.mTop = mTop;
    }

    public void setmBottom(int mBottom) {
        this.mBottom = mBottom;
    }

    public String getmTextColorContent() {
        return mTextColorContent;
    }

    public void setmTextColorContent(String mTextColorContent) {
        this.mTextColorContent = mTextColorContent;
    }

    public String getmTextAlphaColorContent() {
        return mTextAlphaColorContent;
    }

    public void setmTextAlphaColorContent(String mTextAlphaColorContent) {
        this.mTextAlphaColorContent = mTextAlphaColorContent;
    }
}
