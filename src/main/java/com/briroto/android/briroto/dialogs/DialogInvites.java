/*
 * Lists received ticket invites and group invites in one ListView, with one checkbox per row that
 * writes straight into that invite's _approved flag. newInstance parks the ReceivedInvites in an
 * activity-scoped view model. The dialog and its adapter later read it back through the same key.
 * The positive button calls acceptSelected and then dismisses. Every dismissal runs onDismiss,
 * which calls discardEveryone, so after an accept the discard still follows. refresh re-reads the
 * adapter and closes the dialog once no invites remain.
 */
package com.briroto.android.briroto.dialogs;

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
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.controls.ImageViewEx;
import com.briroto.android.briroto.platform.ReceivedInvites;
import com.briroto.android.hal.Helpers;

import java.util.Collections;
import java.util.List;

import androidx.appcompat.app.AlertDialog;
import unnamed.Assert;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelStoreOwner;
import kotlin.reflect.KClass;
import androidx.lifecycle.ViewModelProvider;

public class DialogInvites extends DialogBase {
    public static class DialogViewModel extends ViewModel {
        private ReceivedInvites _receivedInvites;

        public static ReceivedInvites getReceivedInvites(DialogViewModel viewModel) {
            return viewModel._receivedInvites;
        }

        public void setReceivedInvites(ReceivedInvites receivedInvites) {
            _receivedInvites = receivedInvites;
        }
    }

    /**
     * One listener type serves both ticket and group rows, so both row kinds share the
     * ReceivedInvites.Invite _approved flag.
     */
    public static class OnTicketInviteApproved implements CompoundButton.OnCheckedChangeListener {
        private ReceivedInvites.Invite _invite;

        private OnTicketInviteApproved(ReceivedInvites.Invite invite) {
            _invite = invite;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            _invite._approved = isChecked;
        }
    }

    /**
     * Ticket invites occupy the first positions and group invites follow them.
     */
    public class TicketInvitesAdapter extends BaseAdapter {
        private List<ReceivedInvites.TicketInvite> _ticketInvites = Collections.emptyList();
        private List<ReceivedInvites.GroupInvite> _groupInvites = Collections.emptyList();

        /**
         * Reads the two lists once, when the adapter is built. They are replaced only when the
         * view model holds invites, and are empty otherwise. getCount, getItemViewType and
         * getView all dereference them.
         */
        public TicketInvitesAdapter() {
            // Looks the view model up once, and the lists read here are kept for the adapter's
            // lifetime.
            ViewModelStoreOwner owner = viewModelStoreOwner();
            ViewModelProvider provider = new ViewModelProvider(owner);
            KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
            String qualifiedName = modelClass.getQualifiedName();
            if (qualifiedName == null) {
                Assert.fail("Local and anonymous classes can not be ViewModels");
                return;
            }
            DialogViewModel viewModel = (DialogViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);
            if (DialogViewModel.getReceivedInvites(viewModel) != null) {
                _ticketInvites = DialogViewModel.getReceivedInvites(viewModel).getTicketInvites();
                _groupInvites = DialogViewModel.getReceivedInvites(viewModel).getGroupInvites();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // With 2 ticket invites and 3 group invites, positions 0 and 1 get type 0 and
            // positions 2 to 4 get type 1.
            return (position < _ticketInvites.size()) ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            // Declaring two view types makes the ListView hand back a convertView only from a row
            // of the same type, so a recycled view always comes from the matching layout.
            return 2;
        }

        @Override
        public int getCount() {
            return _ticketInvites.size() + _groupInvites.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Resources resources = getActivity().getResources();
            // The same position split as getItemViewType picks both the list and the layout.
            if (position < _ticketInvites.size()) {
                ReceivedInvites.TicketInvite item = _ticketInvites.get(position);
                View view;
                if (convertView != null) {
                    view = convertView;
                } else {
                    view = getActivity().getLayoutInflater().inflate(R.layout.ticket_invite_item, parent, false);
                }

                GUser user = item._userTicket.getUser();

                String userNickname = user.getNickname();
                // An empty nickname is replaced by a generic user label.
                if (Helpers.isEmpty(userNickname)) {
                    userNickname = resources.getString(R.string.invites_briroto_user);
                }
                String from = resources.getString(R.string.invites_from_1s, userNickname);
                // The timestamp is formatted relative to the current time at the moment the row is
                // bound.
                String date = resources.getString(R.string.invites_date_1s, H.formatDate(getActivity(), item._timestamp, System.currentTimeMillis()));
                TextView textNickname = (TextView)view.findViewById(R.id.text_name);
                TextView textAddress = (TextView)view.findViewById(R.id.text_address);
                CheckBox approved = (CheckBox)view.findViewById(R.id.approved);
                // The listener is replaced before setChecked, so a recycled checkbox's old
                // listener cannot copy this item's state into the invite it showed before. The new
                // listener then just writes the same value back.
                approved.setOnCheckedChangeListener(new OnTicketInviteApproved(item));
                approved.setChecked(item._approved);
                ((ImageViewEx)view.findViewById(R.id.photo)).attachUser(user);
                H.setText(textNickname, Helpers.safeStr(from));
                H.setText(textAddress, Helpers.safeStr(date));
                return view;
            } else {
                // Subtracts the ticket count to index the group list. With 2 ticket invites,
                // position 3 reads group invite 1.
                ReceivedInvites.GroupInvite groupInvite = _groupInvites.get(position - _ticketInvites.size());
                View view;
                if (convertView != null) {
                    view = convertView;
                } else {
                    view = getActivity().getLayoutInflater().inflate(R.layout.group_invite_item, parent, false);
                }

                GInvite brirotoInvite = groupInvite._groupInvite.getInvite();
                // A null invite or an empty name falls back to the shared-prompt user label.
                String userNickname = (brirotoInvite == null || Helpers.isEmpty(brirotoInvite.getName())) ? null : brirotoInvite.getName();
                if (userNickname == null) {
                    userNickname = resources.getString(R.string.share_prompt_briroto_user);
                }
                CheckBox approved = (CheckBox)view.findViewById(R.id.approved);
                approved.setOnCheckedChangeListener(new OnTicketInviteApproved(groupInvite));
                approved.setChecked(groupInvite._approved);
                String text = getActivity().getString(R.string.invites_invites_you_to_1s_2s, userNickname, Helpers.safeStr(groupInvite._groupInvite.getGroupName()));
                H.setText((TextView)view.findViewById(R.id.text), Helpers.safeStr(text));
                return view;
            }
        }
    }

    /**
     * Both fields are set in onCreateDialog and cleared in onDetach. refresh checks the adapter
     * for null because of that.
     */
    private TicketInvitesAdapter _adapter;
    private ListView _listView;

    public static DialogInvites newInstance(ReceivedInvites ri) {
        DialogInvites dialog = new DialogInvites();

        // The invites are kept in the view model scoped to the current activity.
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName != null) {
            ((DialogViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass))
                    .setReceivedInvites(ri);
            return dialog;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = inflateView(R.layout.dialog_invites, false);
        _listView = (ListView)view.findViewById(R.id.list);
        // The empty view shows whenever the adapter count is zero.
        _listView.setEmptyView(view.findViewById(R.id.text_empty));
        // The adapter holds the list objects it read at construction. notifyDataSetChanged in
        // refresh therefore reflects only changes made to those same lists.
        _adapter = new TicketInvitesAdapter();
        _listView.setAdapter(_adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.invites_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ViewModelStoreOwner owner = viewModelStoreOwner();
                ViewModelProvider provider = new ViewModelProvider(owner);
                KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
                String qualifiedName = modelClass.getQualifiedName();
                if (qualifiedName != null) {
                    DialogViewModel dialogModel = (DialogViewModel) provider.get(
                            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);
                    // With no invites stored, nothing is accepted and the dialog is still
                    // dismissed.
                    ReceivedInvites ri = DialogViewModel.getReceivedInvites(dialogModel);
                    if (ri != null) {
                        ri.acceptSelected();
                    }
                    dismiss();
                    return;
                }
                Assert.fail("Local and anonymous classes can not be ViewModels");
            }
        });
        builder.setTitle(R.string.invites_title);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDetach() {
        _listView = null;
        _adapter = null;
        super.onDetach();
    }

    /**
     * Runs for every way the dialog closes, including the positive button, an outside tap and
     * dismissal from refresh.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName != null) {
            DialogViewModel dialogModel = (DialogViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);
            ReceivedInvites ri = DialogViewModel.getReceivedInvites(dialogModel);
            if (ri != null) {
                ri.discardEveryone();
            }
            super.onDismiss(dialog);
            return;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
    }

    /**
     * Does nothing before onCreateDialog or after onDetach. Once the count drops to zero the
     * dialog dismisses itself, which also runs the discard in onDismiss.
     */
    public void refresh() {
        if (_adapter != null) {
            _adapter.notifyDataSetChanged();
            if (_adapter.getCount() == 0) {
                dismiss();
            }
        }
    }
}
