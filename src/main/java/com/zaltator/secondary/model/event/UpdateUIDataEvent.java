package com.zaltator.secondary.model.event;

/**
 * Posted when the practice exam lists should reload their data.
 */
public class UpdateUIDataEvent {
}
