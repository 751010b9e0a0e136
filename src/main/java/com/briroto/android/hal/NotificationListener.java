package com.briroto.android.hal;

import android.content.Context;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.lib.Debug;

/**
 * Listens to a notification center that handles a push payload while no core is running. The
 * app shows notifications only through a running core, so the events are only logged.
 */
public class NotificationListener implements GEventListener
{
    public NotificationListener(Context context, String payload)
    {
        m_context = context;
        m_payload = payload;
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int listener, int events, Object param)
    {
        Debug.log(Debug.INFO, "[NotificationListener] event " + listener + "/" + events + " for payload " + m_payload);
    }

    public final Context m_context;
    public final String m_payload;
}
