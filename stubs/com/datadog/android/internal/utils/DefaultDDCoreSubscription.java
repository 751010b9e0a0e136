// Stand-in for the Datadog SDK's implementation of DDCoreSubscription (not served; the copy names
// it by an obfuscated class): keeps the listeners and applies an action to each.
package com.datadog.android.internal.utils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.jvm.functions.Function1;

final class DefaultDDCoreSubscription<T> implements DDCoreSubscription<T> {
    private final Set<T> listeners = new CopyOnWriteArraySet<>();

    @Override
    public void addListener(T listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(T listener) {
        listeners.remove(listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void notifyListeners(Function1 action) {
        for (T listener : listeners) {
            action.invoke(listener);
        }
    }

    @Override
    public int getListenersCount() {
        return listeners.size();
    }
}
