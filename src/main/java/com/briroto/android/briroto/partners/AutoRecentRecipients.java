/*
 * Builds a map of recent recipients from the recipients manager, keyed by name. Groups are keyed
 * by a localized label built from the group address. SMS and e-mail recipients get one channel
 * each, and other invite types are skipped. The first recipient seen under a given plain name
 * wins.
 */
package com.briroto.android.briroto.partners;

import android.content.Context;

import com.briroto.android.api.GInvite;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GRecipientsManager;

import java.util.HashMap;

public class AutoRecentRecipients extends HashMap<String, AutoContact>
{
    private static final long serialVersionUID = 1L;

    public AutoRecentRecipients(Context context)
    {
        GBrirotoPrivate briroto = G.get().getBriroto();
        GRecipientsManager recipientsMgr = briroto.getRecipientsManager();

        // recipients stays null when there is no manager. The following check then skips the loop,
        // and the map stays empty.
        GArray<GInvite> recipients = null;
        if (recipientsMgr != null)
        {
            recipients = recipientsMgr.getRecipients(null);
        }

        if (recipients != null && recipients.length() > 0)
        {
            for (final GInvite recipient : Helpers.emptyIfNull(recipients))
            {
                String displayName = recipient.getName();
                // Only the plain display name is checked for duplicates, never the group label. A
                // group whose label is already present is therefore put again and replaces the
                // earlier entry.
                if (!this.containsKey(displayName))
                {
                    int type = recipient.getType();
                    boolean addRecipient = true;
                    switch (type)
                    {
                        // Groups are keyed by a formatted label built from the address and get an
                        // e-mail-style address; addRecipient is cleared, so no entry under the
                        // plain name is put.
                        case 7: // group
                        {
                            String groupName = context.getString(R.string.auto_recent_recipient_group_1s, recipient.getAddress());
                            put(groupName, new AutoContact(groupName, null, recipient.getAddress() + "@groups.example"));
                            addRecipient = false;
                            break;
                        }
                        case 3: // SMS
                        {
                            put(displayName, new AutoContact(displayName, recipient.getAddress(), null));
                            addRecipient = false;
                            break;
                        }
                        case 2: // e-mail
                        {
                            addRecipient = true;
                            break;
                        }
                        // Any type other than 7, 3 or 2 is dropped without an entry.
                        default:
                        {
                            addRecipient = false;
                            break;
                        }
                    }

                    if (addRecipient)
                    {
                        put(displayName, new AutoContact(displayName, null, recipient.getAddress()));
                    }
                }
            }
        }
    }
}
