/*
 * Holds the Android Context and resource gateway used by the library, and checks the app's
 * manifest for a required permission, receiver and service through PackageManager queries. The
 * constructor stores the context both in the instance and in a static field shared by all
 * instances, and the setters ignore null so that a held value is not replaced by null. The static
 * getContext(Context) falls back to that shared context when it is given null. The verify methods
 * throw BrirotoException at the first missing entry.
 */
package com.briroto.android.hal;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.briroto.android.api.GBriroto;
import com.briroto.android.hal.gms.common.GooglePlayServicesUtil;
import com.briroto.android.lib.GBrirotoPrivate;

import java.util.List;

class ContextHolder implements GContextHolder
{
    /**
     * Each construction overwrites the shared static context, even if one was stored earlier.
     */
    public ContextHolder(Context context)
    {
        _context = context;
        _gateway = new ResourceGateway();
        _staticContext = context;
        GooglePlayServicesUtil.init();
    }

    /**
     * A null argument is ignored and the current context is kept.
     */
    @Override
    public void setContext(Context context)
    {
        if (context != null)
        {
            _context = context;
        }
    }

    @Override
    public Context getContext()
    {
        return _context;
    }

    @Override
    public void setResourceGateway(GResourceGateway gateway)
    {
        if (gateway != null)
        {
            _gateway = gateway;
        }
    }

    @Override
    public GResourceGateway getResourceGateway()
    {
        return _gateway;
    }

    /**
     * Throws BrirotoException on the first missing entry. The auth receiver is required only when
     * account sharing is enabled.
     */
    @Override
    public void verifyFullConfiguration(GBriroto briroto)
    {
        // Check INTERNET permission
        checkPermission(Manifest.permission.INTERNET);

        // Check configuration options
        if (((GBrirotoPrivate) briroto).isAccountSharingEnabled())
        {
            // A registered receiver must match both this action and the fully qualified receiver
            // class name.
            checkReceiver("com.briroto.android.hal.auth.REQUEST", AuthReceiver.class.getName());
        }
    }

    /**
     * The lite check verifies only that BrirotoService is declared, without any permission or
     * receiver check.
     */
    @Override
    public void verifyLiteConfiguration(GBriroto briroto)
    {
        checkService(BrirotoService.class);
    }

    public static Context getStaticContext()
    {
        return _staticContext;
    }

    /**
     * A non-null argument is returned unchanged and is stored only if no static context exists
     * yet; a null argument returns the static context, which itself may be null.
     */
    public static Context getContext(Context context)
    {
        if (context != null)
        {
            if (_staticContext == null)
            {
                _staticContext = context;
            }
        }
        else
        {
            context = _staticContext;
        }

        return context;
    }

    /**
     * These private wrappers turn the static boolean checks, run against the instance context,
     * into exceptions.
     */
    private void checkService(Class<?> service)
    {
        if (!checkService(_context, service))
        {
            throw new BrirotoException("Missing required manifest service: " + service.getName());
        }
    }

    private void checkPermission(String permission)
    {
        if (!checkPermission(_context, permission))
        {
            throw new BrirotoException("Missing required manifest permission: " + permission);
        }
    }

    private void checkReceiver(String action, String receiver)
    {
        if (!checkReceiver(_context, action, receiver))
        {
            throw new BrirotoException("Missing required manifest receiver: " + receiver + " for intent " + action);
        }
    }

    public static boolean checkPermission(Context context, String permission)
    {
        return (context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    public static List<ResolveInfo> getReceivers(Context context, String action)
    {
        // The intent carries only an action and is limited to this app's package, so the query
        // returns only this app's receivers for that action.
        Intent intent = new Intent(action, null);
        intent.setPackage(context.getPackageName());

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> packages = packageManager.queryBroadcastReceivers(intent, 0);

        return packages;
    }

    public static boolean hasReceivers(Context context, String action)
    {
        List<ResolveInfo> packages = getReceivers(context, action);

        // A null result and an empty list both count as having no receivers.
        return (packages != null) && (packages.size() != 0);
    }

    /**
     * Each matching receiver's class name is compared with the given name; the method returns true
     * at the first match, and false for a null list or when nothing matches.
     */
    public static boolean checkReceiver(Context context, String action, String receiver)
    {
        List<ResolveInfo> packages = getReceivers(context, action);
        if (packages != null)
        {
            for (ResolveInfo info : packages)
            {
                if (info.activityInfo != null)
                {
                    final String name = info.activityInfo.name;
                    if (name != null)
                    {
                        if (name.equals(receiver))
                        {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public static boolean checkService(Context context, Class<?> service)
    {
        // An explicit intent that names the service class matches only if that component is
        // declared in this package.
        Intent i = new Intent(context, service);
        i.setPackage(context.getPackageName());

        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> resInfo =
            packageManager.queryIntentServices(
                i,
                PackageManager.MATCH_DEFAULT_ONLY
            );

        if (resInfo.size() > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * The gateway starts as the ResourceGateway made in the constructor.
     */
    private GResourceGateway    _gateway;
    private Context             _context;
    private static Context      _staticContext;
}
