/*
 * Starts a new ticket for the dialog's group. It creates a ticket with one group-type invite named
 * after the group, wraps it in a new TicketBuilder, and opens the configurator on it before
 * closing the dialog.
 */
package com.briroto.android.briroto;

import android.content.DialogInterface;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;

class DialogStartTag$StartListener implements DialogInterface.OnClickListener {
    final DialogStartTag$Data data;
    final DialogStartTag tag;

    DialogStartTag$StartListener(DialogStartTag dialogStartTag, DialogStartTag$Data data) {
        this.tag = dialogStartTag;
        this.data = data;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GTicket ticket = BrirotoFactory.createTicket(1800000, null, null);
        ticket.addInvite(BrirotoFactory.createInvite(GInvite.TYPE_GROUP, data._group.getName(), data._group.getName()));
        // The host activity must be a Briroto, because the configurator is pushed through a cast
        // to it.
        TicketBuilder ticketBuilder = new TicketBuilder(ticket, TicketBuilder.Type.New, "new");
        ((Briroto) this.tag.getActivity()).pushFragment(FragmentConfigurator.newInstance(ticketBuilder));
        this.tag.dismiss();
    }
}
