/*
 * Holds two long counters that start at zero and one GVector and one GHashtable, all created per
 * instance; the collections are final, so they are filled and emptied but never replaced.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;

public final class ContextHolder implements GCommon
{
    public long _next;
    public long _lastTime;
    public final GVector _items;
    public final GHashtable _entries;

    public ContextHolder()
    {
        // Start values.
        _next = 0;
        _lastTime = 0;

        // Hook up collections.
        _items = new GVector();
        _entries = new GHashtable();
    }
}
