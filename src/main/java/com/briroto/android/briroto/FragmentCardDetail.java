/*
 * Shows the detail screen for the group card held by the active card manager: a self row with
 * sharing status and action buttons, a recycler list of the other members, a recycler list of the
 * card's places (or an add-home row when there are none) and an inline list of invites.
 * onCreateView registers with the active card manager. onViewCreated wires views and buttons,
 * starts tracking the card and calls activeCardChanged, which subscribes to the card, its self
 * member and some invites, then rebuilds every section. Card, invite and member events arrive
 * through eventsOccurred and trigger targeted rebuilds. One Handler runs per-member refresh
 * runnables that repost themselves every second, a delayed share-or-invite step and a places
 * distance refresh; onDestroyView undoes the subscriptions, stops tracking and cancels the member
 * refreshes.
 */
package com.briroto.android.briroto;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briroto.android.api.GAddress;
import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardInvite;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardObject;
import com.briroto.android.api.GCardObjectPoi;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPoi;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.briroto.controls.AvatarWithStateView;
import com.briroto.android.briroto.controls.CircleImageViewEx;
import com.briroto.android.briroto.dialogs.DialogMsgBox;
import com.briroto.android.briroto.firebase.analytics.GroupDetailsSummaryEvent;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Listens both for active-card switches and for events from the card, its invites and its self
 * member; the same instance is added to and removed from all of these sinks, so every add and
 * remove call must stay paired.
 */
public class FragmentCardDetail extends GFragment implements ActiveCardManager.ActiveCardListener, GEventListener
{
    /**
     * Delay in milliseconds before each RefreshCardMemberRunnable reruns, so member rows and the
     * self row redraw about once a second.
     */
    private static final int MEMBER_REFRESH_TIMER = 1000;

    private ActiveCardManager _activeCardManager;
    private LinearLayout _inviteList;
    private CardView _inviteSection;
    private CardView _memberSection;
    private CircleImageViewEx _selfAvatar;
    private TextView _selfName;
    private TextView _selfStatus;
    private TextView _selfMessage;
    private TextView _selfDestination;
    private TextView _selfEta;
    private RecyclerView _memberRecyclerView;
    private RecyclerView.Adapter _memberAdapter;
    private RecyclerView.Adapter _placesAdapter;
    private RecyclerView _placesRecyclerView;
    private TextView _buttonShare;
    private TextView _buttonModify;
    private TextView _buttonPlus15;

    /**
     * Shared by reference with MemberRecyclerAdapter and cleared and refilled in place, so the
     * adapter only sees changes after a notify call.
     */
    private LinkedList<MemberItemViewModel> _memberList;
    /**
     * Shared by reference with PlacesRecyclerAdapter; the places refresh runnable also rewrites
     * each model's distance field in place.
     */
    private LinkedList<PlacesItemViewModel> _placesList;

    /**
     * Created in onViewCreated; every delayed runnable in this fragment is posted to it, so
     * posting or removing callbacks needs the view to have been set up first.
     */
    private Handler _handler;
    /**
     * Keyed by member id so clearAllRefreshes can find and cancel each posted runnable; members
     * with a null id never get an entry.
     */
    private Hashtable<String, Runnable> _memberRefreshRunnables = new Hashtable<>();

    public FragmentCardDetail()
    {
    }

    @Override
    public String getTitle()
    {
        // Reassigns the manager field from G before use, so this method does not depend on
        // onCreateView having run; returns null when no card is active.
        _activeCardManager = G.get().getActiveCardManager();
        GCard card = _activeCardManager.getActiveCard();
        if (card != null)
        {
            return card.getName();
        }
        return null;
    }

    @Override
    public boolean wantLocation()
    {
        return true;
    }

    /**
     * Detaches this fragment from the outgoing card, its self member and every invite on it;
     * emptyIfNull lets a card with no invite list pass through the loop. onDestroyView also calls
     * this with the current card to drop the same subscriptions.
     */
    @Override
    public void activeCardAboutToChange(GCard oldCard)
    {
        if (oldCard != null)
        {
            oldCard.removeListener(this);
            GEventSink self = oldCard.getSelfMember();
            if (self != null)
            {
                self.removeListener(this);
            }

            for (GCardInvite ci : Helpers.emptyIfNull(oldCard.getInvites()))
            {
                ci.removeListener(this);
            }
        }
    }

    /**
     * Subscribes to the new card and its self member, then rebuilds every section and restarts the
     * per-member refresh runnables; a null card leaves subscriptions and views as they were.
     */
    @Override
    public void activeCardChanged(GCard newCard)
    {
        if (newCard != null)
        {
            newCard.addListener(this);
            GEventSink self = newCard.getSelfMember();
            if (self != null)
            {
                self.addListener(this);
            }

            for (GCardInvite ci : newCard.getInvites())
            {
                // Only invites whose nested invite exists and whose code is empty get a listener;
                // the 0x80 branch in eventsOccurred applies the same test when an invite is added
                // later.
                if (ci.getInvite() != null && Helpers.isEmpty(ci.getInvite().getCode()))
                {
                    ci.addListener(this);
                }
            }

            // Each rebuild reads the card from the manager again rather than using newCard, so
            // they show whatever the manager currently reports.
            refreshSelfMember();
            buildPlacesList();
            buildMemberList();
            buildInviteList();
            updateSharingButtons();
            setupNeededRefreshes();
        }
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object data)
    {
        // Dispatches by event type and then by bit flags in code; within each type the branches
        // form an else-if chain, so when code has several flags only the first matching branch
        // runs. For example code 0xA0 sets both 0x20 and 0x80, matches (code & 0x60) first and
        // rebuilds members and invites without touching invite listeners.
        switch (type)
        {
            // Events from the card
            case 22: {
                // Bits 0x40 and 0x20 both lead here: the member refresh runnables are restarted
                // and the member and invite lists rebuilt from the card.
                if ((code & 0x60) != 0) {
                    setupNeededRefreshes();
                    buildMemberList();
                    buildInviteList();
                }
                else if ((code & 0x80) != 0) {
                    // tryCast gives null when data is not a GCardInvite, so an unexpected payload
                    // is ignored. An added invite that already has a code causes a rebuild; one
                    // with an empty code is only subscribed to, so this fragment hears its later
                    // events.
                    GCardInvite invite = Helpers.tryCast(data, GCardInvite.class);
                    if (invite != null) {
                        if (invite.getInvite() != null && !Helpers.isEmpty(invite.getInvite().getCode())) {
                            buildInviteList();
                        }
                        else {
                            invite.addListener(this);
                        }
                    }
                }
                else if ((code & 0x100) != 0) {
                    GCardInvite invite = Helpers.tryCast(data, GCardInvite.class);
                    if (invite != null) {
                        // A removed invite is unsubscribed before the rebuild, keeping listener
                        // registration in step with the invites still on the card.
                        invite.removeListener(this);
                        buildInviteList();
                    }
                }
                else if ((code & 0x08) != 0) {
                    ((GActivity)getActivity()).updateTitleText();
                }
                else if ((code & 0xe00) != 0) {
                    // Any of bits 0x200, 0x400 or 0x800 (together 0xe00) rebuilds the places list.
                    buildPlacesList();
                }
                break;
            }

            // Events from a card invite
            case 25: {
                // Either of the two low bits ends the subscription to that invite and redraws the
                // invite list.
                if ((code & 0x03) != 0) {
                    GCardInvite invite = Helpers.tryCast(data, GCardInvite.class);
                    if (invite != null) {
                        invite.removeListener(this);
                        buildInviteList();
                    }
                }
                break;
            }

            // Events from a card member
            case 24: {
                // Both flag branches act the same way: only events about the self member restyle
                // the share buttons, while other members' rows are redrawn by their refresh
                // runnables.
                if ((code & 0x01) != 0) {
                    GCardMember cardMember = Helpers.tryCast(data, GCardMember.class);
                    if (cardMember != null && cardMember.isSelf()) {
                        updateSharingButtons();
                    }
                }
                else if ((code & 0x02) != 0) {
                    GCardMember cardMember = Helpers.tryCast(data, GCardMember.class);
                    if (cardMember != null && cardMember.isSelf()) {
                        updateSharingButtons();
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean shouldShowUpButton()
    {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Inflates the card menu and recolors the map item through H before handing on to the
        // superclass.
        inflater.inflate(R.menu.card_details, menu);
        H.recolorMenuItem(getContext(), menu.findItem(R.id.map));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each handled item adds a count on the shared GroupDetailsSummaryEvent before navigating
        // and returns true; any other item falls through to the superclass.
        if (item.getItemId() == R.id.map)
        {
            GroupDetailsSummaryEvent.instance().incrementNavToMapCount();
            Briroto activity = (Briroto)getActivity();
            activity.navigate(FragmentCardMap.class);
            return true;
        }
        else if (item.getItemId() == R.id.edit_group)
        {
            GroupDetailsSummaryEvent.instance().incrementEditGroupCount();
            FragmentEditCard frag = FragmentEditCard.newInstance();
            pushFragment(frag);
            return true;
        }
        else if (item.getItemId() == R.id.add_member)
        {
            GroupDetailsSummaryEvent.instance().incrementAddInvite();
            // Passes the current active card into the member picker.
            FragmentSelectMembers frag = FragmentSelectMembers.newInstance(_activeCardManager.getActiveCard());
            pushFragment(frag);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Registers for active-card changes here, so onDestroyView removes the same listener; the
        // layout is inflated without attaching to container.
        _activeCardManager = G.get().getActiveCardManager();
        if (_activeCardManager != null) {
            _activeCardManager.addListener(this);
        }
        return inflater.inflate(R.layout.fragment_card_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Binds views, builds both adapters over empty lists and wires the buttons before tracking
        // starts; activeCardChanged at the end needs the lists, adapters and handler to exist,
        // since the rebuilds and refresh posts use them.
        super.onViewCreated(view, savedInstanceState);

        _inviteList = (LinearLayout) getView().findViewById(R.id.invite_list);
        _inviteSection = getView().findViewById(R.id.invite_list_section);
        _memberSection = getView().findViewById(R.id.member_list_section);
        _selfAvatar = getView().findViewById(R.id.self_avatar);
        _selfName = (TextView) getView().findViewById(R.id.self_name);
        _selfStatus = (TextView) getView().findViewById(R.id.self_status);
        _selfMessage = (TextView) getView().findViewById(R.id.self_message);
        _selfDestination = (TextView) getView().findViewById(R.id.self_destination);
        _selfEta = (TextView) getView().findViewById(R.id.self_eta);

        // Setup the member list
        _memberList = new LinkedList<>();
        _memberAdapter = new MemberRecyclerAdapter(_memberList);

        _memberRecyclerView = getView().findViewById(R.id.member_recycler_view);
        _memberRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        _memberRecyclerView.setAdapter(_memberAdapter);
        // With no item animator, the once-a-second notifyItemChanged calls redraw rows in place
        // without change animations.
        _memberRecyclerView.setItemAnimator(null);

        // Setup the places view
        _placesList = new LinkedList<>();
        _placesAdapter = new PlacesRecyclerAdapter(_placesList);

        _placesRecyclerView = getView().findViewById(R.id.places_recycler_view);
        _placesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        _placesRecyclerView.setAdapter(_placesAdapter);
        _placesRecyclerView.setItemAnimator(null);

        // A Handler built without a Looper binds to the calling thread's looper, here the main
        // thread, so every runnable posted to it runs on the UI thread.
        _handler = new Handler();

        getView().findViewById(R.id.button_request_location).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                GroupDetailsSummaryEvent.instance().incrementRequestCount();
                GCard card = _activeCardManager.getActiveCard();
                // Opens the request configurator for the whole card, with both optional arguments
                // null.
                FragmentRequestConfigurator frag = FragmentRequestConfigurator.newInstance(card, null, null);
                pushFragment(frag);
            }
        });

        getView().findViewById(R.id.button_add_place).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens place details with no existing place object and a null third argument,
                // unlike the "custom" and "home" values used by the places rows.
                FragmentGroupPoiDetails frag = FragmentGroupPoiDetails.newInstance(_activeCardManager.getActiveCard(), null, null);
                pushFragment(frag);
            }
        });

        // The right-hand self button toggles: it stops sharing when the self member is sharing,
        // otherwise it opens a configurator with a fresh TicketBuilder.
        _buttonShare = (TextView)getView().findViewById(R.id.button_self_right);
        _buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                GCard card = _activeCardManager.getActiveCard();
                if (HelperCards.isSharing(card.getSelfMember()))
                {
                    GroupDetailsSummaryEvent.instance().incrementStopSharingCount();
                    card.stopSharing();
                }
                else
                {
                    GroupDetailsSummaryEvent.instance().incrementShareCount();
                    FragmentConfigurator frag = FragmentConfigurator.newInstance(new TicketBuilder(), _activeCardManager.getActiveCard());
                    pushFragment(frag);
                }
            }
        });

        _buttonPlus15 = (TextView)getView().findViewById(R.id.button_self_left);
        _buttonPlus15.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                GCard card = _activeCardManager.getActiveCard();
                if (card != null)
                {
                    GroupDetailsSummaryEvent.instance().incrementPlus15Count();
                    // The sharing ticket of the self member is extended below by 900000 ms (15 ×
                    // 60 × 1000); updateSharingButtons shows this button only while sharing.
                    GTicket ticket = HelperCards.getSharingTicketForMember(card.getSelfMember());
                    // 15 minutes
                    ticket.extend(900000L);
                }
            }
        });

        // The middle button opens the configurator in Modify mode on the self member's sharing
        // ticket, passing the "pr_gp" string to TicketBuilder.
        _buttonModify = (TextView)getView().findViewById(R.id.button_self_middle);
        _buttonModify.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                GCard card = _activeCardManager.getActiveCard();
                if (card != null)
                {
                    GroupDetailsSummaryEvent.instance().incrementModifyCount();
                    GTicket ticket = HelperCards.getSharingTicketForMember(card.getSelfMember());
                    TicketBuilder builder = new TicketBuilder(ticket, TicketBuilder.Type.Modify, "pr_gp");
                    FragmentConfigurator frag = FragmentConfigurator.newInstance(builder, card);
                    pushFragment(frag);
                }
            }
        });

        // Start tracking this card.
        GCard card = _activeCardManager.getActiveCard();
        // Tracking begins before activeCardChanged subscribes and rebuilds; onDestroyView calls
        // stopTracking with whatever card is active then.
        G.get().getBriroto().getCardManager().startTracking(card);
        activeCardChanged(card);

        // Share or send invites shortly after the view has been set up.
        _handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Posted with a 200 ms delay on the handler rather than called inline, so it runs
                // after onViewCreated has returned.
                _activeCardManager.shareOrSendInvites();
            }
        }, 200);
    }

    @Override
    public void onResumeEx()
    {
        super.onResumeEx();
        // Schedules a places distance recalculation 100 ms after each resume; onPauseEx removes
        // it, so it does not run or retry while paused.
        _handler.postDelayed(_refreshGroupPlacesRunnable, 100);
    }

    @Override
    public void onPauseEx()
    {
        super.onPauseEx();
        _handler.removeCallbacks(_refreshGroupPlacesRunnable);
    }

    @Override
    public void onDestroyView()
    {
        // Unregisters from the manager, stops tracking, removes card, member and invite listeners
        // through activeCardAboutToChange, cancels every member refresh, then reports group size
        // and sharing count. The member refreshes must be removed here because each one reposts
        // itself every second and would otherwise keep running after the view is gone.
        super.onDestroyView();

        if (_activeCardManager != null)
        {
            _activeCardManager.removeListener(this);
        }

        GCard card = _activeCardManager.getActiveCard();
        G.get().getBriroto().getCardManager().stopTracking(card);
        activeCardAboutToChange(card);
        clearAllRefreshes();
        saveLocalytics(card);
    }

    private void buildPlacesList()
    {
        // Keeps only the card's POI objects, in card order. When there are none, a single model
        // with a null POI is added, which the adapter draws as the add-home row; each model
        // computes its distance string when it is constructed.
        _placesList.clear();

        GCard card = _activeCardManager.getActiveCard();
        for (GCardObject cardObject : card.getObjects())
        {
            if (cardObject instanceof GCardObjectPoi)
            {
                PlacesItemViewModel model = new PlacesItemViewModel((GCardObjectPoi)cardObject);
                _placesList.add(model);
            }
        }

        if (_placesList.isEmpty())
        {
            // Placeholder item that offers to add a home place.
            PlacesItemViewModel model = new PlacesItemViewModel(null);
            _placesList.add(model);
        }

        // A full notify is used because the whole list was replaced.
        _placesAdapter.notifyDataSetChanged();
    }

    private void buildMemberList()
    {
        // Lists every member except the self member, which has its own row; the section is hidden
        // when no other member remains, e.g. a card whose only member is self.
        _memberList.clear();

        GCard card = _activeCardManager.getActiveCard();
        for (GCardMember cardMember : card.getMembers())
        {
            if (cardMember.isSelf()) {
                continue;
            }

            MemberItemViewModel model = new MemberItemViewModel(cardMember);
            _memberList.add(model);
        }

        _memberAdapter.notifyDataSetChanged();

        // Show/hide member section
        _memberSection.setVisibility((_memberList.size() == 0) ? View.GONE : View.VISIBLE);
    }

    private void buildInviteList()
    {
        // Invites are drawn as plain inflated views inside a LinearLayout, not a recycler; all
        // earlier child views are removed first so repeated rebuilds don't duplicate rows. The
        // section is hidden and nothing is drawn when the card is null, has no invite list or the
        // list has length 0.
        GCard card = _activeCardManager.getActiveCard();
        _inviteList.removeAllViews();

        boolean showList = (card != null && card.getInvites() != null && card.getInvites().length() != 0);
        if (!showList) {
            _inviteSection.setVisibility(View.GONE);
            return;
        }

        // Show invite section
        _inviteSection.setVisibility(View.VISIBLE);

        // One time reading is shared by all rows, so every invited-at string is measured from the
        // same instant.
        long now = G.get().getBriroto().getTime();
        for (final GCardInvite ci : Helpers.emptyIfNull(card.getInvites()))
        {
            // A null name falls back to the invite's address below.
            String name = ci.getInvite().getName();
            String address = ci.getInvite().getAddress();

            // Create the view for the list
            View listItemView = getLayoutInflater().inflate(R.layout.item_member_simple, null);

            // Setup avatar
            CircleImageViewEx avatarView = listItemView.findViewById(R.id.avatar);
            // Invite rows always show the default avatar, since no user is attached to them.
            avatarView.showDefault();

            // Setup name
            TextView nameView  = listItemView.findViewById(R.id.name);
            if (name == null) {
                name = address;
            }

            H.setText(nameView, name);

            // Setup time
            TextView timeView = listItemView.findViewById(R.id.details);
            String timeSince = G.getStr(R.string.invited_at_1s, HelperCards.getInviteTimeString(ci, now));
            H.setText(timeView, timeSince);

            // Offer to resend the invite on tap
            listItemView.setTag(ci);
            listItemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The invite is read back from the tag set on the row above.
                    GCardInvite obj = (GCardInvite) view.getTag();
                    offerToResendCardInvite(obj);
                }
            });

            _inviteList.addView(listItemView);
        }
    }

    private void refreshDestination(TextView textView, GTicket ticket)
    {
        // Shows the destination name only when the ticket exists, has a destination and reports
        // state 16; in every other case the view is hidden, so no stale value stays visible.
        if (ticket != null && ticket.getDestination() != null && 16 == ticket.getState())
        {
            H.setVisibility(textView, View.VISIBLE);
            H.setText(textView, ticket.getDestination().getName());
            return;
        }

        H.setVisibility(textView, View.GONE);
    }

    private void refreshEta(TextView textView, GTicket ticket, boolean isMe)
    {
        // Shows the estimated-arrival label followed by the bold time text when the ticket has a
        // positive ETA and state 16, otherwise hides the view; an ETA of 0 or below counts as
        // absent.
        if (ticket != null && 0 < ticket.getEta() && 16 == ticket.getState())
        {
            FormattedTextBuilder builder = new FormattedTextBuilder();
            builder.append(G.getStr(R.string.estimated_arrival))
                    .append(' ')
                    .beginBold()
                    .append(H.getTimeText(ticket.getEta()))
                    .endBold();

            H.setVisibility(textView, View.VISIBLE);
            H.setText(textView, builder);
            return;
        }

        H.setVisibility(textView, View.GONE);
    }

    private void refreshMessage(TextView textView, GTicket ticket)
    {
        // Same gating as refreshDestination: a non-empty message and state 16 show it, anything
        // else hides the view.
        if (ticket != null && !Helpers.isEmpty(ticket.getMessage()) && 16 == ticket.getState())
        {
            H.setVisibility(textView, View.VISIBLE);
            H.setText(textView, ticket.getMessage());
            return;
        }

        H.setVisibility(textView, View.GONE);
    }

    private void refreshSelfMember()
    {
        // Fills the self row once from the card's self member; afterwards the self member's
        // RefreshCardMemberRunnable repeats the status, message, destination and ETA part every
        // second. Status passes hideIfNotSharing false, so the self row always shows either the
        // remaining time or the not-sharing text.
        _selfAvatar.attachUser(G.get().getSelf());

        GCard card = _activeCardManager.getActiveCard();
        GCardMember self = card.getSelfMember();

        H.setText(_selfName, HelperCards.getDisplayNameForMember(self));

        GTicket selfTicket = HelperCards.getSharingTicketForMember(self);
        refreshStatus(_selfStatus, selfTicket, false);
        refreshMessage(_selfMessage, selfTicket);
        refreshDestination(_selfDestination, selfTicket);
        refreshEta(_selfEta, selfTicket, true);
    }

    private void refreshStatus(TextView textView, GTicket ticket, boolean hideIfNotSharing)
    {
        // getTimeRemaining is called with a default of 0, and zero or less counts as not sharing.
        // Member rows pass true and lose the status line then; the self row passes false and shows
        // the not-sharing string instead.
        long timeRemaining = H.getTimeRemaining(ticket, 0);
        if (hideIfNotSharing && timeRemaining <= 0)
        {
            H.setVisibility(textView, View.GONE);
            return;
        }

        H.setVisibility(textView, View.VISIBLE);
        H.setText(textView, getTimeRemainingString(timeRemaining));
    }

    private void refreshViewing(AvatarWithStateView viewing, GCardMember cardMember)
    {
        // Shows the watching icon on a member's avatar only while the self member is sharing and
        // that member is currently viewing; otherwise the state image is cleared, so a recycled
        // row never keeps an earlier member's icon.
        GCard card = _activeCardManager.getActiveCard();
        if (card == null)
        {
            return;
        }

        boolean showViewing = HelperCards.isSharing(card.getSelfMember()) && HelperCards.isMemberCurrentlyViewingMe(cardMember);
        if (showViewing)
        {
            viewing.getStateImage().setImageResource(R.drawable.watching_icon);
        }
        else
        {
            viewing.getStateImage().setImageDrawable(null);
        }
    }

    private void updateSharingButtons()
    {
        // Restyles the three self buttons from one sharing check: while sharing, the share button
        // reads stop_sharing in orange and the modify and +15 buttons show; otherwise it reads
        // share_location in the theme's blue text color and the other two are hidden.
        GCard card = _activeCardManager.getActiveCard();
        if (card == null)
        {
            return;
        }

        boolean isActive = HelperCards.isSharing(_activeCardManager.getActiveCard().getSelfMember());
        _buttonShare.setTextColor((isActive) ? getResources().getColor(R.color.orange_text)
                : H.getColorForCurrentTheme(getContext(), R.attr.blueTextColor));
        int textId = (isActive) ? R.string.stop_sharing : R.string.share_location;
        H.setText(_buttonShare, G.getStr(textId));
        H.setVisibility(_buttonModify, (isActive) ? View.VISIBLE : View.GONE);
        H.setVisibility(_buttonPlus15, (isActive) ? View.VISIBLE : View.GONE);
    }

    private String getTimeRemainingString(long timeRemaining)
    {
        // Time remaining?
        if (timeRemaining > 0)
        {
            String remaining = Helpers.formatDuration(null, timeRemaining, true);
            return G.getStr(R.string.time_remaining_1s, remaining);
        }

        return G.getStr(R.string.not_sharing);
    }

    private void setupNeededRefreshes()
    {
        // Cancels any existing runnables first, then posts one RefreshCardMemberRunnable per
        // member with a non-null id, the self member included; each runs once right away and then
        // reposts itself every MEMBER_REFRESH_TIMER ms until clearAllRefreshes removes it.
        if (_memberRefreshRunnables.size() > 0)
        {
            clearAllRefreshes();
        }

        GCard card = _activeCardManager.getActiveCard();
        for (GCardMember member : card.getMembers())
        {
            if (member.getId() == null)
            {
                continue; // Skip members without an id.
            }

            RefreshCardMemberRunnable runnable = new RefreshCardMemberRunnable(member);
            _memberRefreshRunnables.put(member.getId(), runnable);
            _handler.post(runnable);
        }
    }

    private void clearAllRefreshes()
    {
        // Removes every tracked runnable from the handler and then forgets them all; after this no
        // member row or self row redraws until setupNeededRefreshes runs again.
        Enumeration<Runnable> enumeration = _memberRefreshRunnables.elements();
        while (enumeration.hasMoreElements())
        {
            Runnable runnable = enumeration.nextElement();
            _handler.removeCallbacks(runnable);
        }

        _memberRefreshRunnables.clear();
    }

    private void saveLocalytics(GCard card)
    {
        // Counts how many of the card's members are sharing and saves that with the total member
        // count, self included; e.g. 4 members of whom 2 share saves (4, 2). A null card saves
        // nothing.
        if (card != null)
        {
            int groupTotal = card.getMembers().length();
            int sharingCount = 0;
            for (GCardMember member : card.getMembers())
            {
                if (HelperCards.isSharing(member))
                {
                    sharingCount++;
                }
            }

            GroupDetailsSummaryEvent.instance().saveEvent(groupTotal, sharingCount);
        }
    }

    private void offerToResendCardInvite(final GCardInvite cardInvite)
    {
        String msgBoxTitle = G.getStr(R.string.resend_invitation);
        String msgBoxMsg = G.getStr(R.string.would_you_like_to_resend_invite);
        String yes = G.getStr(R.string.common_yes);
        String no = G.getStr(R.string.common_no);

        // Asks for confirmation in a yes/no box; only button index 1 queues the invite again as an
        // SMS share through the client SMS manager, and every answer returns true.
        DialogMsgBox box = DialogMsgBox.newInstance(msgBoxTitle, msgBoxMsg, yes, no, false, new DialogMsgBox.MsgBoxListener()
        {
            @Override
            public boolean onAction(DialogMsgBox fragment, int index)
            {
                if (1 == index)
                {
                    G.get().getClientSmsManager().enqueueSmsShare(G.get().getApplicationContext(), cardInvite.getInvite());
                }
                return true;
            }
        });

        G.get().getWindowManager().pushDialog(box);
    }

    /**
     * Periodic refresher for one member; isSelf is read once at construction and fixes for the
     * runnable's lifetime whether it redraws the self row or a list row.
     */
    public class RefreshCardMemberRunnable implements Runnable
    {
        private final GCardMember _cardMember;
        private final boolean _isSelf;

        public RefreshCardMemberRunnable(GCardMember cardMember)
        {
            _cardMember = cardMember;
            _isSelf = cardMember.isSelf();
        }

        @Override
        public void run()
        {
            // For another member it finds that member's position in _memberList by id and has the
            // adapter rebind only that row, which recomputes status, ETA and viewing icon from
            // fresh ticket data; a member missing from the list is skipped. For the self member it
            // redraws the self row fields and buttons directly. Either way it reposts itself, so
            // the loop only ends through removeCallbacks.
            GTicket ticket = HelperCards.getSharingTicketForMember(_cardMember);
            if (!_isSelf)
            {
                // Find the member and update it.
                for (int i = 0; i < _memberList.size(); ++i)
                {
                    MemberItemViewModel model = _memberList.get(i);
                    if (Helpers.safeEquals(model._member.getId(), _cardMember.getId()))
                    {
                        _memberAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
            else
            {
                // Update self member
                refreshStatus(_selfStatus, ticket, false);
                refreshMessage(_selfMessage, ticket);
                refreshDestination(_selfDestination, ticket);
                refreshEta(_selfEta, ticket, true);
                updateSharingButtons();
            }

            _handler.postDelayed(this, MEMBER_REFRESH_TIMER);
        }
    }

    /**
     * Holds the fragment's _memberList by reference, so it reflects clear-and-refill rebuilds once
     * notified.
     */
    public class MemberRecyclerAdapter extends RecyclerView.Adapter<MemberItemViewHolder> {

        private List<MemberItemViewModel> _members;

        public MemberRecyclerAdapter(List<MemberItemViewModel> members)
        {
            _members = members;
        }

        @Override
        public int getItemCount() {
            return _members.size();
        }

        @Override
        public MemberItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_detail, parent, false);
            return new MemberItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MemberItemViewHolder holder, int position)
        {
            // Tags the row with its model and rebuilds every field, so a recycled view shows
            // nothing left from its previous member.
            MemberItemViewModel model = _members.get(position);
            holder.itemView.setTag(model);
            holder.replaceView(model);
        }
    }

    /**
     * Pairs a member with the user found by its user id when the model is built; that lookup is
     * not repeated, so a later user change shows only after the member list is rebuilt.
     */
    public class MemberItemViewModel
    {
        private GCardMember _member;
        private GUser _user;

        public MemberItemViewModel(GCardMember member)
        {
            _member = member;
            _user = G.get().getBriroto().getUserManager().findUserByUserId(member.getUserId());
        }
    }

    public class MemberItemViewHolder extends RecyclerView.ViewHolder {

        private final AvatarWithStateView _avatarWithStateView;
        private final TextView _name;
        private final TextView _status;
        private final TextView _message;
        private final TextView _destination;
        private final TextView _eta;

        public MemberItemViewHolder(View itemView)
        {
            super(itemView);

            _avatarWithStateView = itemView.findViewById(R.id.avatar);
            _name = (TextView) itemView.findViewById(R.id.name);
            _status = (TextView) itemView.findViewById(R.id.status);
            _message = (TextView) itemView.findViewById(R.id.message);
            _destination = (TextView) itemView.findViewById(R.id.destination);
            _eta = (TextView) itemView.findViewById(R.id.eta);

            // The state image whose position is set here is filled or cleared by refreshViewing on
            // each bind.
            _avatarWithStateView.setStatePosition(1);
        }

        public void replaceView(MemberItemViewModel model)
        {
            // Setup avatar
            _avatarWithStateView.getAvatar().showDefault();
            _avatarWithStateView.getAvatar().attachUser(model._user);

            // Setup name
            String name = HelperCards.getDisplayNameForMember(model._member);
            H.setText(_name, name);

            // Setup status
            GTicket ticket = HelperCards.getSharingTicketForMember(model._member);
            refreshStatus(_status, ticket, true);
            refreshMessage(_message, ticket);
            refreshDestination(_destination, ticket);
            refreshEta(_eta, ticket, false);
            refreshViewing(_avatarWithStateView, model._member);
        }
    }

    /**
     * Serves two row kinds chosen by each model's view type: real places and the add-home
     * placeholder.
     */
    public class PlacesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<PlacesItemViewModel> _places;

        public PlacesRecyclerAdapter(List<PlacesItemViewModel> places)
        {
            _places = places;
        }

        @Override
        public int getItemCount() {
            return _places.size();
        }

        @Override
        public int getItemViewType(int position) {
            PlacesItemViewModel model = _places.get(position);
            return model.getViewType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Each view type gets its own layout and holder class.
            RecyclerView.ViewHolder viewHolder = null;

            if (viewType == PlacesItemViewModel.VIEW_TYPE_PLACE)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_place, parent, false);
                viewHolder = new PlacesItemViewHolder(view);
            }
            else if (viewType == PlacesItemViewModel.VIEW_TYPE_ADD_HOME)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_home, parent, false);
                viewHolder = new AddHomeViewHolder(view);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            PlacesItemViewModel model = _places.get(position);
            holder.itemView.setTag(model);

            // Only place rows need binding; the add-home holder has fixed content and sets its
            // click listener in its constructor.
            if (holder instanceof PlacesItemViewHolder)
            {
                PlacesItemViewHolder poiHolder = (PlacesItemViewHolder) holder;
                poiHolder.replaceView(model);
            }
        }
    }

    /**
     * Snapshot of one place for display, copied at construction; a null POI makes the placeholder
     * model whose fields all stay null.
     */
    public class PlacesItemViewModel
    {
        public static final int VIEW_TYPE_PLACE = 0; // Has the actual place data
        public static final int VIEW_TYPE_ADD_HOME = 1; // No place data

        private GCardObjectPoi _cardObjectPoi;
        private String _name;
        private String _address;
        private GLatLng _location;

        private String _distanceAndBearing;

        public PlacesItemViewModel(GCardObjectPoi cardObject)
        {
            if (cardObject != null)
            {
                _cardObjectPoi = cardObject;
                GPoi poi = cardObject.getPoi();
                // POIs labelled "home" or "work" show a localized name in place of their own; any
                // other label uses the POI's name.
                if (Helpers.safeEquals(poi.getLabel(), "home"))
                {
                    _name = G.getStr(R.string.home);
                }
                else if (Helpers.safeEquals(poi.getLabel(), "work"))
                {
                    _name = G.getStr(R.string.work);
                }
                else
                {
                    _name = poi.getName();
                }

                GAddress address = poi.getAddress();
                if (address != null) {
                    _address = address.getLine1();
                }
                _location = poi.getLocation();
                _distanceAndBearing = calculateDistanceToLocation();
            }
        }

        public int getViewType()
        {
            if (_cardObjectPoi == null)
            {
                return VIEW_TYPE_ADD_HOME;
            }

            return VIEW_TYPE_PLACE;
        }

        private String calculateDistanceToLocation()
        {
            // Asks G for the best location, which also reports through the one-element array
            // whether it is offscreen; an empty string is returned unless that flag is set and
            // both positions exist. Location.distanceBetween fills results[0] with metres and
            // results[1] with the initial bearing in degrees; each is appended only when it is not
            // NaN, giving the formatted distance, a space and the formatted bearing.
            boolean[] isOffscreen = new boolean[1];
            GLatLng selfLocation = G.get().getBestLocation(isOffscreen);
            if (!isOffscreen[0] || selfLocation == null || selfLocation.hasLocation() == false || _location == null)
            {
                return "";
            }

            float[] results = new float[2];
            Location.distanceBetween(selfLocation.getLatitude(), selfLocation.getLongitude(), _location.getLatitude(), _location.getLongitude(), results);
            StringBuilder builder = new StringBuilder();
            if (Float.isNaN(results[0]) == false)
            {
                builder.append(Helpers.formatDistance(results[0], G.get().isMetric()));

                if (Float.isNaN(results[1]) == false)
                {
                    builder.append(' ');
                    builder.append(Helpers.formatBearing(results[1], false));
                }
            }

            return builder.toString();
        }
    }

    /**
     * Opens place details for the tapped place, reading the model from the tag set in
     * onBindViewHolder, with the "custom" argument.
     */
    public class PlacesItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView _name;
        private final TextView _address;
        private final TextView _distance;

        public PlacesItemViewHolder(View itemView)
        {
            super(itemView);

            _name = (TextView) itemView.findViewById(R.id.place_name);
            _address = (TextView) itemView.findViewById(R.id.place_address);
            _distance = (TextView) itemView.findViewById(R.id.place_distance);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            PlacesItemViewModel model = (PlacesItemViewModel) itemView.getTag();

            FragmentGroupPoiDetails frag = FragmentGroupPoiDetails.newInstance(_activeCardManager.getActiveCard(), model._cardObjectPoi, "custom");
            pushFragment(frag);
        }

        public void replaceView(PlacesItemViewModel model)
        {
            // Copies strings already computed; distance is not recomputed on bind, only by the
            // places refresh runnable or a rebuild.
            _name.setText(model._name);
            _address.setText(model._address);
            _distance.setText(model._distanceAndBearing);
        }
    }

    /**
     * Only the button_home child reacts to taps, opening place details with no place and the
     * "home" argument.
     */
    public class AddHomeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AddHomeViewHolder(View itemView) {
            super(itemView);

            itemView.findViewById(R.id.button_home).setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            FragmentGroupPoiDetails frag = FragmentGroupPoiDetails.newInstance(_activeCardManager.getActiveCard(), null, "home");
            pushFragment(frag);
        }
    }

    private Runnable _refreshGroupPlacesRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Retries every 50 ms until the location manager has a location, then recomputes each
            // place's distance and bearing once and redraws the list; it does not repeat after
            // that. onPauseEx removes it, which also stops the retry loop.
            GLocation location = G.get().getBriroto().getLocationManager().getLocation();
            if (location == null)
            {
                _handler.postDelayed(this, 50);
                return;
            }

            for (PlacesItemViewModel model : _placesList)
            {
                model._distanceAndBearing = model.calculateDistanceToLocation();
            }
            _placesAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Builds the fragment with no arguments; the card it shows comes from the active card manager.
     */
    public static FragmentCardDetail newInstance()
    {
        return new FragmentCardDetail();
    }
}
