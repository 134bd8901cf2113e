package com.ak.base.event.core;

/**
 * What an observer is told: an action and its data (for a broadcast, the Intent).
 */
public class Event {
    public String action;
    public Object data;

    public Event(String action, Object data) {
        this.action = action;
        this.data = data;
    }
}
