/*
 * Lazily creates one observable that listens for connectivity changes from the moment it is first
 * requested.
 */
package com.ak.base.event.receiver;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ak.base.observer.core.Observable;

/**
 * Tells its observers of every connectivity change (CONNECTIVITY_ACTION, the Intent as data).
 */
public final class NetworkObservable extends Observable {
    private static NetworkObservable instance;

    /**
     * Synchronized, so concurrent first calls create a single instance and the listen call in the
     * constructor runs once.
     */
    public static synchronized NetworkObservable getInstance() {
        if (instance == null) {
            instance = new NetworkObservable();
        }
        return instance;
    }

    private NetworkObservable() {
        listen(new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
