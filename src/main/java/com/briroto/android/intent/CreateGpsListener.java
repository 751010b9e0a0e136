/*
 * Starts ticket creation on the Create activity when the GPS-preferred dialog reports its send
 * choice.
 */
package com.briroto.android.intent;

import com.briroto.android.briroto.dialogs.DialogGpsPreferred;

public final class CreateGpsListener implements DialogGpsPreferred.GpsPreferredListener
{
    // Create activity.
    public final Create create;

    public CreateGpsListener(final Create create)
    {
        this.create = create;
    }

    @Override
    public final void onGpsPreferredSend()
    {
        create.createTicket();
    }
}
