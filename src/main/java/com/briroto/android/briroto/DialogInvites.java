/*
 * Shows the user's received ticket invites and group invites in one checkable list, and on
 * Continue asks the ReceivedInvites holder to accept the selected ones. The holder is carried in
 * the fragment arguments inside a Data wrapper, and each callback reads it back with
 * getFragmentObject. Each checkbox writes straight into its invite's _approved flag, so the
 * selection lives on the invite objects the holder owns. Every dismissal, including the one after
 * Continue, then calls discardEveryone. Outside code calls refresh to redraw the list, and the
 * dialog closes itself once the list is empty.
 */
package com.briroto.android.briroto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GUser;
import com.briroto.android.briroto.contacts.GContact;
import com.briroto.android.briroto.controls.ImageViewEx;
import com.briroto.android.briroto.platform.ReceivedInvites;
import com.briroto.android.hal.Helpers;

import java.util.List;

public class DialogInvites extends DialogBase
{
    /**
     * Set in onCreateDialog and cleared in onDetach, so refresh does nothing once the fragment is
     * detached.
     */
    private TicketInvitesAdapter _adapter;
    private ListView _listView;

    /**
     * Wraps the ReceivedInvites so it can travel through the fragment arguments.
     */
    public static class Data
    {
        public Data(ReceivedInvites receivedInvites)
        {
            _receivedInvites = receivedInvites;
        }

        ReceivedInvites _receivedInvites;
    }

    /**
     * The Data is attached to the arguments before setArguments, so the adapter constructor and
     * both dismiss paths can find it later.
     */
    public static DialogInvites newInstance(ReceivedInvites receivedInvites)
    {
        DialogInvites f = new DialogInvites();
        Bundle args = new Bundle();
        attachFragmentObject(args, new Data(receivedInvites));
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View v = inflateView(R.layout.layout_dialog_invites, false);

        _listView = (ListView)v.findViewById(R.id.lstView);
        View empty = v.findViewById(R.id.lblEmpty);
        // The lblEmpty view is shown in place of the list whenever the adapter reports a count of
        // 0.
        _listView.setEmptyView(empty);

        // The adapter reads the invite lists from the fragment arguments while it is constructed,
        // so the arguments must already be set.
        _adapter = new TicketInvitesAdapter(this);
        _listView.setAdapter(_adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setPositiveButton(R.string.ui_button_continue, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // If the Data is missing, nothing is accepted, but the dialog still closes.
                Data obj = getFragmentObject(Data.class);
                if (obj != null && obj._receivedInvites != null)
                {
                    obj._receivedInvites.acceptSelected();
                }

                // This dismissal also runs onDismiss, so discardEveryone follows acceptSelected.
                dismiss();
            }
        });

        builder.setTitle(R.string.ui_dialog_tickets_title);
        builder.setView(v);

        AlertDialog dialog = builder.create();
        // Touching outside closes the dialog without accepting anything, and onDismiss still
        // discards every invite.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * This runs on every way the dialog closes: Continue, cancel, outside touch, or refresh
     * finding an empty list.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        Data obj = getFragmentObject(Data.class);
        if (obj != null && obj._receivedInvites != null)
        {
            obj._receivedInvites.discardEveryone();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onDetach()
    {
        _listView = null;
        _adapter = null;
        super.onDetach();
    }

    /**
     * Redraws the rows from the adapter's current lists. For example, after the last invite is
     * removed the count is 0, and the dialog dismisses itself, which also triggers
     * discardEveryone.
     */
    public void refresh()
    {
        if (_adapter != null)
        {
            _adapter.notifyDataSetChanged();

            if (_adapter.getCount() == 0)
            {
                dismiss();
            }
        }
    }

    /**
     * Serves both ticket and group rows, since both kinds are passed in as ReceivedInvites.Invite.
     * It copies the checkbox state into that invite's _approved flag.
     */
    private static class OnTicketInviteApproved implements CompoundButton.OnCheckedChangeListener
    {
        OnTicketInviteApproved(ReceivedInvites.Invite invite)
        {
            _invite = invite;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            _invite._approved = isChecked;
        }

        private ReceivedInvites.Invite _invite;
    }

    private static class TicketInvitesAdapter extends BaseAdapter
    {
        public TicketInvitesAdapter(DialogInvites dialog)
        {
            _dialog = dialog;

            // Both lists are taken from the holder once, here. Later notifyDataSetChanged calls
            // re-read these same list references.
            Data obj = _dialog.getFragmentObject(Data.class);
            if (obj != null && obj._receivedInvites != null)
            {
                _ticketInvites = obj._receivedInvites.getTicketInvites();
                _groupInvites = obj._receivedInvites.getGroupInvites();
            }
        }

        @Override
        public int getCount()
        {
            // Tickets come first, then groups. For example, 2 ticket invites and 3 group invites
            // give 5 rows.
            return _ticketInvites.size() + _groupInvites.size();
        }

        @Override
        public Object getItem(int position)
        {
            // No item objects or stable ids are exposed. getView indexes the two lists directly.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return -1;
        }

        @Override
        public int getViewTypeCount()
        {
            // The two view types keep a recycled ticket row from being handed to a group row, or
            // the other way round.
            return 2;
        }

        @Override
        public int getItemViewType(int position)
        {
            // With 2 ticket invites, positions 0 and 1 are type 0 and position 2 onward is type 1.
            return position < _ticketInvites.size() ? 0 : 1;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            Resources resources = _dialog.getActivity().getResources();

            if (position < _ticketInvites.size())
            {
                ReceivedInvites.TicketInvite invite = _ticketInvites.get(position);

                // A non-null view is a recycled row of the same type, so its ticket-invite layout
                // is reused as is.
                if (view == null)
                {
                    view = _dialog.getActivity().getLayoutInflater().inflate(R.layout.layout_ticket_invite, parent, false);
                }

                GUser user = invite._userTicket.getUser();

                String name = user.getNickname();
                // When the sender has no nickname, a generic "someone" string stands in.
                String sender = Helpers.isEmpty(name) ? resources.getString(R.string.ui_name_someone) : name;
                String text = resources.getString(R.string.ui_ticket_invite_format, sender);
                // The timestamp is formatted against the current time.
                String msg = resources.getString(R.string.ui_ticket_invite_timestamp_format, H.formatDate(_dialog.getActivity(), invite._timestamp, System.currentTimeMillis()));

                TextView title = (TextView)view.findViewById(R.id.lblInvite);
                TextView timestamp = (TextView)view.findViewById(R.id.lblTimestamp);
                CheckBox approved = (CheckBox)view.findViewById(R.id.chkApproved);
                // The old listener is removed before setChecked. Otherwise restoring the state on
                // a recycled row would fire the previous row's listener and change another
                // invite's flag.
                approved.setOnCheckedChangeListener(null);
                approved.setChecked(invite._approved);
                approved.setOnCheckedChangeListener(new OnTicketInviteApproved(invite));

                ImageViewEx senderImage = (ImageViewEx)view.findViewById(R.id.imgContact);
                senderImage.attachUser(user);

                H.setText(title, Helpers.safeStr(text));
                H.setText(timestamp, Helpers.safeStr(msg));
            }
            else
            {
                // The group index is offset by the ticket count. For example, position 3 with 2
                // tickets reads group invite 1.
                ReceivedInvites.GroupInvite invite = _groupInvites.get(position - _ticketInvites.size());

                if (view == null)
                {
                    view = _dialog.getActivity().getLayoutInflater().inflate(R.layout.layout_group_invite, parent, false);
                }

                // The name is picked in order: the invite's own name, then the matching contact's
                // name from the contacts manager, then a default string. Empty names are skipped
                // at each step.
                String inviterName = null;
                GInvite inviter = invite._groupInvite.getInvite();
                if (inviter != null)
                {
                    if (!Helpers.isEmpty(inviter.getName()))
                    {
                        inviterName = inviter.getName();
                    }
                    else
                    {
                        GContact contactAndMethod = G.get().getContactsManager().getContactAndMethod(inviter);
                        if (contactAndMethod != null)
                        {
                            if (!Helpers.isEmpty(contactAndMethod.getName()))
                            {
                                inviterName = contactAndMethod.getName();
                            }
                        }
                    }
                }
                if (inviterName == null)
                {
                    inviterName = resources.getString(R.string.ui_group_invite_default_name);
                }

                CheckBox approved = (CheckBox)view.findViewById(R.id.chkApproved);
                // The listener is detached before setChecked for the same recycling reason as the
                // ticket rows.
                approved.setOnCheckedChangeListener(null);
                approved.setChecked(invite._approved);
                approved.setOnCheckedChangeListener(new OnTicketInviteApproved(invite));

                // The group name goes through safeStr before formatting, so a missing group name
                // does not reach the format as null.
                String msg = _dialog.getActivity().getString(R.string.ui_group_invite_message, inviterName, Helpers.safeStr(invite._groupInvite.getGroupName()));

                TextView title = (TextView)view.findViewById(R.id.lblGroupInvite);
                H.setText(title, Helpers.safeStr(msg));
            }

            return view;
        }

        final DialogInvites _dialog;

        private List<ReceivedInvites.TicketInvite> _ticketInvites;
        private List<ReceivedInvites.GroupInvite> _groupInvites;
    }
}
