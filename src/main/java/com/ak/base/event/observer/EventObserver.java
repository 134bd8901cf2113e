package com.ak.base.event.observer;

import com.ak.base.event.core.Event;

/**
 * Observes broadcast actions through EventCenter. getSync() true means update runs on the
 * receiving thread, false on a worker thread.
 */
public interface EventObserver {
    boolean getSync();

    void update(EventSubject subject, Event event);
}
