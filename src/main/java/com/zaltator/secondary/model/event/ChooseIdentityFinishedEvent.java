package com.zaltator.secondary.model.event;

/**
 * Posted when the identity and goal of a new user have been chosen.
 */
public class ChooseIdentityFinishedEvent {
}
