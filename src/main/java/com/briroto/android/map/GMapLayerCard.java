package com.briroto.android.map;

import com.briroto.android.core.GDrawable;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCard;
import com.briroto.android.core.GPrimitive;

/**
 * Shows the members of one private group (card) and their destinations.
 */
public interface GMapLayerCard extends GMapLayer
{
    void setMapLayerCardListener(GMapLayerCardListener listener);
    void setCard(GCard card, GPrimitive style);
    void setUserVisualAdjustmentEnabled(boolean enabled);
    void setCard(GCard card);
    void setActiveMember(GCardMember member);
    void setAvatarProvider(GAvatarProvider provider);
    void setMemberStateDrawable(GCardMember member, int state, GDrawable drawable);
    void setMemberDestinationDrawable(GCardMember member, int state, GDrawable drawable);
    void filterExpiredTickets(long timeLimit);
    boolean getUserVisualAdjustmentEnabled();
}
