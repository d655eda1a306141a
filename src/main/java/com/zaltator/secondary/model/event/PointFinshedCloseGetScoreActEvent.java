package com.zaltator.secondary.model.event;

/**
 * Posted when scoring of a paper is done and the waiting screen may close.
 */
public class PointFinshedCloseGetScoreActEvent {
}
