package com.ak.base.event.core;

import com.ak.base.observer.core.Observable;

/**
 * Observes an Observable. getSync() true means update runs on the notifying thread, false on a
 * worker thread.
 */
public interface Observer {
    void update(Observable observable, Event event);

    boolean getSync();
}
