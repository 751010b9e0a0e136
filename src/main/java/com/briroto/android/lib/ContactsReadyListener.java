/*
 * Listens for a provider finishing an update. Whenever every provider of the owning
 * ContactsManagerImpl has a non-null people list, it asks the owner to rebuild the combined list.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.GContactsListener;
import com.briroto.android.hal.GContactsProvider;

public final class ContactsReadyListener implements GContactsListener
{
    public ContactsReadyListener(ContactsManagerImpl owner)
    {
        m_owner = owner;
    }

    ///////////////////////////////////////////////////////////////////////////
    // GContactsListener
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public final void contactsProviderUpdateComplete(GContactsProvider provider)
    {
        // The reporting provider is not treated specially: all providers are checked, so one still
        // without people blocks the rebuild, and each completion after all have loaded triggers
        // another rebuild.
        boolean completed = true;
        ContactsManagerImpl owner = m_owner;

        int length = ContactsManagerImpl.getProviders(owner).length();
        for (int ii = 0; ii < length; ii++)
        {
            GContactsProvider p = (GContactsProvider) ContactsManagerImpl.getProviders(owner).at(ii);
            if (p.getPeople() == null)
            {
                completed = false;
            }
        }

        if (completed)
        {
            ContactsManagerImpl.onAllProvidersLoaded(owner);
        }
    }

    public final ContactsManagerImpl m_owner;
}
