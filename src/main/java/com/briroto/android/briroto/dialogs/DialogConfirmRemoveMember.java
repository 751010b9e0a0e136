/*
 * Confirms removing members and pending invites from a card, or leaving the card when the only
 * member passed is the current user. newInstance stores the listener, card, members and invites in
 * an activity-scoped DialogViewModel; onCreateDialog reads it back, grabs the message and list
 * views, and picks one of two builders. setupDialog lists one row per member and per invite, and
 * on confirm deletes them all from the card before notifying the listener. setupRemoveSelf
 * notifies the listener, clears the active card and deletes the user's own membership. Screen
 * analytics start in onCreate and end in onDestroy.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardInvite;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GActivity;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.HelperCards;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.briroto.controls.CircleImageViewEx;
import com.briroto.android.briroto.firebase.analytics.ScreenEvent;
import com.briroto.android.hal.Helpers;

import java.util.List;

import androidx.appcompat.app.AlertDialog;
import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

public class DialogConfirmRemoveMember extends DialogBase 
{
    /**
     * Called through the model once the user confirms either the removal or leaving the card.
     */
    public interface DialogConfirmRemoveMemberListener
    {
        void onRemovalConfirmed();
    }

    public static DialogConfirmRemoveMember newInstance(
            DialogConfirmRemoveMemberListener listener, GCard card, List<GCardMember> members, List<GCardInvite> invites)
    {
        DialogConfirmRemoveMember dialog = new DialogConfirmRemoveMember();
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        // Scoped to the current activity, so the values live in one shared model per activity, and
        // a later newInstance call overwrites them.
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        // qualifiedName is null only for local or anonymous classes; the static nested
        // DialogViewModel has one, so the setters run.
        String className = modelClass.getQualifiedName();
        if (null != className)
        {
            // Uses the same key as ViewModelProvider's default for this class; every later lookup
            // in this dialog reuses it.
            DialogViewModel viewModel = (DialogViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
            viewModel.setListener(listener);
            viewModel.setCard(card);
            viewModel.setMembers(members);
            viewModel.setInvites(invites);
            return dialog;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    // Private Methods
    private void buildMemberAndInviteList()
    {
        // Rows are cleared first so a repeated call does not duplicate entries. This needs
        // _memberList, which onCreateDialog assigns before setupDialog runs.
        _memberList.removeAllViews();

        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String className = modelClass.getQualifiedName();
        if (null != className)
        {
            DialogViewModel viewModel = (DialogViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);

            GUserManager manager = G.get().getBriroto().getUserManager();
            // emptyIfNull makes a null member or invite list add no rows instead of failing.
            for (GCardMember member : Helpers.emptyIfNull(DialogViewModel.getMembers(viewModel)))
            {
                // Each row is inflated without a parent and attached to _memberList at the end of
                // the loop body.
                View memberView = getActivity().getLayoutInflater().inflate(R.layout.item_member_simple, null);
                GUser user = manager.findUserByUserId(member.getUserId());

                CircleImageViewEx avatar = memberView.findViewById(R.id.avatar);
                avatar.attachUser(user);

                TextView name = (TextView) memberView.findViewById(R.id.name);
                // Members show a display name from HelperCards; the details line is hidden in both
                // kinds of row.
                H.setText(name, HelperCards.getDisplayNameForMember(member));

                View details = memberView.findViewById(R.id.details);
                H.setVisibility(details, View.GONE);

                _memberList.addView(memberView);
            }

            for (GCardInvite invite : Helpers.emptyIfNull(DialogViewModel.getInvites(viewModel)))
            {
                View inviteView = getActivity().getLayoutInflater().inflate(R.layout.item_member_simple, null);
                String name = invite.getInvite().getName();
                String address = invite.getInvite().getAddress();

                CircleImageViewEx avatar = inviteView.findViewById(R.id.avatar);
                avatar.showDefault();

                TextView nameView = (TextView) inviteView.findViewById(R.id.name);
                // Invites have no user behind them, so the avatar shows its default, and an invite
                // with a null name shows its address instead.
                H.setText(nameView, (null != name ? name : address));

                View details = inviteView.findViewById(R.id.details);
                H.setVisibility(details, View.GONE);

                _memberList.addView(inviteView);
            }
            return;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
    }

    private Dialog setupDialog(View root)
    {
        // Uses the multi-member message and fills the list; _message must already be set by
        // onCreateDialog.
        H.setText(_message, G.getStr(R.string.dialog_remove_multiple_members_message));
        buildMemberAndInviteList();

        // create dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.delete_favorite_button, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // The model is fetched again at click time rather than captured, so the values
                // current in the store at that moment are used.
                ViewModelStoreOwner owner = DialogConfirmRemoveMember.this.viewModelStoreOwner();
                ViewModelProvider provider = new ViewModelProvider(owner);
                KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
                String className = modelClass.getQualifiedName();
                if (null != className)
                {
                    DialogViewModel viewModel = (DialogViewModel) provider.get(
                            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
                    // Every member is deleted first, then every pending invite, on the card held
                    // in the model; the listener hears of it only after all deletions have been
                    // issued.
                    for (GCardMember member : Helpers.emptyIfNull(DialogViewModel.getMembers(viewModel)))
                    {
                        DialogViewModel.getCard(viewModel).deleteMember(member);
                    }

                    for (GCardInvite invite : Helpers.emptyIfNull(DialogViewModel.getInvites(viewModel)))
                    {
                        DialogViewModel.getCard(viewModel).deleteCardInvite(invite);
                    }

                    viewModel.onRemovalConfirmed();
                    return;
                }
                Assert.fail("Local and anonymous classes can not be ViewModels");
            }
        });
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Goes through the dismiss override below, which hides the keyboard first.
                dismiss();
            }
        });
        builder.setView(root);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    private Dialog setupRemoveSelf(View v, final GCardMember selfMember)
    {
        // The leave variant shows only the message; the member list is never built for it.
        H.setText(_message, G.getStr(R.string.dialog_leave_group));

        // create dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.quick_menu_leave, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int whichButton) 
            {
                ViewModelStoreOwner owner = DialogConfirmRemoveMember.this.viewModelStoreOwner();
                ViewModelProvider provider = new ViewModelProvider(owner);
                KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
                String className = modelClass.getQualifiedName();
                if (null != className)
                {
                    DialogViewModel viewModel = (DialogViewModel) provider.get(
                            "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
                    // The listener runs before the active card is cleared with null and before the
                    // user's own membership is deleted from the card.
                    viewModel.onRemovalConfirmed();
                    G.get().getActiveCardManager().setActiveCard(null);
                    DialogViewModel.getCard(viewModel).deleteMember(selfMember);
                    return;
                }
                Assert.fail("Local and anonymous classes can not be ViewModels");
            }
        });
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dismiss();
            }
        });
        builder.setView(v);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    // DialogFragment
    @Override
    public void dismiss()
    {
        // Hides the keyboard for this fragment, then performs the normal dismissal; the cancel
        // buttons reach this path.
        G.get().hideKeyboard(this);
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reports this dialog as the current screen to analytics; onDestroy pairs it with
        // dialogDismissing.
        ScreenEvent.instance().setCurrentScreen("Dialog remove card member");
    }

    @Override
    public Dialog onCreateDialog(Bundle state)
    {
        View root = inflateView(R.layout.dialog_remove_member, true);

        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(DialogViewModel.class);
        String className = modelClass.getQualifiedName();
        if (null != className)
        {
            DialogViewModel viewModel = (DialogViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);

            _message = (TextView)root.findViewById(R.id.message);
            _memberList = (LinearLayout)root.findViewById(R.id.member_list);

            // Exactly one member who is the current user means leaving: [self] gives the leave
            // dialog, while [self, other] or no members with one invite give the removal list.
            // Unlike the emptyIfNull loops, this check needs a non-null members list.
            if((DialogViewModel.getMembers(viewModel).size() == 1) && DialogViewModel.getMembers(viewModel).get(0).isSelf())
            {
                return setupRemoveSelf(root, DialogViewModel.getMembers(viewModel).get(0));
            }

            return setupDialog(root);
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    @Override
    public void onDestroy()
    {
        // Runs on each destruction, closing the screen opened by setCurrentScreen in onCreate.
        ScreenEvent.instance().dialogDismissing();
        super.onDestroy();
    }

    // Inner Types
    public static class DialogViewModel extends ViewModel
    {
        // Public Methods
        public void onRemovalConfirmed()
        {
            // Reads the listener once into a local so the null check and the call use the same
            // value.
            DialogConfirmRemoveMemberListener listener = _listener;
            if(null != listener)
            {
                listener.onRemovalConfirmed();
            }
        }

        public static GCard getCard(DialogViewModel model)
        {
            return model._card;
        }

        public static List<GCardInvite> getInvites(DialogViewModel model)
        {
            return model._invites;
        }

        public static List<GCardMember> getMembers(DialogViewModel model)
        {
            return model._members;
        }

        public void setListener(DialogConfirmRemoveMemberListener listener)
        {
            _listener = listener;
        }

        public void setCard(GCard card)
        {
            _card = card;
        }

        public void setInvites(List<GCardInvite> invites)
        {
            _invites = invites;
        }

        public void setMembers(List<GCardMember> members)
        {
            _members = members;
        }

        // Fields
        private DialogConfirmRemoveMemberListener _listener;
        private GCard _card;
        private List<GCardInvite> _invites;
        private List<GCardMember> _members;
    }

    // Fields
    private TextView _message;
    /**
     * _message and _memberList are assigned in onCreateDialog and used by the setup methods and
     * buildMemberAndInviteList; they are null before then.
     */
    private LinearLayout _memberList;
}
