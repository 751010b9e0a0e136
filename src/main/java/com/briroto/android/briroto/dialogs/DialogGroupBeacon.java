/*
 * Shows a dialog for one card that reports how many viewers the user's own sharing ticket has, and
 * offers actions that depend on whether the user is sharing. While started, it listens to the
 * global Briroto instance and to the card. It also reposts itself on the recycler view every
 * second, so refresh recomputes the viewer count for the title and calls refreshButtons, which
 * rewires the three buttons only when the sharing state changes. The buttons either start sharing
 * through a configurator fragment, or extend, modify or stop the current ticket. Each path bumps a
 * counter in the beacon summary analytics event, which onStop saves.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.coreui.DialogFragmentBase;
import com.briroto.android.briroto.FragmentConfigurator;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.HelperCards;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.controls.CircleImageViewEx;
import com.briroto.android.briroto.firebase.analytics.BeaconSummaryEvent;
import com.briroto.android.hal.Helpers;

import java.util.LinkedList;
import java.util.List;

/**
 * As a Runnable it drives the one-second refresh loop posted on _recyclerView; as a GEventListener
 * it receives change events between onStart and onStop.
 */
public class DialogGroupBeacon extends DialogBase implements GEventListener, Runnable
{
    /**
     * Carries the card given to newInstance through the arguments bundle so onCreateDialog can
     * read it back with getFragmentObject.
     */
    protected static class Data
    {
        public Data(GCard card)
        {
            _card = card;
        }

        public final GCard _card;
    }

    /**
     * Set in onCreateDialog, before onStart registers listeners on it; the buttons, refresh and
     * onStop all rely on it being set.
     */
    private GCard _card;
    /**
     * The same list instance is handed to _memberAdapter, so clearing it here changes what the
     * adapter reports.
     */
    private LinkedList<MemberItemViewModel> _memberList;
    private MemberRecyclerAdapter _memberAdapter;
    /**
     * Also acts as the handler for the refresh loop; it is nulled in onDetach, which makes a
     * pending run return without reposting.
     */
    private RecyclerView _recyclerView;
    private TextView _emptyView;
    /**
     * Last sharing state applied to the buttons. It starts false, so a non-forced refreshButtons
     * call changes nothing until the user is found sharing.
     */
    private boolean _isSharing = false;

    /**
     * Empties the member list, then picks what to show. While sharing, the recycler view is
     * visible only if the list has entries and the empty text is hidden. Otherwise the "viewers
     * empty" message is shown.
     */
    private void buildMemberList()
    {
        _memberList.clear();

        if (_isSharing)
        {
            boolean anyItems = _memberList.size() != 0;
            _recyclerView.setVisibility(!anyItems ? View.GONE : View.VISIBLE);
            _emptyView.setVisibility(View.GONE);
        }
        else
        {
            H.setText(_emptyView, R.string.viewers_empty);
            _emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the card in the arguments as a fragment object, where onCreateDialog finds it again.
     */
    public static DialogGroupBeacon newInstance(GCard card)
    {
        DialogGroupBeacon frag = new DialogGroupBeacon();
        Bundle args = new Bundle();
        DialogFragmentBase.attachFragmentObject(args, new Data(card));
        frag.setArguments(args);
        return frag;
    }

    /**
     * Button 1. While sharing, it extends the self member's sharing ticket by 15 * 60 * 1000 =
     * 900000 and counts a +15. Otherwise it counts a share, closes this dialog and opens the
     * configurator with a new TicketBuilder for the card.
     */
    private void onButton1()
    {
        if (_isSharing)
        {
            // The ticket lookup relies on _isSharing, which refreshButtons brings in step with
            // HelperCards.isSharing on every refresh.
            HelperCards.getSharingTicketForMember(_card.getSelfMember()).extend(15 * 60 * 1000);
            BeaconSummaryEvent.instance().incrementPlus15Count();
        }
        else
        {
            // start sharing
            BeaconSummaryEvent.instance().incrementShareCount();
            dismiss();
            ((GActivity) getActivity()).pushFragment(FragmentConfigurator.newInstance(new TicketBuilder(), _card));
        }
    }

    /**
     * Button 2 is visible only while sharing. It opens the configurator in Modify mode on the
     * current sharing ticket, then closes this dialog; when not sharing it does nothing.
     */
    private void onButton2()
    {
        if (_isSharing)
        {
            BeaconSummaryEvent.instance().incrementModifyCount();
            GTicket ticket = HelperCards.getSharingTicketForMember(_card.getSelfMember());
            TicketBuilder builder = new TicketBuilder(ticket, TicketBuilder.Type.Modify, "pr_gp");
            ((GActivity) getActivity()).pushFragment(FragmentConfigurator.newInstance(builder, _card));
            dismiss();
        }
    }

    /**
     * Button 3 stops sharing on the card, counts it and closes the dialog; it does nothing when
     * not sharing.
     */
    private void onButton3()
    {
        if (_isSharing)
        {
            _card.stopSharing();
            BeaconSummaryEvent.instance().incrementStopSharingCount();
            dismiss();
        }
    }

    /**
     * Sums getViewers over the invites of the self member's sharing ticket. For example, invites
     * with 2 and 3 viewers give a title of "5 " followed by the watched string, and no ticket
     * gives 0. All UI work is skipped once the fragment has no activity.
     */
    private void refresh()
    {
        GTicket ticket = HelperCards.getSharingTicketForMember(_card.getSelfMember());
        int viewerCount = 0;
        if (ticket != null)
        {
            for (GInvite invite : Helpers.emptyIfNull(ticket.getInvites()))
            {
                viewerCount += invite.getViewers();
            }
        }

        Activity activity = getActivity();
        if (activity != null)
        {
            // Runs before the title is set so that _isSharing is current when choosing between the
            // count and the empty title.
            refreshButtons(false);

            Dialog dialog = getDialog();
            if (dialog != null)
            {
                if (_isSharing)
                {
                    String viewsString = viewerCount + " " + activity.getString(R.string.common_watched);
                    dialog.setTitle(viewsString);
                }
                else
                {
                    dialog.setTitle(R.string.viewers_title_empty);
                }
            }
        }
    }

    /**
     * Reads the current sharing state and, when forced or changed, lays out the three divider and
     * button pairs. While sharing, all three are shown as add 15, modify and expire; otherwise
     * only the share button is shown. It needs getDialog() to return the created dialog.
     */
    private void refreshButtons(boolean force)
    {
        boolean isSharing = HelperCards.isSharing(_card.getSelfMember());

        if (force || isSharing != _isSharing)
        {
            View div1 = getDialog().findViewById(R.id.divider_1);
            Button button1 = (Button)getDialog().findViewById(R.id.button_1);
            View div2 = getDialog().findViewById(R.id.divider_2);
            Button button2 = (Button)getDialog().findViewById(R.id.button_2);
            View div3 = getDialog().findViewById(R.id.divider_3);
            Button button3 = (Button)getDialog().findViewById(R.id.button_3);

            if (isSharing)
            {
                H.setText(button1, R.string.dialog_viewers_add15);
                H.setVisibility(div1, View.VISIBLE);
                H.setVisibility(button1, View.VISIBLE);

                H.setText(button2, R.string.history_button_modify);
                H.setVisibility(div2, View.VISIBLE);
                H.setVisibility(button2, View.VISIBLE);

                H.setText(button3, R.string.dialog_viewers_expire);
                H.setVisibility(div3, View.VISIBLE);
                H.setVisibility(button3, View.VISIBLE);
            }
            else
            {
                H.setText(button1, R.string.nav_share);
                H.setVisibility(div1, View.VISIBLE);
                H.setVisibility(button1, View.VISIBLE);

                H.setVisibility(div2, View.GONE);
                H.setVisibility(button2, View.GONE);

                H.setVisibility(div3, View.GONE);
                H.setVisibility(button3, View.GONE);
            }

            // Stored before buildMemberList, which branches on _isSharing.
            _isSharing = isSharing;
            buildMemberList();
        }
    }

    /*************************/
    /*** GEventListener ***/
    /*************************/

    @Override
    public void eventsOccurred(GBriroto source, int type, int detail, Object extra)
    {
        // Type 1 events refresh only when no detail bit within 0x78000 is set; for example, detail
        // 0x4 refreshes and 0x8000 does not.
        if (1 == type)
        {
            if ((detail & 0x78000) == 0)
            {
                refresh();
            }
        }
        else if (22 == type)
        {
            // Type 22 events rebuild the member list when either bit of 0x60 is set, for example
            // 0x20 or 0x40.
            if ((detail & 0x60) != 0)
            {
                buildMemberList();
            }
        }
    }

    /********************************/
    /*** Overrides for DialogBase ***/
    /********************************/

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Click handlers go on the inflated view; refreshButtons later finds the same buttons
        // through getDialog() to relabel and hide them.
        View view = inflateView(R.layout.dialog_group_beacon, false);

        view.findViewById(R.id.button_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButton1();
            }
        });
        view.findViewById(R.id.button_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButton2();
            }
        });
        view.findViewById(R.id.button_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButton3();
            }
        });
        // The card is read here, and onStart, the buttons and refresh all depend on it.
        _card = getFragmentObject(Data.class)._card;

        // initialize the member list
        _memberList = new LinkedList<>();
        _memberAdapter = new MemberRecyclerAdapter(_memberList);
        _recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        _recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        _recyclerView.setAdapter(_memberAdapter);
        // With no item animator, clearing and rebinding rows shows no change animations.
        _recyclerView.setItemAnimator(null);
        _emptyView = (TextView)(view.findViewById(R.id.text_empty));
        // _isSharing is still false here, so the empty text shows until refreshButtons runs.
        buildMemberList();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A placeholder title gives the dialog a title area that refresh later fills with the
        // viewer count or the empty title.
        builder.setTitle(" ");
        builder.setView(view);

        AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(true);
        return dlg;
    }

    @Override
    public void onDetach()
    {
        // With the recycler view cleared, a still-pending run neither refreshes nor reposts.
        _recyclerView = null;

        super.onDetach();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Listeners added here are removed in onStop, so events only arrive while the dialog is
        // started.
        G.get().getBriroto().addListener(this);
        _card.addListener(this);
        // Does the first refresh immediately and starts the one-second loop.
        this.run();
        // Forced because the refresh just run skips the buttons whenever the current state equals
        // the stored _isSharing, such as the initial false.
        refreshButtons(true);

        BeaconSummaryEvent.instance().setScope("Private group");
    }

    @Override
    public void onStop()
    {
        G.get().getBriroto().removeListener(this);
        _card.removeListener(this);
        if (_recyclerView != null)
        {
            // Cancels the pending loop callback so no refresh runs while stopped.
            _recyclerView.removeCallbacks(this);
        }
        // Saves the summary event with 1 if the user was sharing at stop time and 0 otherwise.
        BeaconSummaryEvent.instance().saveEvent(_isSharing ? 1 : 0);
        super.onStop();
    }

    /********************************/
    /*** Implementation for Runnable ***/
    /********************************/

    @Override
    public void run()
    {
        // Reposts itself every 1000 ms until onStop removes the callback or onDetach clears the
        // recycler view.
        if (_recyclerView != null)
        {
            refresh();
            _recyclerView.postDelayed(this, 1000); // update every second
        }
    }

    /*****************************/
    /*** MemberItemViewHolder ***/
    /*****************************/

    private class MemberItemViewHolder extends RecyclerView.ViewHolder
    {
        private final CircleImageViewEx _avatar;
        private final TextView _name;
        private final TextView _viewing;

        public MemberItemViewHolder(View v)
        {
            super(v);

            _avatar = (CircleImageViewEx) v.findViewById(R.id.avatar);
            _name = (TextView) v.findViewById(R.id.name);
            _viewing = (TextView) v.findViewById(R.id.viewing);
        }

        /**
         * Holders are reused across positions, so the avatar is reset before this row's user is
         * attached. The viewing label is hidden on every row.
         */
        public void replaceView(MemberItemViewModel model)
        {
            _avatar.showDefault();
            _avatar.attachUser(model._user);

            // set name, hide viewing
            H.setText(_name, HelperCards.getDisplayNameForMember(model._member));
            H.setVisibility(_viewing, View.GONE);
        }
    }

    /*******************************/
    /*** MemberRecyclerAdapter   ***/
    /*******************************/

    private class MemberRecyclerAdapter extends RecyclerView.Adapter<MemberItemViewHolder>
    {
        /**
         * Same list instance as _memberList, so its size follows buildMemberList.
         */
        private List<MemberItemViewModel> _members;

        public MemberRecyclerAdapter(List<MemberItemViewModel> members)
        {
            _members = members;
        }

        @Override
        public int getItemCount()
        {
            return _members.size();
        }

        @Override
        public void onBindViewHolder(MemberItemViewHolder holder, int position)
        {
            MemberItemViewModel model = _members.get(position);
            holder.itemView.setTag(model);
            holder.replaceView(model);
        }

        @Override
        public MemberItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.item_member_viewer, parent, false);

            MemberItemViewHolder holder = new MemberItemViewHolder(view);
            return holder;
        }
    }

    /*****************************/
    /*** MemberItemViewModel   ***/
    /*****************************/

    public class MemberItemViewModel
    {
        private GCardMember _member;
        private GUser _user;

        /**
         * Looks up the member's user once, when the model is built, so binding a row needs no
         * lookup.
         */
        public MemberItemViewModel(GCardMember member)
        {
            _member = member;
            // find the user info
            GUserManager userManager = G.get().getBriroto().getUserManager();
            GUser user = userManager.findUserByUserId(member.getUserId());
            _user = user;

        }
    }

}
