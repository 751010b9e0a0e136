/*
 * Asks for a name, creates a new card with it, and reports the card to a listener. newInstance
 * stores the listener in an activity-scoped DialogViewModel. The create button trims the text and
 * goes through createCardFor to createCard, which validates the name and creates the card through
 * the card manager. Only on success does it fetch the model again to call cardCreated and then
 * dismiss. Analytics screen tracking runs from onCreate to onDestroy.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardManager;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.briroto.controls.EditTextEx;
import com.briroto.android.briroto.firebase.analytics.ScreenEvent;
import com.briroto.android.hal.Helpers;

import androidx.appcompat.app.AlertDialog;
import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

public class DialogCreateCard extends DialogBase
{
    public interface DialogCreateCardListener
    {
        void cardCreated(GCard card);
    }

    public static DialogCreateCard newInstance(DialogCreateCardListener listener)
    {
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        // Activity-scoped, so the listener sits in one shared model per activity, and a later
        // newInstance call replaces it.
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        // qualifiedName is null only for local or anonymous classes; the static nested
        // DialogViewModel is neither, so the listener is stored.
        String className = modelClass.getQualifiedName();
        if (null != className)
        {
            DialogViewModel viewModel = (DialogViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
            viewModel.setListener(listener);
            return new DialogCreateCard();
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    /**
     * Static entry point used by the create button's handler; it forwards to the private
     * createCard on the given dialog.
     */
    public static void createCardFor(DialogCreateCard dialog, String name)
    {
        dialog.createCard(name);
    }

    // Private Methods
    private void createCard(String name)
    {
        // create card
        GCard card = tryCreateCard(name);
        // A null card means validation or creation failed; the listener is then not called and
        // dismiss is not invoked from here.
        if(null != card)
        {
            ViewModelStoreOwner owner = viewModelStoreOwner();
            ViewModelProvider provider = new ViewModelProvider(owner);
            KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
            String className = modelClass.getQualifiedName();
            if (null != className)
            {
                DialogViewModel viewModel = (DialogViewModel) provider.get(
                        "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
                // The listener is told before dismiss runs, while the fragment is still in its
                // normal state.
                viewModel.cardCreated(card);
                dismiss();
                return;
            }
            Assert.fail("Local and anonymous classes can not be ViewModels");
        }
    }

    /**
     * Returns null for an empty name, a missing card manager, or a false result from createCard.
     * The name arrives already trimmed, so an entry of three spaces becomes empty and is rejected.
     */
    private GCard tryCreateCard(String name)
    {
        // validate
        if (Helpers.isEmpty(name))
            return null;

        // grab card manager
        GCardManager cardManager = G.get().getBriroto().getCardManager();
        if (null == cardManager)
            return null;

        // create card
        GCard card = BrirotoFactory.createCard("559364b74d76b03a2f46096e", name);
        // The card counts as created only when the manager's createCard returns true; the card
        // built by BrirotoFactory is then returned as is.
        if (!cardManager.createCard(card))
            return null;

        return card;
    }

    // DialogFragment
    @Override
    public void dismiss()
    {
        // Hides the keyboard, which the name field may have opened, before dismissing; both a
        // successful createCard and the cancel button go through here.
        G.get().hideKeyboard(this);
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ScreenEvent.instance().setCurrentScreen("Dialog Create Private Group");
    }

    @Override
    public Dialog onCreateDialog(Bundle state)
    {
        View root = inflateView(R.layout.dialog_create_card, true);

        // create controls
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final EditTextEx cet = (EditTextEx)root.findViewById(R.id.cet);
        cet.setClearView(root.findViewById(R.id.imgbut_clear), true);

        builder.setPositiveButton(R.string.create_group, new DialogInterface.OnClickListener()
        {
            // Surrounding spaces are trimmed before the name is handed over, e.g. " Team " becomes
            // "Team".
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // create card
                DialogCreateCard.createCardFor(DialogCreateCard.this, cet.getText().toString().trim());
            }
        });
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton) 
            {
                dismiss();
            }
        });
        builder.setView(root);
        Dialog alertDialog = builder.create();
        // A tap outside closes the dialog without creating anything.
        alertDialog.setCanceledOnTouchOutside(true);

        return alertDialog;
    }

    @Override
    public void onDestroy()
    {
        // Closes the analytics screen opened in onCreate, on each destruction.
        ScreenEvent.instance().dialogDismissing();
        super.onDestroy();
    }

    // Inner Types
    public static class DialogViewModel extends ViewModel
    {
        // Public Methods
        public void cardCreated(GCard card)
        {
            // Reads the listener once into a local so the null check and the call use one value.
            DialogCreateCardListener listener = _listener;
            if(null != listener)
            {
                listener.cardCreated(card);
            }
        }

        public void setListener(DialogCreateCardListener listener)
        {
            _listener = listener;
        }

        // Fields
        private DialogCreateCardListener _listener;
    }
}
