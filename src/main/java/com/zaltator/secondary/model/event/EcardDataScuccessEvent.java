package com.zaltator.secondary.model.event;

/**
 * Posted when the data of the current e-card has been loaded.
 */
public class EcardDataScuccessEvent {
}
