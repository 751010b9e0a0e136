package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

public interface GRecipientsManager extends GCommon
{
    public void addRecipient(GInvite recipient);
    public GArray<GInvite> getRecipients(String filter);
    public boolean hasRecipient(GInvite recipient);
    public void removeRecipient(int index);
    public void start(GBriroto briroto);
    public void stop();
    public GArray<GInvite> getRecipients();
}
