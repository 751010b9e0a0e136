/*
 * Wraps a Facebook SDK session: it restores a cached token from the Platform config, signs in
 * through the SDK's authorize dialog, fetches the user's name, posts to the wall and signs out.
 * The Facebook object in m_oFacebook holds the live token, while Platform.instance().m_oConfig
 * holds the saved copy, and sign-in and sign-out update both. SDK callbacks pass their work to
 * PostToMainThreadIfNeeded, so config updates and notifications run on the main thread, and they
 * end in StatusChanged, which tells the one registered FacebookStatusChange listener that the
 * session changed.
 */
package com.briroto.android.glympseservice;

import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.briroto.android.briroto.Briroto;
import com.briroto.platform.GFacebook;
import com.briroto.platform.GRunnable;
import com.briroto.platform.Platform;
import com.briroto.platform.common.Helpers;

import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Iterator;

public class FacebookWrapper
{

    /**
     * Called on the main thread through StatusChanged after sign-in, logout and name-lookup
     * callbacks.
     */
    public interface FacebookStatusChange
    {
        void StatusChanged();
    }

    // Facebook application id
    private final static String APP_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * Scopes requested from the user by authorize in SignIn.
     */
    private static final String[] PERMISSIONS = new String[] { "publish_stream","offline_access" };

    private Facebook              m_oFacebook             = null;
    private FacebookStatusChange  m_oFacebookStatusChange = null;

    /**
     * Restores a saved token only when the config holds one; any exception is logged rather than
     * thrown, and the wrapper then starts without a token.
     */
    public FacebookWrapper()
    {
        Helpers.Log("FACEBOOK - Creating FacebookWrapper object");

        try
        {
            m_oFacebook = new Facebook();
            // Token and expiry are restored together, so isSessionValid judges the cached session
            // by its saved expiry.
            if (!Helpers.IsEmpty(Platform.instance().m_oConfig.m_strFacebookToken))
            {
                Helpers.Log("Loading cached Facebook token, expires: " + Platform.instance().m_oConfig.m_lFacebookExpires);
                m_oFacebook.setAccessToken(Platform.instance().m_oConfig.m_strFacebookToken);
                m_oFacebook.setAccessExpires(Platform.instance().m_oConfig.m_lFacebookExpires);
            }
        }
        catch (Exception e)
        {
            Helpers.Log(e);
        }
    }

    /**
     * Adopts a token supplied from elsewhere, saves it, then starts the name lookup; StatusChanged
     * fires now and again when the lookup ends.
     */
    public void SetUpgradedSession(String strSession)
    {
        // set the token directly
        m_oFacebook.setAccessToken(strSession);
        // The SDK's isSessionValid treats an expiry of 0 as a token that does not expire.
        m_oFacebook.setAccessExpires(0L);
        // store the session in the config
        Platform.instance().m_oConfig.SetFacebookToken(m_oFacebook.getAccessToken(), m_oFacebook.getAccessExpires());

        // pull the name
        RequestName();
        // notify any listeners we've been signed in
        StatusChanged();
    }

    /**
     * Replaces any earlier listener; passing null stops notifications, which StatusChanged checks
     * again when its posted task runs.
     */
    public void SetFacebookStatusChange(FacebookStatusChange oFacebookStatusChange)
    {
        m_oFacebookStatusChange = oFacebookStatusChange;
    }

    /**
     * Reflects only the live session, not the saved config.
     */
    public boolean IsSignedIn()
    {
        return m_oFacebook.isSessionValid();
    }

    public void SignIn()
    {
        Helpers.Log("FACEBOOK - SignIn");

        // Without a live Briroto activity the dialog cannot be shown, and the call does nothing.
        if (null != Briroto.ms_oThis)
        {
            // The result arrives through LoginDialogListener, which saves the token on success and
            // signs out on error or cancel.
            m_oFacebook.authorize(Briroto.ms_oThis, APP_ID, PERMISSIONS, new LoginDialogListener());
        }
    }

    public void SignOut()
    {
        Helpers.Log("FACEBOOK - SignOut");

        // Saved credentials are cleared first, so they are gone even when no activity is
        // available; the in-memory token is cleared only by LogoutRequestListener.
        Platform.instance().m_oConfig.ClearFacebookCredentials();

        if (null != Briroto.ms_oThis)
        {
            try
            {
                AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(m_oFacebook);
                asyncRunner.logout(Briroto.ms_oThis, new LogoutRequestListener());
            }
            catch (Exception e)
            {
                Helpers.Log(e);
            }
        }
    }

    private void RequestName()
    {
        try
        {
            AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(m_oFacebook);
            // Asynchronous "me" request; RequestNameListener stores the returned name and notifies
            // listeners in every outcome.
            asyncRunner.request("me", new RequestNameListener());
        }
        catch (Exception e)
        {
            Helpers.Log(e);
        }
    }

    /**
     * Posts synchronously through the stream.publish method and returns null on success or an
     * error message otherwise.
     */
    public String PostToWall(GFacebook.Params oParams)
    {
        String strResponse = null;
        String strReturn   = null;
        boolean fGotResponse = false;
        try
        {
            Bundle oBundle = new Bundle();
            Iterator<String> it = oParams.keySet().iterator();
            while (it.hasNext())
            {
                String strKey = it.next();
                // Keys and values are URL-encoded by Platform.UrlEncode before they go into the
                // request.
                oBundle.putString(Platform.UrlEncode(strKey), Platform.UrlEncode(oParams.get(strKey)));
            }
            oBundle.putString("method", "stream.publish");
            strResponse = m_oFacebook.request(oBundle);
            Helpers.Log("FACEBOOK: Post Response: " + strResponse);
            // Parsing serves only to detect errors: the SDK parser throws FacebookError for an
            // error response, and its message becomes the return value.
            Util.parseJson(strResponse);
            fGotResponse = true;
        }
        catch (FacebookError e)
        {
            Helpers.Log(e);
            strReturn = e.getMessage();
        }
        catch (Exception e)
        {
            // A reply that is not JSON still counts as success when it begins with a quote or a
            // digit, such as a bare post ID like 123_456; an empty reply or any other first
            // character is logged and treated as failure.
            if (Helpers.IsEmpty(strResponse) || ('"' != strResponse.charAt(0) && !Character.isDigit(strResponse.charAt(0))))
            {
                Helpers.Log(e);
            }
            else
            {
                fGotResponse = true;
            }
        }
        // Falls back to a generic message when there was neither a usable reply nor a
        // FacebookError message.
        if (!fGotResponse && Helpers.IsEmpty(strReturn))
        {
            strReturn = "Facebook responsed with an error while posting to your wall";
        }
        return strReturn;
    }

    /***************************************************************************
     * Notifies the status-change listener on the main thread.
     **************************************************************************/
    private void StatusChanged()
    {
        if (null != m_oFacebookStatusChange)
        {
            Platform.instance().PostToMainThreadIfNeeded(new GRunnable()
            {
                public void Run()
                {
                    // Checked again because the listener may have been set to null between posting
                    // and running.
                    if (null != m_oFacebookStatusChange)
                    {
                        m_oFacebookStatusChange.StatusChanged();
                    }
                }
            });
        }
    }

    /**
     * Every outcome, success or failure, ends in StatusChanged, so listeners refresh even when the
     * name lookup fails.
     */
    public class RequestNameListener implements AsyncFacebookRunner.RequestListener
    {
        public void onIOException(IOException e)
        {
            Helpers.Log("FACEBOOK - RequestNameListener:onIOException: " + e.toString());

            StatusChanged();
        }

        public void onFileNotFoundException(FileNotFoundException e)
        {
            Helpers.Log("FACEBOOK - RequestNameListener:onFileNotFoundException: " + e.toString());

            StatusChanged();
        }

        public void onMalformedURLException(MalformedURLException e)
        {
            Helpers.Log("FACEBOOK - RequestNameListener:onMalformedURLException: " + e.toString());

            StatusChanged();
        }

        public void onFacebookError(FacebookError e)
        {
            Helpers.Log("FACEBOOK - RequestNameListener:onFacebookError: " + e.toString());

            StatusChanged();
        }

        public void onComplete(final String strResponse)
        {
            Helpers.Log("FACEBOOK - RequestNameListener:onComplete: " + strResponse);

            // Parsing and saving run on the main thread; a missing "name" key throws, is logged,
            // and leaves the stored name unchanged.
            Platform.instance().PostToMainThreadIfNeeded(new GRunnable()
            {
                public void Run()
                {
                    try
                    {
                        JSONObject oJSON = Util.parseJson(strResponse);
                        String strName = oJSON.getString("name");
                        Helpers.Log("Facebook name found: " + strName);

                        Platform.instance().m_oConfig.m_strFacebookName = strName;
                        Platform.instance().m_oConfig.Save();
                    }
                    catch (FacebookError e)
                    {
                        Helpers.Log(e);
                    }
                    catch (Exception e)
                    {
                        Helpers.Log(e);
                    }

                    // Placed after the try so listeners are notified whether or not the name was
                    // stored.
                    StatusChanged();
                }
            });
        }
    }

    /**
     * Success saves the session; a Facebook error, a dialog error and a cancel all run SignOut,
     * clearing saved credentials and logging out.
     */
    public class LoginDialogListener implements Facebook.DialogListener
    {
        public void onComplete(Bundle values)
        {
            Helpers.Log("FACEBOOK - LoginDialogListener:onComplete: " + values.toString());

            Platform.instance().PostToMainThreadIfNeeded(new GRunnable()
            {
                public void Run()
                {
                    // Store access token and expires time
                    Helpers.Log("Saving Facebook token, expires: " + m_oFacebook.getAccessExpires());
                    // Copies the token and expiry held by m_oFacebook into the saved config.
                    Platform.instance().m_oConfig.SetFacebookToken(m_oFacebook.getAccessToken(), m_oFacebook.getAccessExpires());

                    // The name request goes out before listeners are told, and its own listener
                    // notifies them again when it finishes.
                    RequestName();
                    StatusChanged();
                }
            });
        }

        public void onFacebookError(FacebookError e)
        {
            Helpers.Log("FACEBOOK - LoginDialogListener:onFacebookError: " + e.toString());

            Platform.instance().PostToMainThreadIfNeeded(new GRunnable()
            {
                public void Run()
                {
                    SignOut();
                }
            });
        }

        public void onError(DialogError e)
        {
            Helpers.Log("FACEBOOK - LoginDialogListener:onError: " + e.toString());

            Platform.instance().PostToMainThreadIfNeeded(new GRunnable()
            {
                public void Run()
                {
                    SignOut();
                }
            });
        }

        public void onCancel()
        {
            Helpers.Log("FACEBOOK - LoginDialogListener:onCancel");

            Platform.instance().PostToMainThreadIfNeeded(new GRunnable()
            {
                public void Run()
                {
                    SignOut();
                }
            });
        }
    }

    /**
     * Whatever the logout result, the in-memory token is cleared and listeners are notified; only
     * a completed logout clears the saved config a second time.
     */
    class LogoutRequestListener implements AsyncFacebookRunner.RequestListener
    {
        private void CompleteSignOut()
        {
            // A null token makes isSessionValid return false, so IsSignedIn reports signed out.
            m_oFacebook.setAccessToken(null);
            m_oFacebook.setAccessExpires(0);

            StatusChanged();
        }

        public void onComplete(final String response)
        {
            Helpers.Log("FACEBOOK - LogoutRequestListener:onComplete: " + response);

            Platform.instance().PostToMainThreadIfNeeded(new GRunnable()
            {
                public void Run()
                {
                    CompleteSignOut();
                    Platform.instance().m_oConfig.ClearFacebookCredentials();
                }
            });
        }

        public void onIOException(IOException e)
        {
            Helpers.Log("FACEBOOK - LogoutRequestListener:onIOException: " + e.toString());

            Platform.instance().PostToMainThreadIfNeeded(new GRunnable()
            {
                public void Run()
                {
                    CompleteSignOut();
                }
            });
        }

        public void onFileNotFoundException(FileNotFoundException e)
        {
            Helpers.Log("FACEBOOK - LogoutRequestListener:onFileNotFoundException: " + e.toString());

            Platform.instance().PostToMainThreadIfNeeded(new GRunnable()
            {
                public void Run()
                {
                    CompleteSignOut();
                }
            });
        }

        public void onMalformedURLException(MalformedURLException e)
        {
            Helpers.Log("FACEBOOK - LogoutRequestListener:onMalformedURLException: " + e.toString());

            Platform.instance().PostToMainThreadIfNeeded(new GRunnable()
            {
                public void Run()
                {
                    CompleteSignOut();
                }
            });
        }

        public void onFacebookError(FacebookError e)
        {
            Helpers.Log("FACEBOOK - LogoutRequestListener:onFacebookError: " + e.toString());

            Platform.instance().PostToMainThreadIfNeeded(new GRunnable()
            {
                public void Run()
                {
                    CompleteSignOut();
                }
            });
        }
    }
}
