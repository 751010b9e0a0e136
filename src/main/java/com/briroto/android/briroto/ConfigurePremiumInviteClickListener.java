/*
 * Routes clicks from the premium-invite configuration screen to one of twenty-eight handler
 * methods on the same FragmentConfigurePremiumInvite, picked by the kind fixed at construction.
 * Because kind is final, an instance performs one action for its whole life, so each distinct
 * action needs its own listener. The handlers cover image picking and removal for logo, avatar and
 * ad, tooltips, color selection, and save or cancel.
 */
package com.briroto.android.briroto;

import android.view.View;

public final class ConfigurePremiumInviteClickListener implements View.OnClickListener {
    public final FragmentConfigurePremiumInvite invite;
    /**
     * Values 0 to 26 select a specific handler; 27 and any other value, negative included, reach
     * handleTertiaryColorClick.
     */
    public final int kind;

    /**
     * Parameter order is fragment then kind, the reverse of ClickDispatcher's constructor.
     */
    public ConfigurePremiumInviteClickListener(FragmentConfigurePremiumInvite fragmentConfigurePremiumInvite, int kind) {
        this.kind = kind;
        this.invite = fragmentConfigurePremiumInvite;
    }

    @Override
    public final void onClick(View view) {
        // Numbers are not grouped by purpose: removals are 3 to 5, tips are spread over 6 to 9 and
        // 11 to 19, and color handlers sit at 10 and from 25 up, so check this table before
        // reusing a number.
        switch (this.kind) {
            case 0:
                this.invite.handleSelectLogo(view);
                return;
            case 1:
                this.invite.handleSelectAvatar(view);
                return;
            case 2:
                this.invite.handleSelectAd(view);
                return;
            case 3:
                this.invite.handleRemoveLogo(view);
                return;
            case 4:
                this.invite.handleRemoveAvatar(view);
                return;
            case 5:
                this.invite.handleRemoveAd(view);
                return;
            case 6:
                this.invite.showShareNameTip(view);
                return;
            case 7:
                this.invite.showSecondaryTip(view);
                return;
            case 8:
                this.invite.showTertiaryTip(view);
                return;
            case 9:
                this.invite.showFullTrailTip(view);
                return;
            case 10:
                this.invite.handleHeaderColorClick(view);
                return;
            case 11:
                this.invite.showMembersTip(view);
                return;
            case 12:
                this.invite.showLogoTip(view);
                return;
            case 13:
                this.invite.showAvatarTip(view);
                return;
            case 14:
                this.invite.showAdTip(view);
                return;
            case 15:
                this.invite.showUsernameTip(view);
                return;
            case 16:
                this.invite.showHeaderTip(view);
                return;
            case 17:
                this.invite.showHeaderUrlTip(view);
                return;
            case 18:
                this.invite.showLogoAlignmentTip(view);
                return;
            case 19:
                this.invite.showPrimaryTip(view);
                return;
            case 20:
                this.invite.handlePickLogoImageClick(view);
                return;
            case 21:
                this.invite.handlePickAdImageClick(view);
                return;
            case 22:
                this.invite.handlePickAvatarImageClick(view);
                return;
            case 23:
                this.invite.handleSaveClick(view);
                return;
            case 24:
                this.invite.handleCancelClick(view);
                return;
            case 25:
                this.invite.handlePrimaryColorClick(view);
                return;
            case 26:
                this.invite.handleSecondaryColorClick(view);
                return;
            default:
                this.invite.handleTertiaryColorClick(view);
                return;
        }
    }
}
