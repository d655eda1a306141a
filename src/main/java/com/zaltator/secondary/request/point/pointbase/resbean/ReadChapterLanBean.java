package com.zaltator.secondary.request.point.pointbase.resbean;

/**
 * The read_chapter element of a scoring result.
 */
public class ReadChapterLanBean {
    /**
     * Null when the reply has no rec_paper, so check it before reading scores.
     */
    private RecPaperBean rec_paper;

    public RecPaperBean getRec_paper() {
        return rec_paper;
    }
}
