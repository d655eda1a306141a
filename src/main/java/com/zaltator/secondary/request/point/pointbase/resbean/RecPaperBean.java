/*
 * Groups two result parts, read_chapter as a ReadChapterAccBean and read_word as a
 * ReadWordAccBean. Either may be null, since neither field is given a starting value.
 */
package com.zaltator.secondary.request.point.pointbase.resbean;

public class RecPaperBean {
    private ReadChapterAccBean read_chapter;

    private ReadWordAccBean read_word;

    public ReadChapterAccBean getRead_chapter() {
        return read_chapter;
    }

    public void setRead_chapter(ReadChapterAccBean read_chapter) {
        this.read_chapter = read_chapter;
    }

    public ReadWordAccBean getRead_word() {
        return read_word;
    }

    public void setRead_word(ReadWordAccBean read_word) {
        this.read_word = read_word;
    }
}
