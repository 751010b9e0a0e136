/*
 * Gathers the distinct SMS and e-mail recipients of the tickets in the history manager into a map
 * keyed by invite name. Tickets with the deleted-state bit set are logged and skipped. Invites of
 * any other type are ignored, and a missing history manager leaves the map empty.
 */
package com.briroto.android.briroto.partners;

import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GBrirotoPrivate;

import java.util.HashMap;

public class AutoRecents extends HashMap<String, AutoContact>
{
    private static final long serialVersionUID = 1L;

    public AutoRecents()
    {
        GBrirotoPrivate briroto = G.get().getBriroto();
        GHistoryManager histMgr = briroto.getHistoryManager();
        if ( histMgr != null )
        {
            for (GTicket t : Helpers.emptyIfNull(histMgr.getTickets()))
            {
                // 0x100: deleted ticket state
                if ((t.getState() & 0x100) != 0)
                {
                    Debug.log(4, "WARNING: Deleted ticket found in history");
                    continue;
                }

                for (GInvite i : t.getInvites())
                {
                    // The first invite met under a name wins, following ticket order and then
                    // invite order. A later invite with the same name but another address or type
                    // is ignored.
                    if (!this.containsKey(i.getName()))
                    {
                        int type = i.getType();
                        switch (type)
                        {
                        case 2: // e-mail
                        {
                            put(i.getName(), new AutoContact(i.getName(), null, i.getAddress()));
                            break;
                        }
                        case 3: // SMS
                        {
                            put(i.getName(), new AutoContact(i.getName(), i.getAddress(), null));
                            break;
                        }
                        }
                    }
                }
            }
        }
    }
}
