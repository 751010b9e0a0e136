/*
 * Shows a dialog that lists the invites for a ticket and tracks their progress through group
 * creation, ticket creation and sending. newInstance wraps its arguments in Data, whose DataEx
 * registers as an event listener on the ticket (and, for group creation, on the group manager and
 * the group) and moves through its State values as events arrive. Each relevant event runs
 * processInvites, which performs client-side sends and tallies per-invite results from
 * isInviteComplete, then calls update on the attached dialog to refresh the title and the
 * InvitesAdapter rows. onCreateDialog sets DataEx's back-reference to the dialog and onDismiss
 * clears it. Reaching any Complete_ state unregisters all three listeners.
 */
package com.briroto.android.briroto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupManager;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GServerError;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.controls.BusyImage;
import com.briroto.android.briroto.controls.ImageViewEx;
import com.briroto.android.briroto.localytics.LocalyticsScreenEvent;
import com.briroto.android.briroto.partners.gogo.GogoExtension;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;

import java.util.List;

public class DialogSendProgress extends DialogBase
{
    // Returns 1 when the invite completed, -1 when it failed (or is null), 0 while still in progress
    final static int isInviteComplete(GInvite invite)
    {
        int result = 0;

        if (invite != null)
        {
            // Invite states 4 to 6 map to 1 and states 7 to 9 map to -1. Any other state stays 0,
            // including state 3, which processInvites hands to clientSend.
            switch (invite.getState())
            {
                case 4:
                case 5:
                case 6:
                {
                    result = 1;
                    break;
                }

                case 7:
                case 8:
                case 9:
                {
                    result = -1;
                    break;
                }

                default:
                {
                    break;
                }
            }
        }
        else
        {
            result = -1;
        }

        return result;
    }

    /**
     * Performs the send on the device for an invite that has a URL, calling initiateClientSideSend
     * before the attempt and completeClientSideSend(ok) after it. The return value only says
     * whether a URL existed. It is false for an empty URL, and then neither bracket call runs.
     * Otherwise it is true even when the share failed; the share outcome goes only to
     * completeClientSideSend.
     */
    final static boolean clientSend(GInvite invite, String message, boolean useDeepLinking)
    {
        boolean ok = false;
        boolean result = true;

        String url = invite.getUrl();
        if (!Helpers.isEmpty(url))
        {
            invite.initiateClientSideSend();

            if (GInvite.TYPE_SHARE == invite.getType())
            {
                ShareViaManager svManager = G.get().getShareViaManager();
                // The share target is looked up by the invite's address. With no matching target,
                // ok stays false and the invite is completed as failed.
                ShareViaManager.ShareViaItem svItem = svManager.findBySignature(invite.getAddress());
                if (svItem != null)
                {
                    ok = svItem.performShare(url, message, useDeepLinking);
                }

                Debug.log(Debug.INFO, "Client Send: ShareVia invite (" + url + ") - " + ok);
            }
            else
            {
                if (GInvite.TYPE_LINK == invite.getType())
                {
                    // A link invite is reported as sent without any share being performed here.
                    ok = true;
                }
                else
                {
                    // Invites of any other type are completed with ok still false.
                    Debug.log(Debug.INFO, "Client Send: Unknown invite (" + url + ") - " + ok);
                }
            }

            invite.completeClientSideSend(ok);
        }
        else
        {
            result = false;
        }

        return result;
    }


    /**
     * The DataEx constructor inside Data registers its listeners and starts processing here,
     * before the dialog is ever shown.
     */
    public static DialogSendProgress newInstance(String groupName, GTicket ticket, List<GInvite> invites, TicketBuilder.Type ticketType)
    {
        DialogSendProgress fragment = new DialogSendProgress();

        Bundle args = new Bundle();
        attachFragmentObject(args, new Data(groupName, ticket, invites, ticketType));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Returns null when no Data is attached to the fragment.
        Dialog dialog = null;

        Data data = getFragmentObject(Data.class);
        if (data != null)
        {
            View view = inflateView(R.layout.dialog_send_progress, false);

            // This back-reference lets DataEx.eventsOccurred call update on this fragment.
            data._dataEx._dialogSendProgress = this;

            if (data._dataEx._invites != null)
            {
                ListView invitesListView = (ListView)view.findViewById(R.id.dialogSendProgress_invites);
                invitesListView.setAdapter(new InvitesAdapter(this, data._dataEx._invites));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(view);
            // An AlertDialog built without a title hides its title area, so a blank title is set
            // to let later setTitle calls in update appear.
            builder.setTitle(" ");

            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
        }

        return dialog;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The dialog exists by onStart, so update can show the state DataEx has reached since it
        // was created.
        update();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        Data data = getFragmentObject(Data.class);
        if (data != null)
        {
            // After this, events that arrive find no dialog to update.
            data._dataEx._dialogSendProgress = null;
            data._dataEx = null;
        }
    }


    // Update whole dialog
    final void update()
    {
        // Maps the DataEx state to a title. Initial sets none, which leaves the blank title from
        // onCreateDialog. While Sending, the title depends on the ticket type, so a CreateGroup
        // send keeps the group-creation title.
        Data data = getFragmentObject(Data.class);
        if (data != null)
        {
            // Update title
            switch (data._dataEx._state)
            {
                case CreatingGroup:
                {
                    getDialog().setTitle(R.string.sendProgress_title_creating_group);
                    break;
                }

                case CreatingBriroto:
                {
                    getDialog().setTitle(R.string.sendProgress_title_creating_briroto);
                    break;
                }

                case Sending:
                {
                    switch (data._dataEx._type)
                    {
                        case New:
                        {
                            getDialog().setTitle(R.string.sendProgress_title_sending);
                            break;
                        }

                        case Modify:
                        {
                            getDialog().setTitle(R.string.sendProgress_title_resending);
                            break;
                        }

                        case CreateGroup:
                        {
                            getDialog().setTitle(R.string.sendProgress_title_creating_group);
                            break;
                        }
                    }

                    break;
                }

                case Complete_Success:
                {
                    getDialog().setTitle(R.string.sendProgress_title_sent);
                    break;
                }

                case Complete_GroupFailed:
                case Complete_BrirotoFailed:
                case Complete_SendFailed:
                {
                    getDialog().setTitle(R.string.sendProgress_title_error);
                    // The error event is posted on every update made while in a failure state, not
                    // once per failure.
                    LocalyticsScreenEvent.instance().postError("send_progress_status_failed");
                    break;
                }
            }

            // Update list
            Dialog dialog = getDialog();
            // Only an InvitesAdapter is refreshed; its rows re-read invite states through
            // isInviteComplete when redrawn.
            ListView invitesListView = (ListView)dialog.findViewById(R.id.dialogSendProgress_invites);
            ListAdapter listAdapter = invitesListView.getAdapter();
            if (listAdapter instanceof InvitesAdapter)
            {
                ((InvitesAdapter)listAdapter).notifyDataSetChanged();
            }
        }
    }

    /**
     * Holder attached to the fragment arguments. It only carries the DataEx, which onDismiss sets
     * to null.
     */
    public static class Data
    {
        DataEx _dataEx;

        public Data(String groupName, GTicket ticket, List<GInvite> invites, TicketBuilder.Type type)
        {
            _dataEx = new DataEx(groupName, ticket, invites, type);
        }
    }

    /**
     * Holds the live state of one send and receives ticket, group and group-manager events. State
     * starts at Initial, passes through the in-progress states, and ends in a Complete_ state,
     * where setState unregisters the listeners.
     */
    static class DataEx
        implements GEventListener
    {
        enum State
        {
            Initial,
            CreatingGroup,
            CreatingBriroto,
            Sending,
            Complete_Success,
            Complete_GroupFailed,
            Complete_BrirotoFailed,
            Complete_SendFailed,
        }

        State                           _state;
        List<GInvite>                   _invites;
        TicketBuilder.Type              _type;

        private String                  _groupName;
        private GTicket                 _ticket;
        private GGroup                  _group;
        /**
         * Set once the group's invites have been handed to the group, so a later event cannot send
         * them twice.
         */
        private boolean                 _sentGroupInvites;

        /**
         * Set by onCreateDialog and cleared by onDismiss; null while no dialog is showing.
         */
        DialogSendProgress              _dialogSendProgress;


        DataEx(String groupName, GTicket ticket, List<GInvite> invites, TicketBuilder.Type type)
        {
            _state      = State.Initial;
            _groupName  = groupName;
            _ticket     = ticket;
            _invites    = invites;
            _type       = type;

            // Register for events
            if (_ticket != null)
            {
                _ticket.addListener(this);
            }

            // Process based on type
            switch (_type)
            {
                // New starts in CreatingBriroto and waits for event 4 with bit 0x1. Modify starts
                // directly in Sending. CreateGroup waits for the named group to appear and become
                // active.
                case New:
                {
                    setState(State.CreatingBriroto);

                    // If ticket has been sent to a group, send view down so tickets get added asap
                    for (GInvite invite : invites)
                    {
                        // Only the first group invite whose group is found is viewed; the loop
                        // breaks after it.
                        if (GInvite.TYPE_GROUP == invite.getType())
                        {
                            GGroupManager groupMgr = G.get().getBriroto().getGroupManager();
                            if (groupMgr != null)
                            {
                                GGroup group = groupMgr.findGroupByGroupId(invite.getName());
                                if (group != null)
                                {
                                    G.get().viewGroup(group);
                                    break;
                                }
                            }
                        }
                    }

                    break;
                }

                case Modify:
                {
                    setState(State.Sending);
                    break;
                }

                case CreateGroup:
                {
                    // Set our state
                    setState(State.CreatingGroup);

                    // Try and find the group to know when done
                    findGroupAndAddListener(null);

                    // Listen to added/removed group events so we know when our group gets created
                    GGroupManager groupMgr = G.get().getBriroto().getGroupManager();
                    if (groupMgr != null)
                    {
                        groupMgr.addListener(this);
                    }

                    break;
                }
            }

            // Process invites
            processInvites();
        }

        /**
         * Every state change goes through here, so the ticketSent notice and the unregistering
         * happen on each entry into a completion state.
         */
        private void setState(State state)
        {
            _state = state;

            // Whenever the state is set to Complete_Success, notify gogo that the ticket was sent
            if ((State.Complete_Success == _state) && (_ticket != null))
            {
                GogoExtension gogoExtension = GogoExtension.instance();
                if (gogoExtension != null)
                {
                    gogoExtension.ticketSent(_ticket);
                }
            }

            // Whenever we hit a completion state unregister
            if ((State.Complete_Success == _state)
                || (State.Complete_GroupFailed == _state)
                || (State.Complete_BrirotoFailed == _state)
                || (State.Complete_SendFailed == _state)
            )
            {
                unregister();
            }
        }

        private void unregister()
        {
            // Unregister for events
            if (_ticket != null)
            {
                _ticket.removeListener(this);
            }
            if (_group != null)
            {
                _group.removeListener(this);
            }

            // Remove listener
            GGroupManager groupMgr = G.get().getBriroto().getGroupManager();
            if (groupMgr != null)
            {
                groupMgr.removeListener(this);
            }
        }

        private boolean findGroupAndAddListener(GGroup groupHint)
        {
            boolean result = false;

            // Searches only while no group has been found and a group name was given. The lookup
            // succeeds at most once, registering the listener and viewing the group; later calls
            // return false.
            if ((null == _group) && !Helpers.isEmpty(_groupName))
            {
                // Find the corresponding group
                // The current form (as dialogs/DialogSendProgress finds it): by name, without the hint.
                _group = BrirotoUtils.getGroupManager().findGroupByGroupId(_groupName);
                if (_group != null)
                {
                    // Listen to change so we know when creation complete
                    _group.addListener(this);

                    // View the group now so it shows up in the group list ASAP
                    G.get().viewGroup(_group);

                    result = true;
                }
            }

            return result;
        }

        @Override
        public void eventsOccurred(GBriroto notifier, int event, int detail, Object extra)
        {
            boolean refresh = false;

            // If extra is a group schedule it for possible processing
            GGroup extraGroupHint = Helpers.tryCast(extra, GGroup.class);

            // Each event retries the group lookup, which is how a group created after the
            // constructor ran is picked up.
            findGroupAndAddListener(extraGroupHint);

            switch (event)
            {
                // Event 9 refreshes only when its extra is the group this send tracks.
                case 9:
                {
                    // If refresh not already set, and this event is for our group then refresh
                    if (!refresh && ((extraGroupHint != null) && (extraGroupHint == _group)))
                    {
                        refresh = true;
                    }

                    break;
                }

                case 4:
                {
                    // Bit 0x1 moves CreatingBriroto to Sending; in any other state it is ignored.
                    if ((detail & 0x1) != 0)
                    {
                        if (State.CreatingBriroto == _state)
                        {
                            setState(State.Sending);
                            refresh = true;
                        }
                    }

                    // Any bit of mask 0x1f000 also refreshes, whatever the state. For example,
                    // detail 0x2001 in CreatingBriroto moves to Sending and refreshes, while
                    // detail 0x2 does nothing.
                    if ((detail & 0x1f000) != 0)
                    {
                        refresh = true;
                    }

                    break;
                }

                // Event 10 always refreshes.
                case 10:
                {
                    refresh = true;
                    break;
                }
            }

            // Process invites on refresh
            if (refresh)
            {
                // processInvites runs before update so the UI shows the state it just computed.
                processInvites();

                // Update ui
                if (_dialogSendProgress != null)
                {
                    _dialogSendProgress.update();
                }
            }
        }

        /**
         * Group invites are handled first. Then each invite in state 3 is sent on the device, and
         * every invite is tallied toward completion.
         */
        private void processInvites()
        {
            // Try and send group invites
            sendGroupInvitesIfReady();

            // Process client side invites
            int totalFatal = 0;
            int totalNonFatal = 0;
            int totalInvites = 0;
            // A null invite still counts toward the total and as fatal, since isInviteComplete
            // returns -1 for null.
            for (GInvite invite : Helpers.emptyIfNull(_invites))
            {
                // Check to see if it needs client side processing
                if ((invite != null) && (3 == invite.getState()))
                {
                    // Deep linking is requested only for CreateGroup sends.
                    DialogSendProgress.clientSend(invite, _ticket.getMessage(), TicketBuilder.Type.CreateGroup == _type);
                }

                // Check if invite has finished processing
                int result = DialogSendProgress.isInviteComplete(invite);

                // Tally result
                totalInvites++;
                if (result < 0)
                {
                    totalFatal++;
                }
                else if (result > 0)
                {
                    totalNonFatal++;
                }
            }

            // If have enough complete invites, mark all complete, if any failures mark failure
            if ((totalNonFatal + totalFatal) >= totalInvites)
            {
                // Example: three invites with results 1, -1 and 0 give 2 < 3, so the state is
                // kept. Once the third reaches 1, the counts give 3 >= 3, and with one fatal the
                // state becomes Complete_SendFailed. An empty or null list gives 0 >= 0 and so
                // Complete_Success at once.
                setState(totalFatal > 0 ? State.Complete_SendFailed : State.Complete_Success);
            }
        }

        private void sendGroupInvitesIfReady()
        {
            if (_group != null)
            {
                boolean groupActive = false;
                boolean groupFailed = false;

                // The group state is read only while CreatingGroup. Afterwards neither flag is
                // set, so this method does nothing more.
                if (State.CreatingGroup == _state)
                {
                    switch (_group.getState())
                    {
                        // Group state 4 releases the invites, while states 1 and 7 to 9 end the
                        // send as Complete_GroupFailed.
                        case 4:
                        {
                            groupActive = true;
                            break;
                        }

                        case 1:
                        case 7:
                        case 8:
                        case 9:
                        {
                            groupFailed = true;
                            break;
                        }
                    }
                }

                if (!_sentGroupInvites && groupActive)
                {
                    _sentGroupInvites = true;
                    setState(State.Sending);

                    for (GInvite invite : Helpers.emptyIfNull(_invites))
                    {
                        // Group invites are not passed to the group.
                        if (GInvite.TYPE_GROUP != invite.getType())
                        {
                            _group.send(invite, _ticket.getMessage());
                        }
                    }
                }
                else if (groupFailed)
                {
                    setState(State.Complete_GroupFailed);
                }
            }
        }
    }

    /**
     * Renders one row per invite with a status icon. update redraws the rows through
     * notifyDataSetChanged as the states change.
     */
    static class InvitesAdapter extends ArrayAdapter<GInvite>
    {
        final DialogSendProgress dialog;

        public InvitesAdapter(DialogSendProgress parent, List invites)
        {
            super(parent.getActivity(), 0, invites);
            dialog = parent;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent)
        {
            // An out-of-range position yields a null invite, and the row is returned without being
            // filled.
            GInvite invite = ((position >= 0) && (position < getCount())) ? getItem(position) : null;

            // Create/Reuse view
            View view = convertView;
            // A recycled row is refilled in place, so every field below is set or hidden for each
            // invite to clear the previous contents.
            if (view == null)
            {
                view = dialog.getActivity().getLayoutInflater().inflate(R.layout.list_items_invite, parent, false);
            }

            if (invite != null)
            {
                // Lookup views
                ImageViewEx photo       = (ImageViewEx)view.findViewById(R.id.image);
                TextView    nameText    = (TextView)view.findViewById(R.id.name);
                TextView    addressText = (TextView)view.findViewById(R.id.address);
                TextView    errorText   = (TextView)view.findViewById(R.id.error);
                BusyImage   arrow       = (BusyImage)view.findViewById(R.id.icon_back);

                // Build the invite
                InviteBuilder inviteBuilder = new InviteBuilder(true, invite, false);

                // Extract display name, address, and error
                String name         = inviteBuilder.getDisplayName(false);
                String address      = inviteBuilder.getDisplayAddress();
                String error        = null;
                // Server error text is shown only in dev or debug mode. Otherwise error stays null
                // and the error line is hidden.
                if (G.get().isDevOrDebugMode())
                {
                    GServerError serverError = invite.getError();
                    error = (serverError != null) ? serverError.getError() : null;
                }

                // Set contents
                inviteBuilder.setPhoto(photo, true);
                H.setText(nameText, name);
                H.setVisibility(nameText, !Helpers.isEmpty(name) ? View.VISIBLE : View.GONE);
                H.setText(addressText, address);
                H.setVisibility(addressText, !Helpers.isEmpty(address) ? View.VISIBLE : View.GONE);
                H.setText(errorText, error);
                H.setVisibility(errorText, !Helpers.isEmpty(error) ? View.VISIBLE : View.GONE);

                // Set icon
                int invCode = DialogSendProgress.isInviteComplete(invite);
                // A result of -1 shows a close icon, 1 shows a check, and 0 shows a busy
                // indicator.
                if (invCode < 0)
                {
                    arrow.setImageResource(R.drawable.ic_close_dark);
                }
                else if (invCode > 0)
                {
                    arrow.setImageResource(R.drawable.ic_check_dark);
                }
                else
                {
                    arrow.setBusy();
                }
            }

            return view;
        }
    }
}
