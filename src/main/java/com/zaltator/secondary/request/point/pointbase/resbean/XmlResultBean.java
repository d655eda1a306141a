/*
 * Holds up to three result parts, read_chapter, read_sentence and read_word, each of its own type.
 * None is set by default, so which of them are non-null depends entirely on what was filled in.
 */
package com.zaltator.secondary.request.point.pointbase.resbean;

public class XmlResultBean {
    private ReadChapterLanBean read_chapter;
    private ReadSentenceLanBean read_sentence;

    private ReadWordLanBean read_word;

    public ReadWordLanBean getRead_word() {
        return read_word;
    }

    public void setRead_word(ReadWordLanBean read_word) {
        this.read_word = read_word;
    }

    public ReadChapterLanBean getRead_chapter() {
        return read_chapter;
    }

    public void setRead_chapter(ReadChapterLanBean read_chapter) {
        this.read_chapter = read_chapter;
    }

    public ReadSentenceLanBean getRead_sentence() {
        return read_sentence;
    }

    public void setRead_sentence(ReadSentenceLanBean read_sentence) {
        this.read_sentence = read_sentence;
    }
}
