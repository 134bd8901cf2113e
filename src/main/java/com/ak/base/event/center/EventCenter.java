/*
 * Keeps one Observable per broadcast action, shared by all EventObservers registered for that
 * action, and notifies each of them with EventCenter as the subject.
 */
package com.ak.base.event.center;

import android.content.IntentFilter;

import com.ak.base.event.core.Event;
import com.ak.base.event.core.Observer;
import com.ak.base.event.observer.EventObserver;
import com.ak.base.event.observer.EventSubject;
import com.ak.base.observer.core.Observable;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands each broadcast action to the EventObservers registered for it; one receiver per action.
 */
public final class EventCenter implements EventSubject {
    private static final EventCenter INSTANCE = new EventCenter();
    private final Map<String, Observable> sources = new HashMap<>();

    public static EventCenter getInstance() {
        return INSTANCE;
    }

    public synchronized void register(final EventObserver observer, String action) {
        Observable source = sources.get(action);
        // Only the first registration for an action creates its Observable and has it listen for
        // that action; later registrations reuse the stored one.
        if (source == null) {
            source = new Observable();
            source.listen(new IntentFilter(action));
            sources.put(action, source);
        }
        // The wrapper passes the observer's getSync choice through and swaps the per-action
        // Observable for EventCenter, so observers never see the source they are attached to.
        source.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Event event) {
                observer.update(EventCenter.this, event);
            }

            @Override
            public boolean getSync() {
                return observer.getSync();
            }
        });
    }
}
