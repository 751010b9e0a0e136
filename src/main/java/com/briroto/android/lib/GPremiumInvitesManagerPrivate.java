/*
 * Extends the public GPremiumInvitesManager with a start/stop lifecycle bound to GBrirotoPrivate
 * and with operations on premium invites. These are lookup by numeric id, creation from an
 * audience token, name and four image paths, renaming, and saving branding and images.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPremiumInvite;
import com.briroto.android.api.GPremiumInvitesManager;

public interface GPremiumInvitesManagerPrivate extends GPremiumInvitesManager
{
    public void start(GBrirotoPrivate _briroto);
    public void stop();
    /**
     * Takes a long id, the same type that GTicketPrivate and GInvitePrivate carry as
     * premiumInviteId.
     */
    public GPremiumInvite findOrFetchPremiumInvite(long premiumInviteId);
    public void createPremiumInvite(String audienceToken, String name, String avatarImagePath, String mapMarkerImagePath, String bannerImagePath, String adImagePath);
    public void changeInviteName(GPremiumInvite invitePrivate);
    public void saveBranding(GPremiumInvite invitePrivate);
    public void saveImage(GPremiumInvite invite, String path, String imageUrl, String type);
}
