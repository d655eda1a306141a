/*
 * Empty download hooks for start, progress, zip, view refresh and redownload, each keyed by
 * paperId and homeworkId, for overriding selectively.
 */
package com.zaltator.secondary.logic;

public class CourseDownloadHelper {

    public void onDownloadStart(String paperId, String homeworkId) {}

    public void onDownloadProgress(String paperId, String homeworkId, String fileName, long read, long total) {}

    public void onDownloadZip(String paperId, String homeworkId) {}

    /**
     * Drops isSuccess and forwards, so overriding the two-argument form also catches this call.
     */
    public void onDownloadFlushView(String paperId, String homeworkId, boolean isSuccess) {onDownloadFlushView(paperId,homeworkId);}

    public void onDownloadFlushView(String paperId, String homeworkId) {}

    public void onDownloadReDownload(String paperId, String homeworkId) {}
}
