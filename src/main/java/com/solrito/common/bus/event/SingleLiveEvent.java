package com.solrito.common.bus.event;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An observable value whose every set is an event: each value is delivered once to the observers
 * registered when it is set, and not to observers added later. Observers of a destroyed activity
 * are dropped instead of called. Delivery always happens on the main looper.
 */
public class SingleLiveEvent<T> {

    /**
     * Receives each value once.
     */
    public interface Observer<T> {
        void onChanged(T t);
    }

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final CopyOnWriteArrayList<Entry<T>> observers = new CopyOnWriteArrayList<>();
    private volatile T value;
    /**
     * Counts the values set; an observer gets a value only if it was added before that value.
     */
    private int version;

    private static final class Entry<T> {
        final Activity owner;
        final Observer<T> observer;
        int lastVersion;

        Entry(Activity owner, Observer<T> observer, int lastVersion) {
            this.owner = owner;
            this.observer = observer;
            this.lastVersion = lastVersion;
        }
    }

    /**
     * Main thread only: sets the value and hands it to every live observer.
     */
    public void setValue(T t) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot invoke setValue on a background thread");
        }
        value = t;
        version++;
        for (Entry<T> entry : observers) {
            if (entry.owner != null && entry.owner.isDestroyed()) {
                observers.remove(entry);
                continue;
            }
            if (entry.lastVersion >= version) {
                continue;
            }
            entry.lastVersion = version;
            entry.observer.onChanged(t);
        }
    }

    /**
     * Any thread: the value is set on the main looper, in the order posted.
     */
    public void postValue(final T t) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                setValue(t);
            }
        });
    }

    /**
     * Fires the event with a null value.
     */
    public void call() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(null);
        } else {
            postValue(null);
        }
    }

    public T getValue() {
        return value;
    }

    /**
     * Main thread only, like setValue. The observer gets the values set from now on while owner
     * is not destroyed.
     */
    public void observe(Activity owner, Observer<T> observer) {
        if (owner != null && owner.isDestroyed()) {
            return;
        }
        observers.add(new Entry<>(owner, observer, version));
    }
}
