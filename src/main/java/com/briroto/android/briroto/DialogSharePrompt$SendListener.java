/*
 * Handles the share prompt's positive button. It replies to the shown request by sending a new
 * ticket built from the requester's ticket, with its duration from H.getRequestDuration at the
 * current time, and adds rating points.
 */
package com.briroto.android.briroto;

import android.content.DialogInterface;

import com.briroto.android.api.GTicket;

class DialogSharePrompt$SendListener implements DialogInterface.OnClickListener {
    final DialogSharePrompt prompt;

    DialogSharePrompt$SendListener(DialogSharePrompt dialog) {
        this.prompt = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        DialogSharePrompt$Data data = this.prompt.getFragmentObject(DialogSharePrompt$Data.class);
        if ((data != null) && (data._requestInvite != null)) {
            // Send a ticket with matching duration
            GTicket ticketFavorite = data._requestInvite._userTicket.getTicket();
            TicketBuilder tb = new TicketBuilder(ticketFavorite, TicketBuilder.Type.New, "req");
            tb._durationMs = H.getRequestDuration(ticketFavorite, G.get().getBriroto().getTime(), false);
            G.get().sendTicket(tb.toTicket());
            DialogRate.addPoints(DialogRate.RATE_RESPOND_TO_REQUEST);
        }
        // Dismisses even when no data or request is present; dismissal then makes the dialog
        // forget the request invite.
        this.prompt.dismiss();
    }
}
