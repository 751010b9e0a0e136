/*
 * Describes a persistable site alert with a message, a timestamp and a read flag that markAsRead
 * sets.
 */
package com.briroto.android.api;

import com.briroto.android.core.GPersistable;

public interface GSiteAlert extends GPersistable
{
    String getMessage();
    long getTimestamp();
    boolean isRead();

    void markAsRead();
}
