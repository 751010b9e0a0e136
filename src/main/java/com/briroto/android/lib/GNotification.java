package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

public interface GNotification extends GCommon
{
    String getTitle();
    String getBody();
    String getCancelText();
    boolean hasAction();
    String getActionText();
    String getActionUrl();
}
