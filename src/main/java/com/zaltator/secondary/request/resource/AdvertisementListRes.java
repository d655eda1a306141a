/*
 * Parses the advertisement list, where each entry gives an id, a position, a cover image, a tap
 * target and a jump type. The getter replaces a missing list with an empty one, and each entry
 * turns its position into two placement tests and its cover into a local file path.
 */
package com.zaltator.secondary.request.resource;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The startup and home-tab advertisements.
 */
public class AdvertisementListRes extends BaseRespone implements Serializable {
    private List<Advertisement> advertisement;

    /**
     * Never null.
     */
    public List<Advertisement> getAdvertisement() {
        // The empty list is stored back into the field, so later calls return that same instance
        // and anything a caller adds to it stays.
        if (advertisement == null) {
            advertisement = new ArrayList<>();
        }
        return advertisement;
    }

    public static class Advertisement implements Serializable {
        private String id;
        /**
         * 1: shown at startup, 2: shown on the home tab.
         */
        private int position;
        /**
         * The image.
         */
        private String cover;
        /**
         * Where a tap leads, as jump_type says.
         */
        private String url;
        private int jump_type;

        public String getId() {
            return id;
        }

        public String getCover() {
            return cover;
        }

        public String getUrl() {
            return url;
        }

        public int getJumpType() {
            return jump_type;
        }

        /**
         * A position other than 1 or 2 makes both this and isMaintabAd false, so the ad is shown
         * in neither place.
         */
        public boolean isStartUpAd() {
            return position == 1;
        }

        public boolean isMaintabAd() {
            return position == 2;
        }

        /**
         * Where the image is downloaded to.
         */
        public String getFilePath() {
            // Built from the image directory plus the name FileUtils derives from cover, so two
            // ads whose covers give the same name share one local file.
            return EtsUtils.getImageDirPath() + "/" + FileUtils.getFileName(cover);
        }
    }
}
