/*
 * Shows a dialog listing the premium invites the user is a member of, after a leading "none" row,
 * and reports the tapped entry to a caller-supplied listener. newInstance stores the listener in a
 * DialogViewModel held by the current activity's ViewModelProvider. Each row's click handler
 * fetches that model again under the same key, calls shareSelected and then dismisses. The "none"
 * row passes null, so listeners must accept a null invite.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.briroto.android.api.GPremiumInvite;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;

import androidx.appcompat.app.AlertDialog;
import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

public class DialogSelectPremiumShare extends DialogBase {
    /**
     * Assigned in onCreateDialog before buildPremiumShareList fills it.
     */
    private LinearLayout _premiumShareContainer;

    public interface DialogSelectPremiumShareListener {
        /**
         * Receives null when the user picks the "none" row.
         */
        void shareSelected(GPremiumInvite premiumInvite);
    }

    public DialogSelectPremiumShare() {
    }

    public static DialogSelectPremiumShare newInstance(DialogSelectPremiumShareListener listener) {
        DialogSelectPremiumShare fragment = new DialogSelectPremiumShare();

        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName != null) {
            // This DialogViewModel is a different nested class from the one in
            // DialogSelectPredefinedRoute, so its qualified name and therefore its key differ, and
            // the two dialogs keep separate models in the same activity.
            DialogViewModel model = (DialogViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);

            // The provider returns the existing model for this key, so this replaces any listener
            // left by an earlier call on the same activity.
            model.setListener(listener);

            return fragment;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    /**
     * Holds only the listener; shareSelected drops the call when none is set.
     */
    public static class DialogViewModel extends ViewModel {
        private DialogSelectPremiumShareListener _listener;

        public DialogViewModel() {
        }

        public void setListener(DialogSelectPremiumShareListener listener) {
            _listener = listener;
        }

        public void shareSelected(GPremiumInvite premiumInvite) {
            if (_listener != null) _listener.shareSelected(premiumInvite);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = inflateView(R.layout.dialog_select_from_list, true);
        TextView message = rootView.findViewById(R.id.message);
        message.setText(R.string.select_premium_share_message);
        // Must be set before buildPremiumShareList, which clears it first.
        _premiumShareContainer = rootView.findViewById(R.id.list_container);

        buildPremiumShareList();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Cancel is the only button; it and tapping outside close the dialog without a listener
        // call.
        builder.setNegativeButton(R.string.common_cancel, (dialog, which) -> dismiss());

        builder.setView(rootView);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    private void buildPremiumShareList() {
        // Clearing first keeps a rebuild from duplicating rows.
        _premiumShareContainer.removeAllViews();

        {
            // This block always runs, so the "none" row always comes first, ahead of any invite.
            View button = getActivity().getLayoutInflater().inflate(R.layout.item_navigation_app, null);

            TextView name = button.findViewById(R.id.name);
            H.setText(name, G.getStr(R.string.common_none));

            AppCompatImageView icon = button.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.ic_glitter_link);
            icon.setImageTintList(G.get().getColorStateList(R.color.grey_179));

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewModelStoreOwner owner = viewModelStoreOwner();
                    ViewModelProvider provider = new ViewModelProvider(owner);
                    KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
                    String qualifiedName = modelClass.getQualifiedName();
                    if (qualifiedName != null) {
                        DialogViewModel model = (DialogViewModel) provider.get(
                                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);

                        // Reports null to mean that no invite was chosen.
                        model.shareSelected(null);
                        dismiss();
                        return;
                    }
                    Assert.fail("Local and anonymous classes can not be ViewModels");
                }
            });

            _premiumShareContainer.addView(button);
        }

        for (GPremiumInvite premiumInvite : G.get().getBriroto().getPremiumInvitesManager().getPremiumInvites()) {
            // Invites whose isMember is false get no row; with two invites where only the second
            // is a member, the list shows "none" and then that second invite.
            if (!premiumInvite.isMember()) continue;

            View button = getActivity().getLayoutInflater().inflate(R.layout.item_navigation_app, null);

            TextView name = button.findViewById(R.id.name);
            H.setText(name, premiumInvite.getName());

            AppCompatImageView icon = button.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.ic_glitter_link);
            icon.setImageTintList(G.get().getColorStateList(R.color.grey_179));

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewModelStoreOwner owner = viewModelStoreOwner();
                    ViewModelProvider provider = new ViewModelProvider(owner);
                    KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
                    String qualifiedName = modelClass.getQualifiedName();
                    if (qualifiedName != null) {
                        DialogViewModel model = (DialogViewModel) provider.get(
                                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);

                        // Each handler captures the premiumInvite of its own loop pass, so every
                        // row reports the invite it was built for.
                        model.shareSelected(premiumInvite);
                        dismiss();
                        return;
                    }
                    Assert.fail("Local and anonymous classes can not be ViewModels");
                }
            });

            _premiumShareContainer.addView(button);
        }
    }
}
