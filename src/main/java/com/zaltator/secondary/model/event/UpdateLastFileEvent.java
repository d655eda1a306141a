package com.zaltator.secondary.model.event;

import java.util.List;

/**
 * Posted with the paths of the set lists just cached.
 */
public class UpdateLastFileEvent {
    /**
     * Kept as passed, not copied; no getter in this class exposes it.
     */
    private final List<String> pathData;

    public UpdateLastFileEvent(List<String> pathData) {
        this.pathData = pathData;
    }
}
