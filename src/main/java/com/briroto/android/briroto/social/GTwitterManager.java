package com.briroto.android.briroto.social;

import android.content.Context;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GInvite;

/**
 * Event sink for Twitter sign-in (events of type 2147419537: 1 logged in, 2 failed, 4 logged out,
 * 8/16/0x20 profile refreshed).
 */
public interface GTwitterManager extends GEventSink
{
    void start();

    void stop();

    void beginLogin(Context context);

    void logout();

    boolean isLoggedIn();

    GTwitterUser getSelf();

    void refreshSelf();

    boolean shareInvite(GInvite invite);
}
