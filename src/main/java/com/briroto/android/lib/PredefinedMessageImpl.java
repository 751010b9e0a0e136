/*
 * Holds one predefined message with its id, creation time and text, and maps these to and from a
 * GPrimitive under the keys "_id", "created_time" and "message". decode overwrites all three
 * fields, and encode writes all three whatever the filter argument is.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPredefinedMessage;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class PredefinedMessageImpl implements GPredefinedMessage
{
    public long    id;
    public long    createdTime;
    public String  message;

    /* GPredefinedMessage */
    @Override
    public void decode(GPrimitive primitive)
    {
        id = primitive.getLong(Helpers.staticString("_id"));
        createdTime = primitive.getLong(Helpers.staticString("created_time"));
        message = primitive.getString(Helpers.staticString("message"));
    }

    @Override
    public void encode(GPrimitive primitive, int filter)
    {
        primitive.put(Helpers.staticString("_id"), id);
        primitive.put(Helpers.staticString("created_time"), createdTime);
        primitive.put(Helpers.staticString("message"), message);
    }

    @Override
    public String getMessage()
    {
        return message;
    }

    @Override
    public long getId()
    {
        return id;
    }

    @Override
    public long getCreatedTime()
    {
        return createdTime;
    }
}
