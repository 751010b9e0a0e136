package com.briroto.android.briroto;

import android.content.Intent;
import android.os.Bundle;

import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.notifications.EtaBeyondExpirationHandler;

/**
 * Handles the intents that open the "modify share" screen for one of the user's tickets (extra
 * "is_modify" with the ticket id in "tid"), e.g. from the "please extend" notification.
 */
public class ModifyIntentManager {
    public final static String IS_MODIFY_KEY = "is_modify";

    /**
     * Returns true when the intent was a modify intent, handled even if the ticket is no longer
     * running (then the map is shown).
     */
    public static boolean processIntent(Intent intent, Briroto briroto) {
        Bundle extras = intent.getExtras();
        if ((null == extras) || !extras.getBoolean(IS_MODIFY_KEY)) {
            return false;
        }

        String tid = extras.getString(EtaBeyondExpirationHandler.TICKET_ID_KEY);
        GHistoryManager historyManager = G.get().getBriroto().getHistoryManager();
        GTicket ticket = ((null != historyManager) && (null != tid)) ? historyManager.findTicketByTicketId(tid) : null;
        if ((null != ticket) && ticket.isActive()) {
            briroto.pushFragment(FragmentConfigurator.newInstance(new TicketBuilder(ticket, TicketBuilder.Type.Modify, "ntf")));
        } else {
            briroto.navigate(FragmentMap.class);
        }
        return true;
    }
}
