package com.briroto.android.api;

import com.briroto.android.core.GArray;

public interface GPremiumInvitesManager extends GEventSink
{
    boolean isSynced();
    GArray<GPremiumInvite> getPremiumInvites();
    void confirmInvite(String brirotoKey, String purchaseKey);
    void refreshPremiumInviteById(long id);
    void generateInvite(GPremiumInvite premiumInvite);
    void removeMember(GPremiumInvite premiumInvite, String memberGroupId);
    GPremiumInvite findPremiumInviteById(long id);
    boolean isPremiumShareMember();
}
