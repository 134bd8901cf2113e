package com.ak.base.observer.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.ak.base.app.AppContext;
import com.ak.base.event.core.Observer;
import com.ak.base.log.ErrorLogger;
import com.ak.concurrent.executor.AsyncExecutor;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Notifies a list of observers, each added once. An observer whose getSync() is false is called
 * on this Observable's worker thread, which hands on the events in the order they were sent.
 * listen() feeds it the broadcasts the application receives.
 */
public class Observable {
    private final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<>();
    private final ExecutorService worker = AsyncExecutor.newSerialExecutor();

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
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            observer.update(Observable.this, event);
                        } catch (Throwable t) {
                            ErrorLogger.error(t);
                        }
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
