package com.zaltator.secondary.model.event;

/**
 * Posted when a score xml has been downloaded from mDownUrl for the item mSectionItemId.
 */
public class DownloadXmlFininshedEvent {
    public String mDownUrl;
    /**
     * Not set by the constructor, so it stays null unless the poster assigns it.
     */
    public String mSectionItemId;

    public DownloadXmlFininshedEvent(String downUrl) {
        this.mDownUrl = downUrl;
    }

    /**
     * The file name of the downloaded xml, "" without an address.
     */
    public String getUrlName() {
        if (mDownUrl == null) {
            return "";
        }
        // "x/y/b.xml" gives "b.xml". An address without '/' comes back whole, since lastIndexOf
        // gives -1.
        return mDownUrl.substring(mDownUrl.lastIndexOf('/') + 1);
    }
}
