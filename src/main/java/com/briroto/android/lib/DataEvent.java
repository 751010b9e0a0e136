/*
 * Carries a ticket together with its data rows through GDataEvent; getProperties returns the
 * stored GVector itself as a GArray, so callers see the same rows the constructor received.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDataEvent;
import com.briroto.android.api.GDataRow;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;

class DataEvent implements GDataEvent
{
    private GTicket _ticket;
    private GVector<GDataRow> _properties;


    public DataEvent(GTicket ticket, GVector<GDataRow> properties)
    {
        _ticket = ticket;
        _properties = properties;
    }


    //--------------------------------------------------------------------------
    // GDataEvent Interface
    //--------------------------------------------------------------------------

    public GTicket getTicket()
    {
        return _ticket;
    }

    public GArray<GDataRow> getProperties()
    {
        return _properties;
    }
}
