/*
 * Geographic trigger that hands its id, name, type, time constraint, auto-send flag and ticket to
 * an inner Trigger, and keeps its own region and transition value. The full constructor builds the
 * region from a center and a radius and tags it with the inner trigger's id. The no-argument
 * constructor leaves the region null and is meant to be filled by decode. encode writes the inner
 * trigger's fields, then an optional rgn sub-primitive and then trns, and decode reads the same
 * keys back, so the two methods must change together.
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

/** Trigger that fires on a transition across a geographic region. */
class GeoTrigger implements GGeoTrigger
{
    /**
     * Default constructor.
     */
    public GeoTrigger()
    {
        // The region stays null until decode finds an rgn entry, so getRegion can return null for
        // a trigger built this way.
        _commonTrigger = new Trigger(1);
        _transition = 2;
    }

    public GeoTrigger(String name, boolean autoSend, GTicket ticket, GLatLng centerCoordinate, double radius, int transition)
    {
        _commonTrigger = new Trigger(1, name, autoSend, ticket);
        // The region is tagged with the inner trigger's id, so _commonTrigger has to be built
        // before this line.
        _region = CoreFactory.createRegion(centerCoordinate.getLatitude(), centerCoordinate.getLongitude(), radius, _commonTrigger.getId());
        _transition = transition;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getId()
    {
        return _commonTrigger.getId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return _commonTrigger.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getType()
    {
        return _commonTrigger.getType();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GTimeConstraint getTimeConstraint()
    {
        return _commonTrigger.getTimeConstraint();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean autoSend()
    {
        return _commonTrigger.autoSend();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GTicket getTicket()
    {
        return _commonTrigger.getTicket();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GRegion getRegion()
    {
        return _region;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getTransition()
    {
        return _transition;
    }

    /**
     * Encodes the specified value.
     */
    @Override
    public void encode(GPrimitive dst, int proc)
    {
        _commonTrigger.encode(dst, proc);

        // A trigger that has no region leaves the rgn key out entirely instead of writing an empty
        // entry.
        if (_region != null)
        {
            GPrimitive rgn = CoreFactory.createPrimitive(2);
            _region.encode(rgn, proc);
            dst.put(Helpers.staticString("rgn"), rgn);
        }
        dst.put(Helpers.staticString("trns"), _transition);
    }

    /**
     * Decodes the specified value.
     */
    @Override
    public void decode(GPrimitive src)
    {
        _commonTrigger.decode(src);

        GPrimitive rgn = src.get(Helpers.staticString("rgn"));
        if (rgn != null)
        {
            // The NaN values and the null id are placeholders that region.decode overwrites from
            // the rgn entry.
            _region = CoreFactory.createRegion(Double.NaN, Double.NaN, Double.NaN, null);
            _region.decode(rgn);
        }
        _transition = (int)src.getLong(Helpers.staticString("trns"));
    }

    private Trigger _commonTrigger;
    private GRegion _region;
    private int _transition;
}
