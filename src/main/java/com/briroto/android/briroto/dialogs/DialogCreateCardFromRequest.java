/*
 * Creates a new card from a typed name and then accepts a pending card request on it, following
 * the outcome through card events. newInstance parks the request in an activity-scoped view model,
 * and the request is read back once the new card has an id. Clicking Next disables the button and
 * calls createCard, which registers this dialog as a listener on the created card. eventsOccurred
 * then drives acceptance, the prompt to add more members, or cleanup when the invite is no longer
 * valid, and onDismiss unregisters the listener.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardManager;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.briroto.FragmentSelectMembers;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.briroto.controls.EditTextEx;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GCardInvitePrivate;

import androidx.appcompat.app.AlertDialog;
import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

public class DialogCreateCardFromRequest extends DialogBase implements GEventListener
{
    /**
     * Holds the pending request outside the fragment so it survives fragment re-creation. There is
     * one instance per store, so a later newInstance overwrites the request stored by an earlier
     * one.
     */
    public static class DialogViewModel extends ViewModel {
        public static GCardInvitePrivate getRequest(DialogViewModel viewModel) {
            return viewModel._request;
        }

        public void setRequest(GCardInvitePrivate request) {
            _request = request;
        }

        private GCardInvitePrivate _request;
    }

    public static DialogCreateCardFromRequest newInstance(GCardInvitePrivate request)
    {
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass kClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String canonicalName = kClass.getQualifiedName();
        // getQualifiedName is null only for local or anonymous classes, and the nested static
        // DialogViewModel has one, so this branch is the normal path. The null return below is
        // reached only if Assert.fail returns.
        if (canonicalName != null) {
            // The key is the same one ViewModelProvider.get(Class) would build, so the lookup in
            // acceptWhenCardIdIsAvailable reaches this instance when its owner uses the same
            // store.
            DialogViewModel viewModel = (DialogViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName, kClass);
            viewModel.setRequest(request);

            DialogCreateCardFromRequest dialog = new DialogCreateCardFromRequest();
            return dialog;
        }

        Assert.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    @Override
    public void dismiss()
    {
        // hide keyboard
        G.get().hideKeyboard(this);

        // dismiss the dialog
        super.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // inflate content
        View contentView = inflateView(R.layout.dialog_create_card, true);

        // create builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // get edit text, configure it
        final EditTextEx cet = (EditTextEx) contentView.findViewById(R.id.cet);
        // Wires the clear button from the layout to the name field.
        cet.setClearView(contentView.findViewById(R.id.imgbut_clear), true);

        // configure buttons
        builder.setPositiveButton(R.string.next, null);
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dismiss();
            }
        });

        // add content
        builder.setView(contentView);

        // create dialog
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        // add listener which disables the button and submits the name on click
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                final Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Disabled to block repeat submissions. createCard re-enables it only when
                        // creation fails; on success it stays disabled until an event dismisses
                        // the dialog.
                        button.setEnabled(false);
                        submitCardName(DialogCreateCardFromRequest.this, cet.getText().toString().trim());
                    }
                });
            }
        });

        return dialog;
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type_id, int events, Object extra)
    {
        // Only one bit is handled per call, checked in the order 1, 32, 16384. For example, with
        // events 33 only the bit 1 branch runs.
        if (22 == type_id) {
            if ((events & 1) != 0) {
                // tryCast gives null when extra is not a GCard, and then the event is ignored.
                GCard card = Helpers.tryCast(extra, GCard.class);
                if (null != card) {
                    acceptWhenCardIdIsAvailable(card);
                }
            } else if ((events & 32) != 0) {
                GCardMember member = Helpers.tryCast(extra, GCardMember.class);
                // Events for the local member are ignored. This branch relies on _newlyCreatedCard
                // having been set by acceptWhenCardIdIsAvailable after an earlier bit 1 event.
                if (!member.isSelf()) {
                    _newlyCreatedCard.removeListener(this);
                    askToAddMembers();
                    dismiss();
                }
            } else if ((events & 16384) != 0) {
                // Removes the local member from the card, then unregisters and shows a 6000 ms
                // snack before closing.
                _newlyCreatedCard.deleteMember(_newlyCreatedCard.getSelfMember());
                _newlyCreatedCard.removeListener(this);
                G.get().showSnack(R.string.invite_no_longer_valid, 6000);
                dismiss();
            }
        }
    }

    /**
     * Polls every 50 ms until the card reports a non-empty id, then records the card and accepts
     * the stored request on it. Retries continue for as long as the id stays empty.
     */
    private void acceptWhenCardIdIsAvailable(final GCard card)
    {
        if (!Helpers.isEmpty(card.getId())) {
            // Stored before accepting so that later bit 32 and bit 16384 events can reach this
            // card.
            _newlyCreatedCard = card;

            ViewModelStoreOwner owner = viewModelStoreOwner();
            ViewModelProvider provider = new ViewModelProvider(owner);
            KClass kClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
            String canonicalName = kClass.getQualifiedName();
            if (canonicalName != null) {
                DialogViewModel viewModel = (DialogViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName, kClass);
                GCardInvitePrivate request = DialogViewModel.getRequest(viewModel);
                card.acceptCardRequest(request);
            } else {
                Assert.fail("Local and anonymous classes can not be ViewModels");
            }
        } else {
            @SuppressWarnings("deprecation")
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    acceptWhenCardIdIsAvailable(card);
                }
            }, 50);
        }
    }

    /**
     * Builds a yes/no prompt whose answer goes to AskToAddMembersListener along with the new card,
     * and pushes it to the window manager.
     */
    private void askToAddMembers()
    {
        String title    = G.getStr(R.string.add_more_members);
        String message  = G.getStr(R.string.add_more_members_message);
        String yes      = G.getStr(R.string.common_yes);
        String no       = G.getStr(R.string.common_no);

        DialogMsgBox dialog = DialogMsgBox.newInstance(title, message,
                yes, no, false,
                new AskToAddMembersListener((Briroto) getActivity(), _newlyCreatedCard));
        G.get().getWindowManager().pushDialog(dialog);
    }

    /**
     * On success this dialog listens to the new card and remembers it as _eventSink so onDismiss
     * can unregister. On failure it shows a short toast and re-enables Next so the user can try
     * again.
     */
    private void createCard(String upperName)
    {
        GEventSink sink = tryCreateCard(upperName);
        if (null != sink) {
            sink.addListener(this);
            _eventSink = sink;
        } else {
            Toast.makeText(getContext(), getString(R.string.failed_to_create_group), Toast.LENGTH_SHORT).show();
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
    }

    /**
     * Returns null for an empty name, when there is no card manager, or when the manager's
     * createCard returns false. The card is returned only after createCard reports true.
     */
    private GCard tryCreateCard(String upperName)
    {
        if (!Helpers.isEmpty(upperName)) {
            GCardManager cardManager = G.get().getBriroto().getCardManager();
            if (null != cardManager) {
                GCard card = BrirotoFactory.createCard("559364b74d76b03a2f46096e", upperName);
                if (cardManager.createCard(card)) {
                    return card;
                }
            }
        }

        return null;
    }

    private GCard   _newlyCreatedCard;
    private GEventSink _eventSink;

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Unregistering here covers Cancel, outside taps and event-driven dismissals alike.
        // Nulling the field means a second onDismiss does not try to remove the listener again.
        if (null != _eventSink) {
            _eventSink.removeListener(this);
            _eventSink = null;
        }
        super.onDismiss(dialog);
    }

    /**
     * Static entry points that only forward to the private methods of the given dialog.
     */
    public static void acceptCardDelayed(DialogCreateCardFromRequest dialog, GCard card)
    {
        dialog.acceptWhenCardIdIsAvailable(card);
    }

    public static void submitCardName(DialogCreateCardFromRequest dialog, String upperName)
    {
        dialog.createCard(upperName);
    }

    /**
     * An inner class, so each listener also holds its enclosing dialog. It routes the prompt's
     * answer for the new card to the activity.
     */
    public class AskToAddMembersListener implements DialogMsgBox.MsgBoxListener
    {
        public AskToAddMembersListener(Briroto activity, GCard card)
        {
            _activity = activity;
            _card = card;
        }

        @Override
        public boolean onAction(DialogMsgBox dialog, int action)
        {
            // Action 2 opens the card and action 1 pushes member selection for it. Any other
            // action does nothing, and true is returned in every case.
            switch (action) {
                case 2: {
                    _activity.navigate(_card);
                    break;
                }
                case 1: {
                    _activity.pushFragment(FragmentSelectMembers.newInstance(_card));
                    break;
                }
            }

            return true;
        }

        private Briroto _activity;
        private GCard   _card;
    }
}
