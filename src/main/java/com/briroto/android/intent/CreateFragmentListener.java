/*
 * Relays the create fragment's onCreate callback to createTicket on the Create activity. Any
 * Throwable is logged through Debug.ex instead of escaping to the caller.
 */
package com.briroto.android.intent;

import com.briroto.android.lib.Debug;

public final class CreateFragmentListener implements FragmentCreate.CreateListener
{
    // Create activity.
    public final Create create;

    public CreateFragmentListener(final Create create)
    {
        this.create = create;
    }

    @Override
    public final void onCreate()
    {
        try
        {
            create.createTicket();
        }
        catch (Throwable t)
        {
            Debug.ex(t, false);
        }
    }
}
