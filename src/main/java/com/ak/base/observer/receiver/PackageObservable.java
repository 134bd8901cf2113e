/*
 * Created on the first getInstance call; from then on it tells its observers of each package-added
 * broadcast.
 */
package com.ak.base.observer.receiver;

import android.content.Intent;
import android.content.IntentFilter;

import com.ak.base.observer.core.Observable;

/**
 * Tells its observers of every app installed (ACTION_PACKAGE_ADDED, the Intent as data).
 */
public final class PackageObservable extends Observable {
    private static PackageObservable instance;

    /**
     * Synchronized so that two threads cannot build two instances, which would register two
     * receivers.
     */
    public static synchronized PackageObservable getInstance() {
        if (instance == null) {
            instance = new PackageObservable();
        }
        return instance;
    }

    private PackageObservable() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: URI, so the filter matches none of them without this
        // scheme.
        filter.addDataScheme("package");
        listen(filter);
    }
}
