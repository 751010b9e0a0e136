package com.briroto.android.hal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;

import com.briroto.android.core.GHandler;
import com.briroto.android.core.GLocationProvider;
import com.briroto.android.core.GProximityProvider;
import com.briroto.android.lib.GAccountProvider;
import com.briroto.android.lib.GLocationProfilePrivate;
import com.briroto.android.lib.LocationProfile;

/**
 * Creates the platform implementations of the hal interfaces.
 */
public class HalFactory
{
    public static GHandler createHandler()
    {
        return new AndroidHandler();
    }

    public static GServiceWrapper createServiceWrapper()
    {
        return new ServiceWrapper();
    }

    public static GMutex createMutex()
    {
        return new ReentrantMutex();
    }

    public static GSemaphore createSemaphore()
    {
        return new PlatformSemaphore();
    }

    public static Thread createThread(Runnable runnable)
    {
        return new Thread(runnable);
    }

    //! Timer that runs task every interval ms on handler once started.
    public static GTimer createTimer(Runnable task, long interval, GHandler handler)
    {
        return new HandlerTimer(task, interval, handler);
    }

    public static GHttpConnection createHttpConnection()
    {
        return new PlatformHttpConnection();
    }

    public static GSocket createSocket()
    {
        return new PlatformSocket();
    }

    public static GDrawablePrivate createDrawable(Bitmap bitmap)
    {
        return new CompressibleBitmap(bitmap);
    }

    public static GDrawablePrivate createDrawable(BitmapDrawable drawable)
    {
        return new CompressibleBitmap(drawable);
    }

    //! Loads the image file at path, turned by rotation degrees.
    public static GDrawablePrivate createDrawable(String path, int rotation)
    {
        return new CompressibleBitmap(path, rotation);
    }

    //! Opens a directory under the app's private files; null if it does not exist and create
    //! is false or fails.
    public static GDirectory openDirectory(Context context, String name, boolean create)
    {
        return FileDirectory.openDirectory(context, name, true, create);
    }

    //! Fallback when openDirectory fails: the app's directory on external storage.
    public static GDirectory createDirectory(Context context, String name, boolean create)
    {
        return FileDirectory.tryOpen(context, name, false, create);
    }

    public static GKeychain openKeychain(Context context, String prefix)
    {
        return new SharedPrefsKeychain(context);
    }

    public static GSharedPreferences openSharedPreferences(Context context, String prefix)
    {
        return new SharedPreferencesAdapter(context);
    }

    //! Fused provider when Play services location is available, the platform one otherwise.
    public static GLocationProvider createLocationProvider(Context context)
    {
        if (LocationProviderFuse.isPlayServicesAvailable(context))
        {
            return new LocationProviderFuse(context);
        }
        return new LocationProvider(context);
    }

    public static GLocationProfilePrivate createLocationProfile(int profile)
    {
        LocationProfile locationProfile = new LocationProfile();
        locationProfile.setProfile(profile);
        return locationProfile;
    }

    public static GProximityProvider createProximityProvider(Context context)
    {
        return new AndroidProximityProvider(context);
    }

    //! Platform proximity alerts need a location provider to run on.
    public static boolean isProximityReliable(Context context)
    {
        LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        return (null != manager) && (manager.getAllProviders().contains(LocationManager.GPS_PROVIDER) || manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER));
    }

    public static GActivityProvider createActivityProvider(Context context)
    {
        return new ActivityProvider(context);
    }

    public static GCalendarProvider createCalendarProvider(Context context)
    {
        return new CalendarProvider(context);
    }

    public static GSmsProvider createSmsProvider(Context context)
    {
        return new SmsProvider(context);
    }

    public static GSmsReceiver createSmsReceiver(Context context)
    {
        return new SmsReceiver(context);
    }

    public static GWifiProvider createWifiProvider(Context context, GHandler handler)
    {
        return new WifiProvider(context);
    }

    public static GBatteryProvider createBatteryProvider(Context context)
    {
        return new BatteryProvider(context);
    }

    public static GAccountProvider createAccountImporter(Context context, GHandler handler, String baseUrl)
    {
        return new AccountImporter(context, handler, baseUrl);
    }

    public static GClipboard createClipboard(Context context)
    {
        return new Clipboard(context);
    }

    public static GIntent createIntent()
    {
        return new AndroidIntent();
    }

    public static GInvocationAgent createInvocationAgent(Context context)
    {
        return new InvocationAgent(context);
    }

    public static GPhoneFavoriteProvider createPhoneFavoriteProvider(Context context)
    {
        return new PhoneFavoriteProvider(context);
    }

    public static GPhoneHistoryProvider createPhoneHistoryProvider(Context context)
    {
        return new PhoneHistoryProvider(context);
    }

    public static GSpeechSynthesizer createSpeechSynthesizer(Context context)
    {
        return new SpeechSynthesizer(context);
    }

    public static GPusherWrapper createPusherWrapper()
    {
        return new PusherWrapper();
    }

    public static GUserProfile createUserProfile(Context context)
    {
        return new UserProfile(context);
    }

    //! There is no remote logger on this platform; Debug checks for null.
    public static GLogger createLogger()
    {
        return null;
    }
}
