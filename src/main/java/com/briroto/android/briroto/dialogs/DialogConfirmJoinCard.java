/*
 * Asks the user whether to join a group from a private card invite, offering to pick an existing
 * group or to create a new one. newInstance stores the invite and the received-invites list in an
 * activity-scoped DialogViewModel, and onCreateDialog and onDismiss fetch that model again under
 * the same key, so the fragment itself carries no arguments. The button handlers pass the request
 * on to DialogChooseGroup or DialogCreateCardFromRequest. Whenever the dialog closes, onDismiss
 * drops the invite from the received list if both values are set.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.briroto.platform.ReceivedInvites;
import com.briroto.android.lib.GCardInvitePrivate;

import androidx.appcompat.app.AlertDialog;
import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

public class DialogConfirmJoinCard extends DialogBase
{
    // Public Methods
    public static DialogConfirmJoinCard newInstance(ReceivedInvites invites, GCardInvitePrivate gcip)
    {
        DialogConfirmJoinCard dialog = new DialogConfirmJoinCard();
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        // The provider is scoped to the current activity, so there is one model of this class per
        // activity, and it outlives this fragment instance. A second newInstance call made before
        // the first dialog is built replaces the request that dialog will read.
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        // Kotlin gives a null qualified name only for local or anonymous classes, and the static
        // nested DialogViewModel is neither, so the branch below is the normal path.
        String className = modelClass.getQualifiedName();
        if (null != className)
        {
            // The key matches the one ViewModelProvider uses for a plain get(Class), so any lookup
            // of this model class in the same store returns this instance.
            DialogViewModel viewModel = (DialogViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
            viewModel.setRequest(gcip);
            viewModel.setReceivedInvites(invites);
            return dialog;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    // DialogFragment
    @Override
    public Dialog onCreateDialog(Bundle state)
    {
        View root = inflateView(R.layout.dialog_confirm_join_card, true);

        // Looked up again through viewModelStoreOwner() with the same key; it sees the request set
        // in newInstance when that owner resolves to the same activity store.
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String className = modelClass.getQualifiedName();
        if (null != className)
        {
            GCardInvitePrivate request = DialogViewModel.getRequest((DialogViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass));

            // create controls
            final TextView message = (TextView)root.findViewById(R.id.message);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // With at least one existing card the user may pick a group; otherwise only the create
            // button is offered, alongside the v2 message.
            if(hasExistingCards())
            {
                // set message
                H.setText(message, getContext().getString(R.string.dialog_confirm_join_message));

                // set select button
                builder.setPositiveButton(R.string.choose_group, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // request was read from the model when the dialog was built, so it is
                        // still passed on even though onDismiss forgets the invite once the button
                        // closes the dialog.
                        G.get().getWindowManager().pushDialog(DialogChooseGroup.newInstance(request));
                    }
                });
            }
            else
            {
                // set message
                H.setText(message, getContext().getString(R.string.dialog_confirm_join_message_v2));
            }

            // set create button
            builder.setNeutralButton(R.string.create_group, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    G.get().getWindowManager().pushDialog(DialogCreateCardFromRequest.newInstance(request));
                }
            });

            // set common parameters
            builder.setTitle(R.string.dialog_device_verification_title);
            builder.setView(root);

            // create dialog
            Dialog alertDialog = builder.create();
            // A tap outside closes the dialog as a cancel, and that still runs onDismiss.
            alertDialog.setCanceledOnTouchOutside(true);

            return alertDialog;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String className = modelClass.getQualifiedName();
        if (null != className)
        {
            DialogViewModel viewModel = (DialogViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
            // Both values must be set. AlertDialog buttons dismiss the dialog as well, so this
            // runs after either button as well as after a cancel.
            if((null != DialogViewModel.getReceivedInvites(viewModel)) && (null != DialogViewModel.getRequest(viewModel)))
            {
                DialogViewModel.getReceivedInvites(viewModel).forgetCardInvite(DialogViewModel.getRequest(viewModel));
            }
            // Reached only on the normal path, after the invite has been forgotten.
            super.onDismiss(dialog);
            return;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
    }

    // Private Methods
    private boolean hasExistingCards()
    {
        try
        {
            // Any exception while reading the card list counts as having no cards, so the dialog
            // falls back to the create-only form.
            return G.get().getBriroto().getCardManager().getCards().length() > 0;
        }
        catch (Exception e)
        {
            // ignore
        }
        return false;
    }

    // Inner Types
    public static class DialogViewModel extends ViewModel
    {
        // Public Methods
        public static ReceivedInvites getReceivedInvites(DialogViewModel model)
        {
            // Getters are static and take the model; in this dialog the setters are called only
            // from newInstance.
            return model._receivedInvites;
        }

        public static GCardInvitePrivate getRequest(DialogViewModel model)
        {
            return model._request;
        }

        public void setReceivedInvites(ReceivedInvites invites)
        {
            _receivedInvites = invites;
        }

        public void setRequest(GCardInvitePrivate gcip)
        {
            _request = gcip;
        }

        // Fields
        private ReceivedInvites _receivedInvites;
        private GCardInvitePrivate _request;
    }
}
