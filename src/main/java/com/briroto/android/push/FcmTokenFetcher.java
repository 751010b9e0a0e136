package com.briroto.android.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BaseBundle;

import com.briroto.android.hal.FCM;
import com.briroto.android.hal.BrirotoService;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import unnamed.TokenQueryListener;

/**
 * Fetches the messaging token. When no existing app passes the sender check, it first initializes
 * a separate app named "brirotoPush" from manifest meta-data.
 */
public final class FcmTokenFetcher implements Runnable
{
    @Override
    public final void run()
    {
        // Get actual token
        Context context = BrirotoService._briroto.getContextHolder().getContext();

        // Determine required params
        String app_id = null;
        FirebaseApp app = null;
        // Any failure getting the existing app leaves app null, which leads to initialization
        // below.
        try
        {
            app = FirebaseApp.getInstance();
        }
        catch (Exception e)
        {

        }

        FirebaseOptions fb_options;
        // Existing options are kept only when fb_options.e equals the sender id string. Otherwise
        // fb_options is nulled to force initialization.
        if (null != app)
        {
            fb_options = app.getOptions();
            if (null != fb_options)
            {
                if (Helpers.safeEquals("YOUR_FCM_SENDER_ID", fb_options.getGcmSenderId()))
                {
                }
                else
                {
                    fb_options = null;
                }
            }
        }
        else
        {
            fb_options = null;
        }

        if (null == fb_options)
        {
            // Attempt to initialize
            try
            {
                // The application id comes from the manifest meta-data
                // "briroto_fcm_application_id". Without it, no token is fetched at all.
                PackageManager pm = context.getPackageManager();
                BaseBundle metaData = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                if (null != metaData)
                {
                    app_id = metaData.getString("briroto_fcm_application_id");
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {

            }
            if (null == app_id)
            {
                return;
            }
            String db_url = "api-project-YOUR_FCM_SENDER_ID";
            // checkNotEmpty throws on an empty application id or an empty FCM.API_KEY, and nothing
            // here catches that.
            app_id = Preconditions.checkNotEmpty(app_id, "ApplicationId must be set.");
            String api_key = Preconditions.checkNotEmpty(FCM.API_KEY, "ApiKey must be set.");
            fb_options = new FirebaseOptions.Builder().setApplicationId(app_id).setApiKey(api_key).setGcmSenderId("YOUR_FCM_SENDER_ID").setProjectId(db_url).build();
            try
            {
                // Initialization errors are swallowed so the lookup on the next step still runs.
                FirebaseApp.initializeApp(context, fb_options, "brirotoPush");
            }
            catch (Throwable ignored)
            {

            }
            app = FirebaseApp.getInstance("brirotoPush");
        }

        // Any failure while requesting the token is only logged at level 4, and no retry is made
        // here.
        try
        {
            // Query the token through the messaging instance of the app
            FirebaseMessaging instance = app.get(FirebaseMessaging.class);
            Task<String> task = instance.getToken();
            // The outcome, success or failure, is passed to TokenQueryListener together with this
            // fetcher and the app.
            task.addOnCompleteListener(new TokenQueryListener(this, app));
        }
        catch (Throwable e)
        {
            Debug.log(Debug.WARNING, "Querying Firebase Token failed");
        }
    }

}
