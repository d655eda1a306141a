package com.zaltator.secondary.request.mistake;

import com.zaltator.secondary.model.BaseRespone;

import java.util.ArrayList;
import java.util.List;

/**
 * Which of the asked entities are in the mistake book.
 */
public class MistakeCheckRes extends BaseRespone {
    private List<MistakeCheckItemRes> entity;

    /**
     * Never null; a reply without entity reads as an empty list.
     */
    public List<MistakeCheckItemRes> getEntity() {
        if (entity == null) {
            entity = new ArrayList<>();
        }
        return entity;
    }

    public static class MistakeCheckItemRes {
        private String id;
        /**
         * 1: the entity is a mistake.
         */
        private int mistake;

        public String getId() {
            return id;
        }

        /**
         * Any value but 1 is not a mistake, including a missing field, which reads 0.
         */
        public boolean isMistake() {
            return mistake == 1;
        }
    }
}
