/*
 * Shows a premium group's members in two RecyclerViews and lets the user remove a member, or a
 * member's invite, after confirming in a dialog. The group passes from newInstance to the fragment
 * through a ViewModel, and every refresh, click and lifecycle callback reads it back from there.
 * Each resume rebuilds both backing lists from the group's members, then subscribes to group and
 * Briroto events; matching events rebuild the lists again, and pause unsubscribes. The adapters
 * hold the same list objects the fragment refills, so clearing and refilling in place, then
 * calling notifyDataSetChanged, is how new data reaches the screen.
 */
package com.briroto.android.briroto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.briroto.controls.CircleImageViewEx;
import com.briroto.android.briroto.dialogs.DialogMsgBox;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GGroupManagerPrivate;
import com.briroto.android.lib.GGroupMemberPrivate;
import com.briroto.android.lib.GGroupPrivate;

import java.util.LinkedList;
import java.util.List;

/**
 * Screen for a premium tag's members, in two lists: every member, and members holding a ticket,
 * with its expiry and invite code. Listens to the group and to Briroto only while resumed.
 */
public class FragmentManageTagMembers extends GFragment implements GEventListener {
    public static class FragmentViewModel extends ViewModel {
        /**
         * Set only by newInstance through setPremiumTag; the lifecycle callbacks and the dialog
         * actions cast it to GGroupPrivate, so it must be that concrete type.
         */
        private GGroup _premiumTag;

        public void setPremiumTag(GGroup group) {
            _premiumTag = group;
        }
    }

    /**
     * Backing list shared by reference with TagMembersRecyclerAdapter; refreshTagMembers clears
     * and refills it in place, so assigning a new list object would leave the adapter showing the
     * old one.
     */
    private List<TagMemberViewModel> _tagMembers = new LinkedList<TagMemberViewModel>();
    /**
     * Assigned in onViewCreated; both refresh methods dereference the RecyclerView fields, so they
     * must not run before the view exists.
     */
    private RecyclerView _tagMembersRecyclerView;
    /**
     * Holds only members that have a ticket; it is shared by reference with
     * VisibleMembersRecyclerAdapter in the same way as _tagMembers.
     */
    private List<VisibleMemberViewModel> _visibleMembers = new LinkedList<VisibleMemberViewModel>();
    private RecyclerView _visibleMembersRecyclerView;

    public class TagMembersRecyclerAdapter extends RecyclerView.Adapter<TagMemberItemViewHolder> {

        private List<TagMemberViewModel> _members;

        public TagMembersRecyclerAdapter(List<TagMemberViewModel> _members) {
            this._members = _members;
        }

        @Override
        public TagMemberItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag_member, parent, false);
            return new TagMemberItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TagMemberItemViewHolder holder, int position) {
            TagMemberViewModel member = _members.get(position);
            // Stores the row's model on the view, so onClick acts on the row as it is currently
            // bound, not on whatever the holder showed when it was created.
            holder.itemView.setTag(member);
            holder.replaceView(member);
        }

        @Override
        public int getItemCount() {
            return _members.size();
        }
    }

    public class TagMemberItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatTextView name;
        AppCompatTextView userId;
        CircleImageViewEx avatar;
        AppCompatImageView remove;

        public TagMemberItemViewHolder(View view) {
            super(view);
            this.avatar = (CircleImageViewEx) view.findViewById(R.id.avatar);
            this.name = (AppCompatTextView) view.findViewById(R.id.name);
            this.userId = (AppCompatTextView) view.findViewById(R.id.user_id);
            this.remove = (AppCompatImageView) view.findViewById(R.id.remove);
            // The holder itself handles clicks on the remove icon; the row's model is read from
            // the item view's tag at click time.
            this.remove.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final TagMemberViewModel vm = (TagMemberViewModel) itemView.getTag();
            // Falls back to a generic user label when the nickname is null or empty, so the
            // confirmation text always has a name in it.
            String userName = !Helpers.isEmpty(vm._name) ? vm._name : G.getStr(R.string.invites_briroto_user);
            String msg = G.getStr(R.string.remove_member_confirmation_1s, userName);
            String cancel = G.getStr(R.string.common_cancel);
            String remove = G.getStr(R.string.remove);
            DialogMsgBox dlg = DialogMsgBox.newInstance(null, msg, cancel, remove, false, new DialogMsgBox.MsgBoxListener() {
                @Override
                public boolean onAction(DialogMsgBox dialog, int which) {
                    // Only action code 2 from the dialog performs the removal; any other code
                    // returns true without changing the group.
                    if (2 == which) {
                        // The tag is looked up again at click time rather than captured, through
                        // the same ViewModel that the fragment's other methods read.
                        FragmentViewModel vmTag = new ViewModelProvider(viewModelStoreOwner()).get(FragmentManageTagMembers.FragmentViewModel.class);
                        ((GGroupManagerPrivate) BrirotoUtils.getGroupManager()).removePremiumGroupMember((GGroupPrivate) vmTag._premiumTag, vm._userId);
                    }
                    return true;
                }
            });
            G.get().getWindowManager().pushDialog(dlg);
        }

        public void replaceView(TagMemberViewModel vm) {
            this.avatar.attachUser(vm._member.getUser());
            if (!Helpers.isEmpty(vm._name)) {
                this.name.setText(vm._name);
            } else {
                // Cleared explicitly because a recycled row would otherwise keep the previous
                // member's name.
                this.name.setText("");
            }
            this.userId.setText(getString(R.string.user_id_1s, vm._userId));
            // The current user's own row gets no remove button, so this list cannot be used to
            // remove oneself.
            this.remove.setVisibility(vm._isSelf ? View.GONE : View.VISIBLE);
        }
    }

    public class TagMemberViewModel {
        private final GGroupMember _member;
        private final String _name;
        private final String _userId;
        private final boolean _isSelf;

        /**
         * Nickname, id and self flag are copied once here; a later change to the user shows only
         * after the next refresh rebuilds the models.
         */
        public TagMemberViewModel(GGroupMember member) {
            this._member = member;
            this._name = member.getUser().getNickname();
            this._userId = member.getUser().getId();
            this._isSelf = member.getUser().isSelf();
        }
    }

    public class VisibleMembersRecyclerAdapter extends RecyclerView.Adapter<VisibleMemberItemViewHolder> {

        private List<VisibleMemberViewModel> _members;

        public VisibleMembersRecyclerAdapter(List<VisibleMemberViewModel> _members) {
            this._members = _members;
        }

        @Override
        public VisibleMemberItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag_member, parent, false);
            return new VisibleMemberItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(VisibleMemberItemViewHolder holder, int position) {
            VisibleMemberViewModel member = _members.get(position);
            holder.itemView.setTag(member);
            holder.replaceView(member);
        }

        @Override
        public int getItemCount() {
            return _members.size();
        }
    }

    public class VisibleMemberItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatTextView name;
        AppCompatTextView status;
        AppCompatTextView inviteId;
        CircleImageViewEx avatar;
        AppCompatImageView remove;

        public VisibleMemberItemViewHolder(View view) {
            super(view);
            this.avatar = (CircleImageViewEx) view.findViewById(R.id.avatar);
            this.name = (AppCompatTextView) view.findViewById(R.id.name);
            this.inviteId = (AppCompatTextView) view.findViewById(R.id.user_id);
            this.remove = (AppCompatImageView) view.findViewById(R.id.remove);
            this.status = (AppCompatTextView) view.findViewById(R.id.status);
            this.remove.setOnClickListener(this);
            // Both adapters inflate item_tag_member; only this holder makes the status view
            // visible, and it reuses the user_id view to show the invite code.
            this.status.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            final VisibleMemberViewModel vm = (VisibleMemberViewModel) itemView.getTag();
            String userName = !Helpers.isEmpty(vm._name) ? vm._name : G.getStr(R.string.invites_briroto_user);
            String msg = G.getStr(R.string.remove_invite_confirmation_1s, userName);
            String cancel = G.getStr(R.string.common_cancel);
            String remove = G.getStr(R.string.remove);
            DialogMsgBox dlg = DialogMsgBox.newInstance(null, msg, cancel, remove, false, new DialogMsgBox.MsgBoxListener() {
                @Override
                public boolean onAction(DialogMsgBox dialog, int which) {
                    if (2 == which) {
                        // Removes the invite rather than the membership, keyed by the user id and
                        // not by the invite code shown in the row.
                        FragmentViewModel vmTag = new ViewModelProvider(viewModelStoreOwner()).get(FragmentManageTagMembers.FragmentViewModel.class);
                        ((GGroupManagerPrivate) BrirotoUtils.getGroupManager()).removePremiumGroupMemberInvite((GGroupPrivate) vmTag._premiumTag, vm._userId);
                    }
                    return true;
                }
            });
            G.get().getWindowManager().pushDialog(dlg);
        }

        public void replaceView(VisibleMemberViewModel vm) {
            this.avatar.showDefault();
            this.avatar.attachUser(vm._member.getUser());
            if (!Helpers.isEmpty(vm._name)) {
                this.name.setText(vm._name);
            }
            this.inviteId.setText(getString(R.string.invite_code_1s, vm._inviteId));
            // A null status (ticket with no expiry) clears the status text.
            if (!Helpers.isEmpty(vm._status)) {
                this.status.setText(getString(R.string.status_1s, vm._status));
            } else {
                this.status.setText("");
            }
        }
    }

    public class VisibleMemberViewModel {
        private final GGroupMember _member;
        private final String _name;
        private final String _userId;
        private final String _inviteId;
        private final String _status;

        public VisibleMemberViewModel(GGroupMember member) {
            this._member = member;
            this._name = member.getUser().getNickname();
            this._userId = member.getUser().getId();
            // The cast requires every member the group returns to be a GGroupMemberPrivate, since
            // the invite code is only reachable through that type.
            GGroupMemberPrivate privateMember = (GGroupMemberPrivate) member;
            this._inviteId = privateMember.getInviteCode();
            // getTicket() is dereferenced without a check; refreshVisibleMembers builds this model
            // only for members whose ticket is non-null.
            this._status = formatExpiration(member.getTicket().getExpireTime());
        }
    }

    /**
     * Turns a ticket expiry into status text: 0 means no expiry and gives null, a time before now
     * gives the expired label, and anything else gives the remaining span. For example, expireAt
     * 5000 with now 2000 passes 3000 to H.ElapsedToStr.
     */
    private String formatExpiration(long expireAt) {
        if (expireAt == 0) {
            return null;
        }
        // The time is read once per call, so the status is a snapshot taken when the model was
        // built and stays fixed until the next refresh.
        long now = BrirotoUtils.currentTime();
        return (expireAt < now)
                ? getString(R.string.history_ticket_state_expired) // expired
                : H.ElapsedToStr(expireAt - now);
    }

    /**
     * Stores the group in the current activity's ViewModel instead of fragment arguments, and
     * needs a current activity to exist. Later reads go through viewModelStoreOwner(), so they
     * find the group only when that owner shares the activity's store. A second call replaces the
     * group for every reader of that store.
     */
    public static FragmentManageTagMembers newInstance(GGroup group) {
        FragmentManageTagMembers frag = new FragmentManageTagMembers();

        GActivity activity = BrirotoUtils.requireCurrentActivity();
        FragmentViewModel vm = new ViewModelProvider(activity).get(FragmentManageTagMembers.FragmentViewModel.class);
        vm.setPremiumTag(group);

        return frag;
    }

    private void refreshTagMembers() {
        // Cleared before the loop so that repeated refreshes do not duplicate rows.
        _tagMembers.clear();
        FragmentViewModel vm = new ViewModelProvider(viewModelStoreOwner()).get(FragmentManageTagMembers.FragmentViewModel.class);
        GGroup group = vm._premiumTag;
        // Every member goes into this list, with or without a ticket.
        for (GGroupMember member: group.getMembers()) {
            _tagMembers.add(new TagMemberViewModel(member));
        }
        // The list is rebuilt wholesale, so there are no per-item positions to report and a full
        // data-set notify is used.
        _tagMembersRecyclerView.getAdapter().notifyDataSetChanged();
    }

    private void refreshVisibleMembers() {
        _visibleMembers.clear();
        FragmentViewModel vm = new ViewModelProvider(viewModelStoreOwner()).get(FragmentManageTagMembers.FragmentViewModel.class);
        GGroup group = vm._premiumTag;
        for (GGroupMember member: group.getMembers()) {
            // Members without a ticket are left out, which is what lets VisibleMemberViewModel
            // read the ticket unchecked.
            if (member.getTicket() != null) {
                _visibleMembers.add(new VisibleMemberViewModel(member));
            }
        }
        _visibleMembersRecyclerView.getAdapter().notifyDataSetChanged();
    }

// UI Callbacks:

    @Override
    public String getTitle() {
        return getContext().getString(R.string.manage_members);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_tag_members, parent, false);
    }

    /**
     * Undoes each registration made in onResumeEx, so no group or Briroto events reach a paused
     * fragment.
     */
    @Override
    public void onPauseEx() {
        super.onPauseEx();
        FragmentViewModel vm = new ViewModelProvider(viewModelStoreOwner()).get(FragmentManageTagMembers.FragmentViewModel.class);
        GGroupPrivate group = (GGroupPrivate) vm._premiumTag;
        group.removeListener(this);

        G.get().getBriroto().getGroupManager().stopTracking(group);
        G.get().getBriroto().removeListener(this);
    }

    @Override
    public void onResumeEx() {
        super.onResumeEx();

        // Both lists are rebuilt before listening starts, so the screen shows current members even
        // if no event arrives.
        refreshTagMembers();
        refreshVisibleMembers();

        FragmentViewModel vm = new ViewModelProvider(viewModelStoreOwner()).get(FragmentManageTagMembers.FragmentViewModel.class);
        GGroupPrivate group = (GGroupPrivate) vm._premiumTag;
        // This registration is paired one-for-one with the removal in onPauseEx; a listener added
        // anywhere else would not be undone by pause.
        group.addListener(this);

        // startTracking here and stopTracking in onPauseEx act on the same group object read from
        // the ViewModel.
        G.get().getBriroto().getGroupManager().startTracking(group);
        G.get().getBriroto().addListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _tagMembersRecyclerView = (RecyclerView) getView().findViewById(R.id.tag_members_recycler_view);
        _tagMembersRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        _tagMembersRecyclerView.setAdapter(new TagMembersRecyclerAdapter(_tagMembers));
        _tagMembersRecyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                _tagMembersRecyclerView.getAdapter().getItemCount();
            }
        });

        _visibleMembersRecyclerView = (RecyclerView) getView().findViewById(R.id.visible_members_recycler_view);
        _visibleMembersRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        _visibleMembersRecyclerView.setAdapter(new VisibleMembersRecyclerAdapter(_visibleMembers));
        _visibleMembersRecyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                _visibleMembersRecyclerView.getAdapter().getItemCount();
            }
        });
    }

    @Override
    public boolean shouldShowUpButton() {
        return true;
    }

// GEventListener:

    @Override
    public void eventsOccurred(GBriroto briroto, int eventType, int eventFlags, Object extra) {
        // Rebuild both member lists when one of the watched event flags is raised
        if (1 == eventType) {
            // Any single bit of the mask is enough to rebuild both lists; other event types and
            // flags are ignored.
            if ((eventFlags & 0x7900) != 0) {
                // Runs the same refreshes as onResumeEx, which read the RecyclerView fields set in
                // onViewCreated.
                refreshTagMembers();
                refreshVisibleMembers();
            }
        }
    }
}
