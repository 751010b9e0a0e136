/*
 * Keeps the Android Context and the resource gateway handed to the rest of the code, and checks
 * the host app's manifest before use. The constructor also records the context in a static slot
 * and pre-links the Play services and PathSense helpers. The verify methods call private require
 * helpers that turn a failed check into a BrirotoException. The public static has-methods ask the
 * PackageManager about the given context's own package and only return a boolean.
 */
package com.briroto.android.hal;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.briroto.android.api.GBriroto;
import com.briroto.android.hal.gms.common.GooglePlayServicesUtil;
import com.briroto.android.hal.pathsense.ProximityProviderPathSense;

import java.util.List;

public class AppContext implements GContextHolder
{

    /**
     * Every construction overwrites the static appContext, unlike initAppContext, which only fills
     * it when empty; the default gateway set here stays until setResourceGateway replaces it.
     */
    public AppContext(Context context)
    {
        m_context = context;

        // Create a default NotificationResourceGateway
        // if no other is set by the calling application user.
        m_resourceGateway = new NotificationResourceGateway();

        // Store the static application context.
        appContext = context;

        // Pre-Link with Google Play services (GMS) client library.
        GooglePlayServicesUtil.init();

        // Pre-Link with PathSense integration.
        ProximityProviderPathSense.init();
    }

    @Override
    public Context getContext()
    {
        return m_context;
    }

    @Override
    public GResourceGateway getResourceGateway()
    {
        return m_resourceGateway;
    }

    /**
     * A null argument is ignored, so the held context can never be cleared through this setter.
     */
    @Override
    public void setContext(Context context)
    {
        if (null == context)
        {
            return;
        }

        m_context = context;
    }

    /**
     * Null is ignored, keeping the previous or default gateway.
     */
    @Override
    public void setResourceGateway(GResourceGateway resourceGateway)
    {
        if (null == resourceGateway)
        {
            return;
        }

        m_resourceGateway = resourceGateway;
    }

    @Override
    public void verifyFullConfiguration(GBriroto briroto)
    {
        // Full configuration checks only the INTERNET permission. A missing permission throws
        // BrirotoException.
        requirePermission(Manifest.permission.INTERNET);
    }

    @Override
    public void verifyLiteConfiguration(GBriroto briroto)
    {
        // Lite configuration requires BrirotoService to be declared in this package's manifest.
        requireService(BrirotoService.class);
    }


    @SuppressWarnings("SameParameterValue")
    private void requirePermission(String permissionName)
    {
        if (!hasPermission(m_context, permissionName))
        {
            throw new BrirotoException("Missing required manifest permission: " + permissionName);
        }
    }

    private void requireService(Class<?> appServiceClass)
    {
        if (!hasService(m_context, appServiceClass))
        {
            throw new BrirotoException("Missing required manifest service: " + appServiceClass.getName());
        }
    }


    private void requireReceiver(String action, String className)
    {
        if (!hasReceiverNamed(m_context, action, className))
        {
            throw new BrirotoException("Missing required manifest receiver: " + className + " for intent " + action);
        }
    }

    public static boolean hasPermission(Context context, String permissionName)
    {
        // The check is made against this app's own package name, so it reports whether this
        // package currently holds the permission.
        return PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(permissionName, context.getPackageName());
    }

    public static boolean hasReceiverNamed(Context context, String action, String className)
    {
        List<ResolveInfo> apps = queryBroadcastReceivers2(context, action);
        if (null != apps)
        {
            for (ResolveInfo ai : apps)
            {
                // Get ActivityInfo object
                ActivityInfo info = ai.activityInfo;
                if (null != info)
                {
                    String receiverName = info.name;
                    // Matches the fully qualified receiver class name exactly, so a receiver for
                    // the action with any other class name does not count; that is the difference
                    // from hasBroadcastReceiver.
                    if ((null != receiverName) && receiverName.equals(className))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean hasBroadcastReceiver(Context context, String action)
    {
        List<ResolveInfo> apps = queryBroadcastReceivers2(context, action);
        // True when any receiver in this package resolves for the action, whatever its class.
        return null != apps && 0 != apps.size();
    }

    public static boolean hasService(Context context, Class<?> appServiceClass)
    {
        if (null == appServiceClass)
        {
            // We must have a valid class.
            return false;
        }

        // An explicit intent naming the class and limited to this package resolves only if that
        // exact service is declared; MATCH_DEFAULT_ONLY is passed as the query flag.
        Intent intent = new Intent(context, appServiceClass);
        intent.setPackage(context.getPackageName());
        return (0 < context.getPackageManager().queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY).size());
    }
    /**
     * Builds an implicit intent for the action with no data and restricts it to this package, so
     * receivers of other apps never count; the query flags are 0.
     */
    private static List<ResolveInfo> queryBroadcastReceivers2(Context context, String action)
    {
        // Use an intent ...
        Intent intent = new Intent(action, null);

        // ... and filter it to our package name.
        intent.setPackage(context.getPackageName());

        // Issue query to PackageManager
        return context.getPackageManager().queryBroadcastReceivers(intent, 0);
    }



    /**
     * A non-null argument is returned as is and stored only if nothing was stored yet; a null
     * argument falls back to the stored context, which is null until some context has been
     * recorded.
     */
    public static Context initAppContext(Context context)
    {
        if (null != context)
        {
            if (null == appContext)
            {
                appContext = context;
            }

            return context;
        }

        return appContext;
    }
    public static Context getAppContext()
    {
        return appContext;
    }


    private Context m_context = null;
    private GResourceGateway m_resourceGateway = null;

    // Static application context.
    private static Context appContext = null;
}
