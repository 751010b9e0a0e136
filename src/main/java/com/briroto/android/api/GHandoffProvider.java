package com.briroto.android.api;

import com.briroto.android.core.GCommon;

public interface GHandoffProvider extends GCommon
{
    String getProviderId();
    boolean isHandoffAllowed();
    int getDisabledTicketFields();
    boolean isEnabled();
    boolean isHandoffAvailable();
    String getActionUri(int actionId);
    void allowHandoff();
}
