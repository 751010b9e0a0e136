package com.briroto.android.lib;

import com.briroto.android.api.GConsentManager;
import com.briroto.android.api.GEventSink;
import com.briroto.android.core.GPrimitive;

public interface GConsentManagerPrivate extends GConsentManager, GEventSink
{
    public void exemptFromConsent(boolean enable);
    public GPrimitive getProperties();
    public void syncWithServer();
    public void start(GBrirotoPrivate briroto);
    public void stop();
}
