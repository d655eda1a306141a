package com.zaltator.secondary.model.event;

/**
 * Posted when a recording to be played back no longer exists.
 */
public class RecordExpiredEvent {
}
