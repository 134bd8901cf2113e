package com.ak.base.observer.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.ak.base.app.AppContext;
import com.ak.base.event.core.Observer;
import com.ak.concurrent.executor.AsyncExecutor;

import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Notifies a list of observers, each added once. An observer whose getSync() is false is called
 * on a worker thread. listen() feeds it the broadcasts the application receives.
 */
public class Observable {
    private final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<>();

    public void addObserver(Observer observer) {
        observers.addIfAbsent(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    public void notifyObservers(final ObserverEvent event) {
        for (final Observer observer : observers) {
            if (observer.getSync()) {
                observer.update(this, event);
            } else {
                AsyncExecutor.execute(new Callable<Object>() {
                    @Override
                    public Object call() {
                        observer.update(Observable.this, event);
                        return null;
                    }
                });
            }
        }
    }

    /**
     * Registers a receiver on the application context; each matching broadcast is sent to the
     * observers with its action and the Intent as data.
     */
    public void listen(IntentFilter filter) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notifyObservers(new ObserverEvent(intent.getAction(), intent));
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppContext.get().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AppContext.get().registerReceiver(receiver, filter);
        }
    }
}
