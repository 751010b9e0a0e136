package com.briroto.android.briroto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GInviteViewer;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.coreui.FragmentBase;
import com.briroto.android.briroto.controls.AvatarWithStateView;
import com.briroto.android.hal.Helpers;

import java.util.LinkedList;
import java.util.List;

/**
 *
 * <p>
 * Fragment displays the member avatars of a card along with the action buttons
 * for the self member.
 * </p>
 */
public class FragmentMemberAvatarList extends GFragment implements GEventListener
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Passing false leaves attaching the view to the container to the fragment.
        return inflater.inflate(R.layout.fragment_member_avatar_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must exist before attachCard runs below, because attachCard notifies it.
        _memberAdapter = new MemberRecyclerAdapter(_memberList);
        _recyclerView = view.findViewById(R.id.recycler_view);
        // Avatars are laid out four per row.
        _recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Pool size 0 for the only view type means a holder that scrolls off is dropped rather
        // than kept for reuse, so each later bind starts from a freshly inflated item.
        _recyclerView.getRecycledViewPool().setMaxRecycledViews(MemberRecyclerAdapter.MEMBER_VIEW_TYPE, 0);
        _recyclerView.setAdapter(_memberAdapter);

        // bind buttons
        _buttonShare = view.findViewById(R.id.button_share);
        _buttonPlus15 = view.findViewById(R.id.button_self_plus_15);
        _buttonSelfModify = view.findViewById(R.id.button_self_modify);
        _buttonSelfStop = view.findViewById(R.id.button_self_stop);
        _buttonRequest = view.findViewById(R.id.button_request);

        // bind dividers
        _dividerShare = view.findViewById(R.id.divider_share);
        _dividerPlus15 = view.findViewById(R.id.divider_self_plus_15);
        _dividerSelfModify = view.findViewById(R.id.divider_self_modify);
        _dividerSelfStop = view.findViewById(R.id.divider_self_stop);
        _dividerRequest = view.findViewById(R.id.divider_request);

        // set button text
        H.setText(_buttonShare, G.getStr(R.string.nav_share));
        H.setText(_buttonRequest, G.getStr(R.string.nav_request));
        H.setText(_buttonSelfStop, G.getStr(R.string.dialog_viewers_expire));
        H.setText(_buttonPlus15, G.getStr(R.string.dialog_viewers_add15));
        H.setText(_buttonSelfModify, G.getStr(R.string.history_button_modify));

        // setup click listener for action button group
        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // no listener, don't process this call
                if (_listener == null)
                {
                    // Clicks are ignored when no listener was supplied.
                    return;
                }

                switch(view.getId())
                {
                case R.id.button_share:
                    _listener.startSharing();
                    break;
                case R.id.button_self_plus_15:
                    _listener.add15Minutes();
                    break;
                case R.id.button_self_modify:
                    _listener.modifyBriroto();
                    break;
                case R.id.button_self_stop:
                    _listener.stopSharing();
                    break;
                case R.id.button_request:
                    // A request from this button is not aimed at any particular member.
                    _listener.startRequesting(null);
                    break;
                default:
                    break;
                }
            }
        };

        _buttonShare.setOnClickListener(clickListener);
        _buttonRequest.setOnClickListener(clickListener);
        _buttonSelfStop.setOnClickListener(clickListener);
        _buttonPlus15.setOnClickListener(clickListener);
        _buttonSelfModify.setOnClickListener(clickListener);

        // grab listener & preset card if supplied
        Data data = getFragmentObject(Data.class);

        // only attach the initial card if no card is attached yet
        _listener = data._listener;
        // A card attached before the view existed keeps its listeners and member list, so only the
        // new buttons need their visibility set. A null initial card is ignored, because
        // attachCard returns early when both are null.
        if (_card == null)
        {
            attachCard(data._initialCard);
        }
        else
        {
            updateActionButtons();
        }
    }

    /**
     * Attach the supplied card to this fragments member adapter.
     *
     * @param card
     */
    public void attachCard(GCard card)
    {
        // Re-attaching the same card is a no-op, so listeners are never added twice for one card.
        if (_card == card)
        {
            return;
        }

        // remove self listeners
        if (_card != null)
        {
            _card.removeListener(this);

            // drop the per-user listeners of the rows being replaced
            for (MemberItemViewModel model : _memberList)
            {
                model._user.removeListener(this);
            }

            GCardMember selfMember = _card.getSelfMember();
            if (selfMember != null)
            {
                selfMember.removeListener(this);

                GTicket myTicket = HelperCards.getSharingTicketForMember(selfMember);
                if (myTicket != null)
                {
                    myTicket.removeListener(this);

                    // stop listening for viewer changes
                    GInvite myInvite = HelperCards.getInviteSharedToCard(selfMember);
                    if (myInvite != null)
                    {
                        myInvite.getViewingUsers().removeListener(this);
                    }
                }
            }
        }

        _card = card;

        // add listener for rebuild on membership changes
        _card.addListener(this);

        GCardMember selfMember = _card.getSelfMember();
        if (selfMember != null)
        {
            // listen for ticket state
            selfMember.addListener(this);

            // listen for ticket expire/extension
            GTicket myTicket = HelperCards.getSharingTicketForMember(selfMember);
            if (myTicket != null)
            {
                myTicket.addListener(this);

                // listen for viewer changes
                GInvite myInvite = HelperCards.getInviteSharedToCard(selfMember);
                if (myInvite != null)
                {
                    myInvite.getViewingUsers().addListener(this);
                }
            }
        }

        // The list is rebuilt from scratch on every attach. Only the self member goes to index 0,
        // and the rest keep the card's order.
        _memberList.clear();

        // need to add a new user listener for every member for avatar changes
        GUserManager userManager = G.get().getBriroto().getUserManager();

        // loop over & add members, self member first
        for(GCardMember member : _card.getMembers())
        {
            final GUser user = userManager.findUserByUserId(member.getUserId());
            // Each member's user gets this listener so that avatar changes arrive as user events
            // and refresh that member's row. The lookup result is used without a null check.
            user.addListener(this);

            if(member.isSelf())
            {
                _memberList.add(0, new MemberItemViewModel(member));
            }
            else
            {
                _memberList.add(new MemberItemViewModel(member));
            }
        }

        // One full refresh after the rebuild, since the old and new rows share no positions.
        if (_memberAdapter != null)
        {
            _memberAdapter.notifyDataSetChanged();
        }

        // force update of action buttons
        updateActionButtons();
    }

    /**
     * Add a new member to the member adapter.
     *
     * @param member
     */
    private void addMember(GCardMember member)
    {
        // The size before insertion is the index the new row takes, which is also what
        // notifyItemInserted needs.
        int position = _memberList.size();
        _memberList.add(position, new MemberItemViewModel(member));
        _memberAdapter.notifyItemInserted(position);
    }

    /**
     * locate and remove member with this id from the member list
     *
     * @param member
     */
    private void removeMember(GCardMember member)
    {
        boolean found = false;
        // Only the first row with an equal member id is removed.
        int position = -1;
        MemberItemViewModel model;
        for(int i=0; i<_memberList.size(); i++)
        {
            model = _memberList.get(i);
            if(Helpers.safeEquals(member.getId(), model._member.getId()))
            {
                found = true;
                position = i;
                break;
            }
        }

        if(found && position >= 0)
        {
            _memberList.remove(position)._user.removeListener(this);
            _memberAdapter.notifyItemRemoved(position);
        }
    }

    /**
     *
     * Updates the visibility of the self action buttons based on the self
     * member's sharing state and the member count.
     */
    private void updateActionButtons()
    {
        // check if we own a sharing ticket
        GTicket sharingTicket = HelperCards.getSharingTicketForMember(_card.getSelfMember());
        // A sharing ticket that exists but is not active counts as not sharing.
        final boolean isSharing = (sharingTicket != null && sharingTicket.isActive());
        // The count includes the self member, so requesting is only offered once at least one
        // other member exists.
        final boolean hasOtherMembers = (_card.getMembers().length() > 1);

        // Share and the three self actions are mutually exclusive. Share shows only while not
        // sharing, while stop, +15 and modify show only while sharing. Each divider follows its
        // button.
        H.setVisibility(_buttonShare, (isSharing? View.GONE : View.VISIBLE));
        H.setVisibility(_dividerShare, (isSharing? View.GONE : View.VISIBLE));

        H.setVisibility(_buttonRequest, (hasOtherMembers) ? View.VISIBLE : View.GONE);
        H.setVisibility(_dividerRequest, (hasOtherMembers) ? View.VISIBLE : View.GONE);

        H.setVisibility(_buttonSelfStop, (isSharing? View.VISIBLE : View.GONE));
        H.setVisibility(_dividerSelfStop, (isSharing? View.VISIBLE : View.GONE));

        H.setVisibility(_buttonPlus15, (isSharing? View.VISIBLE : View.GONE));
        H.setVisibility(_dividerPlus15, (isSharing? View.VISIBLE : View.GONE));

        H.setVisibility(_buttonSelfModify, (isSharing? View.VISIBLE : View.GONE));
        H.setVisibility(_dividerSelfModify, (isSharing? View.VISIBLE : View.GONE));
    }


    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object target)
    {
        GCardMember member;
        GUser user;

        // Codes are tested as bit flags, so one event may carry several. Where branches are
        // chained with else-if, only the first matching bit is handled.
        switch(type)
        {
            // user changes
            case 3:
                if((code & 0x1) != 0)
                {
                    user = (GUser) target;
                    MemberItemViewModel model;
                    for(int i=0; i<_memberList.size(); i++)
                    {
                        model = _memberList.get(i);
                        // Matching is by object identity against the user resolved when the row
                        // was built. Only the first matching row is refreshed.
                        if(model._user == user)
                        {
                            _memberAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
                break;

            // card membership changes
            case 22:
                if((code & 0x20) != 0)
                {
                    member = Helpers.tryCast(target, GCardMember.class);
                    // The member is appended first. Its row model resolves the user by itself, and
                    // the lookup below only adds the listener for avatar updates.
                    addMember(member);

                    // resolve user for each member
                    user = briroto.getUserManager().findUserByUserId(member.getUserId());
                    user.addListener(this);
                }
                else if((code & 0x40) != 0)
                {
                    member = Helpers.tryCast(target, GCardMember.class);
                    // Removal matches by member id, and a member that is not in the list is
                    // ignored.
                    removeMember(member);
                }
                break;

            // card member changes
            case 24:
                // bind listener to self changes
                if ((code & 0x1) != 0)
                {
                    // Only the sharing ticket of the member in the event is bound here. Nothing is
                    // done when it has no sharing ticket.
                    final GTicket selfTicket = HelperCards.getSharingTicketForMember(Helpers.tryCast(target, GCardMember.class));
                    if (selfTicket != null)
                    {
                        selfTicket.addListener(this);
                    }
                }
                break;

            // ticket changes
            case 4:
                if ((code & 0x2) != 0)
                {
                    // unbind listeners for self ticket
                    final GTicket ticket = Helpers.tryCast(target, GTicket.class);
                    if (ticket != null)
                    {
                        // The ticket listener is dropped before the buttons are recomputed, and
                        // the same event also hides the self actions if the ticket is no longer
                        // active.
                        ticket.removeListener(this);
                    }
                    
                    // update action buttons
                    updateActionButtons();
                }
                else if ((code & 0x1000) != 0)
                {
                    // bind to the viewer list of the self member's invite
                    final GInvite myInvite = HelperCards.getInviteSharedToCard(_card.getSelfMember());
                    if (myInvite != null)
                    {
                        myInvite.getViewingUsers().addListener(this);
                    }
                }
                
                break;

            // invite viewer list changes
            case 27:
                // add new viewer
                if ((code & 0x1) != 0)
                {
                    final GInviteViewer viewer = Helpers.tryCast(target, GInviteViewer.class);
                    if (viewer != null)
                    {
                        // Added and removed viewers both refresh only the row whose user id
                        // matches the viewer, which updates its watching icon.
                        refreshInviteViewer(viewer);
                    }
                }
                // remove viewer
                else if ((code & 0x2) != 0)
                {
                    final GInviteViewer viewer = Helpers.tryCast(target, GInviteViewer.class);
                    if (viewer != null)
                    {
                        refreshInviteViewer(viewer);
                    }
                }
                else if((code & 0x4) != 0)
                {
                    // A change not tied to a single viewer redraws every row.
                    _memberAdapter.notifyDataSetChanged();
                }

                break;
        }
    }

    @Override
    public void onResumeEx()
    {
        super.onResumeEx();

        // Attaches the card again, as attachCard does nothing for the same card: this binds what
        // onPauseEx unbound and rebuilds the rows for changes made while paused.
        if (_card != null)
        {
            GCard card = _card;
            _card = null;
            attachCard(card);
        }
    }

    @Override
    public void onPauseEx()
    {
        super.onPauseEx();

        // Unbinding here mirrors attachCard, and onResumeEx binds again. _card and the member list
        // stay as they are, and per-user listeners are left in place.
        if (_card != null)
        {
            _card.removeListener(this);

            GCardMember selfMember = _card.getSelfMember();
            if (selfMember != null)
            {
                selfMember.removeListener(this);

                GTicket myTicket = HelperCards.getSharingTicketForMember(selfMember);
                if (myTicket != null)
                {
                    myTicket.removeListener(this);

                    // stop listening for viewer changes
                    final GInvite myInvite = HelperCards.getInviteSharedToCard(selfMember);
                    if (myInvite != null)
                    {
                        myInvite.getViewingUsers().removeListener(this);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy()
    {
        for (MemberItemViewModel model : _memberList)
        {
            model._user.removeListener(this);
        }
        super.onDestroy();
    }

    private void refreshInviteViewer(GInviteViewer viewer)
    {
        final String userId = viewer.getUserId();
        MemberItemViewModel model;
        for (int i=0; i<_memberList.size(); ++i)
        {
            model = _memberList.get(i);
            // Viewers are matched to rows by user id. A viewer who is not a card member changes
            // nothing.
            if (Helpers.safeEquals(userId, model._user.getId()))
            {
                _memberAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    private class MemberItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private final TextView _name;
        private final AvatarWithStateView _avatarWithState;

        public MemberItemViewHolder(View view)
        {
            super(view);

            _avatarWithState = view.findViewById(R.id.avatar);
            _name = view.findViewById(R.id.name);

            _avatarWithState.setStatePosition(1);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            // The tag is set on every bind, so it always holds the model for the row now shown.
            MemberItemViewModel model = (MemberItemViewModel)itemView.getTag();
            if (_listener != null)
            {
                _listener.onMemberSelected(model._member);
            }
        }

        public void replaceView(MemberItemViewModel model)
        {
            _avatarWithState.getAvatar().attachUser(model._user);
            if(model._member.isSelf())
            {
                // The self row shows a fixed label and never changes the state image.
                H.setText(_name, G.getStr(R.string.me));
            }
            else
            {
                H.setText(_name, HelperCards.getDisplayNameForMember(model._member));

                // show members currently watching me
                if (HelperCards.isMemberCurrentlyViewingMe(model._member))
                {
                    _avatarWithState.getStateImage().setImageResource(R.drawable.watching_icon);
                }
                else
                {
                    // The icon is cleared explicitly so that a non-viewing member never shows an
                    // icon left from an earlier bind.
                    _avatarWithState.getStateImage().setImageDrawable(null);
                }
            }
        }

    }

    /**
     * adapter listens for view holder click callbacks
     */
    private class MemberRecyclerAdapter extends RecyclerView.Adapter<MemberItemViewHolder>
    {
        public static final int MEMBER_VIEW_TYPE = 1;

        public MemberRecyclerAdapter(List<MemberItemViewModel> members)
        {
            // This is the fragment's own list, not a copy, so edits become visible once the
            // matching notify call is made.
            _members = members;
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
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_member_avatar, parent, false);
            return new MemberItemViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return _members.size();
        }

        @Override
        public int getItemViewType(int position)
        {
            // Every row uses this single type, the same one whose recycle pool is set to 0.
            return MEMBER_VIEW_TYPE;
        }

        private List<MemberItemViewModel> _members;
    }

    /**
     * Cached member item, mapped to the member's underlying user object.
     */
    public class MemberItemViewModel
    {
        public MemberItemViewModel(GCardMember member)
        {
            _member = member;
            // The user is resolved once, here, and user events are later matched against this
            // exact object.
            _user = G.get().getBriroto().getUserManager().findUserByUserId(_member.getUserId());
        }

        private GCardMember _member;
        private GUser _user;
    }

    /**
     * Interface defines our methods for receiving indiviudal member callbacks
     */
    public interface MemberActionListener
    {
        /**
         * Callback on share action play button pressed.
         *
         */
        public void startSharing();

        /**
         * Callback on plus 15 button pressed.
         *
         */
        public void add15Minutes();

        /**
         * Callback on modify briroto button pressed.
         *
         */
        public void modifyBriroto();

        /**
         * Callback on stop sharing button pressed.
         *
         */
        public void stopSharing();

        /**
         * Callback for member selection action
         *
         * @param member
         */
        public void onMemberSelected(GCardMember member);


        /**
         * Callback for member to view in street view
         *
         * @param member
         */
        public void streetView(GCardMember member);

        /**
         * Callback event for member navigation
         * Triggered on user action of navigating to a
         * specific member.
         *
         * @param member
         */
        public void routeToMember(GCardMember member);

        /**
         * Callback event for destination navigation of a member.
         *
         */
        public void routeToDest(GCardMember member);


        /**
         * Callback on request button pressed.
         *
         * @param member
         */
        public void startRequesting(GCardMember member);

    }

    /**
     *
     * Instantiate a new instance of our fragment type.
     *
     * @return the new instance
     */
    public static FragmentMemberAvatarList newInstance(GCard card, MemberActionListener listener)
    {
        final FragmentMemberAvatarList fragment = new FragmentMemberAvatarList();
        final Bundle args = new Bundle();
        // The card and listener travel through the arguments bundle and are read back with
        // getFragmentObject in onViewCreated.
        FragmentBase.attachFragmentObject(args, new Data(card, listener));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Data class, wrapper for item set for this fragment.
     *
     */
    protected static class Data
    {
        private GCard _initialCard;
        private MemberActionListener _listener;

        /**
         * Instance a new card adapter data item.
         *
         * @param listener for action callbacks
         */
        public Data(GCard card, MemberActionListener listener)
        {
            _initialCard = card;
            _listener = listener;
        }
    }

    /**
     * Our primary list of member avatar members. The self member is placed first
     * when the list is built.
     */
    private LinkedList<MemberItemViewModel> _memberList = new LinkedList<>();

    /**
     * Reference to the member recycler view
     */
    private RecyclerView _recyclerView;

    /**
     * Reference to cached member recycler adapter.
     */
    private MemberRecyclerAdapter _memberAdapter;

    /**
     * Reference to the attached card.
     */
    private GCard _card;

    /**
     * Reference to the callback listener.  This object represents the primary
     * owning fragments callback.
     */
    private MemberActionListener _listener;

    private Button _buttonShare;
    private Button _buttonPlus15;
    private Button _buttonSelfModify;
    private Button _buttonSelfStop;
    private Button _buttonRequest;

    private View _dividerShare;
    private View _dividerPlus15;
    private View _dividerSelfModify;
    private View _dividerSelfStop;
    private View _dividerRequest;
}
