package com.ak.base.component.receiver;

import android.content.IntentFilter;

import com.ak.base.observer.core.Observable;

import java.util.HashSet;
import java.util.Set;

/**
 * Receives the app's own broadcast actions (the download notification clicks) and tells its
 * observers of each one, with the Intent as data. An action is registered once.
 */
public final class ActionReceiverRegistry extends Observable {
    private static final ActionReceiverRegistry INSTANCE = new ActionReceiverRegistry();
    private final Set<String> actions = new HashSet<>();

    public static ActionReceiverRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void registerAction(String action) {
        if (actions.add(action)) {
            listen(new IntentFilter(action));
        }
    }
}
