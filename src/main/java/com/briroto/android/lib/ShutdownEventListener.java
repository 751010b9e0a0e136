/*
 * Reacts to event family 20 by stopping its job queue and removing every listener it holds, then
 * dropping both references.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GPrimitive;

///////////////////////////////////////////////////////////////////////////////////////////
// ShutdownEventListener
///////////////////////////////////////////////////////////////////////////////////////////
/**
 * Handles subsystem shutdowns for listeners.
 */
public final class ShutdownEventListener implements GEventListener
{
    //-----------------------------------
    // GEventListener Implementation
    //-----------------------------------
    @Override
    public final void eventsOccurred( GBriroto briroto, int eventFamily, int eventMask, Object eventData )
    {
        // Bit 1 is tested before bit 2, but both branches do the same teardown, so a mask with
        // either bit or both runs it once. Other families and masks are ignored. jobQueue and
        // listeners must still be set when such an event arrives.
        if ( 20 == eventFamily )
        {
            if ( ( eventMask & 1 ) != 0 )
            {
                //  stop all tasks, free job queue
                jobQueue.stop( false );
                jobQueue = null;

                //  clear listeners, free vector
                CommonSink.removeAllListeners( listeners );
                listeners = null;
            }
            else if ( ( eventMask & 2 ) != 0 )
            {
                jobQueue.stop( false );
                jobQueue = null;
                CommonSink.removeAllListeners( listeners );
                listeners = null;
            }
        }
    }

    public EventSinkWrapper listeners;
    public ThreadPoolJobQueue jobQueue;
    public GBrirotoPrivate briroto;
    public GPrimitive settings;
}
