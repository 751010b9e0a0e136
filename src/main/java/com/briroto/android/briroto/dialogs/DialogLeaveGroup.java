/*
 * Leaves a group, first asking the user when they hold active tickets to it. leave() either leaves
 * at once or stores the group in an activity-scoped view model and pushes this dialog.
 * onCreateDialog reads the group back from that view model, and both buttons act on it. The
 * positive button calls modify(0, null, null) on each active ticket and then leaves. The negative
 * button only leaves and then opens the map. Each button refreshes the options menu only when the
 * current activity is a Briroto.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.briroto.android.api.GGroup;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.FragmentMap;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.hal.Helpers;

import java.util.LinkedList;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import unnamed.Assert;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelStoreOwner;
import kotlin.reflect.KClass;
import androidx.lifecycle.ViewModelProvider;

public class DialogLeaveGroup extends DialogBase {
    /**
     * The instance carries no arguments, so the group must already be in the view model before the
     * dialog is created, as leave() arranges.
     */
    public static DialogLeaveGroup newInstance() {
        return new DialogLeaveGroup();
    }

    public static class DialogViewModel extends ViewModel {
        private GGroup _group;

        public static GGroup getGroup(DialogViewModel viewModel) {
            return viewModel._group;
        }

        public void setGroup(GGroup group) {
            _group = group;
        }
    }

    /**
     * Returns true only when the group was left immediately. A null group returns false, and so
     * does the path that shows the dialog, because leaving then waits for the user. For example,
     * an empty or null ticket list leaves now, while one active ticket pushes the dialog.
     */
    public static boolean leave(GGroup group) {
        if (group != null) {
            LinkedList<GTicket> tickets = H.getActiveTicketsToGroup(group);
            if ((tickets != null) && (tickets.size() > 0)) {
                // Active tickets to the group: ask the user before leaving.
                GActivity activity = BrirotoUtils.requireCurrentActivity();
                ViewModelProvider provider = new ViewModelProvider(activity);
                KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
                String qualifiedName = modelClass.getQualifiedName();
                if (qualifiedName != null) {
                    ((DialogViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass))
                            .setGroup(group);
                    G.get().getWindowManager().pushDialog(DialogLeaveGroup.newInstance());
                } else {
                    Assert.fail("Local and anonymous classes can not be ViewModels");
                }
            } else {
                group.leave();
                return true;
            }
        }
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view model is resolved once here and captured by both click handlers.
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        DialogViewModel viewModel = (DialogViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.leave_group_button_expire, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no group stored, either button only dismisses.
                if (DialogViewModel.getGroup(viewModel) != null) {
                    // Active tickets are queried again at click time, so this set can differ from
                    // the one that led leave() to show the dialog.
                    for (GTicket ticket : Helpers.emptyIfNull(H.getActiveTicketsToGroup(DialogViewModel.getGroup(viewModel)))) {
                        ticket.modify(0, null, null);
                    }
                    DialogViewModel.getGroup(viewModel).leave();
                    AppCompatActivity activity = G.get().getWindowManager().getCurrentActivity();
                    // Only the Briroto activity has its menu refreshed. Other activities are left
                    // unchanged.
                    if (activity instanceof Briroto) {
                        activity.invalidateOptionsMenu();
                    }
                }
                dismiss();
            }
        });
        builder.setNegativeButton(R.string.leave_group_button_leave, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Leaves without modifying tickets, then shows the map when the Briroto activity
                // is current.
                if (DialogViewModel.getGroup(viewModel) != null) {
                    DialogViewModel.getGroup(viewModel).leave();
                    AppCompatActivity activity = G.get().getWindowManager().getCurrentActivity();
                    if (activity instanceof Briroto) {
                        activity.invalidateOptionsMenu();
                        ((Briroto) activity).navigate(FragmentMap.class);
                    }
                }
                dismiss();
            }
        });
        builder.setTitle(R.string.leave_group_title);
        builder.setMessage(R.string.leave_group_prompt);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
