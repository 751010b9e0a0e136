/*
 * A favorite ticket wrapped as a valid pickable item, shown under the ticket's name.
 */
package com.briroto.android.briroto.partners;

import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.TicketBuilder;

public class AutoFavorite extends AutoItem
{
    public AutoFavorite(GTicket ticket)
    {
        // The builder is created from the saved ticket with type Favorite and the source "fav".
        super(H.getTicketName(ticket), new TicketBuilder(ticket, TicketBuilder.Type.Favorite, "fav"));
    }
}
