package com.briroto.android.briroto;

import android.view.View;

/**
 * A single listener class handles every clickable control on the premium invite configuration
 * screen. Each view gets its own instance with a fixed kind.
 */
public final class ConfigurePremiumInviteClickListener implements View.OnClickListener {
    public final FragmentConfigurePremiumInvite invite;
    public final int kind;

    public ConfigurePremiumInviteClickListener(FragmentConfigurePremiumInvite fragmentConfigurePremiumInvite, int kind) {
        this.kind = kind;
        this.invite = fragmentConfigurePremiumInvite;
    }

    @Override
    public final void onClick(View view) {
        // Kind numbers are not grouped by purpose: tip handlers are spread over 6 to 9 and 11 to
        // 19, and color clicks over 10 and 25 to 27. Adding a control means choosing an unused
        // number and adding a case before default.
        switch (this.kind) {
            case 0:
                FragmentConfigurePremiumInvite.onSelectLogoClick(this.invite, view);
                return;
            case 1:
                FragmentConfigurePremiumInvite.onSelectAvatarClick(this.invite, view);
                return;
            case 2:
                FragmentConfigurePremiumInvite.onSelectAdClick(this.invite, view);
                return;
            case 3:
                FragmentConfigurePremiumInvite.onRemoveLogoClick(this.invite, view);
                return;
            case 4:
                FragmentConfigurePremiumInvite.onRemoveAvatarClick(this.invite, view);
                return;
            case 5:
                FragmentConfigurePremiumInvite.onRemoveAdClick(this.invite, view);
                return;
            case 6:
                FragmentConfigurePremiumInvite.onShareNameTipClick(this.invite, view);
                return;
            case 7:
                FragmentConfigurePremiumInvite.onSecondaryTipClick(this.invite, view);
                return;
            case 8:
                FragmentConfigurePremiumInvite.onTertiaryTipClick(this.invite, view);
                return;
            case 9:
                FragmentConfigurePremiumInvite.onFullTrailTipClick(this.invite, view);
                return;
            case 10:
                FragmentConfigurePremiumInvite.onHeaderColorClick(this.invite, view);
                return;
            case 11:
                FragmentConfigurePremiumInvite.onMembersTipClick(this.invite, view);
                return;
            case 12:
                FragmentConfigurePremiumInvite.onLogoTipClick(this.invite, view);
                return;
            case 13:
                FragmentConfigurePremiumInvite.onAvatarTipClick(this.invite, view);
                return;
            case 14:
                FragmentConfigurePremiumInvite.onAdTipClick(this.invite, view);
                return;
            case 15:
                FragmentConfigurePremiumInvite.onUsernameTipClick(this.invite, view);
                return;
            case 16:
                FragmentConfigurePremiumInvite.onHeaderTipClick(this.invite, view);
                return;
            case 17:
                FragmentConfigurePremiumInvite.onHeaderUrlTipClick(this.invite, view);
                return;
            case 18:
                FragmentConfigurePremiumInvite.onLogoAlignmentTipClick(this.invite, view);
                return;
            case 19:
                FragmentConfigurePremiumInvite.onPrimaryTipClick(this.invite, view);
                return;
            // Kinds 0 to 2 and 20 to 22 both cover the logo, avatar and ad images, but in
            // different orders. Here 0 is logo, 1 avatar and 2 ad, while 20 is logo, 21 ad and 22
            // avatar.
            case 20:
                FragmentConfigurePremiumInvite.onPickLogoImage(this.invite, view);
                return;
            case 21:
                FragmentConfigurePremiumInvite.onPickAdImage(this.invite, view);
                return;
            case 22:
                FragmentConfigurePremiumInvite.onPickAvatarImage(this.invite, view);
                return;
            case 23:
                FragmentConfigurePremiumInvite.onSaveClick(this.invite, view);
                return;
            case 24:
                FragmentConfigurePremiumInvite.onCancelClick(this.invite, view);
                return;
            case 25:
                FragmentConfigurePremiumInvite.onPrimaryColorClick(this.invite, view);
                return;
            case 26:
                FragmentConfigurePremiumInvite.onSecondaryColorClick(this.invite, view);
                return;
            // Kind 27 and every unlisted value, negative included, reach the tertiary color
            // handler.
            default:
                FragmentConfigurePremiumInvite.onTertiaryColorClick(this.invite, view);
                return;
        }
    }
}
