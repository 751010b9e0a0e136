/*
 * Shows and edits the active card: a name field, a checkbox list of the other members, a checkbox
 * list of pending invites, and a button that offers to remove the user's own member entry.
 * onCreateView registers with ActiveCardManager and, through activeCardChanged, with the card
 * itself, so card and invite events then rebuild the lists. Ticking boxes fills _checkedMembers
 * and _checkedInvites, and updateToolbar switches the action bar into a delete mode while either
 * list holds anything. The delete item hands both lists to DialogConfirmRemoveMember, and its
 * confirmation clears them. onDestroyView drops the listeners, commits a changed name and records
 * a summary analytics event.
 */
package com.briroto.android.briroto;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardInvite;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserManager;
import com.briroto.android.briroto.controls.CircleImageViewEx;
import com.briroto.android.briroto.controls.EditTextEx;
import com.briroto.android.briroto.dialogs.DialogConfirmRemoveMember;
import com.briroto.android.briroto.firebase.analytics.GroupEditSummaryEvent;
import com.briroto.android.hal.Helpers;

import java.util.LinkedList;
import java.util.List;

import androidx.appcompat.app.ActionBar;

/**
 * Plays three listener roles: ActiveCardListener for switches of the active card, the removal
 * dialog's confirmation callback, and GEventListener for events from the card and from invites it
 * chooses to watch.
 */
public class FragmentEditCard extends GFragment implements
        ActiveCardManager.ActiveCardListener,
        DialogConfirmRemoveMember.DialogConfirmRemoveMemberListener,
        GEventListener
{
    /**
     * Every invite row and every ticked invite is discarded before the rebuild, so a ticked entry
     * never outlives its row. updateToolbar runs right after the clear, so delete mode ends unless
     * members are still ticked.
     */
    private void buildInviteList()
    {
        // rebuild list of invites
        final GCard card = _activeCardManager.getActiveCard();
        _inviteList.removeAllViews();
        getCheckedInvites().clear();
        updateToolbar();
        // With no card or no invites, the list and its divider are hidden rather than left empty.
        if (card == null || card.getInvites() == null || card.getInvites().length() == 0)
        {
            _inviteList.setVisibility(View.GONE);
            _inviteDivider.setVisibility(View.GONE);
            return;
        }

        _inviteList.setVisibility(View.VISIBLE);
        _inviteDivider.setVisibility(View.VISIBLE);
        // One timestamp from the Briroto clock serves all rows, so every "invited at" text is
        // measured against the same moment.
        final long now = G.get().getBriroto().getTime();

        for (GCardInvite invite : Helpers.emptyIfNull(card.getInvites()))
        {
            // The invite's name is displayed when present, and this address is the fallback when
            // the name is null.
            final String address = invite.getInvite().getName();
            final String addressNum = invite.getInvite().getAddress();
            final View view = getLayoutInflater().inflate(R.layout.item_member_simple, null);

            CheckBox check = (CheckBox)view.findViewById(R.id.check);
            check.setVisibility(View.VISIBLE);
            // The listener reads the invite back from the tag, so each box toggles exactly its own
            // invite in the checked list.
            check.setTag(invite);
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    GCardInvite invite = Helpers.tryCast(buttonView.getTag(), GCardInvite.class);
                    if (invite != null)
                    {
                        if (isChecked) {
                            getCheckedInvites().add(invite);
                        }
                        else {
                            // Removal works by equality. Add has no duplicate check, which holds
                            // because CompoundButton only calls this listener when the checked
                            // state actually changes.
                            getCheckedInvites().remove(invite);
                        }
                        updateToolbar();
                    }
                }
            });

            CircleImageViewEx imgX = ((CircleImageViewEx)view.findViewById(R.id.avatar));
            // Invites have no user to attach, so the avatar shows its default image.
            imgX.showDefault();

            TextView name = (TextView)view.findViewById(R.id.name);
            H.setText(name, address != null ? address : addressNum);

            String message = G.getStr(R.string.invited_at_1s, HelperCards.getInviteTimeString(invite, now));
            TextView details = (TextView)view.findViewById(R.id.details);
            H.setText(details, message);

            _inviteList.addView(view);
        }
    }

    private void buildMemberList()
    {
        // rebuild list of members
        final GCard card = _activeCardManager.getActiveCard();
        _memberList.removeAllViews();
        getCheckedMembers().clear();
        updateToolbar();
        // _ONLY_MEMBER is 1, so a card whose one member is the user hides the section. With three
        // members, one of them self, the loop below produces two rows.
        if (card == null || card.getMembers() == null || card.getMembers().length() <= _ONLY_MEMBER)
        {
            _memberList.setVisibility(View.GONE);
            _memberDivider.setVisibility(View.GONE);
            return;
        }

        _memberList.setVisibility(View.VISIBLE);
        _memberDivider.setVisibility(View.VISIBLE);
        final GUserManager userManager = G.get().getBriroto().getUserManager();

        // generate item for each member in list, except for self
        for (GCardMember member : Helpers.emptyIfNull(card.getMembers()))
        {
            if (member.isSelf())
            {
                continue;
            }

            // Each row uses the same layout and checkbox-tag scheme as the invite rows, but the
            // tag and the checked list hold GCardMember objects.
            final View view = getLayoutInflater().inflate(R.layout.item_member_simple, null);
            CheckBox check = (CheckBox)view.findViewById(R.id.check);
            check.setVisibility(View.VISIBLE);
            check.setTag(member);
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    GCardMember member = Helpers.tryCast(buttonView.getTag(), GCardMember.class);
                    if (member != null)
                    {
                        if (isChecked) {
                            getCheckedMembers().add(member);
                        }
                        else {
                            getCheckedMembers().remove(member);
                        }
                        updateToolbar();
                    }
                }
            });

            // The member's user is looked up by id so the avatar can show that user's picture.
            GUser user = userManager.findUserByUserId(member.getUserId());
            ((CircleImageViewEx)view.findViewById(R.id.avatar)).attachUser(user);

            TextView name = (TextView)view.findViewById(R.id.name);
            H.setText(name, HelperCards.getDisplayNameForMember(member));

            TextView details = (TextView)view.findViewById(R.id.details);
            // Member rows have no second line, unlike invite rows, which show when the invite was
            // sent.
            H.setVisibility(details, View.GONE);

            _memberList.addView(view);
        }
    }

    /**
     * Takes no arguments, because all of the fragment's state comes from ActiveCardManager once
     * its view is created.
     */
    public static FragmentEditCard newInstance() {
        return new FragmentEditCard();
    }
    private List<GCardMember> getCheckedMembers() {
        return _checkedMembers;
    }
    private List<GCardInvite> getCheckedInvites() {
        return _checkedInvites;
    }

    /**
     * Called on focus loss, on an editor action, on Enter and in onDestroyView, so the same name
     * may be checked several times. Only a real change is written.
     */
    private void updateCardName()
    {
        updateCardNameIfChanged();
    }

    /**
     * These counts include the user's own member entry, which the visible member list leaves out.
     * A missing card records zeros.
     */
    private void saveLocalytics()
    {
        GCard card = _activeCardManager.getActiveCard();
        int membersCount = 0;
        int invitesCount = 0;
        if (card != null)
        {
            membersCount = card.getMembers() != null ? card.getMembers().length() : 0;
            invitesCount = card.getInvites() != null ? card.getInvites().length() : 0;
        }

        GroupEditSummaryEvent.instance().saveEvent(membersCount, invitesCount);
    }

    private void updateCardNameIfChanged()
    {
        GCard activeCard = _activeCardManager.getActiveCard();
        if (activeCard == null)
        {
            return;
        }

        // Reads the field through getView(), so it must run while the view exists. onDestroyView
        // calls it before super.onDestroyView().
        final TextView cardNameView = (TextView)getView().findViewById(R.id.cet);
        String cardName = cardNameView.getText().toString().trim();
        // Blank or whitespace-only input is ignored, so clearing the field never renames the card.
        // For example, " Team " trims to "Team" and is written only if the card is not already
        // named "Team".
        if (!Helpers.safeEquals(cardName, activeCard.getName()) && !Helpers.isEmpty(cardName))
        {
            // The rename is counted only when a write actually happens, not on every commit
            // attempt.
            GroupEditSummaryEvent.instance().incrementRenameCount();
            activeCard.updateName(cardName);
        }
    }

    private void updateToolbar()
    {
        // update toolbar appearance based on whether we have any check selected
        // and we are ready to delete things
        final boolean showEditBar = 0 < getCheckedMembers().size() || 0 < getCheckedInvites().size();
        // _editMode caches the last state, so the bar is restyled only on a transition. Ticking a
        // second box returns here. Because both lists start empty and _editMode starts false, the
        // list builds in onViewCreated also return here, before onCreateOptionsMenu has set
        // _deleteMenuItem.
        if (showEditBar == _editMode)
            return;

        _editMode = showEditBar;
        // The host activity must be a GActivity with a support action bar, or this cast and call
        // fail.
        ActionBar ab = ((GActivity)getActivity()).getSupportActionBar();
        // the dev background is used when a non-default API server is configured
        int abRid = _editMode ? R.drawable.actionbar_edit_bg
                : G.get().getStringPref("GlympseApiV2Server", "api.service.example").equals("api.service.example")
                ? R.drawable.actionbar_bg : R.drawable.actionbar_dev_bg;
        ab.setBackgroundDrawable(getResources().getDrawable(abRid));
        // The delete action is visible only while something is ticked.
        _deleteMenuItem.setVisible(_editMode);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // ActiveCardManager.ActiveCardListener interface
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void activeCardAboutToChange(GCard fromCard)
    {
        // Detaching from the outgoing card stops its events from rebuilding this screen.
        if (fromCard != null)
        {
            fromCard.removeListener(this);
        }
    }

    @Override
    public void activeCardChanged(GCard toCard)
    {
        // With no active card left, the fragment navigates away, but only when hosted by Briroto.
        if (toCard == null)
        {
            // no active card left: go back to the map
            if (getActivity() instanceof Briroto) {
                ((Briroto)getActivity()).navigate(FragmentMap.class);
            }
            return;
        }

        // Because onCreateView also calls this method with the current card, the fragment listens
        // to whichever card is active.
        toCard.addListener(this);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // GEventListener
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void eventsOccurred(GBriroto briroto, int type, int code, Object obj)
    {
        // Each branch returns, so only the first matching bit in the chain is handled. For
        // example, a code with both 0x20 and 0x80 set rebuilds both lists and never attaches to
        // the invite.
        if (22 == type)
        {
            if (0 != (code & 0x60))
            {
                // rebuild both lists
                buildMemberList();
                buildInviteList();
                return;
            }
            else if (0 != (code & 0x80))
            {
                // an invite without a code yet gets a listener until it is complete,
                // otherwise the invite list is rebuilt right away
                GCardInvite invite = Helpers.tryCast(obj, GCardInvite.class);
                if (invite != null)
                {
                    // An invite without a code is watched on its own. The type 25 branch below
                    // removes that listener and rebuilds once the invite reports back.
                    if (invite.getInvite() == null || Helpers.isEmpty(invite.getInvite().getCode()))
                    {
                        invite.addListener(this);
                    }
                    else
                    {
                        buildInviteList();
                    }
                }
                return;
            }
            else if (0 != (code & 0x100))
            {
                // stop listening to the invite, then rebuild the list
                GCardInvite invite = Helpers.tryCast(obj, GCardInvite.class);
                if (invite != null)
                {
                    invite.removeListener(this);
                    buildInviteList();
                }
                return;
            }
            else if (0 != (code & 0x8))
            {
                // update the title text in the action bar and the card name field
                ((GActivity)getActivity()).updateTitleText();
                GCard card = Helpers.tryCast(obj,GCard.class);
                if (card != null) {
                    // Replacing the field text discards any edit the user has not yet committed.
                    _cardName.setText(card.getName());
                }
                return;
            }
        }
        else if (25 == type)
        {
            // Either of the two low bits matches, so codes 1, 2 and 3 all qualify.
            if (0 != (code & 0x3))
            {
                // get the invite object and remove self as listener
                // then rebuild the invite list to show current states
                GCardInvite invite = Helpers.tryCast(obj, GCardInvite.class);
                if (invite != null)
                {
                    invite.removeListener(this);
                    buildInviteList();
                }
                return;
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Overrides
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public String getTitle()
    {
        // get the active card manager from the application
        _activeCardManager =  G.get().getActiveCardManager();

        // get the active card from the active card manager
        GCard card = _activeCardManager.getActiveCard();

        // alter the title based on the active card
        String title = null;
        // getTitle assigns _activeCardManager itself, so it does not depend on onCreateView having
        // run. With no card, the title format is filled with an empty string.
        if (card != null)
        {
            title = getContext().getString(R.string.edit_1s, card.getName());
        }
        else
        {
            title = getContext().getString(R.string.edit_1s, "");
        }

        return title;
    }

    @Override
    public boolean shouldShowUpButton() {
        return true;
    }

    /**
     * Restores the normal or dev background, so leaving the screen in delete mode does not keep
     * the edit background on the shared action bar.
     */
    @Override
    public void onPauseEx()
    {
        super.onPauseEx();


        GActivity activity = (GActivity)getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        int barRid = G.get().getStringPref("GlympseApiV2Server", "api.service.example").equals("api.service.example")
                ? R.drawable.actionbar_bg : R.drawable.actionbar_dev_bg;
        actionBar.setBackgroundDrawable(getResources().getDrawable(barRid));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.edit_card, menu);

        // Captured here for updateToolbar, which shows or hides it.
        _deleteMenuItem = menu.findItem(R.id.delete);
        H.recolorMenuItem(getContext(), _deleteMenuItem);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.delete:
                final GCard card = _activeCardManager.getActiveCard();
                // Removal counts are recorded when the dialog opens, before the user confirms.
                GroupEditSummaryEvent.instance().addToRemoveMemberCount(getCheckedMembers().size());
                GroupEditSummaryEvent.instance().addToRemoveInviteCount(getCheckedInvites().size());
                // The dialog receives the same list objects that onRemovalConfirmed later clears.
                DialogConfirmRemoveMember diag = DialogConfirmRemoveMember.newInstance(this, card, getCheckedMembers(), getCheckedInvites());
                G.get().getWindowManager().pushDialog(diag);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        // Reports the delete item as handled. Other items go to the superclass.
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Lifecycle
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // _activeCardManager was already set in onCreateView, which runs before this method.
        GCard card = _activeCardManager.getActiveCard();

        _memberList = (LinearLayout)getView().findViewById(R.id.member_list);
                _inviteList = (LinearLayout)getView().findViewById(R.id.invite_list);
        _memberDivider = getView().findViewById(R.id.member_divider);
        _inviteDivider = getView().findViewById(R.id.invite_divider);

        getView().findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The leave button reuses the removal dialog with only the user's own member and
                // no invites, and it counts a leave rather than removals.
                GroupEditSummaryEvent.instance().incrementLeaveCount();
                final GCard card = _activeCardManager.getActiveCard();

                List<GCardMember> membersToRemove = new LinkedList<>();
                membersToRemove.add(card.getSelfMember());

                List<GCardInvite> invitesToRemove = new LinkedList<>();

                DialogConfirmRemoveMember diag = DialogConfirmRemoveMember.newInstance(FragmentEditCard.this, card, membersToRemove, invitesToRemove);
                G.get().getWindowManager().pushDialog(diag);
            }
        });

        // listen for focus changes and editor actions on the card name EditTextView
        _cardName = (EditTextEx)getView().findViewById(R.id.cet);
        _cardName.setClearView(getView().findViewById(R.id.imgbut_clear),true);
        if (card != null) {
            _cardName.setText(card.getName());
        }
        // Three triggers commit the name: losing focus, an editor action, and Enter pressed down.
        // Each handler returns false, so normal handling continues.
        _cardName.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    updateCardName();
                }
            }
        });
        _cardName.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent)
            {
                // IME_MASK_ACTION keeps the action bits, so any action except
                // IME_ACTION_UNSPECIFIED (0), such as Done or Go, commits. The key listener below
                // covers Enter events that arrive as key presses.
                if (0 != (actionId & EditorInfo.IME_MASK_ACTION))
                {
                    updateCardName();
                }
                return false;
            }
        });
        _cardName.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if(event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch(keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                updateCardName();
                                break;
                        }
                    }
                    return false;
                }
            }
        );

        // put the data into the lists for the active card
        buildMemberList();
        buildInviteList();
    }

    /**
     * Order matters: the manager is stored and this fragment registered before activeCardChanged
     * attaches to the current card, and inflation comes last. onViewCreated therefore finds
     * _activeCardManager already set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // get the active card manager from the application
        _activeCardManager =  G.get().getActiveCardManager();

        // add self to the list of card listeners
        _activeCardManager.addListener(this);

        // call active card changed to flow through any changes due to the card
        // having been set before
        activeCardChanged(_activeCardManager.getActiveCard());

        // inflate the view
        return inflater.inflate(R.layout.fragment_edit_card, container, false);
    }

    @Override
    public void onDestroyView()
    {
        // The removals mirror the registrations: the manager, the active card, and each invite
        // that may have been watched while it lacked a code.
        _activeCardManager.removeListener(this);
        GCard activeCard = _activeCardManager.getActiveCard();
        if (activeCard != null)
        {
            activeCard.removeListener(this);
            for (GCardInvite invite : Helpers.emptyIfNull(activeCard.getInvites()))
            {
                invite.removeListener(this);
            }
        }
        // The name is committed and the analytics event saved before super.onDestroyView(), while
        // getView() still returns the layout.
        updateCardName();
        saveLocalytics();

        super.onDestroyView();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // DialogConfirmRemoveMember.DialogConfirmRemoveMemberListener
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onRemovalConfirmed()
    {
        // Clearing both sets and calling updateToolbar ends delete mode. The checkbox views
        // themselves are left as they are here.
        getCheckedMembers().clear();
        getCheckedInvites().clear();
        updateToolbar();
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Storage
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private   MenuItem _deleteMenuItem;

    /**
     * Set in onCreateView and again in getTitle. Every list build, the toolbar logic and the
     * teardown read the active card through it.
     */
    private   ActiveCardManager  _activeCardManager;
    private   LinearLayout _memberList;
    private   View _memberDivider;
    private   LinearLayout _inviteList;
    private   View _inviteDivider;
    private   EditTextEx _cardName;
    /**
     * The ticked entries, filled by the row checkboxes and emptied on every list rebuild and after
     * a confirmed removal. Their sizes drive updateToolbar.
     */
    private   List<GCardMember> _checkedMembers = new LinkedList<>();
    private   List<GCardInvite> _checkedInvites = new LinkedList<>();
    /**
     * True while the action bar shows the edit background and the delete item.
     */
    private   boolean _editMode;

    /**
     * buildMemberList hides the section when the member count is at or below this value.
     */
    private   static final int _ONLY_MEMBER = 1;
}
