package com.briroto.android.map;

import com.briroto.android.api.GCardMember;
import com.briroto.android.core.GCommon;

public interface GMapLayerCardListener extends GCommon
{
    void memberWasSelected(GMapLayerCard layer, GCardMember member);
    void memberDestinationWasSelected(GMapLayerCard layer, GCardMember member);
    void cardLayerLockWasBroken(GMapLayerCard layer);
}
