/*
 * Routes each dispatched id and object to the subscribers registered with that id, calling them in
 * the order they subscribed.
 */
package com.ak.base.event;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each dispatched update to the subscribers of its id, on the dispatching thread.
 */
public final class UpdateDispatcher {
    private static final UpdateDispatcher INSTANCE = new UpdateDispatcher();
    /**
     * A copy-on-write list lets dispatch loop over a snapshot, so a subscriber that subscribes or
     * unsubscribes during a callback does not disturb the loop in progress.
     */
    private final CopyOnWriteArrayList<UpdateSubscriber> subscribers = new CopyOnWriteArrayList<>();

    public static UpdateDispatcher getInstance() {
        return INSTANCE;
    }

    public void subscribe(UpdateSubscriber subscriber) {
        subscribers.addIfAbsent(subscriber);
    }

    public void unsubscribe(UpdateSubscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public void dispatch(int id, Object obj, boolean sync) {
        for (UpdateSubscriber subscriber : subscribers) {
            if (subscriber.id == id) {
                subscriber.onDateUpdate(id, obj, sync);
            }
        }
    }
}
