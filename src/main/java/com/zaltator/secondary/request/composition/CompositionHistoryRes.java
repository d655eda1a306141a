/*
 * A response carrying composition history as a list of detail items, which stays null when never
 * filled.
 */
package com.zaltator.secondary.request.composition;

import com.zaltator.secondary.model.BaseRespone;

import java.io.Serializable;
import java.util.List;

public class CompositionHistoryRes extends BaseRespone implements Serializable {
    private List<CompositionHistoryDetailItem> detail;

    public List<CompositionHistoryDetailItem> getDetail() {
        return detail;
    }
}
