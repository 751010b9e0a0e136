package com.briroto.android.briroto.social;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GInvite;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;

/**
 * Event sink for Facebook sign-in (events of type 2147419536: 1 logged in, 2 canceled or failed,
 * 8 and 16 profile changed). authorizeResult takes the activity result that follows beginLogin.
 */
public interface GFacebookManager extends GEventSink
{
    void start();

    void stop();

    boolean canPublish();

    void beginLogin(Activity activity);

    void beginLogout();

    void authorizeResult(int requestCode, int resultCode, Intent data);

    void forceLink();

    boolean shareInvite(Fragment fragment, GInvite invite);

    boolean isLoggedIn();

    void setServer(int id);

    GFacebookUser getSelf();

    void refreshSelf();

    void extendAccessTokenIfNeeded(Activity activity);

    GPrimitive createProfile();

    GArray<GFacebookUser> getFriends();

    CallbackManager getCallbackManager();
}
