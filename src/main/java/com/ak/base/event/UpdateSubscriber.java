package com.ak.base.event;

/**
 * Receives the updates UpdateDispatcher dispatches for its id.
 */
public abstract class UpdateSubscriber {
    final int id;

    public UpdateSubscriber(int id) {
        this.id = id;
    }

    public abstract void onDateUpdate(int id, Object obj, boolean sync);
}
