/*
 * Wraps the Facebook SDK's login, token and profile tracking behind GFacebookManager and passes
 * state changes to listeners through a CommonSink. start must run first: it registers a login
 * callback on a CallbackManager, creates trackers for the access token and the profile, and caches
 * both current values. authorizeResult feeds activity results back to that CallbackManager, which
 * then fires the login callback. Login state depends only on whether the cached token is non-null,
 * and the cached profile becomes _self as a FacebookUser. Notifications go through postEvent to
 * the sink, sharing opens a link share dialog, and createProfile turns the token into an account
 * profile for linking.
 */
package com.briroto.android.briroto.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.CommonSink;
import com.briroto.android.lib.Debug;

import java.util.ArrayList;
import java.util.Enumeration;

public class FacebookManager implements GFacebookManager
{
    public FacebookManager()
    {
        // The sink owns the listener list and the context map, and every GEventSink method below
        // delegates to it.
        _commonSink = new CommonSink(Helpers.staticString("FacebookManager"));
    }

    @Override
    public void start()
    {
        // Any Throwable during SDK setup is logged and swallowed, so later calls may find
        // _callbackManager, the trackers or _accessToken still null.
        try
        {
            // Fail gracefully on Facebook error. Prevents Briroto from crashing when Facebook fails to initialize.
            final boolean useSandbox = (1 == G.get().getIntPref("FacebookServer", 0));
            // A pref value of 1 selects the sandbox app ID, and any other value, including the
            // default 0, selects production.
            _appId = (useSandbox ? APP_ID_SANDBOX : APP_ID_PRODUCTION);

            _callbackManager = CallbackManager.Factory.create();

            // Login outcomes reach this callback only after authorizeResult passes the activity
            // result to _callbackManager.
            LoginManager.getInstance().registerCallback(_callbackManager, new FacebookCallback<LoginResult>()
            {
                @Override
                public void onCancel()
                {
                    // Login canceled
                    postEvent(2);
                }

                @Override
                public void onError(FacebookException exception)
                {
                    // Login failed, reported the same as canceled
                    postEvent(2);
                }

                @Override
                public void onSuccess(LoginResult loginResult)
                {
                    // Login succeeded
                    postEvent(1);
                }
            });

            // Constructing the tracker starts it, and it keeps _accessToken current, so isLoggedIn
            // turns false once the SDK clears the token on logout.
            _accessTokenTracker = new AccessTokenTracker()
            {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken newToken)
                {
                    // Save the token
                    _accessToken = newToken;
                }
            };

            // Save current access token
            _accessToken = AccessToken.getCurrentAccessToken();

            // This fires when a profile fetch completes or the profile is cleared, and setSelf
            // stores or drops _self before listeners receive events 8 and 16.
            _profileTracker = new ProfileTracker()
            {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile profile)
                {
                    // Save the profile
                    setSelf(profile);

                    // Notify listeners
                    postEvent(8);
                    postEvent(16);
                }
            };

            // Save current profile
            setSelf(Profile.getCurrentProfile());
        }
        catch (Throwable t)
        {
            Debug.ex(t, false);
        }
    }

    @Override
    public void stop()
    {
        // Stop tracking
        _accessTokenTracker.stopTracking();
        // This needs start to have completed, because both trackers are created there.
        _profileTracker.stopTracking();
    }

    @Override
    public boolean canPublish()
    {
        // We do not allow publishing right now through Facebook. Just a "share" link
        return false;
    }

    @Override
    public void beginLogin(Activity activity)
    {
        // Setup the permissions
        ArrayList<String> permissionsList = new ArrayList<String>(2);
        // Only the public profile is requested, as a read permission.
        permissionsList.add("public_profile");

        // Log in with read permissions
        LoginManager.getInstance().logInWithReadPermissions(activity, permissionsList);
    }

    @Override
    public void beginLogout()
    {
        if (isLoggedIn())
        {
            // Logging out clears the SDK's current token, and the token tracker then copies that
            // null into _accessToken.
            LoginManager.getInstance().logOut();
        }
    }

    @Override
    public boolean shareInvite(Fragment fragment, GInvite invite)
    {
        try
        {
            // The invite's URL is parsed as the shared link, and any exception while building the
            // content or showing the dialog returns false instead of propagating.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(invite.getUrl()))
                    .build();
            ShareDialog.show(fragment, content);
            // true means the dialog was shown, not that the user finished sharing.
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    @Override
    public boolean isLoggedIn()
    {
        // Only the cached token is checked, so an expired token still counts as logged in, and
        // extendAccessTokenIfNeeded handles that case.
        return (_accessToken != null);
    }

    @Override
    public void setServer(int id)
    {
    }

    @Override
    public GFacebookUser getSelf()
    {
        // When logged out, callers get a placeholder user whose only field is the localized
        // Facebook string as its name; when logged in, _self may still be null until a profile
        // arrives.
        return isLoggedIn() ? _self : new FacebookUser(null, G.getStr(R.string.facebook), null);
    }

    @Override
    public void refreshSelf()
    {
        if (isLoggedIn())
        {
            // The fetch completes asynchronously, and events 8 and 16 are posted at once, so
            // listeners may read the old _self before the profile tracker posts the events again
            // with the new profile.
            Profile.fetchProfileForCurrentAccessToken();

            // Notify listeners
            postEvent(8);
            postEvent(16);
        }
    }

    @Override
    public void extendAccessTokenIfNeeded(Activity activity)
    {
        // An expired token triggers a full new login rather than a refresh, and the outcome
        // arrives through the login callback registered in start.
        if ((_accessToken != null) && (_accessToken.isExpired()))
        {
            beginLogin(activity);
        }
    }

    @Override
    public GPrimitive createProfile()
    {
        // This is null when there is no token, which lets forceLink skip linking.
        return (_accessToken != null) ? BrirotoFactory.createFacebookAccountProfile(_accessToken.getToken()) : null;
    }

    @Override
    public GArray<GFacebookUser> getFriends()
    {
        return null;
    }

    @Override
    public CallbackManager getCallbackManager()
    {
        return _callbackManager;
    }

    /**
     * Hands the login activity's result to the SDK, which reports it to the callback registered
     * in start.
     */
    @Override
    public void authorizeResult(int requestCode, int resultCode, Intent data)
    {
        // The callback manager is null if start failed or never ran, and the result is then
        // dropped.
        if (_callbackManager != null)
        {
            _callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Links the Facebook account again with the current token and force set; used when the server
     * refused the link because the account is linked elsewhere (error 6, "existing_link").
     */
    @Override
    public void forceLink()
    {
        GPrimitive profile = createProfile();
        // Nothing is linked while logged out, because createProfile returns null then.
        if (profile != null)
        {
            G.get().getBriroto().getLinkedAccountsManager().link(BrirotoConstants.LINKED_ACCOUNT_TYPE_FACEBOOK(), profile, true);
        }
    }

    //------------------------------------------------------------------------------------------------
    // GEventSink
    //------------------------------------------------------------------------------------------------

    @Override
    public boolean addListener(GEventListener listener)
    {
        return _commonSink.addListener(listener);
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return _commonSink.removeListener(listener);
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return _commonSink.getListeners();
    }

    @Override
    public void associateContext(long id, Object context)
    {
        _commonSink.associateContext(id, context);
    }

    @Override
    public void clearContext(long id)
    {
        _commonSink.clearContext(id);
    }

    @Override
    public void deriveContext(GEventSink sink)
    {
        _commonSink.deriveContext(sink);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return _commonSink.getContextKeys();
    }

    @Override
    public boolean hasContext(long id)
    {
        return _commonSink.hasContext(id);
    }

    @Override
    public Object getContext(long id)
    {
        return _commonSink.getContext(id);
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type0, int type1, Object extra)
    {
        _commonSink.eventsOccurred(Helpers.wrapThis(this), briroto, type0, type1, extra);
    }

    //------------------------------------------------------------------------------------------------
    // Internal Methods
    //------------------------------------------------------------------------------------------------

    private void postEvent(final int type)
    {
        // Each event is dispatched from a Runnable handed to G, not directly from the SDK
        // callback. Every event shares the same first type, and the second carries the code: 1 for
        // login success, 2 for cancel or error, and 8 and 16 for profile changes.
        G.get().postToMainThreadIfNeeded(new Runnable()
        {
            @Override
            public void run()
            {
                // Facebook event type
                eventsOccurred(G.get().getBriroto(), 2147419536, type, null);
            }
        });
    }

    private void setSelf(Profile profile)
    {
        if (profile != null)
        {
            // A 512 by 512 picture URI is requested, and the ID, name and URI string are copied
            // into a new FacebookUser.
            _self = new FacebookUser(profile.getId(), profile.getName(), profile.getProfilePictureUri(512, 512).toString());
        }
        else
        {
            // With no profile but a cached token, a fetch is started, and its result reaches the
            // profile tracker, which calls setSelf again with the loaded profile.
            if (isLoggedIn())
            {
                // A valid token may have no cached profile yet; load it and keep the session.
                Profile.fetchProfileForCurrentAccessToken();
            }
            // _self is cleared in both branches until a profile is delivered.
            _self = null;
        }
    }

    //------------------------------------------------------------------------------------------------
    // Members
    //------------------------------------------------------------------------------------------------

    private CommonSink _commonSink;

    private static final String APP_ID_SANDBOX = "YOUR_FACEBOOK_SANDBOX_APP_ID";
    private static final String APP_ID_PRODUCTION = "YOUR_FACEBOOK_APP_ID";
    private String _appId = null;

    /**
     * This is set by start and by the token tracker, and whether it is non-null is the login
     * state.
     */
    private AccessToken _accessToken;
    private AccessTokenTracker _accessTokenTracker;
    private ProfileTracker _profileTracker;
    private CallbackManager _callbackManager;
    /**
     * This is null while logged out or while a profile is still loading.
     */
    private GFacebookUser _self;
}
