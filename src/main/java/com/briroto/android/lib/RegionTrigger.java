/*
 * Geographic trigger that pairs a circular region and a transition code with a TriggerImpl holding
 * the shared trigger fields, to which id, name, ticket, type, time constraint and auto-send are
 * delegated. encode and decode handle the base fields first, then the region under "rgn" and the
 * transition under "trns".
 */
package com.briroto.android.lib;

import com.briroto.android.api.GGeoTrigger;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTimeConstraint;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GRegion;
import com.briroto.android.hal.Helpers;

public class RegionTrigger implements GGeoTrigger
{
    public GRegion region;
    public int transition;
    public TriggerImpl trigger;

    public RegionTrigger()
    {
        // Used before decode: region stays null and transition starts at 2 until decode replaces
        // them.
        trigger = new TriggerImpl(1);
        transition = 2;
    }

    public RegionTrigger(String name, boolean autoSend, GTicket ticket, GLatLng center, double radius, int transition)
    {
        trigger = new TriggerImpl(1, name, autoSend, ticket);
        // The region is tagged with the trigger's id, so both share one identifier.
        region = CoreFactory.createRegion(center.getLatitude(), center.getLongitude(), radius, trigger.getId());

        this.transition = transition;
    }

    @Override
    public boolean autoSend()
    {
        return trigger.autoSend();
    }

    @Override
    public GRegion getRegion()
    {
        return region;
    }

    @Override
    public GTimeConstraint getTimeConstraint()
    {
        return trigger.getTimeConstraint();
    }

    @Override
    public GTicket getTicket()
    {
        return trigger.getTicket();
    }

    @Override
    public int getTransition()
    {
        return transition;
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
    public void decode(GPrimitive p)
    {
        trigger.decode(p);

        GPrimitive pRegion = p.get(Helpers.staticString("rgn"));
        if (pRegion != null)
        {
            // A blank region with NaN center and radius and no id, which region.decode then fills
            // from the stored data; if "rgn" is absent, the existing region is kept.
            region = CoreFactory.createRegion(Double.NaN, Double.NaN, Double.NaN, null);
            region.decode(pRegion);
        }

        transition = (int)p.getLong(Helpers.staticString("trns"));
    }

    @Override
    public void encode(GPrimitive p, int type)
    {
        trigger.encode(p, type);

        // No "rgn" entry is written without a region, which decode handles by leaving its region
        // unchanged.
        if (region != null)
        {
            GPrimitive pRegion = CoreFactory.createPrimitive(2);
            region.encode(pRegion, type);
            p.put(Helpers.staticString("rgn"), pRegion);
        }

        p.put(Helpers.staticString("trns"), transition);
    }
}
