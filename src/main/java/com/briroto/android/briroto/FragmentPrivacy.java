/*
 * Builds the privacy settings screen, which does two jobs: it turns data consent on or off, and it
 * starts account deletion. The consent switch shows the consent manager's current state, and each
 * toggle logs a PrivacyToggleEvent and then grants or revokes consent. Deletion is gated twice. A
 * checkbox must be ticked to enable the delete button. A user who owns tags or an owned premium
 * invite gets a warning dialog instead of the deletion activity.
 */
package com.briroto.android.briroto;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.briroto.android.api.GConsentManager;
import com.briroto.android.api.GPremiumInvite;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.briroto.dialogs.DialogMsgBox;
import com.briroto.android.briroto.firebase.analytics.PrivacyToggleEvent;
import com.briroto.android.lib.GGroupManagerPrivate;

import java.util.Iterator;

public class FragmentPrivacy extends GFragment {

    @Override
    public boolean shouldShowUpButton() {
        return true;
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.privacy);
    }

    /**
     * Kept as a field because the checkbox listener enables or disables this same button after
     * onViewCreated has returned.
     */
    private TextView _deleteButton;

    public static FragmentPrivacy newInstance() {
        FragmentPrivacy f = new FragmentPrivacy();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_privacy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //if user has given their consent, make switch checked when entering privacy page
        Switch dataPrivacySwitch = (Switch) getView().findViewById(R.id.data_privacy_switch);
        // The switch is set to the stored consent before its listener is attached, so showing the
        // starting state does not log an event or call grant or revoke.
        final boolean isConsent = G.get().getBriroto().getConsentManager().hasConsent();
        dataPrivacySwitch.setChecked(isConsent);
        dataPrivacySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GConsentManager _man = G.get().getBriroto().getConsentManager();
                if (isChecked) {
                    PrivacyToggleEvent.saveEvent(true);
                    _man.grantConsent(BrirotoConstants.CONSENT_TYPE_SUBJECT(), 0L);
                } else {
                    PrivacyToggleEvent.saveEvent(false);
                    _man.revokeConsent(0L);
                }
            }
        });

        CheckBox removeCheckBox = (CheckBox) getView().findViewById(R.id.delete_checkbox);
        // Ticking the box enables the delete button and unticking it disables it again, so the
        // button is only usable while the box is ticked.
        removeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                getDeleteButton().setEnabled(isChecked);
            }
        });

        _deleteButton = (TextView)getView().findViewById(R.id.delete_button);
        // Starts disabled to match the unticked checkbox; without this the button could be pressed
        // before the user confirms.
        _deleteButton.setEnabled(false);
        _deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Owners never reach the deletion activity; they see the warning and the screen
                // stays open.
                if (isPremiumOwnerOf(FragmentPrivacy.this)) {
                    showDeletionWarning(FragmentPrivacy.this);
                    return;
                }

                // The hosting activity is finished first and the deletion activity started after,
                // so going back from deletion does not return to this screen.
                getActivity().finish();
                startActivity(new Intent(getContext(), DeleteMyAccountActivity.class));
            }
        });

        TextView message = (TextView)getView().findViewById(R.id.delete_account_message);
        FormattedTextBuilder builder = new FormattedTextBuilder();
        // The message is the deletion text, then a space, then the cannot-be-undone text in bold.
        builder.append(G.getStr(R.string.delete_account_message))
                .append(' ')
                .beginBold()
                .append(G.getStr(R.string.cannot_be_undone))
                .endBold();
        H.setText(message, builder.toSpanned());
    }

    private TextView getDeleteButton() {
        return _deleteButton;
    }

    private static boolean isPremiumOwnerOf(FragmentPrivacy d) {
        return d.isPremiumOwner();
    }

    private boolean isPremiumOwner() {
        // Any owned tag is enough to count as an owner, so the invite list is only checked when
        // there are no owned tags.
        if (((GGroupManagerPrivate)BrirotoUtils.getGroupManager()).getOwnedTags().length() > 0) {
            return true;
        }

        // Returns true at the first invite marked as owned; an empty invite list, or one with no
        // owned invites, gives false.
        Iterator<GPremiumInvite> invites = G.get().getBriroto()
                .getPremiumInvitesManager().getPremiumInvites().iterator();
        while (invites.hasNext()) {
            if (invites.next().isOwned()) {
                return true;
            }
        }

        return false;
    }

    private static void showDeletionWarning(FragmentPrivacy p) {
        p.showPremiumOwnerDeletionWarning();
    }

    private void showPremiumOwnerDeletionWarning() {
        final String title = G.getStr(R.string.delete_account_title);
        final String message = G.getStr(R.string.cannot_delete_account);
        final String ok = G.getStr(R.string.ok);

        // The dialog has only an OK button and its listener does nothing beyond returning true.
        final DialogMsgBox dialog = DialogMsgBox.newInstance(title, message, ok, null, false, new DialogMsgBox.MsgBoxListener() {
            @Override
            public boolean onAction(final DialogMsgBox dialog, int which) {
                return true;
            }
        });

        // The dialog is shown through the app's window manager rather than this fragment's own
        // fragment manager.
        G.get().getWindowManager().pushDialog(dialog);
    }
}
