package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.model.BaseRespone;

/**
 * Where the shared material package (the common folder) can be downloaded.
 */
public class CommonFileDownloadBean extends BaseRespone {
    /**
     * Read the url only after the inherited code shows success.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
