package com.ak.base.event.observer;

/**
 * What an EventObserver is registered with.
 */
public interface EventSubject {
}
