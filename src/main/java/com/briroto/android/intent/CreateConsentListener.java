/*
 * When consent is granted, resumes ticket creation on the Create activity. A denial does nothing,
 * so creation simply stays stopped.
 */
package com.briroto.android.intent;

import com.briroto.android.briroto.FragmentConsent;

public final class CreateConsentListener implements FragmentConsent.ConsentListener
{
    // Create activity.
    public final Create create;

    public CreateConsentListener(final Create create)
    {
        this.create = create;
    }

    @Override
    public final void onConsentGranted()
    {
        create.createTicket();
    }

    @Override
    public final void onConsentDenied()
    {
    }
}
