package com.briroto.android.api;

import com.briroto.android.core.GArray;

import java.util.Enumeration;

/**
 * An object that sends events to its listeners (it is a listener itself, so sinks can be chained)
 * and keeps per-partner context objects.
 */
public interface GEventSink extends GEventListener
{
    boolean addListener(GEventListener listener);

    boolean removeListener(GEventListener listener);

    GArray<GEventListener> getListeners();

    void associateContext(long id, Object context);

    void clearContext(long id);

    void deriveContext(GEventSink sink);

    Object getContext(long id);

    Enumeration<Long> getContextKeys();

    boolean hasContext(long id);
}
