/*
 * Shows the progress of a share job as a dialog whose title follows a send state and whose list
 * shows one status row per invite. newInstance stores a DataEx in a DialogViewModel before the
 * dialog is shown. The DataEx constructor registers listeners on the ticket and, for group jobs,
 * on the group manager, then processes the invites at once. onCreateDialog links the dialog back
 * into the DataEx so later events can refresh it through update(). Reaching any Complete_ state
 * removes those listeners. onDismiss clears the back link and reports the end of the job.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupManager;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GServerError;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.FragmentConfigurator;
import com.briroto.android.briroto.FragmentCreatePremiumInvite;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.InviteBuilder;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.ShareViaManager;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.briroto.components.PitchModel;
import com.briroto.android.briroto.components.PitchView;
import com.briroto.android.briroto.controls.BusyImage;
import com.briroto.android.briroto.controls.ImageViewEx;
import com.briroto.android.briroto.firebase.analytics.PremiumConversionPolicy;
import com.briroto.android.briroto.firebase.analytics.ScreenEvent;
import com.briroto.android.briroto.firebase.analytics.SendProgressEvent;
import com.briroto.android.briroto.navigation.Navigation;
import com.briroto.android.briroto.partners.PartnerUtils;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;

import java.util.List;

import androidx.appcompat.app.AlertDialog;
import unnamed.Assert;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * Dialog to show progress sending a Share job. Can display individual progress for creating
 * a Briroto and each invite.
 */
public class DialogSendProgress extends DialogBase
{
    /**
     * Returns true only when the invite has a non-empty URL; invites without one are left
     * untouched. Handling is wrapped in initiateClientSideSend and completeClientSideSend, and the
     * latter receives whether this type was handled. Type 8 goes to a matching share target or a
     * system chooser, type 6 needs no action here, and type 3 is queued as an SMS. Any other type
     * is logged and completed with false.
     */
    private static boolean clientSend(GInvite invite, GTicket ticket, boolean isBrirotoCreated)
    {
        String url = invite.getUrl();
        boolean inviteHandled = false;
        if (!Helpers.isEmpty(url))
        {
            invite.initiateClientSideSend();
            if (8 == invite.getType())
            {
                // The invite's address is used as the signature that selects a registered share
                // target; the target decides whether the share counts as handled.
                ShareViaManager.ShareViaItem shareVia = G.get().getShareViaManager().findBySignature(invite.getAddress());
                if (null != shareVia)
                {
                    inviteHandled = shareVia.performShare(url, ticket.getMessage(), isBrirotoCreated);
                }
                else
                {
                    // No share target matched, so a plain-text ACTION_SEND chooser carrying the
                    // URL is started from the current activity. It counts as handled as soon as
                    // the chooser is launched, whatever the user then picks.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, invite.getUrl());
                    intent.setType("text/plain");

                    G.get().getWindowManager().getCurrentActivity().startActivity(Intent.createChooser(intent, G.getStr(R.string.ford_choose_recipient)));
                    inviteHandled = true;
                }

                Debug.log(1, "Client Send: ShareVia invite (" + url + ") - " + inviteHandled);
            }
            else if (6 == invite.getType())
            {
                // Type 6 counts as handled without any local action.
                inviteHandled = true;
            }
            else if (3 == invite.getType())
            {
                G.get().getClientSmsManager().enqueueSmsShare(
                        G.get().getApplicationContext(), ticket, invite);

                inviteHandled = true;
            }
            else
            {
                Debug.log(1, "Client Send: Unknown invite (" + url + ") - " + inviteHandled);
            }

            // Completion is reported on every path with a URL, including unknown types, which
            // report false.
            invite.completeClientSideSend(inviteHandled);
            return true;
        }

        return false;
    }

    // Looks up the dialog's view model in the store of the view model store owner
    private DialogViewModel getViewModel()
    {
        // Builds the same key that newInstance uses, so both reach one DialogViewModel whenever
        // viewModelStoreOwner() shares the store of the activity used there.
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String className = modelClass.getQualifiedName();
        // getQualifiedName is null for local and anonymous classes. Assert.fail then reports it,
        // and the null result is checked by every caller.
        if (className == null)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }

        return (DialogViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Refreshes the title and rows so state changes made while the dialog was stopped become
        // visible.
        update();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        DialogViewModel viewModel = getViewModel();
        if (viewModel == null)
        {
            return null;
        }
        // With no DataEx there is no job to show, so a base dialog is returned instead of the
        // progress layout.
        if (viewModel._dataEx == null)
        {
            return super.onCreateDialog(savedInstanceState);
        }

        View view = inflateView(R.layout.dialog_send_progress, false);
        // Back link that lets DataEx.eventsOccurred call update(); onDismiss clears it again.
        viewModel._dataEx._dialogSendProgress = this;

        // Setup list view
        //
        if (viewModel._dataEx._invites != null)
        {
            ListView invitesList = view.findViewById(R.id.list_invites);
            // The adapter wraps the same list that DataEx processes, so notifyDataSetChanged in
            // update() redraws rows from the invites' current states.
            invitesList.setAdapter(new InvitesAdapter(viewModel._dataEx._invites));
        }

        // Show the premium pitch
        //
        PremiumConversionPolicy.PitchResult pitchResult = PremiumConversionPolicy.INSTANCE.evaluate(G.get().getStatsCollector());
        PitchView pitchView = view.findViewById(R.id.premium_pitch);

        // The pitch view appears only when the policy returns something other than None. A null
        // title or message falls back to the business pitch strings; for example, a result with a
        // title but no message shows that title with R.string.pitch_business_message.
        if (pitchResult != PremiumConversionPolicy.PitchResult.None.INSTANCE)
        {
            pitchView.setVisibility(View.VISIBLE);

            int pitchTitle = (pitchResult.getPitchTitleRes() != null)
                    ? pitchResult.getPitchTitleRes() : R.string.pitch_business_title;
            int pitchMessage = (pitchResult.getPitchMessageRes() != null)
                    ? pitchResult.getPitchMessageRes() : R.string.pitch_business_message;

            PitchModel pitchModel = new PitchModel(
                    R.color.map_branding_primary,
                    com.briroto.android.coreui.R.color.briroto_white_text,
                    R.drawable.ic_diamond,
                    pitchTitle,
                    pitchMessage,
                    R.string.pitch_free_trial,
                    FragmentCreatePremiumInvite.class);
            pitchView.setPitchModel(pitchModel);
            pitchView.setPitchListener(new PitchView.PitchViewListener()
            {
                @Override
                public void onBannerTap(Class<?> targetFragment)
                {
                    // Dismiss the dialog now
                    //
                    Briroto briroto = Helpers.tryCast(getActivity(), Briroto.class);
                    // If the host is not a Briroto activity, the tap only dismisses the dialog.
                    if (briroto != null)
                    {
                        // Navigates to the fragment class carried by the pitch model,
                        // FragmentCreatePremiumInvite, before dismissing.
                        briroto.navigate(targetFragment);
                    }

                    dismiss();
                }
            });
        }


        // Build dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // params is the same builder under a second name; both names add to one dialog.
        AlertDialog.Builder params = builder;
        params.setView(view);
        // A non-empty placeholder title is set so the dialog is built with a title area that
        // update() can later fill with the status text.
        params.setTitle(" ");


        // Add route-to button for user-selected routing app if there's a
        // destination.
        final GPlace place = viewModel._dataEx._ticket.getDestination();
        // The route button exists only when the ticket has a destination and a routing app has
        // been selected.
        if (place != null && !Navigation.instance().getSelectedApp().isNone())
        {
            // Use name if we have one.  Else fall back to generic text.
            String placeRoutingText = Helpers.isEmpty(place.getName())     ?
                                      getString(R.string.user_details_this_place) :
                                      place.getName();
            String routeTo = G.getStr(R.string.user_details_route_to_1s,
                                      placeRoutingText);

            params.setNeutralButton(routeTo, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    SendProgressEvent.instance().incrementRouteTo();
                    // Counts the tap for the send-progress event, then routes by coordinates; the
                    // place's name is used only for the button label.
                    PartnerUtils.routeTo(getContext(), place.getLatitude(), place.getLongitude());
                }
            });
        }


        // Modify rebuilds a TicketBuilder of type Modify from the same ticket and pushes the
        // configurator. Without a GActivity host it just dismisses. This button is never disabled
        // by enableButtons.
        builder.setNegativeButton(R.string.briroto_configurator_button2_modify, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                DialogViewModel vm = getViewModel();
                if (vm != null)
                {
                    TicketBuilder ticketBuilder = new TicketBuilder(vm._dataEx._ticket, TicketBuilder.Type.Modify, "map");

                    GActivity host = Helpers.tryCast(getActivity(), GActivity.class);
                    if (null != host)
                    {
                        host.pushFragment(FragmentConfigurator.newInstance(ticketBuilder));
                    }

                    dismiss();
                }
            }
        });

        builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dismiss();
            }
        });

        Dialog dialog = builder.create();
        // A tap outside the dialog cancels it, which also runs onDismiss and its reporting.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                // Done and route start disabled. Only update() in Complete_Success enables them
                // again, and it runs here because getDialog() now returns the shown dialog.
                enableButtons(false);
                update();
            }
        });

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        DialogViewModel vm = getViewModel();
        if (vm == null)
        {
            return;
        }

        // The link is cleared only if it still points to this instance, so a newer dialog bound to
        // the same DataEx keeps its link.
        if (vm._dataEx != null && vm._dataEx._dialogSendProgress == this)
        {
            vm._dataEx._dialogSendProgress = null;
        }

        // Report end of Send Progress
        try
        {
            GTicket ticket = vm._dataEx._ticket;
            GPlace destination = ticket.getDestination();
            // Reports whether the ticket had a destination. Any exception, such as a missing
            // DataEx or ticket, is swallowed so that dismissal always completes.
            SendProgressEvent.instance().saveEvent(null != destination);

        }
        catch (Exception ex)
        {
            // Ignore

        }
    }

    private void enableButtons(boolean yorn)
    {
        // getDialog() is null before creation or after destruction, and then nothing changes.
        AlertDialog dialog = (AlertDialog)getDialog();
        if (dialog == null)
        {
            return;
        }

        // Only the positive and neutral buttons are toggled; the negative Modify button stays
        // enabled.
        Button button1 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button1.setEnabled(yorn);

        Button button2 = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        button2.setEnabled(yorn);
    }

    /**
     * Maps the DataEx state to a title, using the job type to pick the wording while in Sending.
     * Each call made in a failure state posts an error event. Initial and
     * Complete_PasswordRequired fall to the default branch and keep the previous title. The row
     * list is then refreshed.
     */
    private void update()
    {
        DialogViewModel viewModel = getViewModel();
        if (viewModel == null || viewModel._dataEx == null)
        {
            return;
        }

        // Update message
        switch (viewModel._dataEx._state)
        {
            case CreatingGroup:
            {
                getDialog().setTitle(R.string.send_progress_status_creating_group);
                break;
            }

            case CreatingBriroto:
            {
                getDialog().setTitle(R.string.send_progress_status_creating_briroto);
                break;
            }

            case Sending:
            {
                switch (viewModel._dataEx._type)
                {
                    case New:
                    {
                        getDialog().setTitle(R.string.send_progress_status_sending_briroto);
                        break;
                    }

                    case Modify:
                    {
                        getDialog().setTitle(R.string.send_progress_status_modifying_briroto);
                        break;
                    }

                    case CreateGroup:
                    {
                        getDialog().setTitle(R.string.send_progress_status_sending_group_invites);
                        break;
                    }
                }

                break;
            }

            case Complete_Success:
            {
                getDialog().setTitle(R.string.send_progress_status_success);
                enableButtons(true);
                break;
            }

            case Complete_GroupFailed:
            case Complete_BrirotoFailed:
            case Complete_SendFailed:
            {
                getDialog().setTitle(R.string.send_progress_status_failed);

                // Report failures
                ScreenEvent.instance().postError("send_progress_status_failed");
                break;
            }

            default:
            {
                // Unspecified state
                break;
            }
        }

        // The list has an InvitesAdapter only when the job had a non-null invite list; otherwise
        // the refresh is skipped.
        ListView list = getDialog().findViewById(R.id.list_invites);
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof InvitesAdapter)
        {
            ((InvitesAdapter)adapter).notifyDataSetChanged();
        }
    }

    public class InvitesAdapter extends ArrayAdapter<GInvite>
    {
        public InvitesAdapter(List<GInvite> list)
        {
            // The resource id is 0 because getView inflates its own row layout.
            super(DialogSendProgress.this.getActivity(), 0, list);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            // Positions outside the list give a null invite, and the row is then returned without
            // being filled.
            GInvite invite = (position >= 0 && position < getCount() ? getItem(position) : null);
            if (view == null)
            {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                // Recycled rows are reused; a new row is inflated only when none is passed in.
                view = inflater.inflate(R.layout.send_progress_invite_item, parent, false);
            }

            if (invite != null)
            {
                ImageViewEx photo = view.findViewById(R.id.photo);
                TextView name = view.findViewById(R.id.text_name);
                TextView address = view.findViewById(R.id.text_address);
                TextView error = view.findViewById(R.id.text_error);
                BusyImage busy = view.findViewById(R.id.busyimage);

                InviteBuilder inviteBuilder = new InviteBuilder(true, invite, false);
                String title = inviteBuilder.getDisplayName(false);
                String message = inviteBuilder.getDisplayAddress();
                String errorText = null;
                // Server error text is shown only in dev or debug mode; in other modes the error
                // row is hidden.
                if (G.get().isDevOrDebugMode())
                {
                    GServerError err = invite.getError();
                    if (err != null)
                    {
                        errorText = err.getError();
                    }
                }

                // Show contact photo, if we have one
                inviteBuilder.setPhoto(photo, true);

                // Update text fields
                H.setText(name, title);
                // Each text field is hidden when its text is empty, so a row with no address shows
                // only the name.
                H.setVisibility(name, Helpers.isEmpty(title) ? View.GONE : View.VISIBLE);
                H.setText(address, message);
                H.setVisibility(address, Helpers.isEmpty(message) ? View.GONE : View.VISIBLE);
                H.setText(error, errorText);
                H.setVisibility(error, Helpers.isEmpty(errorText) ? View.GONE : View.VISIBLE);

                // Maps the invite's result to an icon: negative gives the error icon, positive the
                // check icon, and zero a spinner.
                int complete = isInviteComplete(invite);
                if (complete < 0)
                {
                    // Error
                    busy.setImageResource(R.drawable.ic_error_red_36dp);
                }
                else if (complete > 0)
                {
                    // Success
                    busy.setImageResource(R.drawable.ic_check_circle_black_36dp);
                }
                else
                {
                    // Busy
                    busy.setBusy();
                }
            }

            return view;
        }
    }

    /**
     * Returns 1 for states 4 to 6, -1 for states 7 to 9 and for a null invite, and 0 otherwise.
     * For example, an invite in state 3 gives 0 and shows as busy.
     */
    private static int isInviteComplete(GInvite invite)
    {
        if (invite != null)
        {
            switch (invite.getState())
            {
                case 4:
                case 5:
                case 6:
                {
                    return 1;
                }

                case 7:
                case 8:
                case 9:
                {
                    return -1;
                }

                default:
                {
                    break;
                }
            }
        }
        else
        {
            return -1;
        }

        return 0;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // DATA EX
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static class DataEx implements GEventListener
    {
        /**
         * States move forward as events arrive. Every Complete_ value is terminal and triggers
         * unregister() in setState.
         */
        public enum State
        {
            Initial,
            CreatingGroup,
            CreatingBriroto,
            Sending,
            Complete_Success,
            Complete_GroupFailed,
            Complete_BrirotoFailed,
            Complete_SendFailed,
            Complete_PasswordRequired
        };

        /**
         * Dialog currently showing this job; it is null before onCreateDialog and after onDismiss.
         */
        private DialogSendProgress _dialogSendProgress;
        private String _groupName;
        private TicketBuilder.Type _type;
        private GGroup _group;
        private GTicket _ticket;
        private List<GInvite> _invites;
        /**
         * Keeps the group invites from being sent more than once.
         */
        private boolean _sentGroupInvites;
        private State _state = State.Initial;

        /**
         * The type must be non-null, because a switch on a null enum throws. The constructor picks
         * the starting state from the type, then calls processInvites at once, while no dialog is
         * linked yet. An empty invite list therefore reaches Complete_Success and unregisters
         * here, before the dialog is shown.
         */
        private DataEx(String groupName, GTicket ticket, List<GInvite> invites, TicketBuilder.Type type)
        {
            _groupName = groupName;
            _ticket = ticket;
            _invites = invites;
            _type = type;

            if (null != _ticket)
            {
                ticket.addListener(this);
            }

            switch (_type)
            {
                case New:
                {
                    setState(State.CreatingBriroto);

                    // Look for a group invite and view the matching group, if it already exists.
                    //
                    List<GInvite> inviteList = Helpers.emptyIfNull(invites);
                    // For a new job, only the first type-7 invite whose name matches an existing
                    // group id opens that group; the break leaves the loop.
                    for (GInvite invite : inviteList)
                    {
                        if (7 == invite.getType())
                        {
                            GGroupManager groupMgr = BrirotoUtils.getGroupManager();
                            if (null != groupMgr)
                            {
                                GGroup group = groupMgr.findGroupByGroupId(invite.getName());
                                if (null != group)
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
                    setState(State.CreatingGroup);
                    // The group may not exist yet. The manager listener keeps events arriving, and
                    // each event retries the lookup.
                    findGroupAndAddListener();
                    GGroupManager groupMan = BrirotoUtils.getGroupManager();
                    if (null != groupMan)
                    {
                        groupMan.addListener(this);
                    }
                    break;
                }
            }

            processInvites();
        }

        /**
         * Looks up the group only while none is held and a group name is set. Once found, the
         * group is listened to and viewed, and later calls return false without a lookup.
         */
        private boolean findGroupAndAddListener()
        {
            if (null == _group && !Helpers.isEmpty(_groupName))
            {
                _group = BrirotoUtils.getGroupManager().findGroupByGroupId(_groupName);
                if (null != _group)
                {
                    _group.addListener(this);
                    G.get().viewGroup(_group);
                    return true;
                }
            }

            return false;
        }

        @Override
        public void eventsOccurred(GBriroto briroto, int type, int code, Object extra)
        {
            // extra is null unless the event carries a GGroup, which only type 9 uses here.
            GGroup group = Helpers.tryCast(extra, GGroup.class);
            boolean change = false;
            // Retried on every event, so a group created after the job started is picked up once
            // it appears.
            findGroupAndAddListener();

            switch (type)
            {
                case 4:
                {
                    // Bit 1 of a type 4 event moves CreatingBriroto to Sending. The event counts
                    // as a change if the state moved or if any bit in 0x1f000 is set.
                    if ((0 != (code & 1)))
                    {
                        if (State.CreatingBriroto == _state)
                        {
                            setState(State.Sending);
                            change = true;
                        }
                    }

                    if ((0 == (code & 0x1f000)))
                    {
                        break;
                    }

                    // For example, code 0x2000 while Sending leaves the state unchanged, but still
                    // counts as a change and reprocesses the invites.
                    change = true;
                    break;
                }

                case 10:
                {
                    change = true;
                    break;
                }

                case 9:
                {
                    if (null != group)
                    {
                        if (group == _group)
                        {
                            change = true;
                        }
                    }
                    break;
                }
            }

            // Only a change reprocesses the invites and refreshes the linked dialog, if there is
            // one.
            if (change)
            {
                processInvites();

                if (null != _dialogSendProgress)
                {
                    _dialogSendProgress.update();
                }
            }
        }

        private void promptForPassword()
        {
            // Each invite whose error has type 10 pushes its own password dialog, so two such
            // invites push two dialogs.
            List<GInvite> invites = Helpers.emptyIfNull(_invites);
            for (GInvite invite : invites)
            {
                GServerError err = invite.getError();
                if (null != err && 10 == err.getType())
                {
                    // Strip any {...} segments from the group name for the password dialog
                    String localName = invite.getName().replaceAll("\\{[^\\{\\}]*\\}", "");
                    // For example, a name of "Team{x}" is shown as "Team".
                    G.get().getWindowManager().pushDialog(DialogEnterGroupPassword.newInstance(_ticket,
                                                                                               localName));
                }
            }

            // Always dismiss this dialog
            if (null != _dialogSendProgress)
            {
                _dialogSendProgress.dismiss();
            }
        }

        /**
         * Acts only while a group is held and the state is CreatingGroup. Group state 4 triggers
         * one send of every non-type-7 invite with the ticket message. States 1, 7, 8 and 9 end
         * the job as Complete_GroupFailed.
         */
        private void sendGroupInvitesIfReady()
        {
            if (null != _group)
            {
                boolean groupCreated = false;
                boolean groupFailed = false;
                if (State.CreatingGroup == _state)
                {
                    switch (_group.getState())
                    {
                        case 4:
                        {
                            groupCreated = true;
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

                if (!_sentGroupInvites && groupCreated)
                {
                    _sentGroupInvites = true;
                    // Leaving CreatingGroup here makes later calls compute neither flag, so the
                    // group result is acted on only once.
                    setState(State.Sending);

                    // Send all group invites
                    List<GInvite> invites = Helpers.emptyIfNull(_invites);
                    for (GInvite invite : invites)
                    {
                        if (7 != invite.getType())
                        {
                            // The type-7 invite stands for the group itself and is not sent to it.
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

        /**
         * Every terminal state stops all listening. Complete_PasswordRequired also prompts and
         * then dismisses the dialog.
         */
        private void setState(State state)
        {
            _state = state;

            if (State.Complete_Success == _state || State.Complete_GroupFailed == _state ||
                State.Complete_BrirotoFailed == _state || State.Complete_SendFailed == _state ||
                State.Complete_PasswordRequired == _state)
            {
                unregister();
            }

            if (State.Complete_PasswordRequired == _state)
            {
                promptForPassword();
            }
        }

        /**
         * Removes this listener from the ticket, the group if one was found, and the group
         * manager. After this, no event reaches the DataEx.
         */
        private void unregister()
        {
            if (null != _ticket)
            {
                _ticket.removeListener(this);
            }

            if (null != _group)
            {
                _group.removeListener(this);
            }

            GGroupManager groupMan = BrirotoUtils.getGroupManager();
            if (null != groupMan)
            {
                groupMan.removeListener(this);
            }
        }

        /**
         * First lets a created group send its invites. It then finishes client-side sends for
         * invites in state 3 and counts results. The job ends once every invite is complete or
         * failed. For example, states 4, 8 and 5 give 2 complete and 1 error out of 3, so the
         * result is Complete_SendFailed. A type-10 error takes priority and gives
         * Complete_PasswordRequired.
         */
        private void processInvites()
        {
            sendGroupInvitesIfReady();

            // Get completion
            int completeCount = 0;
            int errorCount = 0;
            int totalCount = 0;
            int promptCount = 0;
            List<GInvite> invites = Helpers.emptyIfNull(_invites);
            for (GInvite invite : invites)
            {
                // Complete the client side send of invites waiting on the client
                if (null != invite && invite.getState() == 3)
                {
                    // The last argument is true only for CreateGroup jobs. The invite's state is
                    // read again in isInviteComplete after clientSend, so any change clientSend
                    // makes is counted in this same pass.
                    clientSend(invite, _ticket, TicketBuilder.Type.CreateGroup == _type);
                }

                GServerError err = invite.getError();
                if (err != null && err.getType() == 10)
                {
                    promptCount++;
                }
                int result = isInviteComplete(invite);
                totalCount++;
                if (result < 0)
                {
                    errorCount++;
                }
                else if (result > 0)
                {
                    completeCount++;
                }
            }

            // With zero invites, 0 >= 0 holds, so the job completes as soon as it is processed.
            if ((completeCount + errorCount) >= totalCount)
            {
                if (promptCount > 0)
                {
                    setState(State.Complete_PasswordRequired);
                }
                else
                {
                    setState(errorCount > 0 ? State.Complete_SendFailed : State.Complete_Success);
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // CREATION
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static DialogSendProgress newInstance(String groupName, GTicket ticket, List<GInvite> invites, TicketBuilder.Type type)
    {
        // Fills the view model of the current activity with a new DataEx, replacing any earlier
        // one, and returns a dialog with no arguments; the dialog finds its data through
        // getViewModel. It returns null only when the view model class has no qualified name.
        DialogSendProgress dialog = new DialogSendProgress();
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        DialogViewModel viewModel = (DialogViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        viewModel.setDataEx(new DataEx(groupName, ticket, invites, type));
        return dialog;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // VIEW MODEL
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static class DialogViewModel extends ViewModel
    {
        /**
         * Holds the DataEx across recreation of the dialog fragment. The enclosing class reads it
         * directly, and onDismiss does not clear it.
         */
        private DataEx _dataEx;

        public DialogViewModel()
        {
            super();
        }

        public void setDataEx(DataEx dataEx)
        {
            _dataEx = dataEx;
        }
    }
}
