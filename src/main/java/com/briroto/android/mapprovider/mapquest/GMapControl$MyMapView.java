package com.briroto.android.mapprovider.mapquest;

import android.content.Context;
import android.view.MotionEvent;

import com.briroto.android.mapprovider.GMapControl$OnPanListener;
import com.mapquest.android.maps.MapView;
import com.mapquest.android.maps.Projection;

import java.util.Iterator;

public class GMapControl$MyMapView extends MapView
{
    final GMapControl control;

    public GMapControl$MyMapView(GMapControl control, Context context)
    {
        super(context);
        this.control = control;
    }

    /**
     * Any invalidate cancels a queued refresh, since this redraw already covers it.
     */
    public void invalidate()
    {
        // The owning control is not yet set while the base view is being constructed.
        if (control != null)
            control.cancelRefresh();
        super.invalidate();
    }

    public boolean onTouchEvent(MotionEvent flags)
    {
        if(flags != null)
        {
            // The low byte is the action without pointer index; 2 is ACTION_MOVE.
            int index = flags.getAction() & 0xff;
            if(2 == index)
            {
                // When not interactive, move events are consumed before the MapView sees them, so
                // the map cannot be panned. Otherwise pan listeners are told on every move event.
                if(!control.interactive)
                    return true;
                for(Iterator iterator = control._panListeners.getImmutableList().iterator(); iterator.hasNext();)
                {
                    GMapControl$OnPanListener panListener = (GMapControl$OnPanListener)iterator.next();
                    panListener.onPanOccurred(control._gmapFragment, control);
                }

            } else if (index == MotionEvent.ACTION_DOWN) {
                Projection p = getProjection();
                // Records the down point in map coordinates for touch() and onMarkerTouched; it
                // stays unchanged when there is no projection.
                if (p != null) control.touchedPoint = p.fromPixels((int) flags.getX(), (int) flags.getY());
            }

        }
        return super.onTouchEvent(flags);
    }
}
