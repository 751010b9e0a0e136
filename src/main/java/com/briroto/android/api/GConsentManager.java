package com.briroto.android.api;

public interface GConsentManager extends GEventSink
{
    void revokeConsent(long userId);
    boolean hasConsent();
    void grantConsent(String type, long userId);
    String getConsentState();
}
