package com.briroto.android.lib;

import com.briroto.android.api.GSiteAlert;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 *  A site alert message, its delivery time and whether it has been read.
 */
public class SiteAlertImpl implements GSiteAlert {
    /**
     *  The message string
     */
    public String message;

    /**
     *  The timestamp for delivery
     */
    public long timestamp;

    /**
     *  Whether or not a user has seen this message
     */
    public boolean read;

    public SiteAlertImpl(String message, long timestamp, boolean read) {
        this.message = message;
        this.timestamp = timestamp;

        this.read = read;
    }

    @Override
    public void decode(GPrimitive primitive){
        // The keys m, t and r must match encode, or stored alerts will not read back.
        message = primitive.getString(Helpers.staticString("m"));
        timestamp = primitive.getLong(Helpers.staticString("t"));
        read = primitive.getBool(Helpers.staticString("r"));
    }

    @Override
    public void encode(GPrimitive primitive, int flags){
        primitive.put(Helpers.staticString("m"), message);
        primitive.put(Helpers.staticString("t"), timestamp);
        primitive.put(Helpers.staticString("r"), read);
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean isRead() {
        return read;
    }

    @Override
    public void markAsRead() {
        // Marking is one-way here; only the constructor or decode can set read back to false.
        read = true;
    }
}
