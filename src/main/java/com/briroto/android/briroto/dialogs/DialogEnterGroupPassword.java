package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.InviteBuilder;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.hal.Helpers;

import java.util.LinkedList;

import unnamed.AlertDialogBuilder;
import unnamed.CreationExtras;
import unnamed.KClass;
import unnamed.ViewModelProvider;
import unnamed.ViewModelStore;
import unnamed.Assert;
import unnamed.ViewModelStoreOwner;
import unnamed.ViewModelExtras;
import unnamed.AlertController;
import unnamed.Reflection2;
import unnamed.ViewModel;

/**
 * Asks for a group password and resends the ticket to the group with the password added to the
 * invite tag.
 */
public class DialogEnterGroupPassword extends DialogBase
{
    /**
     * Holds the ticket and group name between newInstance and the resend.
     */
    public static class DialogViewModel extends ViewModel {
        public static String getGroupName(DialogViewModel a0) {
            return a0._groupName;
        }

        public static GTicket getTicket(DialogViewModel a0) {
            return a0._ticket;
        }

        public void setGroupName(String _set) {
            _groupName = _set;
        }

        public void setTicket(GTicket _set) {
            _ticket = _set;
        }

        private String  _groupName;
        private GTicket _ticket;
    }

    /**
     * Lets the click listener call the private resend.
     */
    public static void resendPassword(DialogEnterGroupPassword a0, String password)
    {
        a0.resendWithPassword(password);
    }

    public static DialogEnterGroupPassword newInstance(GTicket ticket, String groupName)
    {
        // The fragment is built first but returned only if the view model was filled. Otherwise
        // the method returns null.
        DialogEnterGroupPassword dialog = new DialogEnterGroupPassword();

        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelStore viewModelStore = activity.getViewModelStore();
        CreationExtras extras = ViewModelExtras.getDefaultExtras(activity);
        ViewModelProvider provider = new ViewModelProvider(viewModelStore, extras, BrirotoUtils.resolveActivity(activity, viewModelStore, extras));
        KClass kClass = Reflection2.getOrCreateKotlinClass(DialogViewModel.class);
        String canonicalName = kClass.getQualifiedName();
        if (canonicalName != null) {
            DialogViewModel viewModel = (DialogViewModel) provider.get(kClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName);
            viewModel.setTicket(ticket);
            viewModel.setGroupName(groupName);
            return dialog;
        }

        Assert.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelStore viewModelStore = owner.getViewModelStore();
        CreationExtras extras = ViewModelExtras.getDefaultExtras(owner);
        ViewModelProvider provider = new ViewModelProvider(viewModelStore, extras, BrirotoUtils.resolveTarget(owner, viewModelStore, extras));
        KClass kClass = Reflection2.getOrCreateKotlinClass(DialogViewModel.class);
        String canonicalName = kClass.getQualifiedName();
        if (canonicalName != null) {
            DialogViewModel viewModel = (DialogViewModel) provider.get(kClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName);

            View content = inflateView(R.layout.dialog_enter_group_password, true);

            // create builder
            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            // configure title, message and content
            builder.setTitle(R.string.enter_password_for_tag);
            // The group name is put into the prompt so the user knows which group the password is
            // for.
            String message = getString(R.string.enter_password_prompt_1, DialogViewModel.getGroupName(viewModel));
            AlertController params = (AlertController) builder.params;
            params.message = message;
            params.view = content;

            builder.setPositiveButton(R.string.history_button_resend, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    EditText passwordEdit = getDialog().findViewById(R.id.password);
                    // If the field is missing, nothing is resent, but the dialog still closes.
                    if (null != passwordEdit) {
                        String password = passwordEdit.getText().toString().trim();
                        resendPassword(DialogEnterGroupPassword.this, password);
                    }
                    dismiss();
                }
            });

            // configure buttons
            builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dismiss();
                }
            });

            // create dialog
            Dialog dialog = builder.create();
            // Outside touches do not close it, so a stray tap does not discard a typed password.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        Assert.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    private void resendWithPassword(String password)
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelStore viewModelStore = owner.getViewModelStore();
        CreationExtras extras = ViewModelExtras.getDefaultExtras(owner);
        ViewModelProvider provider = new ViewModelProvider(viewModelStore, extras, BrirotoUtils.resolveTarget(owner, viewModelStore, extras));
        KClass kClass = Reflection2.getOrCreateKotlinClass(DialogViewModel.class);
        String canonicalName = kClass.getQualifiedName();
        if (canonicalName != null) {
            DialogViewModel viewModel = (DialogViewModel) provider.get(kClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName);
            GTicket ticket = DialogViewModel.getTicket(viewModel);

            // The password is put in braces after the group name. For example, group "team" with
            // input " abc " gives "team{abc}". An empty input still resends, as "team{}".
            String tag = DialogViewModel.getGroupName(viewModel) + "{" + password + "}";

            InviteBuilder inviteBuilder = new InviteBuilder(true, 7,
                                                            tag, DialogViewModel.getGroupName(viewModel), false, false);

            LinkedList<GInvite> invites = new LinkedList<GInvite>();
            invites.add(inviteBuilder.toInvite());

            // The progress dialog gets the same invite list and is pushed before the invites are
            // added to the ticket.
            G.get().getWindowManager().pushDialog(DialogSendProgress.newInstance(null, ticket, invites, TicketBuilder.Type.Modify));

            Iterable<GInvite> iterable = Helpers.emptyIfNull(invites);
            for (GInvite invite : iterable) {
                ticket.addInvite(invite);
            }
        } else {
            Assert.fail("Local and anonymous classes can not be ViewModels");
        }
    }
}
