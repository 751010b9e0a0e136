/*
 * Asks the user whether to share their location in answer to an incoming request invite.
 * newInstance stores the ReceivedInvites queue and the request in a DialogViewModel kept in the
 * activity's store. onCreateDialog reads them back, resolves the request's card member and card
 * from the ticket code, and builds the prompt text. The confirm button opens a configurator for a
 * new ticket. Ignore declines the card request when there is one. onDismiss then removes the
 * request from the queue. _card and _cardMember are set in onCreateDialog and read by the button
 * handlers, so those handlers depend on onCreateDialog having run.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.FragmentConfigurator;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.HelperCards;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.platform.ReceivedInvites;
import com.briroto.android.hal.Helpers;

import androidx.appcompat.app.AlertDialog;
import kotlin.reflect.KClass;
import androidx.lifecycle.ViewModelProvider;
import unnamed.Assert;
import androidx.lifecycle.ViewModelStoreOwner;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;

public class DialogSharePrompt  extends DialogBase
{
    /**
     * Carries the invite queue and the single request from newInstance to the dialog's later
     * callbacks.
     */
    public static class DialogViewModel extends ViewModel
    {
        private ReceivedInvites _receivedInvites;
        private ReceivedInvites.RequestInvite _requestInvite;

        public static ReceivedInvites getReceivedInvites(DialogViewModel instance) {
            return instance._receivedInvites;
        }

        public static ReceivedInvites.RequestInvite getRequestInvite2(DialogViewModel instance) {
            return instance._requestInvite;
        }

        public void setReceivedInvites(ReceivedInvites receivedInvites) {
            _receivedInvites = receivedInvites;
        }

        public void setRequestInvite(ReceivedInvites.RequestInvite requestInvite) {
            _requestInvite = requestInvite;
        }
    }


    /**
     * Stores both arguments in the shared model. Each later callback reads them from there rather
     * than from the fragment.
     */
    public static DialogSharePrompt newInstance(ReceivedInvites receivedInvites, ReceivedInvites.RequestInvite request)
    {
        final DialogSharePrompt prompt = new DialogSharePrompt();

        // Obtain the dialog's view model from the current activity's store.
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        final DialogViewModel dialogModel = (DialogViewModel)provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);

        dialogModel.setReceivedInvites(receivedInvites);
        dialogModel.setRequestInvite(request);

        return prompt;
    }


    /**
     * setCancelable(false) stops the back key and outside touches from cancelling the dialog.
     */
    public DialogSharePrompt()
    {
        // This dialog is not cancelable.
        setCancelable(false);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Obtain the dialog's view model from the owner's store.
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        final DialogViewModel dialogModel = (DialogViewModel)provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);

        // Inflate layout.
        View root_view = inflateView(R.layout.dialog_share_prompt, true);

        // The recipient name comes first from the matching card's name. Failing that, it comes
        // from the first invite on the ticket. Otherwise it stays null.
        String name = null;
        // Ensure we got a request from some known recipient
        _cardMember = (DialogViewModel.getRequestInvite2(dialogModel)._userTicket.getTicket() != null)
                ? HelperCards.findCardMemberByRequestInviteCode(DialogViewModel.getRequestInvite2(dialogModel)._userTicket.getTicket().getCode())
                : null;
        // The card is looked up by the member's card id. With no member, _card is null and the
        // plain share prompt is used.
        if (_cardMember != null) {
            _card = G.get().getBriroto().getCardManager().findCardByCardId(_cardMember.getCardId());
        } else {
            _card = null;
        }
        if (_card != null) {
            name = _card.getName();
        }

        GTicket ticket = DialogViewModel.getRequestInvite2(dialogModel)._userTicket.getTicket();
        // Check if we know any contacts for this ticket
        // or at least they provided the recipient's name
        if ((name == null) && (ticket != null))
        {
            GArray<GInvite> invites = ticket.getInvites();
            // A null or empty invite list leaves name null.
            if ((invites != null) && (invites.length() > 0))
            {
                // We didn't get any contacts,
                // but at least we got the name
                GInvite invite = invites.at(0);
                name = invite.getName();
            }
        }

        // The requester's nickname. getUser() on the request ticket is used without a null check.
        String optional = DialogViewModel.getRequestInvite2(dialogModel)._userTicket.getUser().getNickname();
        boolean has_nickname = !Helpers.isEmpty(optional);

        boolean has_target = !Helpers.isEmpty(name);
        // The recipient is named only when a name exists and differs from the requester's
        // nickname. For example, nickname "Ann" and name "Ann" gives false, so the generic
        // share_prompt_requested_location string is used.
        boolean has_value_target = (has_target && !Helpers.safeEquals(optional, name));
        String msg;

        // A known card gives one combined request message. Otherwise two sentences are joined with
        // a space: who asked (nickname or unknown user), then what was asked (for a named
        // recipient or not).
        if (_card != null) {
            msg = G.getStr(R.string.notification_card_request_message_1s_2s, optional, name);
        } else {
            msg = (has_nickname
                    ? G.getStr(R.string.share_prompt_briroto_user_1s, optional)
                    : getString(R.string.share_prompt_unknown_user));
            msg = msg + " "
                    + (has_value_target
                    ? G.getStr(R.string.share_prompt_requested_location_recipient_1s, name)
                    : getString(R.string.share_prompt_requested_location));
        }

        TextView prompt = root_view.findViewById(R.id.prompt);
        prompt.setText(msg);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.share_location, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                // The ticket is read again from the model when the click happens. The ticket
                // builder starts a New ticket from it, tagged "req".
                GTicket ticket = DialogViewModel.getRequestInvite2(dialogModel)._userTicket.getTicket();

                // Start a new ticket with the requested duration.
                TicketBuilder ticket_builder = new TicketBuilder(ticket, TicketBuilder.Type.New, "req");
                // H.getRequestDuration derives the new ticket's duration from the request ticket
                // and the current app time.
                ticket_builder._durationMs = H.getRequestDuration(ticket, G.get().getBriroto().getTime(), false);

                // With a card, it becomes the active card and is passed to the configurator.
                // Without one, the configurator gets null.
                if (getCard(DialogSharePrompt.this) != null) {
                    G.get().getActiveCardManager().setActiveCard(getCard(DialogSharePrompt.this));
                    ((GActivity)getActivity()).pushFragment(FragmentConfigurator.newInstance(ticket_builder, getCard(DialogSharePrompt.this)));
                } else {
                    ((GActivity)getActivity()).pushFragment(FragmentConfigurator.newInstance(ticket_builder, null));
                }

                // Earn rating points.
                DialogRate.addPoints(75);
                // After the configurator is pushed and rating points are added, the dialog closes.
                // onDismiss then removes the request from the queue.
                dismiss();
            }
        });
        // With a card, Ignore declines the member's pending request when there is one. The alert
        // closes itself after a button listener runs, so onDismiss still runs.
        if (_card != null) {
            builder.setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    if (getCardMember(DialogSharePrompt.this).getRequest() != null) {
                        getCard(DialogSharePrompt.this).declineRequest(getCardMember(DialogSharePrompt.this).getRequest());
                    }
                }
            });
        } else {
            // Without a card, Ignore only closes the dialog. The request is still removed from the
            // queue in onDismiss.
            builder.setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    dismiss();
                }
            });
        }
        builder.setTitle(R.string.share_prompt_title);
        builder.setView(root_view);
        Dialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);

        return alert;
    }


    /**
     * Each dismissal, from either button, forgets the request from the invite queue once both are
     * present.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Obtain the dialog's view model from the owner's store.
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        final DialogViewModel dialogModel = (DialogViewModel)provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);

        // Remove the ticket from the queue once we've dismissed.
        if ((DialogViewModel.getReceivedInvites(dialogModel) != null) && (DialogViewModel.getRequestInvite2(dialogModel) != null))
        {
            DialogViewModel.getReceivedInvites(dialogModel).forgetRequestInvite(DialogViewModel.getRequestInvite2(dialogModel));
        }

        // The queue is updated before the base class handles the dismissal.
        super.onDismiss(dialog);
    }

    /**
     * Static accessors let the anonymous button listeners read the fields that onCreateDialog set.
     */
    public static GCard getCard(DialogSharePrompt prompt) {
        return prompt._card;
    }

    public static GCardMember getCardMember(DialogSharePrompt prompt) {
        return prompt._cardMember;
    }

    /**
     * Gives callers the request this dialog is showing, read from the shared model.
     */
    public ReceivedInvites.RequestInvite getRequestInvite() {
        // Obtain the dialog's view model from the owner's store.
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        final DialogViewModel dialogModel = (DialogViewModel)provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);

        return DialogViewModel.getRequestInvite2(dialogModel);
    }

    /**
     * Both fields are null until onCreateDialog runs, and stay null when the request's code
     * matches no card member.
     */
    private GCard _card;
    private GCardMember _cardMember;
}
