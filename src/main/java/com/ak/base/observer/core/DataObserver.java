package com.ak.base.observer.core;

import com.ak.base.event.core.Event;
import com.ak.base.event.core.Observer;

/**
 * An Observer that takes the ObserverEvent an Observable sends.
 */
public interface DataObserver extends Observer {
    void update(Observable obj, ObserverEvent arg);

    @Override
    default void update(Observable observable, Event event) {
        update(observable, (ObserverEvent) event);
    }
}
