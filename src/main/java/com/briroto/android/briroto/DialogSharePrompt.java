/*
 * Shows a prompt for an incoming location request and lets the user answer it. newInstance stores
 * the received-invites store and the request in the fragment arguments. onCreateDialog reads them
 * back to build two text lines, and the send button's listener reads them again to send a reply.
 * However the dialog closes, onDismiss removes the request from the store.
 */
package com.briroto.android.briroto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.platform.ReceivedInvites;
import com.briroto.android.briroto.platform.ReceivedInvites.RequestInvite;
import com.briroto.android.hal.Helpers;

public class DialogSharePrompt extends DialogBase
{
    /**
     * Create a new instance of DialogSharePrompt
     *
     * @param   receivedInvites                 ReceivedInvites object
     * @param   requestInvite                   RequestInvite object
     * @return  DialogSharePrompt instance
     */
    public static DialogSharePrompt newInstance(
        ReceivedInvites         receivedInvites,
        ReceivedInvites.RequestInvite
                                requestInvite)
    {
        DialogSharePrompt   frag    = new DialogSharePrompt();
        Bundle              args    = new Bundle();
        attachFragmentObject(args, new DialogSharePrompt$Data(receivedInvites, requestInvite));
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        DialogSharePrompt$Data data = getFragmentObject(DialogSharePrompt$Data.class);
        View v = inflateView(R.layout.dialog_share_prompt, true);
        // Each value derived from the request falls back to null when data or the request is
        // absent, so the text falls back to the unknown-user and plain requested-location strings.
        GTicket ticket = ((data != null) && (data._requestInvite != null) ? data._requestInvite._userTicket.getTicket() : null);
        GArray<GInvite> invites = (ticket != null ? ticket.getInvites() : null);
        String name = null;
        if ((invites != null) && (invites.length() > 0))
        {
            // Only the first invite of the ticket names the recipient; later invites are ignored.
            GInvite invite = invites.at(0);
            name = invite.getName();
        }
        String nickname = ((data   != null) && (data._requestInvite != null) ? data._requestInvite._userTicket.getUser().getNickname() : null);
        boolean hasNickname = !Helpers.isEmpty(nickname);
        // The recipient name is shown only if it is non-empty and differs from the nickname. For
        // nickname "sam" and first invite "sam", hasName is false and the plain requested-location
        // text is used.
        boolean hasName = (!Helpers.isEmpty(name) && !Helpers.safeEquals(nickname, name));

        String line1 = ((hasNickname ? G.getStr(R.string.share_prompt_briroto_user_1s, nickname)
                                     : getString(R.string.share_prompt_unknown_user))
                       + " " +
                       (hasName ? G.getStr(R.string.share_prompt_requested_location_recipient_1s, name)
                                : getString(R.string.share_prompt_requested_location)));
        // Computed with the same call the send listener makes when replying, here at the time the
        // dialog is built.
        long elapsed = H.getRequestDuration(ticket, G.get().getBriroto().getTime(), false);
        String line2 = G.getStr(R.string.share_prompt_duration_1s, H.ElapsedToStr(elapsed));
        ((TextView)v.findViewById(R.id.dialog_share_prompt_line1)).setText(line1);
        ((TextView)v.findViewById(R.id.dialog_share_prompt_line2)).setText(line2);

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        dialog.setPositiveButton(R.string.share_prompt_button, new DialogSharePrompt$SendListener(this));
        dialog.setTitle(R.string.share_prompt_title);
        dialog.setView(v);

        AlertDialog alert = dialog.create();
        // Touching outside closes the dialog, which also runs onDismiss and forgets the request
        // without sending anything.
        alert.setCanceledOnTouchOutside(true);

        return alert;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        DialogSharePrompt$Data data = getFragmentObject(DialogSharePrompt$Data.class);
        if (data != null)
        {
            if ((data._receivedInvites != null) && (data._requestInvite != null))
            {
                // Runs for every dismissal, including the one that follows a sent reply.
                data._receivedInvites.forgetRequestInvite(data._requestInvite);
            }
        }
        super.onDismiss(dialog);
    }

    /**
     * Returns the request this dialog prompts for, or null when no data was attached.
     */
    public ReceivedInvites.RequestInvite getRequestInvite()
    {
        DialogSharePrompt$Data data = getFragmentObject(DialogSharePrompt$Data.class);
        return ((data != null) ? data._requestInvite : null);
    }
}
