package com.zaltator.secondary.model.event;

/**
 * Posted when the current e-card was switched.
 */
public class EcardChangeSuccessEvent {
}
