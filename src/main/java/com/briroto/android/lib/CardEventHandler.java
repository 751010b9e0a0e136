package com.briroto.android.lib;

import com.briroto.android.api.GCardEvent;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Base for card helpers. It does nothing until card and briroto are set.
 */
public class CardEventHandler implements GCommon
{
    public void dismissCard()
    {
        // The state is changed before removal, so the card already has the new state when it
        // leaves the manager.
        this.card.setState( 1 );
        this.briroto.getCardManagerPrivate().removeCard(this.card);
    }

    /**
     * Returns without change for a null hierarchy, a missing card or a missing "activity" entry.
     */
    public void handleActivity(final GPrimitive primitiveHierarchy)
    {
        if (null == primitiveHierarchy)
        {
            return;
        }

        // Check if we even care
        if (null == this.card)
        {
            return;
        }

        //  Check if there is any activity
        final GPrimitive primitiveActivity = primitiveHierarchy.get(Helpers.staticString("activity"));
        if (null == primitiveActivity)
        {
            return;
        }

        // Ok time to parse events
        GVector<GCardEvent> events = new GVector<GCardEvent>();

        // Parse and process events
        CardDataMerger.parseEvents(events, primitiveActivity);

        // Add all events to the activity
        ((GCardActivityPrivate)this.card.getActivity()).addEvents(events);
    }

    public GCardPrivate card;
    public GBrirotoPrivate briroto;
}
