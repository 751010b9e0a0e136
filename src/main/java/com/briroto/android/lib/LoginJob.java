/*
 * Sends a login request built from the platform API key, user id, password, device id and an
 * optional viewer token, and turns the parsed reply into account listener callbacks. The
 * constructor captures config values and installs a LoginResponseHandler as the base request's
 * response. process then reads that handler's fields and reports either loggedIn with an expiry
 * time or failedToLogin with a mapped server error. It may also start a config fetch.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

public class LoginJob extends BaseApiRequest
{
    public GBrirotoPrivate briroto;
    public GAccountListener listener;
    public LoginResponseHandler loginResponse;

    public String apiKey;
    public String viewerToken;
    public String deviceId;
    public String userId;
    public String password;
    public GConfigPrivate config;

    public LoginJob(GBrirotoPrivate briroto, String id, String password, GAccountListener listener)
    {
        this.briroto = briroto;
        this.config = (GConfigPrivate)briroto.getConfig();
        this.listener = listener;

        apiKey = briroto.getApiKey();
        userId = id;
        this.password = password;
        viewerToken = config.getViewerToken();
        deviceId = config.getDeviceId();

        // The same handler object is kept in loginResponse and in the inherited response field, so
        // parsed data lands where process reads it.
        loginResponse = new LoginResponseHandler();
        response = loginResponse;
    }

    @Override
    public void cancel()
    {
        // A fresh handler replaces both references, dropping whatever a cancelled reply had
        // parsed.
        loginResponse = new LoginResponseHandler();
        response = loginResponse;
    }

    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    @Override
    public boolean process()
    {
        boolean success = false;
        // Success needs result "ok" and a non-empty token. Example: a time of 1,000,000 and
        // expiresInMs of 3,600,000 give an expiry of 4,540,000, one minute before the server's
        // deadline.
        if (loginResponse.result.equals("ok") && !Helpers.isEmpty(loginResponse.accessToken))
        {
            // Yup.  Compute the expiration time, one minute early.
            long expirationTime = briroto.getTime() + loginResponse.expiresInMs - 60000;
            success = true;

            // Retrieve the config if its label changed.
            if (!Helpers.safeEquals(config.getConfigLabel(), loginResponse.configJson))
            {
                // The config fetch is issued before loggedIn is called.
                ConfigRequest configReq = new ConfigRequest(briroto);
                briroto.getServerPost().invokeEndpoint(configReq, false);
            }

            listener.loggedIn(loginResponse.accessToken, expirationTime);

            String file = loginResponse.file;
            // The file and debug levels are applied only when the reply carried them; a null
            // leaves the config unchanged.
            if (file != null)
            {
                config.setFileLevel(file);
            }

            String debug = loginResponse.debug;
            if (debug != null)
            {
                config.setDebugLevel(debug);
            }
        }
        else
        {
            // Errors other than access_denied and disabled all map to the same ServerError code,
            // and every failure passes the same first argument to failedToLogin.
            if (loginResponse.error.equals("access_denied"))
            {
                listener.failedToLogin(8, new ServerError(3, loginResponse.error, loginResponse.errorDetail));
            }
            else if (loginResponse.error.equals("disabled"))
            {
                listener.failedToLogin(8, new ServerError(9, loginResponse.error, loginResponse.errorDetail));
            }
            else
            {
                listener.failedToLogin(8, new ServerError(1, loginResponse.error, loginResponse.errorDetail));
            }
        }

        // Return our success/failure.
        return success;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        // Each value is URL-encoded before it is appended to the login path.
        url.append("account/login?api_key=")
           .append(Helpers.urlEncode(apiKey))
           .append("&id=")
           .append(Helpers.urlEncode(userId))
           .append("&password=")
           .append(Helpers.urlEncode(password))
           .append("&device=")
           .append(Helpers.urlEncode(deviceId));

        // viewer is sent only when the config held a non-empty token at construction.
        if (!Helpers.isEmpty(viewerToken))
        {
            url.append("&viewer=")
               .append(Helpers.urlEncode(viewerToken));
        }

        return true;
    }

    @Override
    public boolean userAgent()
    {
        return true;
    }
}
