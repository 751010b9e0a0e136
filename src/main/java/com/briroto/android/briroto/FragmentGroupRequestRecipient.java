/*
 * Lets the user choose which members of a card a request goes to: either specific members or the
 * whole group through one group checkbox. newInstance stores the card and a set of already chosen
 * members in a FragmentViewModel, and the row checkboxes, the group checkbox and the list builder
 * all read and change that one set. The list holds each card member except the user's own entry,
 * each wrapped with its user record and a checked flag. The group checkbox is kept checked while
 * the set is empty: checking it clears every member, and checking any member unchecks it.
 */
package com.briroto.android.briroto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GUser;
import com.briroto.android.briroto.controls.CircleImageViewEx;
import com.briroto.android.hal.Helpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

public class FragmentGroupRequestRecipient extends GFragment {
    /**
     * Fragment ViewModel class to keep data alive during configuration changes.
     */
    public static class FragmentViewModel extends ViewModel {
        private GCard _card;
        /**
         * Chosen members, held by reference as given to newInstance; rows add and remove here and
         * uncheckAllMembers clears it, so it must be non-null and mutable.
         */
        private Set<GCardMember> _checkedMembers;

        public void setCard(GCard card) { _card = card; }
        public void setCheckedMembers(Set<GCardMember> checkedMembers) { _checkedMembers = checkedMembers; }

        public GCard getCard() { return _card; }
        public Set<GCardMember> getCheckedMembers() { return _checkedMembers; }
    }

    /**
     * Member list and its adapter.
     */
    public class MemberItemViewModel {
        private GCardMember _member;
        private GUser _user;
        /**
         * Row state kept apart from the view, so a recycled row is restored from this model when
         * it binds.
         */
        private boolean _isChecked;

        public MemberItemViewModel(GCardMember member) {
            this._member = member;
            // The user record is looked up once, when the row model is made, and later feeds the
            // avatar.
            _user = G.get().getBriroto().getUserManager().findUserByUserId(member.getUserId());
            this._isChecked = false;
        }

        public boolean isChecked() { return _isChecked; }
        public GCardMember getMember() { return _member; }
        public GUser getUser() { return _user; }
        public void setChecked(boolean isChecked) { this._isChecked = isChecked; }
    }

    public class MemberRecyclerAdapter extends RecyclerView.Adapter<FragmentGroupRequestRecipient.MemberItemViewHolder> {
        /**
         * The same list object as _memberList, so uncheckAllMembers can change its items and then
         * ask the adapter to rebind.
         */
        private List<FragmentGroupRequestRecipient.MemberItemViewModel> _members;

        public MemberRecyclerAdapter(List<FragmentGroupRequestRecipient.MemberItemViewModel> members) {
            _members = members;
        }

        public int getItemCount() { return _members.size(); }

        @Override
        public void onBindViewHolder(@NonNull FragmentGroupRequestRecipient.MemberItemViewHolder holder, int position) {
            FragmentGroupRequestRecipient.MemberItemViewModel model = _members.get(position);
            // The item view gets the model as a tag, but the checkbox listener reads the tag that
            // replaceView puts on the checkbox.
            holder.itemView.setTag(model);
            holder.replaceView(model);
        }

        @NonNull
        @Override
        public FragmentGroupRequestRecipient.MemberItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_member_simple, parent, false);
            return new FragmentGroupRequestRecipient.MemberItemViewHolder(view);
        }
    }

    public class MemberItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final CircleImageViewEx _avatarWithState;
        private final TextView _name;
        private final CheckBox _checkBox;

        public MemberItemViewHolder(View view) {
            super(view);

            _avatarWithState = view.findViewById(R.id.avatar);
            _name = view.findViewById(R.id.name);
            _checkBox = view.findViewById(R.id.check);
            // The row layout is shared: here the checkbox is shown and the details button hidden.
            _checkBox.setVisibility(View.VISIBLE);
            view.findViewById(R.id.details).setVisibility(View.GONE); // Hide the details button.

            // One listener per holder, created once; it finds the row it belongs to through the
            // checkbox tag, which replaceView changes on every bind.
            _checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    ViewModelStoreOwner owner = viewModelStoreOwner();
                    ViewModelProvider vmProvider = new ViewModelProvider(owner);
                    KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentGroupRequestRecipient.FragmentViewModel.class);
                    String modelName = modelClass.getQualifiedName();
                    if (modelName == null) {
                        Assert.fail("Local and anonymous classes can not be ViewModels");
                        return;
                    }
                    FragmentGroupRequestRecipient.FragmentViewModel model = (FragmentGroupRequestRecipient.FragmentViewModel) vmProvider.get(
                            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

                    // A tag that is not a row model, such as before the first bind, yields null
                    // and the change is ignored.
                    MemberItemViewModel memberModel = Helpers.tryCast(compoundButton.getTag(), FragmentGroupRequestRecipient.MemberItemViewModel.class);
                    if (memberModel != null) {
                        memberModel.setChecked(isChecked);
                        if (isChecked) {
                            model.getCheckedMembers().add(memberModel.getMember());
                            // Checking a member makes the group box clickable again, so the user
                            // can switch back to the whole group later.
                            _groupCheck.setClickable(true);
                        } else {
                            model.getCheckedMembers().remove(memberModel.getMember());
                        }
                        // The group box follows the set. E.g. A and B checked, uncheck B: set {A},
                        // group stays unchecked; uncheck A: set empty, so the group box is checked
                        // and its own listener clears all rows and locks it.
                        _groupCheck.setChecked(model.getCheckedMembers().size() == 0);
                    }
                }
            });

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap anywhere on the row flips the checkbox, which runs the listener above.
            _checkBox.toggle();
        }

        public void replaceView(@NonNull MemberItemViewModel viewModel) {
            _avatarWithState.attachUser(viewModel.getUser());
            // The tag is set before setChecked because setChecked can fire the listener, which
            // must see this row's model and not the one the recycled holder showed before.
            _checkBox.setTag(viewModel);
            _checkBox.setChecked(viewModel.isChecked());

            H.setText(_name, HelperCards.getDisplayNameForMember(viewModel.getMember()));
        }
    }

    private List<MemberItemViewModel> prepareMemberList() {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider vmProvider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentGroupRequestRecipient.FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (modelName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        FragmentGroupRequestRecipient.FragmentViewModel model = (FragmentGroupRequestRecipient.FragmentViewModel) vmProvider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

        ArrayList<MemberItemViewModel> members = new ArrayList<>();
        // Without a card the list stays empty.
        if (model.getCard() != null) {
            for (GCardMember member : model.getCard().getMembers()) {
                // Skip self member
                if (member.isSelf()) {
                    continue;
                }

                MemberItemViewModel memberModel = new MemberItemViewModel(member);
                // A row starts checked when its member is already in the shared set, such as the
                // members passed to newInstance.
                memberModel.setChecked(model.getCheckedMembers().contains(member));

                members.add(memberModel);
            }
        }

        return members;
    }
    private void uncheckAllMembers() {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider groupVM = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentGroupRequestRecipient.FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (modelName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentGroupRequestRecipient.FragmentViewModel model = (FragmentGroupRequestRecipient.FragmentViewModel) groupVM.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);

        // The set is cleared first, then each row model; rebinding then calls setChecked(false) on
        // checked rows, whose listener removes from an already empty set and keeps the group box
        // checked.
        model.getCheckedMembers().clear();
        for (MemberItemViewModel memberModel : _memberList) {
            memberModel.setChecked(false);
        }

        // The whole list is rebound because any row may have been checked.
        _memberAdapter.notifyDataSetChanged();
    }

    /**
     * Creates a new instance of the FragmentGroupRequestRecipient.
     *
     * @param card      Card that the current user shares to
     * @param members   Members that the share is initially sent to.
     *
     * @return new instance of the FragmentGroupRequestRecipient.
     */
    public static FragmentGroupRequestRecipient newInstance(GCard card, Set<GCardMember> members) {
        FragmentGroupRequestRecipient fragment = new FragmentGroupRequestRecipient();

        // Here we make use of ViewModel retained during configuration changes if they exist.
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider groupVM = new ViewModelProvider(activity);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentGroupRequestRecipient.FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (modelName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        FragmentGroupRequestRecipient.FragmentViewModel model = (FragmentGroupRequestRecipient.FragmentViewModel) groupVM.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
        model.setCard(card);
        // The set is stored as given, not copied, so later choices show up in the caller's set.
        model.setCheckedMembers(members);

        return fragment;
    }

    /**
     * Built in onViewCreated and shared with the adapter.
     */
    private List<MemberItemViewModel> _memberList;
    private MemberRecyclerAdapter _memberAdapter;
    private RecyclerView _recyclerView;
    /**
     * Checked means no specific member is chosen; once checked it is made unclickable, so it can't
     * be unticked directly.
     */
    private CheckBox _groupCheck;

    @Override
    public String getTitle() {
        return G.getStr(R.string.request_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_request_recipients, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list is built first, since the adapter is created around it.
        _memberList = prepareMemberList();
        _memberAdapter = new MemberRecyclerAdapter(_memberList);

        _recyclerView = view.findViewById(R.id.recycler_view);
        _recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        _recyclerView.setAdapter(_memberAdapter);

        View groupLayout = view.findViewById(R.id.group_layout);
        // A row tap toggles the group box only while it is clickable, so a checked group box can't
        // be unchecked from here.
        groupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_groupCheck.isClickable()) {
                    _groupCheck.toggle();
                }
            }
        });

        // The item listeners use _groupCheck, assigned only here; rows bind during layout, after
        // this method returns, so it is set by then.
        _groupCheck = view.findViewById(R.id.group_check);
        _groupCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Unchecked events are ignored; the box is unchecked only by the member listener
                // when a member gets checked.
                if (isChecked) {
                    // Group check box selected, uncheck all members.
                    uncheckAllMembers();
                    _groupCheck.setClickable(false);
                }
            }
        });

        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider groupVM = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentGroupRequestRecipient.FragmentViewModel.class);
        String modelName = modelClass.getQualifiedName();
        if (modelName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentGroupRequestRecipient.FragmentViewModel model = (FragmentGroupRequestRecipient.FragmentViewModel) groupVM.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(modelName), modelClass);
        // An empty starting set means the request goes to the whole group: the box is checked, its
        // listener clears the member state and locks the box.
        if (model.getCheckedMembers().size() == 0) {
            _groupCheck.setChecked(true);
        }
    }
}
