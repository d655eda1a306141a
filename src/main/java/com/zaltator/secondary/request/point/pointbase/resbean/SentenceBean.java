package com.zaltator.secondary.request.point.pointbase.resbean;

import java.util.ArrayList;
import java.util.List;

/**
 * One sentence of a scoring result, with its words.
 */
public class SentenceBean {
    private String content;

    /**
     * Empty when the sentence has no wordList in the reply. An explicit null still leaves it null.
     */
    private List<WordBean> wordList = new ArrayList<>();

    public String getContent() {
        return content;
    }

    public List<WordBean> getWordList() {
        return wordList;
    }
}
