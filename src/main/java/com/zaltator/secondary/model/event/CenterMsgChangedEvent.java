package com.zaltator.secondary.model.event;

/**
 * Posted when messages of the message center were read or changed.
 */
public class CenterMsgChangedEvent {
}
