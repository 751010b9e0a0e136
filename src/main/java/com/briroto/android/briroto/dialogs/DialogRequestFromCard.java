/*
 * Lets the user send a location request to other members of a card, either all of them or a
 * checked subset. buildMemberList fills a plain LinearLayout with one checkbox row per member
 * other than the user. The checkbox listeners keep _checkedMembers in step and enable the neutral
 * "request selected" button only while something is checked. Both buttons end in doRequest, which
 * builds a card ticket from the chosen members and starts requesting on the card. The member and
 * checked counts are saved to analytics when the dialog is dismissed.
 */
package com.briroto.android.briroto.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardTicketBuilder;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.coreui.DialogFragmentBase;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.HelperCards;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.controls.CircleImageViewEx;
import com.briroto.android.briroto.firebase.analytics.GroupRequestPopupEvent;
import com.briroto.android.hal.Helpers;

import java.util.LinkedList;
import java.util.List;

public class DialogRequestFromCard extends DialogBase
{
    protected static class Data
    {
        public Data(GCard card)
        {
            _card = card;
        }

        private GCard _card;
    }

    private GCard _card;
    private LinearLayout _memberContainer;
    private AlertDialog _alertDialog;
    /**
     * Members whose checkbox is ticked, in the order they were ticked; read by the neutral button,
     * updateRequestButton and saveLocalytics.
     */
    private List<GCardMember> _checkedMembers = new LinkedList<>();

    /**
     * Rebuilds the rows from scratch. Rows are listed when the card has a member array whose
     * length is not 1. A single member, or a null array, shows the "no members" text instead. A
     * non-null array of length 0 adds nothing at all.
     */
    private void buildMemberList()
    {
        _memberContainer.removeAllViews();

        GArray<GCardMember> members = _card.getMembers();
        if (members != null && 1 != members.length())
        {
            GUserManager userManager = G.get().getBriroto().getUserManager();
            for (GCardMember member : members)
            {
                // users can't send requests to themselves
                if (member.isSelf())
                {
                    continue;
                }

                GUser user = userManager.findUserByUserId(member.getUserId());

                // Inflated without a parent, so the row takes default layout params when added to
                // the container.
                View view = getActivity().getLayoutInflater().inflate(R.layout.item_member_simple, null);
                CheckBox check = (CheckBox) view.findViewById(R.id.check);
                check.setVisibility(View.VISIBLE);
                // The member is kept as the checkbox tag so the listener can recover it from
                // whichever checkbox fired.
                check.setTag(member);
                check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked)
                    {
                        GCardMember member = Helpers.tryCast(checkBox.getTag(), GCardMember.class);
                        if (member != null)
                        {
                            if (isChecked)
                            {
                                _checkedMembers.add(member);
                            }
                            else
                            {
                                _checkedMembers.remove(member);
                            }
                            // Keeps the neutral button's enabled state in step after every toggle.
                            updateRequestButton();
                        }
                    }
                });

                CircleImageViewEx avatarImageView = (CircleImageViewEx) view.findViewById(R.id.avatar);
                avatarImageView.attachUser(user);

                H.setText((TextView) view.findViewById(R.id.name), HelperCards.getDisplayNameForMember(member));
                H.setVisibility(view.findViewById(R.id.details), View.GONE);

                _memberContainer.addView(view);
            }
        }
        else
        {
            // The empty message is a plain TextView indented by the dialog's left padding
            // dimension.
            TextView emptyText = new TextView(getContext());
            int padding = (int)G.get().getResources().getDimension(R.dimen.dialog_padding_left);
            emptyText.setPadding(padding, 0, 0, 0);

            H.setText(emptyText, G.getStr(R.string.no_members));
            _memberContainer.addView(emptyText);
        }
    }

    /**
     * Creates a card ticket builder and gives it a new ticket whose first argument is 5*60*1000 =
     * 300000. It then adds each given member, starts requesting on the card and confirms with a
     * snack. Request all passes null rather than a list of members.
     */
    private void doRequest(List<GCardMember> members)
    {
        GCardTicketBuilder builder = BrirotoFactory.createCardTicketBuilder(2);
        builder.setTicket(BrirotoFactory.createTicket(5*60*1000, null, null));
        for (GCardMember member : Helpers.emptyIfNull(members))
        {
            builder.addCardMember(member);
        }

        _card.startRequesting(builder.getCardTicket());

        G.get().showSnack(G.getStr(R.string.request_sent), 3000);
    }

    public static DialogRequestFromCard newInstance(GCard card)
    {
        DialogRequestFromCard frag = new DialogRequestFromCard();
        Bundle args = new Bundle();
        DialogFragmentBase.attachFragmentObject(args, new Data(card));
        frag.setArguments(args);
        return frag;
    }

    /**
     * Counts every card member, including the user, and the checked ones. For example, a card of 4
     * with 2 ticked saves (4, 2), and a null member array counts as 0.
     */
    private void saveLocalytics()
    {
        int memberCount = _card.getMembers() != null ? _card.getMembers().length() : 0;
        int totalChecked = _checkedMembers != null ? _checkedMembers.size() : 0;
        GroupRequestPopupEvent.instance().saveGroupRequestPopupEvent(memberCount, totalChecked);
    }

    /**
     * getButton can return null before the dialog is shown, hence the check and the second call
     * from onShow. The button is enabled only with at least one checked member.
     */
    private void updateRequestButton()
    {
        Button requestButton = _alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (requestButton != null)
        {
            requestButton.setEnabled(_checkedMembers.size() > 0);
        }
    }

    /********************************/
    /*** Overrides for DialogBase ***/
    /********************************/

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View view = inflateView(R.layout.dialog_request_from_card, true);

        Data data = getFragmentObject(Data.class);
        _card = data._card;

        _memberContainer = (LinearLayout) view.findViewById(R.id.member_container);
        // _memberContainer must be set first, because buildMemberList clears and fills it.
        buildMemberList();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Request all records its action and requests without passing the checked list.
        builder.setPositiveButton(R.string.request_all, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                GroupRequestPopupEvent.instance().setAction("Request all");
                doRequest(null);
            }
        });
        // The neutral button requests exactly the checked members; onShow makes it start disabled.
        builder.setNeutralButton(R.string.request_selected, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                GroupRequestPopupEvent.instance().setAction("Request selected");
                doRequest(_checkedMembers);
            }
        });
        builder.setTitle(R.string.request_location);
        builder.setView(view);

        // Kept in a field so updateRequestButton can reach the neutral button from the checkbox
        // callbacks.
        _alertDialog = builder.create();
        _alertDialog.setCanceledOnTouchOutside(true);
        _alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                updateRequestButton();
            }
        });

        return _alertDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Analytics are saved on every dismiss, whether it comes from a button or from touching
        // outside.
        super.onDismiss(dialog);
        saveLocalytics();
    }
}
