/*
 * Prompts for the password of a named group and resends a ticket's invite with it. newInstance
 * stores the ticket and group name in an activity-scoped view model, and onCreateDialog reads the
 * name for its message. The Resend click passes the trimmed password to resendWithPassword. That
 * method builds one invite, pushes a send-progress dialog and adds the invite to the ticket.
 */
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

import androidx.appcompat.app.AlertDialog;
import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

public class DialogEnterGroupPassword extends DialogBase
{
    /**
     * Keeps the ticket and group name across fragment re-creation. The key is per class, so a
     * later newInstance overwrites both values.
     */
    public static class DialogViewModel extends ViewModel {
        public static String getGroupName(DialogViewModel viewModel) {
            return viewModel._groupName;
        }

        public static GTicket getTicket(DialogViewModel viewModel) {
            return viewModel._ticket;
        }

        public void setGroupName(String groupName) {
            _groupName = groupName;
        }

        public void setTicket(GTicket ticket) {
            _ticket = ticket;
        }

        private String  _groupName;
        private GTicket _ticket;
    }

    /**
     * Static forwarder to the private resend step of the given dialog.
     */
    public static void resendPassword(DialogEnterGroupPassword dialog, String password)
    {
        dialog.resendWithPassword(password);
    }

    public static DialogEnterGroupPassword newInstance(GTicket ticket, String groupName)
    {
        // The dialog carries no state of its own; everything it later needs is put in the view
        // model below.
        DialogEnterGroupPassword dialog = new DialogEnterGroupPassword();

        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass kClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String canonicalName = kClass.getQualifiedName();
        if (canonicalName != null) {
            DialogViewModel viewModel = (DialogViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName, kClass);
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
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass kClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String canonicalName = kClass.getQualifiedName();
        if (canonicalName != null) {
            DialogViewModel viewModel = (DialogViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName, kClass);

            View content = inflateView(R.layout.dialog_enter_group_password, true);

            // create builder
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // configure title, message and content
            builder.setTitle(R.string.enter_password_for_tag);
            // The group name fills the placeholder of the prompt string.
            String message = getString(R.string.enter_password_prompt_1, DialogViewModel.getGroupName(viewModel));
            AlertDialog.Builder params = builder;
            params.setMessage(message);
            params.setView(content);

            builder.setPositiveButton(R.string.history_button_resend, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    EditText passwordEdit = getDialog().findViewById(R.id.password);
                    // A missing field skips the resend, but the dialog is dismissed in either
                    // case.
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
            // An outside tap does not close this dialog, so only Resend, Cancel or a system cancel
            // end it.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        Assert.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    private void resendWithPassword(String password)
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass kClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String canonicalName = kClass.getQualifiedName();
        if (canonicalName != null) {
            DialogViewModel viewModel = (DialogViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName, kClass);
            GTicket ticket = DialogViewModel.getTicket(viewModel);

            // The tag is the group name followed by the password in braces. For example, group
            // "Hiking" with password "abc" gives "Hiking{abc}", and an empty password gives
            // "Hiking{}".
            String tag = DialogViewModel.getGroupName(viewModel) + "{" + password + "}";

            // The invite is built from the tag and the plain group name, with the other arguments
            // fixed.
            InviteBuilder inviteBuilder = new InviteBuilder(true, 7,
                                                            tag, DialogViewModel.getGroupName(viewModel), false, false);

            LinkedList<GInvite> invites = new LinkedList<GInvite>();
            invites.add(inviteBuilder.toInvite());

            // The progress dialog receives the same list and is pushed before the invite is added
            // to the ticket below.
            G.get().getWindowManager().pushDialog(DialogSendProgress.newInstance(null, ticket, invites, TicketBuilder.Type.Modify));

            // The loop walks the list built above, which holds one invite, and adds each invite to
            // the ticket.
            Iterable<GInvite> iterable = Helpers.emptyIfNull(invites);
            for (GInvite invite : iterable) {
                ticket.addInvite(invite);
            }
        } else {
            Assert.fail("Local and anonymous classes can not be ViewModels");
        }
    }
}
