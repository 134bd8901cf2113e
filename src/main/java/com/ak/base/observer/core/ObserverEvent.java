package com.ak.base.observer.core;

import com.ak.base.event.core.Event;

/**
 * The event an Observable hands to its observers.
 */
public class ObserverEvent extends Event {
    public ObserverEvent(String action, Object data) {
        super(action, data);
    }
}
