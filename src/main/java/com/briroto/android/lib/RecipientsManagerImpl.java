/*
 * Keeps a most-recent-first list of invite recipients and persists it through a file store under
 * the key recipients_v2. The first public call that needs the list loads it. Adding either moves
 * an existing entry to the front or inserts a clone there. Every change rewrites the store, which
 * holds at most the first 128 entries. start binds the store to the Briroto instance and must run
 * before use, and stop releases it.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

public class RecipientsManagerImpl implements GRecipientsManager
{
    public GVector<GInvite> recipients;
    public GBrirotoPrivate briroto;
    /**
     * The storage unit is created with the object but bound to a location only in start.
     */
    public FileStorageUnit store = new FileStorageUnit();

    /**
     * Moves a matching recipient to index 0 and returns whether a match was found, and it expects
     * the list to be loaded already. For example, bumping B in [A,B,C] gives [B,A,C] and saves,
     * while bumping A returns true without saving.
     */
    public boolean bumpRecipient(GInvite recipient)
    {
        boolean bumped = false;
        if (null != recipient)
        {
            int count = recipients.length();
            for (int ii = 0; ii < count; ++ii)
            {
                GInvite inviteLoop = recipients.elementAt(ii);
                if (inviteLoop.isEqual(recipient))
                {
                    if (0 != ii)
                    {
                        recipients.removeElementAt(ii);
                        recipients.insertElementAt(inviteLoop, 0);
                        saveRecipients();
                    }
                    bumped = true;
                    break;
                }
            }
        }
        return bumped;
    }

    @Override
    public void addRecipient(GInvite recipient)
    {
        // Recipients of type 0 are ignored, in line with loadRecipients dropping type 0 entries
        // read from storage.
        if ((null != recipient) && (0 != recipient.getType()))
        {
            // Load the list on first use.
            if (null == recipients)
            {
                loadRecipients();
            }

            // Do we have it, bump it?
            boolean bumped = bumpRecipient(recipient);
            if (!bumped)
            {
                // Not known yet, just add it at start.
                recipients.insertElementAt(recipient.clone(), 0);
                // Both the bump path and the insert path save, so each accepted add rewrites the
                // store once.
                saveRecipients();
            }
        }
    }

    @Override
    public GArray<GInvite> getRecipients(String filter)
    {
        if (null == recipients)
        {
            loadRecipients();
        }

        GArray<GInvite> result;
        if (Helpers.isEmpty(filter))
        {
            // An empty filter returns the live list object itself, so the caller sees later
            // changes to it.
            result = recipients;
        }
        else
        {
            // Matching is a case-insensitive substring test on the name first and then on the
            // address. The continue statements add each recipient at most once; for example,
            // filter "AN" matches the name "Dana".
            String search = filter.toLowerCase();
            GVector<GInvite> tmp = new GVector<GInvite>();
            int count = recipients.length();
            for (int ii = 0; ii < count; ++ii)
            {
                GInvite inviteLoop = recipients.elementAt(ii);
                String testPart = inviteLoop.getName();
                if (!Helpers.isEmpty(testPart) && ((-1) != testPart.toLowerCase().indexOf(search)))
                {
                    tmp.addElement(inviteLoop);
                    continue;
                }

                // No match on the friendly name so try the address/number.
                testPart = inviteLoop.getAddress();
                if (!Helpers.isEmpty(testPart) && ((-1) != testPart.toLowerCase().indexOf(search)))
                {
                    tmp.addElement(inviteLoop);
                    continue;
                }
            }
            result = tmp;
        }
        return result;
    }

    @Override
    public boolean hasRecipient(GInvite recipient)
    {
        if (null == recipient)
        {
            return false;
        }

        boolean result = false;
        if (null == recipients)
        {
            loadRecipients();
        }

        int count = recipients.length();
        for (int ii = 0; ii < count; ++ii)
        {
            GInvite inviteLoop = recipients.elementAt(ii);
            if (inviteLoop.isEqual(recipient))
            {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void removeRecipient(int index)
    {
        if (null == recipients)
        {
            loadRecipients();
        }

        // Indexes at or past the end are ignored, and nothing is saved for them.
        if (index >= recipients.length())
        {
            return;
        }

        // It's a valid index, remove it.
        recipients.removeElementAt(index);
        saveRecipients();
    }

    @Override
    public void start(GBriroto briroto)
    {
        this.briroto = (GBrirotoPrivate)briroto;
        // The store is started with a null second argument and the key recipients_v2, under which
        // the list is saved.
        store.startFromBriroto(this.briroto, null, Helpers.staticString("recipients_v2"));
    }

    @Override
    public void stop()
    {
        // stop does not clear the loaded list, so later calls use it without reloading.
        store.stop();
        briroto = null;
    }

    @Override
    public GArray<GInvite> getRecipients()
    {
        if (null == recipients)
        {
            loadRecipients();
        }
        return recipients;
    }

    public final void loadRecipients()
    {
        // The list is replaced even when storage holds nothing, so after a load recipients is
        // never null.
        recipients = new GVector<GInvite>();
        GPrimitive topPrimitive = store.load();
        if (null != topPrimitive)
        {
            recipients.removeAllElements();
            GPrimitive collection = topPrimitive.get(Helpers.staticString("recs"));
            if (null != collection)
            {
                int count = collection.size();
                for (int ii = 0; ii < count; ++ii)
                {
                    GPrimitive inviteLoop = collection.get(ii);
                    // Each stored entry is decoded into a new TicketInvite, and entries that
                    // decode to type 0 are skipped.
                    GInvitePrivate invite = new TicketInvite();
                    invite.decode(inviteLoop);
                    if (0 != invite.getType())
                    {
                        recipients.addElement(invite);
                    }
                }
            }
        }
    }

    public final void saveRecipients()
    {
        // The saved form is a top object whose recs key holds an array of encoded invites, the
        // same layout loadRecipients reads.
        GPrimitive topPrimitive = new Primitive(2);
        GPrimitive collection = new Primitive(1);

        // Only the first 128 recipients are saved.
        int MAX_RECIPIENTS_SAVED = 128;
        int count = recipients.length();
        // For example, with 130 recipients only indexes 0 to 127 are written, while the in-memory
        // list keeps all 130 until the next load.
        if (count > MAX_RECIPIENTS_SAVED)
        {
            count = MAX_RECIPIENTS_SAVED;
        }

        for (int ii = 0; ii < count; ++ii)
        {
            // The cast requires every recipient in the list to be a GInvitePrivate.
            GInvitePrivate inviteLoop = (GInvitePrivate)recipients.elementAt(ii);
            GPrimitive entry = new Primitive(2);
            inviteLoop.encode(entry, 0);
            collection.put(entry);
        }
        topPrimitive.put(Helpers.staticString("recs"), collection);
        store.save(topPrimitive);
    }
}
