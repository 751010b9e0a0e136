package com.datadog.android.internal.utils;

import static com.datadog.android.internal.utils.DDCoreSubscription.Companion.instance;

import kotlin.jvm.functions.Function1;

/**
 * This interface allows propagating a callback to registered listeners.
 */
public interface DDCoreSubscription<T> {

    /**
     * Shares its name with the nested class, so DDCoreSubscription.Companion.create() reads like a
     * static factory call on the interface.
     */
    Companion Companion = instance;

    /**
     * Adds a listener to be notified on the next [notifyListeners] call.
     * @param listener to be called when notifying
     */
    void addListener(T listener);

    /**
     * Removes a [listener] from the subscription notifications.
     * @param listener to remove
     */
    void removeListener(T listener);

    /**
     * Notifies all the listeners. [action] is applied to the listeners.
     * @param action action to apply to the listeners
     */
    void notifyListeners(Function1 action);

    /**
     * Gets the number of listeners.
     */
    int getListenersCount();

    /**
     * Holds the factory. Only the single instance below is used, through the Companion constant.
     */
    final class Companion {
        public static final Companion instance = new Companion();

        /**
         * Factory method for creating instance of [DDCoreSubscription] implementation.
         */
        public final <T> DDCoreSubscription<T> create() {
            // Every call builds a new subscription, so no two subscriptions share listeners.
            return new DefaultDDCoreSubscription<>();
        }
    }
}
