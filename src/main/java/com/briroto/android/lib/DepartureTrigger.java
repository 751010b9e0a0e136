/*
 * Wraps a type 5 trigger implementation and adds a location and a config primitive. The inner
 * trigger holds the id, name, ticket, time constraint and auto-send flag and answers those
 * getters. decode and encode first let the inner trigger handle its own fields, then read or write
 * the cfg and loc entries.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTimeConstraint;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class DepartureTrigger implements GDepartureTriggerPrivate
{
    public DepartureTrigger()
    {
        // The no-argument form leaves location and config null until decode fills them.
        trigger = new TriggerImpl(5);
    }

    public DepartureTrigger(String id, boolean link, GTicket ticket, GPlace location, GPrimitive config)
    {
        trigger = new TriggerImpl(5, id, link, ticket);
        // The location must be a GPlacePrivate or the cast throws, while null passes through.
        this.location = (GPlacePrivate)location;
        this.config = config;
    }

    @Override
    public void decode(GPrimitive data)
    {
        trigger.decode(data);
        // Config is replaced by whatever cfg holds, including null when the key is absent.
        config = data.get(Helpers.staticString("cfg"));
        GPrimitive val = data.get(Helpers.staticString("loc"));
        if (null != val)
        {
            // A blank place is built and then decoded from loc. Without a loc entry, any earlier
            // location is kept.
            location = new PlaceImpl(0.0, 0.0, Helpers.staticString(""));
            location.decode(val);
        }
    }

    @Override
    public void encode(GPrimitive data, int context)
    {
        trigger.encode(data, context);
        data.put(Helpers.staticString("cfg"), config);
        // A null location writes no loc key, and decode then leaves the location unchanged when it
        // reads the data back.
        if (null != location)
        {
            GPrimitive val = CoreFactory.createPrimitive(2);
            location.encode(val, context);
            data.put(Helpers.staticString("loc"), val);
        }
    }

    @Override
    public int getType()
    {
        return trigger.getType();
    }

    @Override
    public String getId()
    {
        return trigger.getId();
    }

    @Override
    public String getName()
    {
        return trigger.getName();
    }

    @Override
    public void setLocation(GPlace loc)
    {
        location = (GPlacePrivate)loc;
    }

    @Override
    public GPlace getLocation()
    {
        return location;
    }

    @Override
    public GPrimitive getConfig()
    {
        return config;
    }

    @Override
    public GTimeConstraint getTimeConstraint()
    {
        return trigger.getTimeConstraint();
    }

    @Override
    public boolean autoSend()
    {
        return trigger.autoSend();
    }

    @Override
    public GTicket getTicket()
    {
        return trigger.getTicket();
    }

    public TriggerImpl trigger;
    public GPlacePrivate location;
    public GPrimitive config;
}
