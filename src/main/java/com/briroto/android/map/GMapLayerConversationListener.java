package com.briroto.android.map;

import com.briroto.android.api.GUser;
import com.briroto.android.core.GCommon;

public interface GMapLayerConversationListener extends GCommon
{
    void userWasSelected(GMapLayerConversation layer, GUser user);
    void userDestinationWasSelected(GMapLayerConversation layer, GUser user);
}
