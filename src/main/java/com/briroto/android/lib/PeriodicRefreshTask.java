/*
 * Refreshes cards on the Briroto's handler every 10 seconds: run starts a CardSyncTask, asks a new
 * CardSyncHandler to fetch each local card with flag 4, then reposts itself with a 10000 ms delay.
 * Setting _briroto to null stops the loop at its next run.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;

public final class PeriodicRefreshTask implements Runnable
{
    @Override
    public final void run()
    {
        // A null _briroto ends the cycle: nothing is refreshed and the task is not posted again.
        if (_briroto != null)
        {
            refreshCards(_briroto);
            
            // Read again after refreshCards, so clearing _briroto during the refresh also prevents
            // the repost.
            final GBriroto briroto = _briroto;
            if (briroto != null)
            {
                briroto.getHandler().postDelayed(Helpers.wrapThis(this), 10000L);
            }
        }
    }

    public static void refreshCards(GBrirotoPrivate briroto)
    {
        new CardSyncTask(briroto).start();

        // Refresh all local Cards
        GArray<GCard> cards = briroto.getCardManager().getCards();
        int len = cards.length();
        for (int i = 0; i < len; i++) {
            GCardPrivate card = (GCardPrivate) cards.at(i);
            CardSyncHandler handler = new CardSyncHandler(briroto, card);
            handler.fetchWithFlags(4);
        }
    }

    public GBrirotoPrivate _briroto;
}
